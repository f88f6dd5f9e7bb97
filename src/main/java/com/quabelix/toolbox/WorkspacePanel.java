/*
 * Builds the main work area, showing the tool tables either as tabs or as one tool alone, and
 * routes text into and out of the current table according to the "Input" and "Output" mode params.
 * In the pro version, clipboard and selection sources are polled by a Swing timer, while directory
 * and file sources are watched by a FileWatcher; each pushes text into the current table.
 * handleOutput records both histories and then sends the result to the configured destination. The
 * constructor applies the input mode once and then listens for "Input" changes, and close() undoes
 * the timer, the watcher and that listener, so it must be called when the panel is discarded.
 */
package com.quabelix.toolbox;

import com.quabelix.io.JFileChooserUtils;
import com.quabelix.io.LogManager;
import com.quabelix.io.TransferableUtils;
import com.quabelix.toolbox.panels.CharacteristicsPanel;
import com.quabelix.toolbox.panels.CharactersPanel;
import com.quabelix.toolbox.panels.CodecPanel;
import com.quabelix.toolbox.panels.FindInFilesPanel;
import com.quabelix.toolbox.panels.LinePanel;
import com.quabelix.toolbox.panels.MacroPanel;
import com.quabelix.toolbox.panels.PatternPanel;
import com.quabelix.toolbox.panels.PropertiesPanel;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.LinkButton;
import com.quabelix.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.UIManager;

import jiconfont.swing.Theme;

/**
 * Main panel
 *
 */
public final class WorkspacePanel extends JPanel {
    
    /**
     * Built once when the class loads, at size 16 with the look and feel's button foreground
     * colour at that moment.
     */
    public static final Theme iconTheme = Theme.buildTheme(16, UIManager.getColor("Button.foreground"));
    
    private Toolbox toolbox;
    private JTabbedPane tabbedPane; // null in single tool mode
    /**
     * Tools in construction order; tab index i shows element i, which getCurrentTable and
     * selectTable rely on.
     */
    private List<WorkTable> workTables;
    /**
     * Only the timer of the latest clipboard or selection mode is kept here; close() stops it.
     */
    private Timer clipboardTimer;
    /**
     * Holds either the input directory watcher or the input file watcher, never both, because
     * updateInputSource closes the old one before starting a new one.
     */
    private FileWatcher directoryWatcher;
    /**
     * Kept in a field so close() can remove the same instance the constructor registered.
     */
    private PropertyChangeListener inputListener = event -> updateInputSource();

    /**
     * Both histories are newest first, because handleOutput inserts at index 0.
     */
    private List<String> inputHistory = new ArrayList<>();
    private List<String> outputHistory = new ArrayList<>();

