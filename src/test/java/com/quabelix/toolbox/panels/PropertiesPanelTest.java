/*
 * Checks the text a properties work table shows in the free edition: a tab-separated "Name\tValue"
 * table of the JVM's system properties, one row per line, sorted by name.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.toolbox.Toolbox;
import com.quabelix.toolbox.WorkTable;
import com.quabelix.ui.TestStart;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class PropertiesPanelTest {

    @BeforeEach
    void clear() {
        TestStart.clearSettings();
    }

    @Test
    void outputIsTheTableOfSystemPropertiesSortedByName() {
        Toolbox toolbox = TestStart.free();
        // The table at index 4 is taken as the properties table, so this test breaks if the order
        // of work tables changes.
        WorkTable table = toolbox.getPanel().getWorkTables().get(4);
        String text = TestStart.onEdt(table::getOutputText);
        // The frame is disposed before any assertion runs, so a failing check does not leave the
        // window open.
        TestStart.close(toolbox);
        assertTrue(text.startsWith("Name\tValue\n"), text);
        assertTrue(text.contains("\njava.version\t" + System.getProperty("java.version") + "\n"), text);
        // "java.home" sorts before "java.version" because 'h' comes before 'v', so this row order
        // shows the table is sorted by name.
        assertTrue(text.indexOf("\njava.home\t") < text.indexOf("\njava.version\t"), text);
    }
}
