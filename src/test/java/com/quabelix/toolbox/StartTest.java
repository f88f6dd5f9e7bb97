/*
 * Checks a plain free start: the seven tools in their order, the window title, the menu items, and
 * that exit writes the settings file and disposes the window; items collects a menu's item texts
 * in order for the comparisons.
 */
package com.quabelix.toolbox;

import com.quabelix.ui.TestStart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {

    @BeforeEach
    void clear() {
        TestStart.clearSettings();
    }

    @Test
    void startShowsTheSevenTabsAndMenus() {
        Toolbox toolbox = TestStart.free();
        List<String> names = new ArrayList<>();
        for (WorkTable table : toolbox.getPanel().getWorkTables()) {
            names.add(table.getName());
        }
        assertEquals(List.of("Codec", "Lines", "Pattern", "Text Characteristics", "Properties", "Characters",
                "Find in Files"), names);
        // A free start reports not Pro and titles the window Toolbox.
        assertFalse(toolbox.isPro());
        assertEquals("Toolbox", toolbox.getMainFrame().getTitle());
        JMenuBar bar = toolbox.getMainFrame().getJMenuBar();
        assertEquals(List.of("Settings...", "Exit"), items(bar.getMenu(0)));
        assertEquals(List.of("About..."), items(bar.getMenu(1)));
        TestStart.close(toolbox);
    }

    @Test
    void exitWritesTheSettingsFile() {
        Toolbox toolbox = TestStart.free();
        File settings = TestStart.SETTINGS;
        // With settings cleared, no file exists until exit writes it.
        assertFalse(settings.exists());
        assertTrue(TestStart.onEdt(toolbox::exit));
        assertTrue(settings.exists());
        // After exit the frame is no longer displayable, so it has been disposed.
        assertFalse(toolbox.getMainFrame().isDisplayable());
    }

    private static List<String> items(JMenu menu) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getItemCount(); i++) {
            items.add(menu.getItem(i).getText());
        }
        return items;
    }
}