    /**
     * The table list must be complete before buildLayout, which creates one tab per table. Because
     * the sandbox and pro flags add or drop tools, the same stored "SelectedTab" index can name
     * different tools, or point past the end, from one setup to another.
     */
    public WorkspacePanel(Toolbox toolbox) {
        this.toolbox = toolbox;
        workTables = new ArrayList<>();
        workTables.add(new CodecPanel());
        workTables.add(new LinePanel());
        workTables.add(new PatternPanel());
        workTables.add(new CharacteristicsPanel());
        workTables.add(new PropertiesPanel());
        workTables.add(new CharactersPanel());
        if (!toolbox.isInSandbox()) {
            workTables.add(new FindInFilesPanel());
        }
        if (toolbox.isPro()) {
            workTables.add(new MacroPanel());
        }
        buildLayout();
        if (toolbox.isPro()) {
            // The three pro shortcuts use Ctrl+Shift and act anywhere in the focused window.
            EventUtils.addShortcut(this, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_UP,
                    InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, "CopyTextUp", event -> {
                String outputText = getCurrentTable().getOutputText();
                // The current output becomes the input of every table, including the current one.
                for (WorkTable table : toolbox.getPanel().workTables) {
                    table.setInputText(outputText);
                }
            });
            EventUtils.addShortcut(this, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_C,
                    InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, "CopyOutput", event -> {
                String outputText = getCurrentTable().getOutputText();
                TransferableUtils.copyToClipboard(outputText);
            });
            EventUtils.addShortcut(this, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_V,
                    InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, "PasteInput", event -> {
                // A blank clipboard leaves the current input untouched.
                String clipboardText = TransferableUtils.getStringClipboardContent();
                if (StringUtils.isNotBlank(clipboardText)) {
                    getCurrentTable().setInputText(clipboardText);
                }
            });
        }
        // Applies the saved mode once before listening, so a source configured in an earlier
        // session starts right away.
        updateInputSource();
        toolbox.getModel().getChangeListener().addPropertyChangeListener("Input", inputListener);
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        // Saved tab index, 0 if absent; it is reused as the tool index in single tool mode.
        int selectedTab = toolbox.getModel().getIntParam("SelectedTab", 0);
        // "SingleTool" is honoured only for pro, applet or CheerpJ runs; otherwise the param is
        // ignored and tabs are built.
        if ((toolbox.isPro() || toolbox.isApplet() || UIUtils.IS_CHEERPJ) 
                    && toolbox.getModel().getBoolParam("SingleTool")) {
            // add the tool to display, the first one when the index is past the end as in
            // getCurrentTable
            add(getCurrentTable().getPanel(toolbox), BorderLayout.CENTER);
        } else {
            // follow normal layout with tabbed pane
            tabbedPane = new JTabbedPane();
            for (WorkTable workTable : workTables) {
                JPanel panel = workTable.getPanel(toolbox);
                tabbedPane.addTab(workTable.getName(), panel);
            }
            // For example, a sandboxed non-pro run has 6 tabs (indexes 0 to 5), so a saved 7 falls
            // back to the first tab.
            if (selectedTab >= tabbedPane.getTabCount()) {
                // Prevent incorrect value
                selectedTab = 0;
            }
            tabbedPane.setSelectedIndex(selectedTab);
            // Persists every tab switch, so the next layout reopens on the same tool.
            tabbedPane.addChangeListener(event -> {
                toolbox.getModel().setParam("SelectedTab", "" + tabbedPane.getSelectedIndex());
            });
            add(tabbedPane, BorderLayout.CENTER);

            // Non-pro runs get an extra link button at the bottom; its target is chosen by
            // day-of-month parity, with even days getting one browse action and odd days the
            // other.
            if (!toolbox.isPro()) {
                // Add a plug for another tool, alternating by day
                Action browseAction = toolbox.getModel().getActionContext()
                        .getBrowseAction(LocalDate.now().getDayOfMonth() % 2 == 0 ? "AntCommander" : "ToolboxPro");
                LinkButton button = new LinkButton(browseAction);
                button.setBorderPainted(true);
                button.setBorder(BorderFactory.createEtchedBorder());
                add(button, BorderLayout.SOUTH);
            }
        }
    }

    /**
     * Returns false when the chooser is cancelled. Otherwise it replaces the current input with
     * one "!!"-prefixed absolute path per line; for example, two files give
     * "!!/a/x.txt\n!!/a/y.txt\n".
     */
    public final boolean chooseInputFiles() {
        JFileChooser chooser = JFileChooserUtils.showFileChooser(toolbox.getModel(), true, true, null, null, null);
        if (chooser != null) {
            File[] selectedFiles = chooser.getSelectedFiles();
            StringBuilder files = new StringBuilder();
            for (File selectedFile : selectedFiles) {
                files.append("!!");
                files.append(selectedFile.getAbsolutePath());
                files.append("\n");
            }
            getCurrentTable().setInputText(files.toString());
            return true;
        }
        return false;
    }

    /**
     * Takes the output before the dialog opens and returns true only when it was written as UTF-8.
     * A cancelled dialog or an I/O error, which is logged, gives false.
     */
    public final boolean saveOutputToFile() {
        String outputText = getCurrentTable().getOutputText();
        File file = JFileChooserUtils.showSaveDialog(toolbox.getModel(), null, null, null);
        if (file != null) {
            try {
                Files.writeString(file.toPath(), outputText, StandardCharsets.UTF_8);
                return true;
            } catch (IOException ex) {
                LogManager.logError(ex);
                return false;
            }
        }
        return false;
    }

    /**
     * Only watchers are closed here. An older clipboard timer stops itself on its next tick once
     * the mode no longer matches. An empty mode or "TextArea" starts no extra source.
     */
    private void updateInputSource() {
        closeDirectoryWatcher();
        String mode = getInputMode();
        if (!mode.isEmpty() && !mode.equals("TextArea")) {
            if (mode.equals("Clipboard")) {
                watchClipboard(false);
            }
            if (mode.equals("Selection")) {
                watchClipboard(true);
            }
            if (mode.equals("Directory")) {
                watchInputDirectory();
            }
            if (mode.equals("File")) {
                readInputFile();
            }
        }
    }

