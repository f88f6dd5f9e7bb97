/*
 * Lays out the input source settings: mode buttons bound to the "Input" param, plus fields bound
 * to "InputDirectory", "InputDirectoryPattern" and "InputFile", which the workspace reads when it
 * starts a source. The selection mode is offered only where the platform has a system selection.
 * MigLayout "nogrid" lets each row flow freely, with "wrap" ending a row.
 */
package com.quabelix.toolbox.textsettings;

import com.quabelix.model.Model;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ParamComponentFactory;

import java.awt.Toolkit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

final class TextInputPanel extends TextIOSettingPanel {

    TextInputPanel(Model model) {
        super(model, "TextInput");
    }

    public final void initUI() {
        // All mode buttons come from createRadioButton, so they share one group, and the saved
        // mode decides which one starts selected.
        JRadioButton textAreaButton = createRadioButton("TextArea");
        AbstractButton lineWrapButton = createLineWrapButton();
        JLabel lineWrapWarning = new JLabel(getText("LineWrapWarning"));
        FontUtils.makeItalic(lineWrapWarning);
        JRadioButton clipboardButton = createRadioButton("Clipboard");
        JRadioButton selectionButton = null;
        // A null system selection means the platform has none, so the Selection mode is left out.
        if (Toolkit.getDefaultToolkit().getSystemSelection() != null) {
            selectionButton = createRadioButton("Selection");
        }
        AbstractButton ignoreSingleLineButton = ParamComponentFactory.getYesNoComponent(model,
                "Settings.TextInput.IgnoreSingleLineClipboard.text", "IgnoreSingleLineClipboard",
                null, false);
        JRadioButton directoryButton = createRadioButton("Directory");
        JRadioButton fileButton = createRadioButton("File");
        AbstractButton unpackGzButton = ParamComponentFactory.getYesNoComponent(model,
                "Settings.TextInput.UnpackGz.text", "UnpackGz",
                null, false);

        // Assigning the inherited fields here lets the browse buttons' chooseDirectory and
        // chooseFile fill them.
        directoryField = new AdvancedTextField(model,
                "InputDirectory");
        JButton directoryBrowse = IconFontSwing.buildButton(FontAwesome5.FOLDER_OPEN);
        directoryBrowse.addActionListener(e -> chooseDirectory());
        AdvancedTextField directoryPatternField = new AdvancedTextField(model,
                "InputDirectoryPattern");
        fileField = new AdvancedTextField(model, "InputFile");
        JButton fileBrowse = IconFontSwing.buildButton(FontAwesome5.FOLDER_OPEN);
        fileBrowse.addActionListener(e -> chooseFile());

        setLayout(new MigLayout("nogrid"));
        add(textAreaButton);
        add(lineWrapButton, "wrap");
        add(lineWrapWarning, "span, wrap");
        add(clipboardButton, "wrap");
        if (selectionButton != null) {
            add(selectionButton, "wrap");
        }
        add(ignoreSingleLineButton, "wrap");
        // Directory row: mode button, path field, browse button and file pattern field.
        add(directoryButton);
        add(directoryField);
        add(directoryBrowse);
        add(directoryPatternField, "wrap");
        add(fileButton);
        add(fileField);
        add(fileBrowse, "wrap");
        add(unpackGzButton, "wrap");
    }

    @Override
    protected final String getSettingKey() {
        return "Input";
    }

}
