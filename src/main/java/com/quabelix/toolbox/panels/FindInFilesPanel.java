/*
 * A file-search panel working as a WorkTable: its input is the files field and its output is the
 * result area. Start builds a FileSearchThread from the files text and pattern, applies the
 * checkbox options and starts it. A one-second Swing Timer then drains the thread's output into
 * the area and watches for the end of the search. Stop halts the timer, asks the thread to stop
 * and flushes what is left. The finder and pollTimer fields are shared by these handlers, and
 * getPanel must run first because it stores app and builds every component.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.io.JFileChooserUtils;
import com.quabelix.io.LogManager;
import com.quabelix.toolbox.Toolbox;
import com.quabelix.toolbox.WorkTable;
import com.quabelix.toolbox.WorkspacePanel;
import com.quabelix.ui.Application;
import com.quabelix.ui.BrowserControl;
import com.quabelix.ui.components.AdvancedTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public class FindInFilesPanel implements WorkTable {
    
    /**
     * Set by getPanel. setOutputText casts its user interface to WorkspacePanel.
     */
    private Application app;
    private AdvancedTextField jtfFiles;
    private JButton jbBrowse;
    private AdvancedTextField jtfPattern;
    private JTextArea jtaResult;
    private JCheckBox jcbOnlyCount, jcbShowFileNames, jcbShowLineNumbers;
    private JButton jbStart, jbStop, jbOpenFoundFiles;
    private JLabel jlFileName;
    /**
     * Replaced on each Start; Stop, the timer and Open Found Files all use the latest one.
     */
    private FileSearchThread finder;
    private javax.swing.Timer pollTimer;
    /**
     * Read once in initData and passed to FileSearchThread's static setter on each Start.
     */
    private String excludedExtensions;

    @Override
    public String getInputText(boolean readFilesAndURLs) {
        return jtfFiles.getText();
    }
    
    @Override
    public void setInputText(String text) {
        jtfFiles.setText(text);
    }

    @Override
    public String getOutputText() {
        return jtaResult.getText();
    }

    @Override
    public void setOutputText(String text) {
        jtaResult.setText(text);
        // Empty text skips handleOutput, so clearing the area at the start of a search is not
        // treated as output.
        if (!text.isEmpty()) {
            ((WorkspacePanel) app.getUserInterface()).handleOutput(text);
        }
    }

    @Override
    public String getName() {
        return "Find in Files";
    }

    @Override
    public JPanel getPanel(Toolbox app) {
        this.app = app;
        JPanel panel = initUI();
        initData();
        return panel;
    }

    private JPanel initUI() {
        JLabel jlFiles = new JLabel("Files     ");
        jtfFiles = new AdvancedTextField(app.getModel(), "FindInFiles,Files");
        jtfFiles.setColumns(50);
        jbBrowse = new JButton("Browse...");
        JLabel jlPattern = new JLabel("Pattern");
        jtfPattern = new AdvancedTextField(app.getModel(), "FindInFiles,Pattern");
        jtfPattern.setColumns(50);
        jcbShowFileNames = new JCheckBox("Show Files Names", true);
        jcbShowLineNumbers = new JCheckBox("Show Line Numbers", true);
        jcbOnlyCount = new JCheckBox("Only count");
        jtaResult = new JTextArea();
        JScrollPane jspScroller = new JScrollPane(jtaResult);
        jbStart = new JButton("Start");
        jbStop = new JButton("Stop");
        jbStop.setEnabled(false);
        jlFileName = new JLabel();
        jbOpenFoundFiles = new JButton("Open Found Files");
        jbOpenFoundFiles.setEnabled(false);
        
        JPanel filesRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
        filesRow.add(jlFiles);
        filesRow.add(jtfFiles);
        filesRow.add(jbBrowse);
        JPanel patternRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
        patternRow.add(jlPattern);
        patternRow.add(jtfPattern);
        JPanel optionsRow = new JPanel(new GridLayout(1, 3));
        optionsRow.add(jcbShowFileNames);
        optionsRow.add(jcbShowLineNumbers);
        optionsRow.add(jcbOnlyCount);
        JPanel fieldsPanel = new JPanel(new GridLayout(3, 1));
        fieldsPanel.add(filesRow);
        fieldsPanel.add(patternRow);
        fieldsPanel.add(optionsRow);
        JPanel buttonsRow = new JPanel();
        buttonsRow.setLayout(new BoxLayout(buttonsRow, BoxLayout.LINE_AXIS));
        buttonsRow.setBorder(new EmptyBorder(5, 5, 5, 5));
        buttonsRow.add(jbStart);
        buttonsRow.add(jbStop);
        buttonsRow.add(jlFileName);
        buttonsRow.add(Box.createHorizontalGlue());
        buttonsRow.add(jbOpenFoundFiles);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(fieldsPanel, BorderLayout.NORTH);
        mainPanel.add(jspScroller, BorderLayout.CENTER);
        mainPanel.add(buttonsRow, BorderLayout.SOUTH);
        return mainPanel;
    }
    
    private void initData() {
        jtfFiles.enableBookmarkAndHistory();
        jtfPattern.enableBookmarkAndHistory();
        
        // One listener serves all four buttons, and compute dispatches on the action command,
        // which is the button label, so relabelling a button breaks its case.
        ActionListener listener = (ActionEvent ae) -> {
            compute(ae.getActionCommand());
        };
        jbBrowse.addActionListener(listener);
        jbStart.addActionListener(listener);
        jbStop.addActionListener(listener);
        jbOpenFoundFiles.addActionListener(listener);
        excludedExtensions = app.getModel().getParam("ExcludedExtensions");
    }

    public void compute(String input) throws SecurityException {
        LogManager.logInfo("Computation of " + getName() + " " + input);
        // The button states keep calls in order: Stop is enabled only after Start, and Open Found
        // Files only once a search has found files, so finder is set whenever either runs.
        if (input.equals("Start")) {
            jbStop.setEnabled(true);
            jbStart.setEnabled(false);
            startFinder();
        } else if (input.equals("Stop")) {
            jbStart.setEnabled(true);
            jbStop.setEnabled(false);
            // The timer is stopped before the last takeOutput so that no later tick appends after
            // this flush.
            pollTimer.stop();
            finder.requestStop();
            jtaResult.append(finder.takeOutput());
            if (!finder.getFoundFiles().isEmpty()) {
                jbOpenFoundFiles.setEnabled(true);
            }
        } else if (input.equals("Browse...")) {
            JFileChooser chooser = JFileChooserUtils.showFileChooser(app.getModel(), true, true, null, "All files", null);
            if (chooser != null) {
                addFileToField(chooser.getSelectedFiles());
            }
        } else if (input.equals("Open Found Files")) {
            // Each found file is opened by its absolute path, and the raw list's elements are cast
            // to File.
            List files = finder.getFoundFiles();
            for (int i = 0; i < files.size(); i++) {
                File file = (File) files.get(i);
                // Open like in explorer
                BrowserControl.openFile(file.getAbsolutePath());
            }
        }
    }

    private void addFileToField(File[] files) {
        // Chosen paths are joined with "; " and appended to any text already in the field: "/a"
        // plus picks /b and /c gives "/a; /b; /c".
        StringBuilder list = new StringBuilder();
        for (File file : files) {
            if (list.length() > 0) {
                list.append("; ");
            }
            list.append(file.getAbsolutePath());
        }
        String text = jtfFiles.getText();
        if (text.trim().length() == 0) {
            jtfFiles.setText(list.toString());
        } else {
            jtfFiles.setText(text + "; " + list.toString());
        }
    }

    private void startFinder() {
        setOutputText("");
        try {
            // A pattern that doesn't compile throws here, before any thread is started.
            finder = new FileSearchThread(jtfFiles.getText(), jtfPattern.getText());
        } catch (PatternSyntaxException ex) {
            // An invalid pattern starts no search: its error is shown and Start is enabled again.
            jtaResult.setText(ex.getMessage());
            jbStop.setEnabled(false);
            jbStart.setEnabled(true);
            return;
        }
        finder.setVerbose(jcbShowFileNames.isSelected());
        finder.setShowLineNumbers(jcbShowLineNumbers.isSelected());
        finder.setCountOnly(jcbOnlyCount.isSelected());
        // The exclusion list is set on the class rather than on this finder, so it applies to
        // every search.
        FileSearchThread.setExcludedExtensions(excludedExtensions);
        finder.start();
        // Swing Timer ticks run on the EDT every 1000 ms, so the thread's output reaches the text
        // area in batches of up to a second. When consumeFinished reports the end, polling stops
        // and the buttons return to their idle state.
        pollTimer = new Timer(1000, (ActionEvent ae) -> {
            // Update UI in the EDT
            String newText = finder.takeOutput();
            String fileName = finder.getCurrentFileName();
            jlFileName.setText(fileName);
            jtaResult.append(newText);
            if (finder.consumeFinished()) {
                pollTimer.stop();
                jlFileName.setText("");
                jbStop.setEnabled(false);
                jbStart.setEnabled(true);
                if (!finder.getFoundFiles().isEmpty()) {
                    jbOpenFoundFiles.setEnabled(true);
                }
            }
        });
        pollTimer.start();
    }

    @Override
    public String[] getOperations() {
        return new String[] { getName() };
    }

    @Override
    public void select(String tool) {
        // Nothing to do since there is only one mode
    }
}
