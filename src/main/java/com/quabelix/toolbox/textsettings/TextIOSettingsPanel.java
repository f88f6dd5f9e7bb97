/*
 * Adds the text input and text output panels to the inherited settings list, but only when the app
 * is pro; otherwise the list from the base class is returned unchanged.
 */
package com.quabelix.toolbox.textsettings;

import com.quabelix.model.Model;
import com.quabelix.ui.settings.SettingsPanel;

import java.util.List;

import javax.swing.JPanel;

/**
 * Text settings panel for input and output configuration
 *
 */
public final class TextIOSettingsPanel extends SettingsPanel {

    public TextIOSettingsPanel(Model model) {
        super(model);
    }

    @Override
    protected final List<JPanel> getSettingPanels() {
        List<JPanel> settingPanels = super.getSettingPanels();
        if (model.getApp().isPro()) {
            settingPanels.add(new TextInputPanel(model));
            settingPanels.add(new TextOutputPanel(model));
        }
        return settingPanels;
    }
}
