/*
 * Tests features of a toolbox started in Pro mode: the Find Tool dialog, the history dialog opened
 * with Ctrl+H, input restored from settings with the Live box, editor shortcuts, and Open and Save
 * As through file choosers. begin clears saved settings and starts a fresh instance for each test,
 * and close shuts it afterwards. Keys go through the input editor's key bindings. Dialogs open
 * from a queued menu click and are then found from the test thread with dialog().
 */
package com.quabelix.toolbox;

import com.quabelix.io.TransferableUtils;
import com.quabelix.toolbox.panels.CodecPanel;
import com.quabelix.ui.TestStart;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.table.AdvancedTable;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.fife.ui.rtextarea.RTextArea;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.quabelix.toolbox.SwingFinder.*;
import static java.awt.event.InputEvent.CTRL_DOWN_MASK;
import static java.awt.event.InputEvent.SHIFT_DOWN_MASK;
import static org.junit.jupiter.api.Assertions.*;

class ProFeaturesTest {

    private Toolbox toolbox;
    private List<WorkTable> tables;
    /**
     * The text editor first found in the tab shown at start; key shortcuts are sent to it.
     */
    private RTextArea input;

    @BeforeEach
    void begin() {
        TestStart.clearSettings();
        start();
    }

    /**
     * Starts a Pro instance with these parameters and reloads tables and input from it; a test
     * that needs other parameters closes the instance begin made and calls this again.
     */
    private void start(String... args) {
        toolbox = TestStart.pro(args);
        tables = toolbox.getPanel().getWorkTables();
        input = first(tab(), RTextArea.class);
    }

    @AfterEach
    void close() {
        TestStart.close(toolbox);
    }

    private Container tab() {
        // The panel's first child is taken as the tab pane, and the selected tab's contents are
        // searched.
        return (Container) ((JTabbedPane) toolbox.getPanel().getComponent(0)).getSelectedComponent();
    }

    private JDialog menu(String item) {
        // The menu click is queued instead of run through edt, so a dialog that blocks while shown
        // does not hold the test thread; dialog() then waits for whatever dialog appears.
        SwingUtilities.invokeLater(() -> button(toolbox.getMainFrame().getJMenuBar().getMenu(0).getPopupMenu(), item).doClick());
        return dialog();
    }

    private void waitOutput(int table, String output) {
        // The expected text is the receiver of equals, so an output that is still null just keeps
        // the wait going.
        TestStart.waitFor(() -> output.equals(tables.get(table).getOutputText()));
    }

    private void compute(String text, String result) {
        // Ctrl+Enter in the input editor runs the current operation, and the result is awaited on
        // the test thread.
        edt(() -> { tables.get(0).setInputText(text); key(input, KeyEvent.VK_ENTER, CTRL_DOWN_MASK); });
        waitOutput(0, result);
    }

    @Test
    void findToolListsAllOperationsFiltersAndEnterComputesTheFirstRow() {
        int operations = 0;
        for (WorkTable table : tables) {
            // Codec operations are counted twice, matching the number of rows the Find Tool table
            // is expected to list for them.
            operations += table.getOperations().length * (table instanceof CodecPanel ? 2 : 1);
        }
        int expected = operations;
        edt(() -> tables.get(0).setInputText("hi"));
        JDialog dialog = menu("Find Tool...");
        edt(() -> {
            AdvancedTextField search = first(dialog, AdvancedTextField.class);
            AdvancedTable table = first(dialog, AdvancedTable.class);
            AbstractButton ok = button(dialog, "OK");
            assertEquals(expected, table.getRowCount());
            // OK stays disabled until a row is selected.
            assertFalse(ok.isEnabled());
            search.setText("decoding");
            assertEquals(13, table.getRowCount());
            table.setRowSelectionInterval(0, 0);
            assertTrue(ok.isEnabled());
            search.setText("no such tool");
            assertFalse(ok.isEnabled());
            // Enter with no matching row does nothing, so the dialog stays open.
            search.postActionEvent();
            assertTrue(dialog.isShowing());
            search.setText("base64");
            // Enter on a filter with a match runs its first row on the input hi, giving the Base64
            // text aGk=.
            search.postActionEvent();
        });
        waitOutput(0, "aGk=");
    }

