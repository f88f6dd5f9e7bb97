/*
 * Lets the user browse the workspace's input or output history and reuse an entry. The radio
 * buttons choose the list, the combo box holds one shortened label per entry, and choosing a label
 * puts that entry's full text in an editable text area. The text, as edited, can be saved to a
 * text file, copied to the clipboard or set as the input of the current table, which also closes
 * the window. A combo index matches a list position because refreshEntries adds one item per list
 * element in order, and the selection handler reads the full text back from the list by that
 * index.
 */
package com.quabelix.toolbox;

import com.quabelix.io.JFileChooserUtils;
import com.quabelix.io.LogManager;
import com.quabelix.io.TransferableUtils;
import com.quabelix.ui.EventUtils;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import jiconfont.icons.font_awesome.FontAwesomeSolid5;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

/**
 * Panel to show and manage input output history.
 */
public final class HistoryPanel extends JPanel {

    private Toolbox toolbox;
    private JRadioButton inputButton;
    private JRadioButton outputButton;
    private JComboBox<String> historyCombo;
    private JTextArea textArea;

    public HistoryPanel(Toolbox toolbox) {
        this.toolbox = toolbox;
        setName("HistoryPanel");

        // Input / output choice
        ButtonGroup group = new ButtonGroup();
        inputButton = new JRadioButton("Input");
        inputButton.setSelected(true);
        // Each radio button rebuilds the combo from its own list when it becomes selected.
        EventUtils.onSelect(inputButton, () -> {
            refreshEntries();
        });
        group.add(inputButton);
        outputButton = new JRadioButton("Output");
        EventUtils.onSelect(outputButton, () -> {
            refreshEntries();
        });
        group.add(outputButton);

        // Back and forward in history        
        JButton prevButton = IconFontSwing.buildButton(FontAwesomeSolid5.CHEVRON_LEFT);
        // Steps back one entry and stops at index 0; historyCombo is assigned below, and this
        // handler only reads it when clicked.
        prevButton.addActionListener((e) -> {
            if (historyCombo.getSelectedIndex() > 0) {
                historyCombo.setSelectedIndex(historyCombo.getSelectedIndex() - 1);
            }
        });
        historyCombo = new JComboBox<>();
        // The full text comes from the history list and not from the combo item, which is trimmed
        // and shortened; textArea is assigned further down and only read here once events arrive.
        EventUtils.onSelect(historyCombo, (e) -> {
            List<String> list = inputButton.isSelected() ? toolbox.getPanel().getInputHistory() : toolbox.getPanel().getOutputHistory();
            String historyText = list.get(historyCombo.getSelectedIndex());
            textArea.setText(historyText);
        });
        JButton nextButton = IconFontSwing.buildButton(FontAwesomeSolid5.CHEVRON_RIGHT);
        nextButton.addActionListener((e) -> {
            // Steps forward one entry and stops at the last item.
            if (historyCombo.getSelectedIndex() < historyCombo.getItemCount() - 1) {
                historyCombo.setSelectedIndex(historyCombo.getSelectedIndex() + 1);
            }
        });

        textArea = new JTextArea(10, 40);

        // Buttons below
        JButton saveButton = new JButton("Save");
        saveButton.addActionListener((e) -> {
            // A cancelled dialog gives null and nothing is written; the file gets the text area as
            // the user edited it, not the stored entry.
            File file = JFileChooserUtils.showSaveDialog(toolbox.getModel(), new String[]{"txt"}, "Text File", null);
            if (file != null) {
                try {
                    Files.writeString(file.toPath(), textArea.getText());
                } catch (IOException ex) {
                    LogManager.logError(ex);
                }
            }
        });
        JButton copyButton = new JButton("Copy");
        copyButton.addActionListener((e) -> {
            TransferableUtils.copyToClipboard(textArea.getText());
        });
        JButton useButton = new JButton("Use");
        useButton.addActionListener((e) -> {
            // The text area contents become the input of the table shown at the moment, then the
            // window holding this panel is disposed.
            toolbox.getPanel().getCurrentTable().setInputText(textArea.getText());
            Window window = SwingUtilities.windowForComponent(this);
            window.dispose();
        });
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener((e) -> {
            Window window = SwingUtilities.windowForComponent(this);
            window.dispose();
        });

        // General layout
        setLayout(new MigLayout("nogrid"));
        add(inputButton);
        add(outputButton, "wrap");        
        add(prevButton);
        add(historyCombo);
        add(nextButton, "wrap");
        add(new JScrollPane(textArea), "grow, push, wrap");
        add(saveButton, "right");
        add(copyButton, "right");
        add(useButton, "right");
        add(closeButton, "right");
        // Input is selected by default, so the combo first shows the input history.
        refreshEntries();
    }

    /**
     * Each label is trimmed and then cut at the first newline, or at 100 characters if that comes
     * first; for example "  abc\ndef " becomes "abc", and a 250-character single line keeps its
     * first 100 characters.
     */
    private void refreshEntries() {
        List<String> list = inputButton.isSelected() ? toolbox.getPanel().getInputHistory() : toolbox.getPanel().getOutputHistory();
        DefaultComboBoxModel<String> comboModel = (DefaultComboBoxModel<String>) historyCombo.getModel();
        comboModel.removeAllElements();
        for (String entry : list) {
            entry = entry.trim();
            entry = entry.contains("\n") ? entry.substring(0, Math.min(entry.indexOf("\n"), 100)) : entry.substring(0, Math.min(entry.length(), 100));
            historyCombo.addItem(entry);
        }
    }
}
