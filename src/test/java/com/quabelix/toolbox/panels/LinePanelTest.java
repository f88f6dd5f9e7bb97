/*
 * Exercises the Lines table at index 1, both through its Swing controls on the event thread and
 * through compute(text, operation) called directly. It checks natural number sorting and copying
 * the output into the inputs of the first four tables. It checks that a slower earlier run does
 * not overwrite a newer result. It also checks HTML and JSON formatting and how operations are
 * recorded in LastOperations.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.toolbox.Toolbox;
import com.quabelix.toolbox.WorkTable;
import com.quabelix.ui.TestStart;

import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LinePanelTest {

    private Toolbox toolbox;
    private LinePanel lines;

    @BeforeEach
    void start() {
        TestStart.clearSettings();
        toolbox = TestStart.free();
        lines = (LinePanel) toolbox.getPanel().getWorkTables().get(1);
    }

    @AfterEach
    void close() {
        TestStart.close(toolbox);
    }

    @Test
    void sortButtonSortsNumbersByValueAndCopyButtonFillsEveryInput() {
        TestStart.onEdt(() -> {
            // Numbers inside lines sort by value, so a2 comes before a10 and b2 before b10.
            lines.setInputText("b10\na2\na10\nb2");
            lines.jbProcess.doClick();
            return null;
        });
        TestStart.waitFor(() -> !lines.getOutputText().isEmpty());
        assertEquals("a2\na10\nb2\nb10", lines.getOutputText());
        assertEquals("Panel=Lines,Operation=Sort", toolbox.getModel().getParam("LastOperations"));
        TestStart.onEdt(() -> {
            ((JButton) lines.jcbOperation.getParent().getComponent(0)).doClick();
            return null;
        });
        List<WorkTable> tables = toolbox.getPanel().getWorkTables();
        for (int i = 0; i < 4; i++) {
            // The table name is the failure message, so a failing assertion names the table.
            assertEquals("a2\na10\nb2\nb10", tables.get(i).getInputText(false), tables.get(i).getName());
        }
    }

    @Test
    void aSlowerEarlierRunDoesNotReplaceTheNewerResult() throws Exception {
        StringBuilder many = new StringBuilder();
        // 300000 lines in reverse order make the first sort slow enough that the short second run
        // finishes first.
        for (int i = 300000; i > 0; i--) {
            many.append("line").append(i).append('\n');
        }
        TestStart.onEdt(() -> {
            lines.setInputText(many.toString());
            lines.jbProcess.doClick();
            lines.setInputText("b\na");
            lines.jbProcess.doClick();
            return null;
        });
        TestStart.waitFor(() -> lines.getOutputText().equals("a\nb"));
        // The three-second pause lets the slow run finish; its result must not replace the newer a
        // and b.
        Thread.sleep(3000);
        assertEquals("a\nb", TestStart.onEdt(lines::getOutputText));
    }

    @Test
    void formatHtmlKeepsAnUnclosedScriptAsItIs() {
        // The script has no closing tag, so its content is kept unchanged after the line break.
        assertEquals("<p>x</p>\n<script>\nif (a < b) {", lines.compute("<p>x</p><script>if (a < b) {", "Format HTML/XML"));
    }

    @Test
    void formatJsonIndentsOutsideStrings() {
        // Commas and braces inside strings, and an escaped quote before a bracket, must not change
        // the indent. The empty object c is still split over two lines.
        assertEquals("{\n  \"a\":[\n    1,\n    {\n      \"b\":\"x,{y}\",\n      \"q\":\"\\\"]\"\n    }\n  ],\n"
                + "  \"c\":{\n  }\n}",
                lines.compute("{\"a\":[1,{\"b\":\"x,{y}\",\"q\":\"\\\"]\"}],\"c\":{}}", "Format JSON"));
    }

    @Test
    void eachOperationIsAddedOnceToLastOperations() {
        lines.compute("b\na", "Sort by length");
        lines.compute("b\na", "Sort");
        lines.compute("b\na", "Sort by length");
        // The repeated Sort by length is not added again and keeps its place, so Sort, which was
        // added after it, comes first.
        assertEquals("Panel=Lines,Operation=Sort;Panel=Lines,Operation=Sort by length",
                toolbox.getModel().getParam("LastOperations"));
    }
}
