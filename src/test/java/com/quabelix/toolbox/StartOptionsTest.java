/*
 * Checks how start parameters and saved settings shape a toolbox: parameters count only in Pro, a
 * live start runs a tool's given operation, single-tool mode drops the tab pane and operation
 * list, and out-of-range saved tabs fall back to the first tool. It also checks that tab and
 * operation survive an exit, and covers the free edition's link button, the About dialog and which
 * parameter names are accepted. Each test clears settings first and starts its own instances
 * through TestStart, closing each before the next starts.
 */
package com.quabelix.toolbox;

import com.quabelix.ui.BrowserControl;
import com.quabelix.ui.TestStart;
import com.quabelix.ui.components.LinkButton;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.quabelix.toolbox.SwingFinder.all;
import static com.quabelix.toolbox.SwingFinder.dialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartOptionsTest {

    /**
     * The settings file that exit writes and the next start reads; one test writes it by hand
     * before starting.
     */
    private static final File SETTINGS = TestStart.SETTINGS;

    @BeforeEach
    void clear() {
        TestStart.clearSettings();
    }

    @Test
    void parametersAreTakenOnlyInPro() {
        Toolbox free = TestStart.free("SelectedTab=2", "Operation=Reverse");
        // The free edition ignores both parameters: the Codec tab stays selected and no operation
        // is recorded.
        assertEquals("Codec", free.getPanel().getCurrentTable().getName());
        assertEquals("", free.getModel().getParam("Operation"));
        TestStart.close(free);
        Toolbox pro = TestStart.pro("SelectedTab=2", "Operation=Suffix");
        // In Pro, SelectedTab=2 picks the third tool in the order Codec, Lines, Pattern.
        assertEquals("Pattern", pro.getPanel().getCurrentTable().getName());
        assertEquals("Suffix", pro.getModel().getParam("Operation"));
        TestStart.close(pro);
    }

    @Test
    void liveStartOpensTheGivenOperationOfALaterTool() {
        // Pattern tool, Suffix operation, ; as the pattern and Live on, so setting abc yields abc;
        // without pressing play.
        Toolbox pro = TestStart.pro("SelectedTab=2", "Operation=Suffix", "Pattern=;", "Live=true");
        WorkTable pattern = pro.getPanel().getCurrentTable();
        TestStart.onEdt(() -> {
            pattern.setInputText("abc");
            return null;
        });
        TestStart.waitFor(() -> pattern.getOutputText().equals("abc;"));
        TestStart.close(pro);
    }

    @Test
    void singleToolPlayButtonRunsTheOperation() {
        Toolbox lines = TestStart.pro("SingleTool=true", "SelectedTab=1", "Operation=Reverse");
        Container content = lines.getMainFrame().getContentPane();
        // Single-tool mode shows no tab pane and no operation combo box, so the run has to go
        // through the play button.
        assertTrue(all(content, JTabbedPane.class).isEmpty());
        assertTrue(all(content, JComboBox.class).isEmpty());
        WorkTable table = lines.getPanel().getCurrentTable();
        TestStart.onEdt(() -> {
            // Tab 1 is Lines, and Reverse flips the line order b, c, a into a, c, b.
            table.setInputText("b\nc\na");
            playButton(content).doClick();
            return null;
        });
        TestStart.waitFor(() -> table.getOutputText().equals("a\nc\nb"));
        TestStart.close(lines);
        // Tab 3 is Text Characteristics; the expected value is the hex MD5 digest of hello.
        Toolbox characteristics = TestStart.pro("SingleTool=true", "SelectedTab=3", "Operation=MD5");
        WorkTable md5 = characteristics.getPanel().getCurrentTable();
        TestStart.onEdt(() -> {
            md5.setInputText("hello");
            playButton(characteristics.getMainFrame().getContentPane()).doClick();
            return null;
        });
        TestStart.waitFor(() -> md5.getOutputText().equals("5d41402abc4b2a76b9719d911017c592"));
        TestStart.close(characteristics);
    }

    @Test
    void singleToolWithASavedTabPastTheLastOpensTheFirst() {
        // There are seven tools, so tab 20 is out of range and the first, Codec, opens.
        Toolbox pro = TestStart.pro("SingleTool=true", "SelectedTab=20");
        assertEquals("Codec", pro.getPanel().getCurrentTable().getName());
        TestStart.close(pro);
    }

    @Test
    void tabAndOperationAreKeptToTheNextStart() {
        Toolbox first = TestStart.free();
        TestStart.onEdt(() -> {
            JTabbedPane tabs = all(first.getPanel(), JTabbedPane.class).get(0);
            tabs.setSelectedIndex(1);
            all((Container) tabs.getComponentAt(1), JComboBox.class).get(0).setSelectedItem("Reverse");
            // exit returns a boolean, which the callable hands back; exiting saves the chosen tab
            // and operation.
            return first.exit();
        });
        // A second free start still restores Lines and Reverse, since they come from saved
        // settings, not from parameters.
        Toolbox second = TestStart.free();
        assertEquals("Lines", second.getPanel().getCurrentTable().getName());
        Container lines = (Container) all(second.getPanel(), JTabbedPane.class).get(0).getComponentAt(1);
        assertEquals("Reverse", all(lines, JComboBox.class).get(0).getSelectedItem());
        TestStart.close(second);
    }

    @Test
    @SuppressWarnings("removal")
    void linkButtonOpensTheAddressOfTheDay() {
        Toolbox toolbox = TestStart.free();
        AtomicReference<URL> opened = new AtomicReference<>();
        // A proxy AppletContext records the URL passed to showDocument and answers every other
        // call with null, so the click opens nothing.
        AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletContext.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showDocument")) {
                        opened.set((URL) args[0]);
                    }
                    return null;
                });
        LinkButton link = all(toolbox.getPanel(), LinkButton.class).get(0);
        // The address and text the link shows depend on whether today's day of the month is even.
        boolean even = LocalDate.now().getDayOfMonth() % 2 == 0;
        TestStart.onEdt(() -> {
            // BrowserControl is given an applet whose context is the proxy, so the link's URL
            // reaches the proxy; the applet is reset to null after the click.
            BrowserControl.setApplet(new Applet() {
                @Override
                public AppletContext getAppletContext() {
                    return context;
                }
            });
            link.doClick();
            return null;
        });
        BrowserControl.setApplet(null);
        assertTrue(link.getText().contains(even ? "Ant Commander" : "Toolbox Pro"));
        assertEquals(even ? "https://www.quabelix.com/antcommander/" : "https://www.quabelix.com/toolbox/pro/",
                opened.get().toString());
        TestStart.close(toolbox);
        Toolbox pro = TestStart.pro();
        // The Pro edition shows no link button.
        assertTrue(all(pro.getPanel(), LinkButton.class).isEmpty());
        TestStart.close(pro);
    }

    @Test
    void aboutShowsTheProgramName() {
        Toolbox toolbox = TestStart.free();
        // Menu 1's first item is About...; the click is queued so the test thread can find the
        // dialog while it is shown.
        SwingUtilities.invokeLater(() -> toolbox.getMainFrame().getJMenuBar().getMenu(1).getItem(0).doClick());
        JDialog dialog = dialog();
        assertEquals("About Toolbox", dialog.getTitle());
        // The message starts with the program name followed by a newline.
        assertTrue(all(dialog, JOptionPane.class).get(0).getMessage().toString().startsWith("Toolbox\n"));
        TestStart.onEdt(() -> {
            dialog.dispose();
            return null;
        });
        TestStart.close(toolbox);
    }

    @Test
    void unlistedOrNamelessParametersAreIgnored() {
        // An unknown name, an empty name and a name with no = are all dropped; only Decode=true, a
        // known name with a value, is kept.
        Toolbox pro = TestStart.pro("Bogus=1", "=2", "SelectedTab", "Decode=true");
        assertEquals("", pro.getModel().getParam("Bogus"));
        assertEquals("", pro.getModel().getParam(""));
        assertEquals("", pro.getModel().getParam("SelectedTab"));
        assertEquals("true", pro.getModel().getParam("Decode"));
        TestStart.close(pro);
    }

    @Test
    void savedTabPastTheLastOpensTheFirstAndLastOperationsAreCleared() throws Exception {
        SETTINGS.getParentFile().mkdirs();
        // A hand-written settings file selects tab 99, past the last, before the free edition
        // starts.
        Files.writeString(SETTINGS.toPath(), "SelectedTab=99\n");
        Toolbox toolbox = TestStart.free();
        WorkTable codec = toolbox.getPanel().getCurrentTable();
        assertEquals("Codec", codec.getName());
        TestStart.onEdt(() -> {
            codec.setInputText("a b");
            playButton(toolbox.getMainFrame().getContentPane()).doClick();
            return null;
        });
        TestStart.waitFor(() -> codec.getOutputText().equals("a+b"));
        // Running an operation records LastOperations in the model, yet the saved file must hold
        // it empty.
        assertFalse(toolbox.getModel().getParam("LastOperations").isEmpty());
        TestStart.onEdt(toolbox::exit);
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(SETTINGS)) {
            saved.load(in);
        }
        // getProperty would return null for a missing key, so this also shows LastOperations is
        // written, with an empty value.
        assertEquals("", saved.getProperty("LastOperations"));
    }

    /** The button beside the current tool's "Live" box. */
    private static JButton playButton(Container content) {
        // Only a showing Live box counts, so boxes on tabs not on screen are passed over; the
        // first JButton sharing its parent is returned.
        for (JCheckBox box : all(content, JCheckBox.class)) {
            if (box.isShowing() && box.getText().equals("Live")) {
                for (Component component : box.getParent().getComponents()) {
                    if (component instanceof JButton button) {
                        return button;
                    }
                }
            }
        }
        // Reached when no showing Live box has a button beside it, which fails the test.
        throw new AssertionError("No play button");
    }
}
