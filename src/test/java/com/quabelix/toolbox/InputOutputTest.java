/*
 * Exercises the toolbox's input sources and output targets end to end: a watched directory and
 * file, marked input lines resolved by InputLoader, numbered files in an output directory, file
 * output modes, the clipboard and the system selection. Each Toolbox test starts its own instance
 * with name=value parameters through TestStart and drives the first work table on the event
 * thread. Watchers and clipboard readers deliver results later, so checks poll with
 * TestStart.waitFor or pause first. Settings are cleared before every test, so parameters saved by
 * one test's exit cannot change the next test's start.
 */
package com.quabelix.toolbox;

import com.quabelix.io.TransferableUtils;
import com.quabelix.model.Model;
import com.quabelix.ui.TestStart;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.quabelix.toolbox.SwingFinder.button;
import static com.quabelix.toolbox.SwingFinder.dialog;
import static com.quabelix.toolbox.SwingFinder.edt;
import static com.quabelix.toolbox.SwingFinder.first;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InputOutputTest {

    /**
     * JUnit supplies a new empty temporary directory for each test, so the file names used below
     * never meet files from another test.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void clear() {
        TestStart.clearSettings();
    }

    @Test
    void newFileInWatchedDirectoryBecomesTheInput() throws Exception {
        // With Directory input only new files whose names match *.txt are taken, so the file
        // created below must end in .txt.
        Toolbox toolbox = TestStart.pro("InputDirectory=" + dir, "InputDirectoryPattern=*.txt", "Input=Directory");
        WorkTable codec = toolbox.getPanel().getWorkTables().get(0);
        // The pause lets the watcher start before the file is written, so the write arrives as a
        // new file rather than one already there.
        Thread.sleep(500);
        Files.writeString(dir.resolve("new.txt"), "a b");
        String path = dir.resolve("new.txt").toString();
        // The input becomes the file's path behind the !! mark, not its contents; the contents are
        // read only when the tool runs.
        TestStart.waitFor(() -> codec.getInputText(false).equals("!!" + path));
        process(toolbox);
        // Resolving the mark gives the file text plus a newline, "a b\n", which the Codec turns
        // into a+b%0A: the space as + and the newline as %0A.
        TestStart.waitFor(() -> codec.getOutputText().equals("a+b%0A"));
        toolbox.getModel().setParam("Input", "TextArea");
        TestStart.onEdt(toolbox::exit);
    }

    @Test
    void watchedFileWithBracketsInItsNameIsReadWhenItChanges() throws Exception {
        // The name mixes spaces, parentheses, a plus and square brackets; the test passes only if
        // a change to this exact file is still noticed.
        Path file = Files.writeString(dir.resolve("in (1)+[a].txt"), "old");
        Toolbox toolbox = TestStart.pro("Input=File", "InputFile=" + file);
        WorkTable codec = toolbox.getPanel().getWorkTables().get(0);
        Thread.sleep(500);
        Files.writeString(file, "new text");
        // For File input the new contents themselves become the input, not a !! path.
        TestStart.waitFor(() -> codec.getInputText(false).equals("new text"));
        toolbox.getModel().setParam("Input", "TextArea");
        TestStart.onEdt(toolbox::exit);
    }

    @Test
    void aWatcherClosedBeforeItWatchesEnds() throws Exception {
        // Closing a watcher on a file that does not exist must return without throwing.
        FileWatcher missing = new FileWatcher();
        missing.watch(dir.resolve("none.txt").toFile(), file -> { });
        missing.closeWatch();
        FileWatcher early = new FileWatcher();
        // This watcher is closed right after it starts, possibly before its loop begins; join
        // waits at most five seconds, so a thread that never ends fails the assertion instead of
        // hanging the test.
        early.watch(dir.toFile(), "*", file -> { });
        early.closeWatch();
        early.join(5000);
        assertFalse(early.isAlive());
    }

    @Test
    void directoryOutputTakesTheNextFreeName() throws Exception {
        // res-1 is already taken, so the first output must go to res-2.
        Files.writeString(dir.resolve("res-1"), "old");
        Toolbox toolbox = TestStart.pro("Output=Directory", "OutputDirectory=" + dir, "OutputDirectoryPrefix=res-");
        WorkTable codec = toolbox.getPanel().getWorkTables().get(0);
        TestStart.onEdt(() -> {
            codec.setInputText("a b");
            return null;
        });
        process(toolbox);
        TestStart.waitFor(() -> Files.exists(dir.resolve("res-2")));
        assertEquals("a+b", Files.readString(dir.resolve("res-2")));
        // Directory output still records the run's input and output in both histories.
        assertEquals("a b", toolbox.getPanel().getInputHistory().get(0));
        assertEquals("a+b", toolbox.getPanel().getOutputHistory().get(0));
        // Refreshing builds tools whose first output is not sent to the directory.
        TestStart.onEdt(() -> {
            toolbox.refreshUI();
            return null;
        });
        assertFalse(Files.exists(dir.resolve("res-3")));
        TestStart.onEdt(toolbox::exit);
    }

    @Test
    void inputLinesStartingWithMarksAreResolved() throws Exception {
        Toolbox toolbox = TestStart.free();
        Model model = toolbox.getModel();
        Files.writeString(dir.resolve("a.txt"), "one");
        Files.writeString(dir.resolve("b.txt"), "two\n");
        Files.writeString(dir.resolve("c.log"), "three");
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(dir.resolve("d.gz").toFile()))) {
            out.write("four".getBytes(StandardCharsets.UTF_8));
        }
        // A mark naming a directory with no pattern is left as is, and the whole text comes back
        // unchanged, without the trailing newline the other cases gain.
        assertEquals("x\n!!" + dir, InputLoader.resolve(model, "x\n!!" + dir));
        assertEquals("one\nplain\nmissing\n",
                InputLoader.resolve(model, "!!" + dir.resolve("a.txt") + "\nplain\n!!missing"));
        String glob = InputLoader.resolve(model, "!!" + dir + File.separator + "*.txt");
        // Both .txt files are read and c.log is not; their order is not fixed, so either is
        // accepted. b.txt already ends in a newline and gains another, which gives the doubled
        // newline at the end.
        assertTrue(glob.equals("one\ntwo\n\n") || glob.equals("two\none\n\n"), glob);
        String gz = "!!" + dir.resolve("d.gz");
        // Without UnpackGz the .gz file is not decompressed, so the word does not appear in the
        // result.
        assertFalse(InputLoader.resolve(model, gz).contains("four"));
        model.setParam("UnpackGz", "true");
        // With UnpackGz set, the same mark yields the unpacked text plus the usual newline.
        assertEquals("four\n", InputLoader.resolve(model, gz));
        TestStart.close(toolbox);
    }

    @Test
    void fileOutputAppendsOnlyInAppendMode() throws Exception {
        Path file = dir.resolve("out.txt");
        Toolbox toolbox = TestStart.pro("Output=File", "OutputFile=" + file);
        WorkspacePanel panel = toolbox.getPanel();
        Model model = toolbox.getModel();
        TestStart.onEdt(() -> {
            // In the default mode each output replaces the file, so after a and b only b is left.
            panel.handleOutput("a");
            panel.handleOutput("b");
            assertEquals("b", Files.readString(file));
            model.setParam("OutputFileMode", "Append");
            panel.handleOutput("c");
            // Append adds to what is already there, giving bc.
            assertEquals("bc", Files.readString(file));
            model.setParam("OutputFileMode", "Replace");
            panel.handleOutput("d");
            // Replace overwrites again, dropping bc.
            assertEquals("d", Files.readString(file));
            return null;
        });
        TestStart.close(toolbox);
    }

    @Test
    void clipboardInputSkipsSingleLinesAndItsOwnOutput() throws Exception {
        Toolbox toolbox = TestStart.pro("Input=Clipboard", "IgnoreSingleLineClipboard=true", "Output=Clipboard");
        WorkTable codec = toolbox.getPanel().getWorkTables().get(0);
        // Even with its trailing newline this text is one line, so it must not become input; the
        // pause gives the clipboard reader time to act if it were going to.
        TransferableUtils.copyToClipboard("single line\n");
        Thread.sleep(1500);
        assertEquals("", TestStart.onEdt(() -> codec.getInputText(false)));
        TransferableUtils.copyToClipboard("a b\nc");
        TestStart.waitFor(() -> codec.getInputText(false).equals("a b\nc"));
        // The flag goes off before processing because the output a+b%0Ac is itself one line; left
        // on, it would be skipped for that reason alone, and the check below would not show that
        // the toolbox's own output is ignored.
        toolbox.getModel().setParam("IgnoreSingleLineClipboard", "false");
        process(toolbox);
        TestStart.waitFor(() -> TransferableUtils.getStringClipboardContent().equals("a+b%0Ac"));
        Thread.sleep(1500);
        // After the output has sat on the clipboard for a while the input still holds the original
        // text, so the toolbox did not read back what it wrote.
        assertEquals("a b\nc", TestStart.onEdt(() -> codec.getInputText(false)));
        TestStart.onEdt(toolbox::exit);
    }

    @Test
    void fromClipboardToSelectionOnlyTheSelectionIsRead() throws Exception {
        Toolbox toolbox = TestStart.pro("Input=Clipboard");
        WorkTable codec = toolbox.getPanel().getWorkTables().get(0);
        // Switching from Clipboard to Selection after the start must stop the clipboard from being
        // read.
        edt(() -> toolbox.getModel().setParam("Input", "Selection"));
        TransferableUtils.copyToClipboard("clipboard text");
        Thread.sleep(2500);
        assertNotEquals("clipboard text", TestStart.onEdt(() -> codec.getInputText(false)));
        // Once Input is Selection, only the system selection, a buffer separate from the clipboard
        // in AWT, feeds the input.
        Toolkit.getDefaultToolkit().getSystemSelection().setContents(new StringSelection("selected text"), null);
        TestStart.waitFor(() -> codec.getInputText(false).equals("selected text"));
        toolbox.getModel().setParam("Input", "TextArea");
        TestStart.onEdt(toolbox::exit);
    }

    @Test
    void afterSettingsOkOneClipboardChangeGivesOneOutput() throws Exception {
        Toolbox toolbox = TestStart.pro("Input=Clipboard", "Live=true");
        // The click is queued rather than run through onEdt, so the test thread is not held by a
        // dialog that blocks while shown; dialog then waits for it.
        SwingUtilities.invokeLater(() -> button(toolbox.getMainFrame().getJMenuBar().getMenu(0).getPopupMenu(),
                "Settings...").doClick());
        JDialog dialog = dialog("Settings...");
        edt(() -> button(dialog, "OK").doClick());
        // Waiting for the dialog to close makes sure OK has applied the settings before the
        // clipboard changes.
        TestStart.waitFor(() -> !dialog.isShowing());
        List<String> outputs = toolbox.getPanel().getOutputHistory();
        // The second text replaces the first, which removes, then inserts.
        TransferableUtils.copyToClipboard("first");
        TestStart.waitFor(() -> outputs.contains("first"));
        TransferableUtils.copyToClipboard("one change");
        TestStart.waitFor(() -> outputs.contains("one+change"));
        // The pause leaves time for any duplicate output to arrive before the count is taken.
        Thread.sleep(2500);
        // Exactly one copy shows that, after OK in the settings dialog, a single clipboard change
        // still yields a single output.
        assertEquals(1, TestStart.onEdt(() -> Collections.frequency(outputs, "one+change")));
        toolbox.getModel().setParam("Input", "TextArea");
        TestStart.onEdt(toolbox::exit);
    }

    /** Presses the Codec process button, next to its operation list. */
    private static void process(Toolbox toolbox) {
        TestStart.onEdt(() -> {
            // The first combo box in the panel is the operation list; every JButton in its
            // container is clicked, so any other button placed there would be pressed too.
            for (Component control : first(toolbox.getPanel(), JComboBox.class).getParent().getComponents()) {
                if (control instanceof JButton) {
                    ((JButton) control).doClick();
                }
            }
            return null;
        });
    }
}