    private void closeDirectoryWatcher() {
        // A watcher that is no longer alive is left referenced until the next one replaces it.
        if (directoryWatcher != null && directoryWatcher.isAlive()) {
            directoryWatcher.closeWatch();
            directoryWatcher = null;
        }
    }

    private void watchClipboard(boolean selection) {
        // Fires every 1000 ms on the Swing event thread, so table updates need no extra hand-off.
        clipboardTimer = new Timer(1000, e -> {
            // The timer of this tick: the field may already hold the timer of a newer mode.
            Timer timer = (Timer) e.getSource();
            if (timer.isRunning()) {
                // Compares against the mode this timer was started for, so switching from
                // Clipboard to Selection stops the old timer while the new one keeps polling.
                if (!getInputMode().equals(selection ? "Selection" : "Clipboard")) {
                    timer.stop();
                    // Prevent further processing
                    return;
                }
            }
            try {
                // getSystemSelection returns null on platforms without a selection; the resulting
                // exception, like a non-text clipboard, lands in the catch below.
                String data = (String) (selection ? Toolkit.getDefaultToolkit().getSystemSelection()
                        : Toolkit.getDefaultToolkit().getSystemClipboard())
                        .getData(DataFlavor.stringFlavor);
                if (isClipboardUsable(data)) {
                    getCurrentTable().setInputText(data);
                }
            } catch (Exception ex) {
                // Ignore clipboard content that is not available as text
            }
        });
        clipboardTimer.start();
    }

    /**
     * Rejects null text and text already in the input, so each tick does not reset the same text.
     * In Clipboard output mode it also rejects text equal to the current output, so output copied
     * to the clipboard is not read back as input. With "IgnoreSingleLineClipboard", the trimmed
     * text must contain a newline: "a\nb" passes, while "abc\n" trims to "abc" and is rejected.
     */
    private boolean isClipboardUsable(String content) {
        if (content == null
                || content.equals(getCurrentTable().getInputText(false))
                || (getOutputMode().equals("Clipboard")
                && content.equals(getCurrentTable().getOutputText()))) {
            return false;
        }
        if (toolbox.getModel().getBoolParam("IgnoreSingleLineClipboard")) {
            return content.trim().contains("\n");
        } else {
            return true;
        }
    }

    private void watchInputDirectory() {
        String inputDirectory = toolbox.getModel().getParam("InputDirectory");
        String inputPattern = toolbox.getModel().getParam("InputDirectoryPattern");
        // An empty directory falls back to the process working directory; the pattern is passed on
        // even when empty.
        if (inputDirectory.isEmpty()) {
            inputDirectory = System.getProperty("user.dir");
        }

        directoryWatcher = new FileWatcher();
        // Each file the watcher reports replaces the input with a single "!!"-prefixed path, with
        // no trailing newline.
        directoryWatcher.watch(new File(inputDirectory), inputPattern, file -> {
            // Send any new file to input
            getCurrentTable().setInputText("!!" + file.getAbsolutePath());
        });
    }

    /**
     * With no file configured nothing is watched and directoryWatcher stays null. Otherwise every
     * change the watcher reports reloads the file through InputLoader; a read error is logged and
     * leaves the input unchanged.
     */
    private void readInputFile() {
        String inputPattern = toolbox.getModel().getParam("InputFile");
        if (inputPattern.isEmpty()) {
            return;
        }
        directoryWatcher = new FileWatcher();
        directoryWatcher.watch(new File(inputPattern), file -> {
            try {
                String content = InputLoader.readInput(toolbox.getModel(), file);
                getCurrentTable().setInputText(content);
            } catch (IOException ex) {
                LogManager.logError(ex);
            }
        });
    }

