/*
 * Lays out the output destination settings: mode buttons bound to the "Output" param, fields for
 * "OutputDirectory", "OutputDirectoryPrefix" and "OutputFile", and a separate append/replace pair
 * bound to "OutputFileMode". The append/replace pair uses its own group, so it does not interfere
 * with the mode buttons. Rows flow under MigLayout "nogrid" and end at "wrap".
 */
package com.quabelix.toolbox.textsettings;

import com.quabelix.model.Model;
import com.quabelix.ui.components.AdvancedTextField;

import java.awt.event.ItemEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;

import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

final class TextOutputPanel extends TextIOSettingPanel {

    TextOutputPanel(Model model) {
        super(model, "TextOutput");
    }

    public final void initUI() {
        JRadioButton textAreaButton = createRadioButton("TextArea");
        AbstractButton lineWrapButton = createLineWrapButton();
        JRadioButton clipboardButton = createRadioButton("Clipboard");
        JRadioButton directoryButton = createRadioButton("Directory");
        JRadioButton fileButton = createRadioButton("File");
        JRadioButton askForFileButton = createRadioButton("AskFile");
        JRadioButton consoleButton = createRadioButton("Console");
        directoryField = new AdvancedTextField(model,
                "OutputDirectory");
        JButton directoryBrowse = IconFontSwing.buildButton(FontAwesome5.FOLDER_OPEN);
        directoryBrowse.addActionListener(e -> chooseDirectory());
        AdvancedTextField directoryPrefixField = new AdvancedTextField(model,
                "OutputDirectoryPrefix");
        fileField = new AdvancedTextField(model, "OutputFile");
        JButton fileBrowse = IconFontSwing.buildButton(FontAwesome5.FOLDER_OPEN);
        fileBrowse.addActionListener(e -> chooseFile());
        // An empty "OutputFileMode" shows Append as chosen.
        String fileMode = model.getParam("OutputFileMode");
        ButtonGroup fileModeGroup = new ButtonGroup();
        JRadioButton appendFileButton = new JRadioButton(getText("Append"));
        // The listener is attached before setSelected, so with an empty saved mode the initial
        // selection stores "Append" into "OutputFileMode".
        appendFileButton.addItemListener(e -> setFileMode(e, "Append"));
        appendFileButton.setSelected(fileMode.isEmpty() || fileMode.equals("Append"));
        fileModeGroup.add(appendFileButton);
        JRadioButton replaceFileButton = new JRadioButton(getText("Replace"));
        replaceFileButton.addItemListener(e -> setFileMode(e, "Replace"));
        replaceFileButton.setSelected(fileMode.equals("Replace"));
        fileModeGroup.add(replaceFileButton);

        setLayout(new MigLayout("nogrid"));
        add(textAreaButton);
        add(lineWrapButton, "wrap");
        add(clipboardButton, "wrap");
        add(directoryButton);
        add(directoryField);
        add(directoryBrowse);
        add(directoryPrefixField, "wrap");
        // File row: mode button, path, browse button, then the append/replace choice.
        add(fileButton);
        add(fileField);
        add(fileBrowse);
        add(appendFileButton);
        add(replaceFileButton, "wrap");
        add(askForFileButton, "wrap");
        add(consoleButton, "wrap");
    }

    @Override
    protected final String getSettingKey() {
        return "Output";
    }

    /**
     * Only the newly selected button writes; the deselection event of the other button is ignored.
     */
    private void setFileMode(ItemEvent e, String mode) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            model.setParam("OutputFileMode", mode);
        }
    }

}
