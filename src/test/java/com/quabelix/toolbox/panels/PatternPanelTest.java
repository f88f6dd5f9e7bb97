/*
 * Tests the Pattern table at index 2, whose operations take an argument from a text field beside
 * the operation combo. The Swing tests set that field and choose an operation on the event thread,
 * then wait for output, a tooltip or an error dialog. The other tests call compute(text,
 * operation, pattern) directly for regexp keep and replace, line filters, wrapping, aligning and
 * date conversion. A bad pattern turns the field red and puts the reason in its tooltip.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.toolbox.Toolbox;
import com.quabelix.ui.TestStart;

import java.awt.Color;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.quabelix.toolbox.SwingFinder.dialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PatternPanelTest {

    private Toolbox toolbox;
    private PatternPanel pattern;
    private JTextField field;

    @BeforeEach
    void start() {
        TestStart.clearSettings();
        toolbox = TestStart.free();
        pattern = (PatternPanel) toolbox.getPanel().getWorkTables().get(2);
        // Component 2 of the combo's parent is taken as the pattern field, and the cast fails if
        // that layout changes.
        field = (JTextField) pattern.jcbOperation.getParent().getComponent(2);
    }

    @AfterEach
    void close() {
        TestStart.close(toolbox);
    }

    @Test
    void sortByNumberThenEnterInPatternThenInvalidRegexpMarked() {
        TestStart.onEdt(() -> {
            pattern.setInputText("id=10 b\nid=2 a\nid=33 c");
            field.setText("id=(\\d+)");
            // Choosing the operation runs it. Lines are ordered by the captured number as a value,
            // so 2, 10, 33.
            pattern.jcbOperation.setSelectedItem("Sort by regexp");
            return null;
        });
        TestStart.waitFor(() -> !pattern.getOutputText().isEmpty());
        assertEquals("id=2 a\nid=10 b\nid=33 c", pattern.getOutputText());
        assertEquals("Panel=Pattern,Operation=Sort by regexp,Pattern=id=(\\d+)",
                toolbox.getModel().getParam("LastOperations"));
        TestStart.onEdt(() -> {
            pattern.setOutputText("");
            // Enter in the field reruns the current operation; the output was cleared first so
            // that the wait sees the new run.
            field.postActionEvent();
            return null;
        });
        TestStart.waitFor(() -> !pattern.getOutputText().isEmpty());
        assertEquals("id=2 a\nid=10 b\nid=33 c", pattern.getOutputText());
        TestStart.onEdt(() -> {
            // An unclosed bracket makes the regexp invalid.
            field.setText("id=([0-");
            pattern.jcbOperation.setSelectedItem("Keep regexp");
            return null;
        });
        TestStart.waitFor(() -> field.getToolTipText() != null);
        assertEquals(Color.RED, field.getForeground());
        assertTrue(field.getToolTipText().startsWith("Invalid regular expression around position"));
    }

    @Test
    void wrapAtWithoutNumberShowsItsError() {
        // Choosing the operation runs it once, with the limit already typed.
        TestStart.onEdt(() -> {
            pattern.setInputText("abc");
            field.setText("x");
            pattern.jcbOperation.setSelectedItem("Wrap at");
            return null;
        });
        JDialog dialog = dialog();
        // The error is shown in a JOptionPane inside the dialog, and its message is read from
        // there.
        JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
        assertEquals("No limit specified in pattern field", pane.getMessage());
        TestStart.onEdt(() -> {
            dialog.dispose();
            return null;
        });
    }

    @Test
    void regexpRules() {
        String text = "id=10 name=Bob\nid=2 name=al";
        // With groups, Keep regexp outputs each group on its own line; without groups, it outputs
        // the whole match.
        assertEquals("10\nBob\n2\nal", pattern.compute(text, "Keep regexp", "id=(\\d+) name=(\\w+)"));
        assertEquals("id=10\nid=2", pattern.compute(text, "Keep regexp", "id=\\d+"));
        // The part after -> is the replacement, and $2:$1 swaps the two groups.
        assertEquals("Bob:10\nal:2", pattern.compute(text, "Replace regexp", "id=(\\d+) name=(\\w+)->$2:$1"));
        // Without ->, the result is empty and the field's tooltip explains why.
        assertEquals("", pattern.compute(text, "Replace regexp", "id=(\\d+)"));
        assertTrue(field.getToolTipText().startsWith("Missing '->'"));
        // The filter matches anywhere in the line, and only Bob has an upper-case letter after
        // name=.
        assertEquals("id=10 name=Bob", pattern.compute(text + "\nno", "Keep lines", "name=[A-Z]"));
        assertEquals("id=2 name=al\nno", pattern.compute(text + "\nno", "Remove lines", "name=[A-Z]"));
    }

    @Test
    void wrapAtOneCutsEachCharacterWithoutHyphen() {
        // The test aborts if wrapping at width 1 does not finish within five seconds. Each
        // character goes on its own line and the comma gets no hyphen.
        assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> assertEquals("a\nb\n,\nc", pattern.compute("ab\n,c", "Wrap at", "1")));
    }

    @Test
    void alignTextPadsEachColumnToItsWidest() {
        // Column widths are 3 and 2, from ccc and bb, so a is padded to three and d to two,
        // trailing spaces included.
        assertEquals("a  ,bb \nccc,d  ", pattern.compute("a,bb\nccc,d", "Align text", ","));
    }

    @Test
    void dateToLongAndBack() {
        // The expected milliseconds use the system time zone, matching how the panel reads a local
        // date and time.
        long millis = LocalDateTime.of(2024, 3, 5, 14, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        String format = "yyyy-MM-dd HH:mm:ss";
        // One second later in the text gives exactly 1000 more milliseconds.
        assertEquals(millis + "\n" + (millis + 1000),
                pattern.compute("2024-03-05 14:30:00\n2024-03-05 14:30:01", "Date to long", format));
        assertEquals("2024-03-05 14:30:00", pattern.compute("" + millis, "Long to date", format));
        String iso = pattern.compute("" + millis, "Long to date", "iso");
        assertTrue(iso.startsWith("2024-03-05T14:30:00"), iso);
        // Only the prefix of the ISO text is checked, but the full text must parse back to the
        // same milliseconds.
        assertEquals("" + millis, pattern.compute(iso, "Date to long", "iso"));
        // A value that is not a number comes back as an error line naming the exception, not as a
        // thrown exception.
        assertTrue(pattern.compute("x", "Long to date", format).startsWith("== Error: java.lang.NumberFormatException"));
    }
}
