/*
 * Labels each action with the model's bundle text "<name>.text", uses the name as its action
 * command and registers it by name in the model's action registry as soon as it is built. A click
 * runs the subclass's perform, and any exception is logged instead of reaching the event thread.
 */
package com.quabelix.actions;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action named from the resource bundle and registered in the application's actions.
 */
public abstract class DefaultAction extends AbstractAction {

    private final Model model;
    private final String name;

    public DefaultAction(Model model, String name) {
        super(model.getRscString(name + ".text"));
        this.model = model;
        this.name = name;
        putValue(ACTION_COMMAND_KEY, name);
        // Registry entries are keyed by name, so a second action built with the same name replaces
        // the first in the map.
        model.getActionContext().register(name, this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            perform(e);
        } catch (Exception ex) {
            LogManager.logError(ex);
        }
    }

    protected abstract boolean perform(ActionEvent e) throws Exception;

    public Model getModel() {
        return model;
    }

    /**
     * For an action named "Help", getText("url") reads bundle key "Help.url" and returns
     * "Help.url" itself when the bundle lacks it.
     */
    public String getText(String key) {
        return model.getRscString(name + "." + key);
    }
}
