/*
 * Provides the shared base for the input and output settings panels: each subclass names its mode
 * param, and createRadioButton builds mode buttons that write the chosen mode into that param. The
 * line-wrap toggle and the resource keys are derived from the same key. chooseDirectory and
 * chooseFile fill directoryField and fileField, which the subclass must create before those
 * actions run.
 */
package com.quabelix.toolbox.textsettings;

import com.quabelix.io.IOUtils;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.model.Model;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.settings.SettingPanel;

import java.awt.event.ItemEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

abstract class TextIOSettingPanel extends SettingPanel {

    /**
     * Created on first use and shared by every mode button of one panel, making them mutually
     * exclusive.
     */
    private ButtonGroup buttonGroup;

    protected AdvancedTextField directoryField;
    protected AdvancedTextField fileField;

    /**
     * Drives both the mode param and derived keys; for example, "Input" gives param
     * "InputLineWrap" and resource "Settings.TextInput.LineWrap.text".
     */
    protected abstract String getSettingKey();

    TextIOSettingPanel(Model model, String section) {
        super(model, section);
    }

    /**
     * An empty saved mode counts as "TextArea". The listener is added before setSelected, so
     * selecting the initial button also writes its mode back to the param.
     */
    protected final JRadioButton createRadioButton(String mode) {
        String selectedMode = model.getParam(getSettingKey());
        if (selectedMode.isEmpty()) {
            selectedMode = "TextArea";
        }
        JRadioButton radioButton = new JRadioButton(getText(mode));
        radioButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                model.setParam(getSettingKey(), mode);
            }
        });
        radioButton.setSelected(selectedMode.equals(mode));
        if (buttonGroup == null) {
            buttonGroup = new ButtonGroup();
        }
        buttonGroup.add(radioButton);
        return radioButton;
    }

    protected final AbstractButton createLineWrapButton() {
        AbstractButton yesNoComponent = ParamComponentFactory.getYesNoComponent(model, "Settings.Text" + getSettingKey() + ".LineWrap.text",
                getSettingKey() + "LineWrap", this::showLineWrapWarning, true);
        yesNoComponent.setToolTipText(model.getRscString("Settings.Text" + getSettingKey() + ".LineWrap.tooltip"));
        return yesNoComponent;
    }

    /**
     * Opens in the data directory; a cancelled chooser leaves the field unchanged.
     */
    protected final void chooseDirectory() {
        JFileChooser chooser = JFileChooserUtils.showFileChooser(model, true, false,
                new String[0], getSettingKey() + " Directory", IOUtils.getDataDirectory(model));
        if (chooser != null) {
            directoryField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    protected final void chooseFile() {
        JFileChooser chooser = JFileChooserUtils.showFileChooser(model, true, false,
                null, getSettingKey() + " File", IOUtils.getDataDirectory(model));
        if (chooser != null) {
            fileField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Shows the same information message whatever the new value is.
     */
    protected void showLineWrapWarning(boolean enabled) {
        JOptionPane.showMessageDialog(this, model.getRscString("Settings.Text.LineWrap.message"),
                model.getRscString("Settings.Text.LineWrap.title"), JOptionPane.INFORMATION_MESSAGE);
    }

}
