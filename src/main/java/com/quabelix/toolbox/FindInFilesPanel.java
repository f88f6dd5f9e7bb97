/*
 * Builds and drives a Swing panel that searches the listed files for a pattern and shows the
 * matches in a text area. getPanel creates the widgets, lays them out and routes all four buttons
 * to one listener; compute then acts on the button caption it is given. Start creates a FileSearch
 * from the fields and check boxes, launches it and starts a one-second timer. Stop halts both,
 * appends the remaining output and enables opening the found files. The Start/Stop enabling keeps
 * Stop from running before Start has created the searcher and timer.
 */
package com.quabelix.toolbox;

import com.quabelix.ui.Application;
import com.quabelix.ui.BrowserControl;
import com.quabelix.ui.TextFieldSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public class FindInFilesPanel implements WorkTable {
    private Application application;
    private JTextField inputField;
    private JButton browseButton;
    private JTextField patternField;
    /**
     * Package-private, like the buttons, status label and searcher below, so other classes in this
     * package can reach them directly.
     */
    JTextArea outputArea;
    private JCheckBox countOnlyBox;
    private JCheckBox showFileNamesBox;
    private JCheckBox showLineNumbersBox;
    JButton startButton;
    JButton stopButton;
    JButton openFoundFilesButton;
    JLabel statusLabel;
    /**
     * Replaced on each Start and kept after Stop, so Open Found Files reads the files of the
     * latest search.
     */
    FileSearch searcher;
    /**
     * Fires every 1000 ms while a search runs; only Stop halts it.
     */
    private Timer timer;
    /**
     * Read once in getPanel and passed to FileSearch before every Start.
     */
    private String excludedExtensions;

    @Override
    public String getInputText() {
        return inputField.getText();
    }

    @Override
    public void setInputText(String s) {
        inputField.setText(s);
    }

    @Override
    public String getOutputText() {
        return outputArea.getText();
    }

    @Override
    public void setOutputText(String s) {
        outputArea.setText(s);
    }

    @Override
    public String getName() {
        return "Find in Files";
    }

    @Override
    public JPanel getPanel(Application app) {
        application = app;
        JLabel filesLabel = new JLabel("Files     ");
        inputField = new JTextField(50);
        inputField.setName("FindInFiles,Files");
        browseButton = new JButton("Browse...");
        JLabel patternLabel = new JLabel("Pattern");
        patternField = new JTextField(50);
        patternField.setName("FindInFiles,Pattern");
        showFileNamesBox = new JCheckBox("Show Files Names", true);
        showLineNumbersBox = new JCheckBox("Show Line Numbers", true);
        countOnlyBox = new JCheckBox("Only count");
        outputArea = new JTextArea();
        JScrollPane scrollPane = new JScrollPane(outputArea);
        startButton = new JButton("Start");
        stopButton = new JButton("Stop");
        // Stays disabled until Start, so Stop never sees a null timer or searcher.
        stopButton.setEnabled(false);
        statusLabel = new JLabel();
        openFoundFilesButton = new JButton("Open Found Files");
        // Enabled only by a Stop whose search found at least one file.
        openFoundFilesButton.setEnabled(false);

        JPanel filesRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
        filesRow.add(filesLabel);
        filesRow.add(inputField);
        filesRow.add(browseButton);

        JPanel patternRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
        patternRow.add(patternLabel);
        patternRow.add(patternField);

        JPanel optionsRow = new JPanel(new GridLayout(1, 3));
        optionsRow.add(showFileNamesBox);
        optionsRow.add(showLineNumbersBox);
        optionsRow.add(countOnlyBox);

        // Three rows of equal height stacked top to bottom: files, pattern, options.
        JPanel panelTop = new JPanel(new GridLayout(3, 1));
        panelTop.add(filesRow);
        panelTop.add(patternRow);
        panelTop.add(optionsRow);

        // button panel
        JPanel buttonsRow = new JPanel();
        buttonsRow.setLayout(new BoxLayout(buttonsRow, BoxLayout.LINE_AXIS));
        buttonsRow.setBorder(new EmptyBorder(5, 5, 5, 5));
        buttonsRow.add(startButton);
        buttonsRow.add(stopButton);
        buttonsRow.add(statusLabel);
        // The button is still created and listened to; it is only left out of the row when the
        // java.version property is exactly "1.4" or "1.5".
        if (!"1.4".equals(System.getProperty("java.version")) && !"1.5".equals(System.getProperty("java.version"))) {
            buttonsRow.add(Box.createHorizontalGlue());
            buttonsRow.add(openFoundFilesButton);
        }

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(panelTop, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(buttonsRow, BorderLayout.SOUTH);

        // listener
        new TextFieldSettings(inputField, application.getSettings());
        // Each field is tied to the application settings; the returned objects are not kept.
        new TextFieldSettings(patternField, application.getSettings());
        // One listener serves all four buttons, so the captions set above must match the strings
        // compute tests.
        FindInFilesListener ffListener = new FindInFilesListener(this);
        browseButton.addActionListener(ffListener);
        startButton.addActionListener(ffListener);
        stopButton.addActionListener(ffListener);
        openFoundFilesButton.addActionListener(ffListener);

        // init
        excludedExtensions = application.getProperty("ExcludedExtensions");
        return panel;
    }

    /**
     * Runs the action matching the given button text.
     */
    public void compute(String text) {
        // Start disables itself before launching, which keeps a second search from replacing a
        // running one; the check box options are copied onto the searcher before start.
        if (text.equals("Start")) {
            stopButton.setEnabled(true);
            startButton.setEnabled(false);
            setOutputText("");
            searcher = new FileSearch(inputField.getText(), patternField.getText());
            searcher.setShowFileNames(showFileNamesBox.isSelected());
            searcher.setShowLineNumbers(showLineNumbersBox.isSelected());
            searcher.setCountOnly(countOnlyBox.isSelected());
            // Static setter, so the value is shared by every FileSearch and must be set before
            // start.
            FileSearch.setExcludedExtensions(excludedExtensions);
            searcher.start();
            timer = new Timer(1000, new SearchProgressListener(this));
            timer.start();
        } else if (text.equals("Stop")) {
            startButton.setEnabled(true);
            stopButton.setEnabled(false);
            // The timer is stopped first, so no timer tick runs after the search has been told to
            // stop.
            timer.stop();
            searcher.stopSearch();
            outputArea.append(searcher.getPendingOutput());
            if (searcher.getFoundFiles().size() > 0) {
                openFoundFilesButton.setEnabled(true);
            }
        } else if (text.equals("Browse...")) {
            JFileChooser chooser = application.getActionContext().showFileChooser(true, true, null, "All files", null);
            // A null chooser leaves the field unchanged.
            if (chooser != null) {
                appendFilesToInput(chooser.getSelectedFiles());
            }
        } else if (text.equals("Open Found Files")) {
            List fileList = searcher.getFoundFiles();
            for (int i = 0; i < fileList.size(); i++) {
                File file = (File) fileList.get(i);
                BrowserControl.openFile(file.getAbsolutePath());
            }
        }
    }

    /**
     * Joins absolute paths with "; " and appends them; for files /a and /b, blank input becomes
     * "/a; /b" and input "x" becomes "x; /a; /b". Whitespace-only input is replaced, not kept.
     */
    private void appendFilesToInput(File[] files) {
        StringBuilder filesBuilder = new StringBuilder();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (filesBuilder.length() > 0) {
                filesBuilder.append("; ");
            }
            filesBuilder.append(file.getAbsolutePath());
        }
        String inputedText = inputField.getText();
        if (inputedText.trim().length() == 0) {
            inputField.setText(filesBuilder.toString());
        } else {
            inputField.setText(inputedText + "; " + filesBuilder.toString());
        }
    }
}
