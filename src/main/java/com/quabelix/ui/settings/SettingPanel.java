package com.quabelix.ui.settings;

import com.quabelix.model.Model;

import javax.swing.JPanel;

/** One page of the settings, named by its bundle title "Settings.<section>.title". */
public abstract class SettingPanel extends JPanel {

    protected Model model;
    private final String section;

    public SettingPanel(Model model, String section) {
        this.model = model;
        this.section = section;
        setName(model.getRscString("Settings." + section + ".title"));
    }

    /** The bundle text "Settings.<section>.<key>.text". */
    protected String getText(String key) {
        return model.getRscString("Settings." + section + "." + key + ".text");
    }

    /** Builds the content of the page. */
    public abstract void initUI();
}
