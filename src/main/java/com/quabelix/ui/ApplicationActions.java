/*
 * Keeps the application's actions in a name-to-action map, which DefaultAction fills from its
 * constructor, and offers factories for dialog, browse and supplier actions. Building any of these
 * registers it, so a later action with the same name replaces the earlier map entry.
 * createFileMenu picks registered actions by name to fill the File menu, and createHelpMenu builds
 * an About item.
 */
package com.quabelix.ui;

import com.quabelix.actions.DefaultAction;
import com.quabelix.actions.QuickAction;
import com.quabelix.model.Model;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * The actions of an application, registered by name, and the menus built from them.
 */
public class ApplicationActions {

    private final Model model;
    private final Map<String, Action> actions = new HashMap<>();

    public ApplicationActions(Model model) {
        this.model = model;
    }

    public void register(String name, Action action) {
        actions.put(name, action);
    }

    /**
     * Shows the panel in a dialog; when it is accepted, the user interface is built again.
     */
    public Action getShowDialogAction(String name, Supplier<JPanel> panel) {
        return new DefaultAction(model, name) {
            @Override
            protected boolean perform(ActionEvent e) throws Exception {
                // If the dialog is accepted, the whole user interface is rebuilt through
                // refreshUI; if it is cancelled, nothing else happens.
                boolean accepted = WindowUtils.showDialog(this, panel.get());
                if (accepted) {
                    model.getApp().refreshUI();
                }
                return accepted;
            }
        };
    }

    public Action getAction(String name, BooleanSupplier action) {
        return new QuickAction(model, name, action);
    }

    /**
     * Opens the address of the bundle key name + ".url".
     */
    public Action getBrowseAction(String name) {
        return new DefaultAction(model, name) {
            @Override
            protected boolean perform(ActionEvent e) {
                // For an action named "Home", the address is bundle key "Home.url"; if the key is
                // missing, the text "Home.url" itself is passed on.
                BrowserControl.openUrl(getText("url"));
                return true;
            }
        };
    }

    /**
     * The named registered actions, then Settings and Exit.
     */
    public JMenu createFileMenu(String... names) {
        JMenu menu = new JMenu(model.getRscString("File.text"));
        for (String name : names) {
            // Names that were never registered are skipped without notice; the others keep the
            // order of the arguments.
            if (actions.containsKey(name)) {
                menu.add(actions.get(name));
            }
        }
        // Settings is added only when an action of that name was registered, and it comes after
        // the named actions.
        if (actions.containsKey("Settings")) {
            menu.add(actions.get("Settings"));
        }
        // isApplet is always false here, so only CheerpJ leaves out Exit; each call builds and
        // registers a new Exit action.
        if (!model.getApp().isApplet() && !UIUtils.IS_CHEERPJ) {
            menu.add(getAction("Exit", () -> {
                // exit saves the settings and disposes the frame before the process ends.
                if (model.getApp().exit()) {
                    System.exit(0);
                }
                return true;
            }));
        }
        return menu;
    }

    public JMenu createHelpMenu() {
        JMenu menu = new JMenu(model.getRscString("Help.text"));
        // Each call builds and registers a new About action, which shows the bundle texts
        // "About.message" and "About.title".
        menu.add(getAction("About", () -> {
            DialogUtils.showMessage(model, "About");
            return true;
        }));
        return menu;
    }
}
