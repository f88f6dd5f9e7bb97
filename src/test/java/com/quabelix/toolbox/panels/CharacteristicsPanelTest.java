/*
 * Drives the Text Characteristics work table of a freshly started toolbox. The press helper sets
 * the input and selects an operation on the Swing event thread, then polls until output appears.
 * computeText is also called directly for XML validation. Each test clears settings before
 * starting the toolbox and closes the toolbox afterwards.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.toolbox.Toolbox;
import com.quabelix.ui.TestStart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CharacteristicsPanelTest {

    private Toolbox toolbox;
    private CharacteristicsPanel characteristics;

    @BeforeEach
    void start() {
        TestStart.clearSettings();
        toolbox = TestStart.free();
        // The work table at index 3 is cast to CharacteristicsPanel, so a change in table order
        // makes this cast fail.
        characteristics = (CharacteristicsPanel) toolbox.getPanel().getWorkTables().get(3);
    }

    @AfterEach
    void close() {
        TestStart.close(toolbox);
    }

    /**
     * The output is cleared before the operation is selected so that waitFor can see the new
     * result. Without the clearing, the previous text would end the wait at once and the old
     * result would be returned.
     */
    private String press(String button, String input) {
        TestStart.onEdt(() -> {
            characteristics.setOutputText("");
            characteristics.setInputText(input);
            characteristics.select(button);
            return null;
        });
        TestStart.waitFor(() -> !characteristics.getOutputText().isEmpty());
        return characteristics.getOutputText();
    }

    @Test
    void digestOfAFilePathIsTheDigestOfItsContent(@TempDir File dir) throws Exception {
        File file = new File(dir, "a.txt");
        Files.writeString(file.toPath(), "hello\nworld\n");
        // The input is the path of an existing file, and the expected digest is the file's content
        // digest rather than a digest of the path string.
        assertEquals("4a1e67f2fe1d1cc7b31d0ca2ec441da4778203a036a77da10344c85e24ff0f92", press("SHA-256", file.getPath()));
        assertEquals("Panel=Text Characteristics,Operation=SHA-256", toolbox.getModel().getParam("LastOperations"));
        // With a trailing newline, the input is digested as text: the expected value is the MD5 of
        // the path plus the newline.
        assertEquals(DigestUtils.md5Hex(file.getPath() + "\n"), press("MD5", file.getPath() + "\n"));
        // Line count of the bare path gives 2, the number of lines in the file.
        assertEquals("2", press("Line count", file.getPath()));
    }

    @Test
    void xmlValidateMessages() {
        assertEquals("true", characteristics.computeText("XML validate", new byte[0], "<a><b/></a>"));
        assertEquals("false: XML text should start with '<'.",
                characteristics.computeText("XML validate", new byte[0], "text"));
        // Here the text argument is empty and the bytes hold the XML, so the parser message about
        // the unterminated b element comes back.
        assertEquals("false: The element type \"b\" must be terminated by the matching end-tag \"</b>\".",
                characteristics.computeText("XML validate", "<a><b></a>".getBytes(StandardCharsets.UTF_8), ""));
    }
}
