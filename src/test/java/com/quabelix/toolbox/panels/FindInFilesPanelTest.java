/*
 * Drives the find-in-files table of a started toolbox end to end. Files go into the input as a
 * semicolon list, a regular expression goes into the second text field of the table's tab, and
 * Start runs the search. The test treats Start becoming enabled again as the end of the search,
 * then checks the output, the file-name label and how an invalid pattern is reported.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.toolbox.Toolbox;
import com.quabelix.toolbox.WorkTable;
import com.quabelix.ui.TestStart;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.quabelix.toolbox.SwingFinder.all;
import static com.quabelix.toolbox.SwingFinder.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FindInFilesPanelTest {

    @TempDir
    Path dir;

    @BeforeEach
    void clear() {
        TestStart.clearSettings();
    }

    @Test
    void startSearchesTheFilesAndClearsTheFileNameWhenDone() throws Exception {
        Path a = Files.writeString(dir.resolve("a.txt"), "one\ntwo two\nthree\n");
        Path x = Files.writeString(dir.resolve("x.class"), "two\n");
        Toolbox toolbox = TestStart.free();
        // Work table 6 is the find-in-files table; its tab is looked up by the table's name.
        WorkTable table = toolbox.getPanel().getWorkTables().get(6);
        Container tab = TestStart.onEdt(() -> {
            JTabbedPane tabs = all(toolbox.getPanel(), JTabbedPane.class).get(0);
            return (Container) tabs.getComponentAt(tabs.indexOfTab(table.getName()));
        });
        AbstractButton start = TestStart.onEdt(() -> {
            table.setInputText(a + "; " + x + "; " + dir.resolve("none.txt"));
            all(tab, JTextField.class).get(1).setText("tw.");
            // x.class also contains a match but is skipped, as the expected output shows, and
            // none.txt does not exist.
            return button(tab, "Start");
        });
        TestStart.onEdt(() -> {
            start.doClick();
            return null;
        });
        TestStart.waitFor(start::isEnabled);
        assertEquals("2: two two\n==> 2 times found in " + a + "\n"
                + "===> Found in 1 files 2 times in 1 lines from 1 files.\n", table.getOutputText());
        // One more tick of the poll timer must not bring back the name of the last file read.
        Thread.sleep(1100);
        // Label index 2 holds the name of the file being read, and it is read on the event thread,
        // where the poll timer also updates it.
        assertEquals("", TestStart.onEdt(() -> all(tab, JLabel.class).get(2).getText()));
        // An invalid pattern shows its error and leaves Start usable.
        TestStart.onEdt(() -> {
            all(tab, JTextField.class).get(1).setText("tw(");
            start.doClick();
            return null;
        });
        // The pattern error is shown at once, so these checks run right after the click without
        // waiting. The text comes from java.util.regex, whose message for tw( starts with Unclosed
        // group.
        assertTrue(start.isEnabled());
        assertFalse(button(tab, "Stop").isEnabled());
        assertTrue(table.getOutputText().startsWith("Unclosed group"), table.getOutputText());
        TestStart.close(toolbox);
    }
}
