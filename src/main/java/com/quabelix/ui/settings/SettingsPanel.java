package com.quabelix.ui.settings;

import com.quabelix.model.Model;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** The settings pages as tabs; subclasses add their pages in getSettingPanels. */
public class SettingsPanel extends JPanel {

    protected Model model;

    public SettingsPanel(Model model) {
        super(new BorderLayout());
        this.model = model;
        setName("Settings");
        JTabbedPane tabs = new JTabbedPane();
        for (JPanel page : getSettingPanels()) {
            if (page instanceof SettingPanel) {
                ((SettingPanel) page).initUI();
            }
            tabs.addTab(page.getName(), page);
        }
        add(tabs, BorderLayout.CENTER);
    }

    /** The pages to show; the framework has none of its own. */
    protected List<JPanel> getSettingPanels() {
        return new ArrayList<>();
    }
}