    /**
     * Records the current input (skipped when null) and the output at the front of the histories,
     * then sends the output to the configured mode. An empty mode or "TextArea" sends it nowhere
     * else.
     */
    public final void handleOutput(String text) {
        String input = getCurrentTable().getInputText(false);
        if (input != null) {
            inputHistory.add(0, input);
        }
        outputHistory.add(0, text);
        String mode = getOutputMode();
        if (!mode.isEmpty() && !mode.equals("TextArea")) {
            if (mode.equals("Clipboard")) {
                TransferableUtils.copyToClipboard(text);
            }
            if (mode.equals("Directory")) {
                String path = toolbox.getModel().getParam("OutputDirectory");
                if (path.isEmpty()) {
                    path = System.getProperty("user.dir");
                }
                File directory = new File(path);
                // If the directory is missing and cannot be created, nothing is written and only
                // an info message is logged.
                if (directory.exists() || directory.mkdirs()) {
                    String prefix = toolbox.getModel().getParam("OutputDirectoryPrefix");
                    if (prefix.isEmpty()) {
                        prefix = "output-";
                    }
                    // Picks the first free numbered name; for example, with the default prefix and
                    // "output-1" and "output-2" present, the text goes to "output-3", with no
                    // extension.
                    int index = 1;
                    File file = new File(directory, prefix + index);
                    while (file.exists()) {
                        index++;
                        file = new File(directory, prefix + index);
                    }
                    try (FileWriter outputWriter = new FileWriter(file, StandardCharsets.UTF_8)) {
                        outputWriter.write(text);
                    } catch (IOException ex) {
                        LogManager.logError(ex);
                    }
                } else {
                    LogManager.logInfo("Failed to create missing directory " + path + ". Check the settings.");
                }
            }
            if (mode.equals("File")) {
                String path = toolbox.getModel().getParam("OutputFile");
                // Appends only when "OutputFileMode" is exactly "Append"; any other value, empty
                // included, replaces the file.
                writeText(text, new File(path),
                        "Append".equals(toolbox.getModel().getParam("OutputFileMode")));
            }
            if (mode.equals("AskFile")) {
                // Asks for a file on every output; cancelling skips the write, but the history was
                // already recorded above.
                File file = JFileChooserUtils.showSaveDialog(toolbox.getModel(), null, null, null);
                if (file != null) {
                    writeText(text, file, false);
                }
            }
            if (mode.equals("Console")) {
                System.out.println(text);
            }
        }
    }

    /**
     * Writes UTF-8 and logs I/O errors instead of throwing, so the caller continues.
     */
    private static void writeText(String text, File file, boolean append) {
        try (FileWriter outputWriter = new FileWriter(file, StandardCharsets.UTF_8, append)) {
            outputWriter.write(text);
        } catch (IOException ex) {
            LogManager.logError(ex);
        }
    }

    /**
     * Non-pro always reports "TextArea", so no clipboard, directory or file source ever starts
     * there.
     */
    private String getInputMode() {
        if (toolbox.isPro()) {
            return toolbox.getModel().getParam("Input");
        } else {
            // Only the pro version has other input sources than the text area
            return "TextArea";
        }
    }

    private String getOutputMode() {
        if (toolbox.isPro()) {
            return toolbox.getModel().getParam("Output");
        } else {
            // Only the pro version has other outputs than the text area
            return "TextArea";
        }
    }

    public final List<WorkTable> getWorkTables() {
        return workTables;
    }

    /**
     * Without tabs, the saved index is used, and an index past the end falls back to the first
     * table, matching buildLayout. With tabs, the selected tab decides.
     */
    public final WorkTable getCurrentTable() {
        if (tabbedPane == null) {
            int selectedTab = toolbox.getModel().getIntParam("SelectedTab", 0);
            if (selectedTab >= workTables.size()) {
                selectedTab = 0;
            }
            return workTables.get(selectedTab);
        } else {
            return workTables.get(tabbedPane.getSelectedIndex());
        }
    }

    /**
     * Matches by identity and relies on the tab order matching the list order; a table not in the
     * list changes nothing.
     */
    public final void selectTable(WorkTable table) {
        for (int i = 0; i < workTables.size(); i++) {
            if (table == workTables.get(i)) {
                tabbedPane.setSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * Returns the live list that handleOutput keeps adding to.
     */
    public final List<String> getInputHistory() {
        return inputHistory;
    }

    public final List<String> getOutputHistory() {
        return outputHistory;
    }

    public final void showHistory() {
        HistoryPanel panel = new HistoryPanel(toolbox);
        WindowUtils.showDialog(toolbox.getModel(), panel);
    }

    /**
     * Stops reading the input source: the clipboard polling, the file watcher and the "Input"
     * listener.
     */
    public final void close() {
        // Clears the field only after stopping a running timer.
        if (clipboardTimer != null && clipboardTimer.isRunning()) {
            clipboardTimer.stop();
            clipboardTimer = null;
        }
        closeDirectoryWatcher();
        // Removes the same listener instance the constructor added, so later "Input" changes no
        // longer restart sources.
        toolbox.getModel().getChangeListener().removePropertyChangeListener("Input", inputListener);
    }
}
