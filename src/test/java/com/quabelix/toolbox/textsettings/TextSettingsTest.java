/*
 * Tests the pro edition's Settings dialog, which is opened from the first menu. Clicking its boxes
 * and buttons and typing into its fields changes the model parameters at once, before OK is
 * pressed. The wrap box shows a notice dialog, and a browse button fills its field through a file
 * chooser. OK keeps the current table's input and output. Every test starts with the settings file
 * deleted and ends by calling exit on the event thread.
 */
package com.quabelix.toolbox.textsettings;

import com.quabelix.model.Model;
import com.quabelix.toolbox.Toolbox;
import com.quabelix.toolbox.WorkTable;
import com.quabelix.ui.TestStart;
import com.quabelix.ui.components.AdvancedTextField;

import java.awt.Container;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.quabelix.toolbox.SwingFinder.all;
import static com.quabelix.toolbox.SwingFinder.button;
import static com.quabelix.toolbox.SwingFinder.dialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TextSettingsTest {

    @BeforeEach
    void clear() {
        TestStart.clearSettings();
    }

    @Test
    void settingsPagesWriteTheirSettings() throws Exception {
        Toolbox toolbox = TestStart.pro();
        Model model = toolbox.getModel();
        JDialog dialog = openSettings(toolbox);
        JTabbedPane tabs = all(dialog, JTabbedPane.class).get(0);
        assertEquals("Text Input", tabs.getTitleAt(0));
        assertEquals("Text Output", tabs.getTitleAt(1));
        Container input = (Container) tabs.getComponentAt(0);
        Container output = (Container) tabs.getComponentAt(1);
        // Swing components are read and clicked only inside onEdt; the Callable returns null
        // because it has no result.
        TestStart.onEdt(() -> {
            // The boxes show the defaults the text areas and InputLoader use.
            assertTrue(button(input, "Wrap lines").isSelected());
            assertFalse(button(input, "Unpack .gz files").isSelected());
            button(input, "File").doClick();
            button(input, "Ignore single line clipboard content").doClick();
            button(output, "Console").doClick();
            button(output, "Replace").doClick();
            // The names are paired by position with the fields collected below. There are three
            // input fields, then three output fields, in the order all() finds them. For example,
            // field 3 gets "v3" and must update "OutputDirectory", so moving a field on either tab
            // breaks the pairing.
            String[] names = {"InputDirectory", "InputDirectoryPattern", "InputFile", "OutputDirectory",
                "OutputDirectoryPrefix", "OutputFile"};
            List<AdvancedTextField> fields = all(input, AdvancedTextField.class);
            // addAll needs the list from all() to be mutable, and it keeps the input fields ahead
            // of the output fields.
            fields.addAll(all(output, AdvancedTextField.class));
            for (int i = 0; i < names.length; i++) {
                fields.get(i).setText("v" + i);
                // The parameter is checked right after setText, which shows that a field writes
                // its parameter as the user types.
                assertEquals("v" + i, model.getParam(names[i]));
            }
            return null;
        });
        assertEquals("File", model.getParam("Input"));
        assertEquals("Console", model.getParam("Output"));
        assertEquals("Replace", model.getParam("OutputFileMode"));
        assertEquals("true", model.getParam("IgnoreSingleLineClipboard"));

        // The line wrap box shows its notice and keeps the new state.
        SwingUtilities.invokeLater(() -> button(input, "Wrap lines").doClick());
        JDialog notice = dialog("Line wrap");
        TestStart.onEdt(() -> {
            notice.dispose();
            return null;
        });
        // The box started selected, so one click gives "false". That value must still hold after
        // the notice is closed.
        assertEquals("false", model.getParam("InputLineWrap"));

        // A browse button fills its field.
        File directory = new File(System.getProperty("java.io.tmpdir"));
        // The first button with empty text on the input tab is taken as the input directory's
        // browse button, since the chooser it opens is expected to be titled "Input Directory".
        SwingUtilities.invokeLater(() -> all(input, AbstractButton.class).stream()
                .filter(b -> b.getText().isEmpty()).findFirst().get().doClick());
        JDialog browse = dialog("Input Directory");
        TestStart.onEdt(() -> {
            JFileChooser chooser = all(browse, JFileChooser.class).get(0);
            chooser.setSelectedFile(directory);
            chooser.approveSelection();
            return null;
        });
        // The field may only be filled after the chooser's dialog returns from its click, so the
        // parameter is polled rather than read once.
        TestStart.waitFor(() -> model.getParam("InputDirectory").equals(directory.getAbsolutePath()));
        TestStart.onEdt(toolbox::exit);
    }

    @Test
    void okRefreshesKeepingInputAndOutput() throws Exception {
        Toolbox toolbox = TestStart.pro();
        // Work table 0 is used as the codec table. URL Encoding turns the space in "a b" into "+",
        // which gives the expected "a+b".
        WorkTable codec = toolbox.getPanel().getWorkTables().get(0);
        TestStart.onEdt(() -> {
            codec.setInputText("a b");
            codec.select("URL Encoding");
            return null;
        });
        // The output is polled because it may not be ready right after select returns.
        TestStart.waitFor(() -> codec.getOutputText().equals("a+b"));
        JDialog dialog = openSettings(toolbox);
        TestStart.onEdt(() -> {
            button(dialog, "OK").doClick();
            return null;
        });
        TestStart.waitFor(() -> !dialog.isShowing());
        // The current table is fetched afresh instead of reusing codec, so the checks still hold
        // if OK replaced the table objects.
        WorkTable rebuilt = toolbox.getPanel().getCurrentTable();
        assertEquals("a b", TestStart.onEdt(() -> rebuilt.getInputText(false)));
        assertEquals("a+b", TestStart.onEdt(rebuilt::getOutputText));
        TestStart.onEdt(toolbox::exit);
    }

    /**
     * The menu item is clicked through invokeLater because the Settings dialog it opens would
     * block the caller. dialog("Settings...") then looks up the dialog from the test thread.
     */
    private static JDialog openSettings(Toolbox toolbox) {
        SwingUtilities.invokeLater(() -> button(toolbox.getMainFrame().getJMenuBar().getMenu(0).getPopupMenu(),
                "Settings...").doClick());
        return dialog("Settings...");
    }
}
