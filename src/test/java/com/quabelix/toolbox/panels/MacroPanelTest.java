/*
 * Tests macros, stored in the model as CustomOperations.<name> parameters whose value is a
 * semicolon list of steps such as Panel=Lines,Operation=Sort. The pro toolbox's table at index 7
 * runs them through compute or its process button. ManageMacrosPanel edits them in a dialog opened
 * from the button beside the operation combo. Opening is queued with invokeLater so the test
 * thread stays free to find the dialog with dialog() and act on it. Other tests use paste, copy,
 * delete and save on a bare panel, and the LastOperations list kept by addLastOperation.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.io.TransferableUtils;
import com.quabelix.model.Model;
import com.quabelix.toolbox.Toolbox;
import com.quabelix.ui.TestStart;
import com.quabelix.ui.components.AdvancedList;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.util.Base64;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.quabelix.toolbox.SwingFinder.*;
import static org.junit.jupiter.api.Assertions.*;

class MacroPanelTest {

    private Toolbox toolbox;
    private Model model;
    private MacroPanel macros;

    @BeforeEach
    void start() {
        TestStart.clearSettings();
        toolbox = TestStart.pro();
        model = toolbox.getModel();
        macros = (MacroPanel) toolbox.getPanel().getWorkTables().get(7);
    }

    @AfterEach
    void close() {
        TestStart.close(toolbox);
    }

    @Test
    void macroMadeInTheDialogRunsItsSteps() {
        // Two recent operations are seeded so that the dialog has steps to pick from.
        model.setParam("LastOperations", "Panel=Lines,Operation=Sort;Panel=Codec,Operation=URL,Type=Encode");
        // invokeLater returns at once, so the test can go on to wait for the dialog the click
        // opens.
        SwingUtilities.invokeLater(((AbstractButton) macros.jcbOperation.getParent().getComponent(0))::doClick);
        JDialog dialog = dialog();
        edt(() -> {
            ManageMacrosPanel panel = first(dialog, ManageMacrosPanel.class);
            AbstractButton ok = button(dialog, "OK");
            // OK starts disabled, and it is still disabled after the steps are moved, until a name
            // is typed.
            assertFalse(ok.isEnabled());
            // The second list holds the recent operations. Both rows are selected, then every
            // button with empty text is clicked to move them into the macro.
            all(panel.getComponents(), AdvancedList.class).get(1).setSelectionInterval(0, 1);
            for (Component arrow : panel.getComponents()) {
                if (arrow instanceof AbstractButton && ((AbstractButton) arrow).getText().isEmpty()) {
                    ((AbstractButton) arrow).doClick();
                }
            }
            assertFalse(ok.isEnabled());
            first(panel, JTextField.class).setText("sortUrl");
            assertTrue(ok.isEnabled());
            ok.doClick();
        });
        TestStart.waitFor(() -> macros.jcbOperation.getItemCount() == 1);
        edt(() -> { macros.setInputText("b c\na&b"); macros.jbProcess.doClick(); });
        // Sort turns "b c" and "a&b" into "a&b" then "b c". URL encoding then makes the ampersand
        // %26, the newline %0A and the space a plus.
        TestStart.waitFor(() -> "a%26b%0Ab+c".equals(macros.getOutputText()));
    }

    @Test
    void deletingTheOnlyMacroThenOkKeepsItDeleted() {
        model.setParam("CustomOperations.only", "Panel=Lines,Operation=Sort");
        SwingUtilities.invokeLater(((AbstractButton) macros.jcbOperation.getParent().getComponent(0))::doClick);
        JDialog dialog = dialog();
        edt(() -> {
            button(dialog, "Delete").doClick();
            button(dialog, "OK").doClick();
        });
        TestStart.waitFor(() -> !dialog.isShowing());
        // The parameter must be gone from the settings entirely, not only emptied.
        assertFalse(model.getSettings().containsKey("CustomOperations.only"));
        assertEquals(0, TestStart.onEdt(macros.jcbOperation::getItemCount));
    }

    @Test
    void stepsChainAndAnUnknownStepGivesEmptyText() {
        model.setParam("CustomOperations.chain", "Panel=Lines,Operation=Reverse;Panel=Pattern,Operation=Prefix,Pattern=>"
                + ";Panel=Codec,Operation=Base64,Type=Encode");
        model.setParam("CustomOperations.unknown", "Panel=Nope,Operation=Sort;Panel=Lines,Operation=Number");
        // Each step feeds the next: n,b reversed is b,n; each line gets the > prefix; the result
        // is Base64 encoded.
        assertEquals(Base64.getEncoder().encodeToString(">b\n>n".getBytes()), macros.compute("n\nb", "chain"));
        // A step naming an unknown panel makes the whole result empty, even though a valid step
        // follows it.
        assertEquals("", macros.compute("n\nb", "unknown"));
        // A macro name with no parameter returns the input unchanged.
        assertEquals("n\nb", macros.compute("n\nb", "missing"));
    }

    @Test
    void pasteCopyDeleteAndSaveWithItsQuestion() {
        String url = "Panel=Codec,Operation=URL,Type=Encode";
        // The panel is built on the event thread over the same model, without a dialog.
        ManageMacrosPanel panel = TestStart.onEdt(() -> new ManageMacrosPanel(model, new String[0]));
        edt(() -> {
            // Paste skips the junk line and stores both CustomOperations lines.
            TransferableUtils.copyToClipboard("junk\nCustomOperations.a=Panel=Lines,Operation=Join\nCustomOperations.b=" + url);
            assertTrue(panel.pasteMacro());
            assertEquals("Panel=Lines,Operation=Join", model.getParam("CustomOperations.a"));
            // Copy puts macro b, the selected one here, on the clipboard as a single name=value
            // line.
            assertTrue(panel.copyMacro());
            assertEquals("CustomOperations.b=" + url, TransferableUtils.getStringClipboardContent());
            assertTrue(panel.deleteMacro());
            // After delete, the parameter reads as an empty string.
            assertEquals("", model.getParam("CustomOperations.b"));
            assertTrue(panel.saveMacro());
            // The Sort step added here is the pending change the later saves ask about.
            all(panel.getComponents(), AdvancedList.class).get(0).addValue("Panel=Lines,Operation=Sort");
        });
        // Closing the question's window keeps the macro, like No.
        for (String answer : new String[] {"Close", "No", "Yes"}) {
            // saveMacro is queued because its question dialog would otherwise block the test
            // thread.
            SwingUtilities.invokeLater(panel::saveMacro);
            JDialog question = dialog();
            edt(() -> {
                if (answer.equals("Close")) {
                    question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING));
                } else {
                    button(question, answer).doClick();
                }
            });
            // Only Yes stores the added Sort step after the URL step.
            String expected = answer.equals("Yes") ? url + ";Panel=Lines,Operation=Sort" : url;
            TestStart.waitFor(() -> expected.equals(model.getParam("CustomOperations.b")));
        }
    }

    @Test
    void lastOperationsNewestFirstWithoutRepeats() {
        for (String pattern : List.of("ab", "a", "ab")) {
            // ab, a, ab are added in that order. The repeated ab is not added again and keeps its
            // place, so a, added after it, is listed first.
            ManageMacrosPanel.addLastOperation(model, "Panel=Pattern,Operation=Prefix,Pattern=" + pattern);
        }
        assertEquals("Panel=Pattern,Operation=Prefix,Pattern=a;Panel=Pattern,Operation=Prefix,Pattern=ab",
                model.getParam("LastOperations"));
    }
}