    @Test
    void ctrlHShowsTheHistoriesAndUseFillsTheInput() {
        compute("a b", "a+b");
        compute("c&d", "c%26d");
        SwingUtilities.invokeLater(() -> key(input, KeyEvent.VK_H, CTRL_DOWN_MASK));
        JDialog dialog = dialog();
        edt(() -> {
            HistoryPanel panel = first(dialog, HistoryPanel.class);
            JTextArea shown = first(panel, JTextArea.class);
            List<AbstractButton> arrows = all(panel.getComponents(), AbstractButton.class);
            // Only textless buttons placed directly in the panel are kept: the two arrows that
            // step through the history.
            arrows.removeIf(b -> b.getParent() != panel || !b.getText().isEmpty());
            // Arrow 1 moves to the earlier entry a b, and arrow 0 back to the later c&d.
            arrows.get(1).doClick();
            assertEquals("a b", shown.getText());
            arrows.get(0).doClick();
            assertEquals("c&d", shown.getText());
            // Output switches the view to the output history, so Copy takes c%26d and Use puts it
            // into the input.
            button(panel, "Output").doClick();
            button(panel, "Copy").doClick();
            assertEquals("c%26d", TransferableUtils.getStringClipboardContent());
            button(panel, "Use").doClick();
        });
        assertEquals("c%26d", tables.get(0).getInputText(false));
    }

    @Test
    void restoredInputAndLiveBoxThenShortcutsCopyUpCopyPasteUndoRedo() {
        close();
        // Restarting with InputText and Live set makes the restored input compute at once, with no
        // key press.
        start("InputText=a b", "Live=true");
        waitOutput(0, "a+b");
        edt(() -> {
            assertTrue(first(tab(), JCheckBox.class).isSelected());
            key(input, KeyEvent.VK_C, CTRL_DOWN_MASK | SHIFT_DOWN_MASK);
            assertEquals("a+b", TransferableUtils.getStringClipboardContent());
            // Ctrl+Shift+Up sends the output into the input of the table at index 7.
            key(input, KeyEvent.VK_UP, CTRL_DOWN_MASK | SHIFT_DOWN_MASK);
            assertEquals("a+b", tables.get(7).getInputText(false));
            TransferableUtils.copyToClipboard("pasted");
            key(input, KeyEvent.VK_V, CTRL_DOWN_MASK | SHIFT_DOWN_MASK);
            input.append("!");
            // The Ctrl+Shift+V paste replaced the input, so undo removes only the appended ! and
            // leaves pasted; Ctrl+Y then restores the !.
            key(input, KeyEvent.VK_Z, CTRL_DOWN_MASK);
            assertEquals("pasted", input.getText());
            key(input, KeyEvent.VK_Y, CTRL_DOWN_MASK);
            assertEquals("pasted!", input.getText());
        });
    }

    @Test
    void openListsChosenFilesAndSaveAsWritesUtf8(@TempDir Path dir) throws Exception {
        File a = Files.writeString(dir.resolve("a"), "a").toFile();
        File saved = dir.resolve("out").toFile();
        JDialog open = menu("Open...");
        edt(() -> { JFileChooser chooser = first(open, JFileChooser.class); chooser.setSelectedFiles(new File[] {a, saved}); chooser.approveSelection(); });
        // Open writes one !! line per chosen file, each ending in a newline; out does not exist
        // yet and is listed all the same.
        TestStart.waitFor(() -> ("!!" + a + "\n!!" + saved + "\n").equals(tables.get(0).getInputText(false)));
        edt(() -> tables.get(0).setOutputText("\u00e9t\u00e9 \u20ac"));
        JDialog save = menu("Save As...");
        edt(() -> { JFileChooser chooser = first(save, JFileChooser.class); chooser.setSelectedFile(saved); chooser.approveSelection(); });
        TestStart.waitFor(saved::exists);
        // The accented letters and the euro sign encode to different bytes in UTF-8 than in
        // single-byte charsets, so the byte comparison shows Save As wrote UTF-8.
        assertArrayEquals("\u00e9t\u00e9 \u20ac".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(saved.toPath()));
    }
}
