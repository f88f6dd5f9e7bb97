/*
 * Checks the Characters table, which lists one tab-separated row per code point: glyph, hex,
 * decimal, Unicode name and main category. Setup finds the table by name and, on the event thread,
 * collects the tab's combo boxes in component order and takes its first text field as the filter.
 * The choose helper changes one combo, and rows splits the table output into lines. The tests
 * combine filter text, category, block and charset, then count the rows that remain, with the
 * header row included.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.toolbox.Toolbox;
import com.quabelix.toolbox.WorkTable;
import com.quabelix.ui.TestStart;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.quabelix.toolbox.SwingFinder.all;
import static org.junit.jupiter.api.Assertions.assertEquals;

class CharactersPanelTest {

    private Toolbox toolbox;
    private WorkTable table;
    private List<JComboBox<?>> combos; // font, charset, block, category
    private JTextField filter;

    @BeforeEach
    void start() {
        TestStart.clearSettings();
        toolbox = TestStart.free();
        TestStart.onEdt(() -> {
            for (WorkTable t : toolbox.getPanel().getWorkTables()) {
                if (t.getName().equals("Characters")) {
                    table = t;
                }
            }
            // Only the first tabbed pane under the panel is searched, and the tab inside it is
            // looked up by its title.
            JTabbedPane tabs = all(toolbox.getPanel(), JTabbedPane.class).get(0);
            Container tab = (Container) tabs.getComponentAt(tabs.indexOfTab("Characters"));
            combos = new ArrayList<>();
            for (JComboBox<?> combo : all(tab, JComboBox.class)) {
                combos.add(combo);
            }
            filter = all(tab, JTextField.class).get(0);
            return null;
        });
    }

    @AfterEach
    void close() {
        TestStart.close(toolbox);
    }

    @Test
    void basicLatinRowsFilterAndCategory() {
        String[] rows = rows();
        // The cell of U+000A is itself a line break
        assertEquals(1 + 128 + 1, rows.length);
        assertEquals("Character\tHexa\tDecimal\tName\tMain Category", rows[0]);
        // Row 67 is A: the code point is 65, plus one header row, plus one extra line from the
        // line-feed cell (65 + 1 + 1).
        assertEquals("A\t0041\t65\tLATIN CAPITAL LETTER A\tUPPERCASE_LETTER", rows[67]);
        TestStart.onEdt(() -> {
            // The filter keeps only the characters typed, in code point order, so three characters
            // give three rows after the header. postActionEvent fires the field's action as Enter
            // would.
            filter.setText("aZ!");
            filter.postActionEvent();
            return null;
        });
        rows = rows();
        assertEquals(4, rows.length);
        assertEquals("!\t0021\t33\tEXCLAMATION MARK\tOTHER_PUNCTUATION", rows[1]);
        assertEquals("Z\t005a\t90\tLATIN CAPITAL LETTER Z\tUPPERCASE_LETTER", rows[2]);
        assertEquals("a\t0061\t97\tLATIN SMALL LETTER A\tLOWERCASE_LETTER", rows[3]);
        // Combo 3 is the category; All Symbols narrows the filtered set to the exclamation mark
        // alone.
        choose(3, "All Symbols");
        rows = rows();
        assertEquals(2, rows.length);
        assertEquals('!', rows[1].charAt(0));
    }

    @Test
    void categoriesAndBlocksAboveTheBasicPlane() {
        choose(3, "UPPERCASE_LETTER");
        // Basic Latin holds 26 uppercase letters, A to Z.
        assertEquals(1 + 26, rows().length);
        choose(3, "All Symbols");
        assertEquals(1 + 32, rows().length);
        // Digits count as letters
        choose(3, "All Letters");
        String[] rows = rows();
        // The count is 62 = 10 digits + 26 upper + 26 lower. The digits come first since zero sits
        // at 0x30.
        assertEquals(1 + 62, rows.length);
        assertEquals("0\t0030\t48\tDIGIT ZERO\tDECIMAL_DIGIT_NUMBER", rows[1]);
        // An empty category brings back the full block, line-feed extra row included.
        choose(3, "");
        assertEquals(1 + 128 + 1, rows().length);
        choose(2, "Mathematical alphanumeric symbols");
        // Combo 2 is the block. Above the basic plane, the first row's glyph is a surrogate pair,
        // its hex has five digits and its decimal is 119808.
        assertEquals("\uD835\uDC00\t1d400\t119808\tMATHEMATICAL BOLD CAPITAL A\tUPPERCASE_LETTER", rows()[1]);
    }

    @Test
    void aNonUtfCharsetDecodesBytesBelow256() {
        // The charset combo may still be empty after start, so the test waits for its items before
        // choosing one.
        TestStart.waitFor(() -> combos.get(1).getItemCount() > 0);
        choose(2, "Latin 1 supplement");
        choose(1, "windows-1251");
        String[] rows = rows();
        // The Latin 1 supplement starts at 0x80, so byte 0xC0 is at row 1 + 0xC0 - 0x80 = 65.
        // Under windows-1251 that row shows the decoded character, a lower-case hex without
        // padding, and an empty name and category.
        assertEquals("\u0410\tc0\t192\t\t", rows[1 + 0xC0 - 0x80]);
        choose(2, "Latin extended a");
        // Code points of 256 and above are shown with their Unicode name and category even while
        // the single-byte charset is chosen.
        assertEquals("\u0100\t0100\t256\tLATIN CAPITAL LETTER A WITH MACRON\tUPPERCASE_LETTER", rows()[1]);
        choose(2, "Latin 1 supplement");
        choose(1, "UTF-16");
        // Under UTF-16 the same row shows the Unicode character again, with four-digit hex and its
        // name.
        assertEquals("\u00C0\t00c0\t192\tLATIN CAPITAL LETTER A WITH GRAVE\tUPPERCASE_LETTER", rows()[1 + 0xC0 - 0x80]);
    }

    private void choose(int combo, String item) {
        TestStart.onEdt(() -> {
            combos.get(combo).setSelectedItem(item);
            return null;
        });
    }

    /**
     * The output is read on the event thread and split on newlines, which is why the line-feed
     * cell adds a row.
     */
    private String[] rows() {
        return TestStart.onEdt(table::getOutputText).split("\n");
    }
}
