/*
 * Covers the Codec table in two ways. Through a started toolbox, the test sets the input, picks an
 * operation and clicks process on the event thread, then polls the output. Through compute(text,
 * operation, encode), it calls a CodecPanel built without a toolbox. The direct calls check that
 * reversible codecs round-trip, and how number conversions, hex, URL, Morse, Cyrillic and Volapuk
 * handle odd input. Settings are cleared before each test; the two tests that start a toolbox
 * close it themselves.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.toolbox.Toolbox;
import com.quabelix.ui.TestStart;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.quabelix.toolbox.SwingFinder.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CodecPanelTest {

    /**
     * This panel is built outside any toolbox for the direct compute tests. JUnit creates a new
     * test object, and so a new panel, for each test method.
     */
    private final CodecPanel codec = new CodecPanel();

    @BeforeEach
    void clear() {
        TestStart.clearSettings();
    }

    @Test
    void playButtonEncodesMorseAndDecodeGivesTheWordsBack() {
        Toolbox toolbox = TestStart.free();
        CodecPanel panel = (CodecPanel) toolbox.getPanel().getWorkTables().get(0);
        TestStart.onEdt(() -> {
            panel.setInputText("SOS at 10:30");
            // Morse on a panel in encode mode gives the Morse text, with a wide run of spaces
            // between words.
            panel.jcbOperation.setSelectedItem("Morse");
            panel.jbProcess.doClick();
            return null;
        });
        String morse = "... --- ...      .- -      .---- ----- ---... ...-- ----- ";
        TestStart.waitFor(() -> panel.getOutputText().equals(morse));
        TestStart.onEdt(() -> {
            panel.setInputText(morse);
            // The Decode button is found in the main frame by its label and switches the panel to
            // decoding before the second click. The decoded letters come back in lower case.
            button(toolbox.getMainFrame(), "Decode").doClick();
            panel.jbProcess.doClick();
            return null;
        });
        TestStart.waitFor(() -> panel.getOutputText().equals("sos at 10:30"));
        TestStart.close(toolbox);
    }

    @Test
    void singleToolDecodesWhenADecodingIsChosen() {
        // Single-tool mode is started with Decode off. Choosing Base64 Decoding still decodes, so
        // the operation name sets the direction here.
        Toolbox toolbox = TestStart.pro("SingleTool=true", "Decode=false");
        CodecPanel panel = (CodecPanel) toolbox.getPanel().getCurrentTable();
        TestStart.onEdt(() -> {
            panel.setInputText("YQ==");
            panel.select("Base64 Decoding");
            return null;
        });
        TestStart.waitFor(() -> panel.getOutputText().equals("a"));
        TestStart.close(toolbox);
    }

    @Test
    void reversibleCodecsRoundTrip() {
        String text = "Caf\u00e9 <a href=\"x?q=1&r=2\">100% sure</a>\nline 2";
        for (String operation : new String[] { "URL", "Base64", "XML", "Hex", "ROT13", "ROT47", "Unicode" }) {
            // Each codec must change the sample and then restore it exactly, so the sample mixes a
            // non-ASCII letter, markup, quotes, percent, ampersand and a newline.
            String encoded = codec.compute(text, operation, true);
            assertNotEquals(text, encoded, operation);
            assertEquals(text, codec.compute(encoded, operation, false), operation);
        }
        // Query Parameters joins name=value lines with ampersands and encodes values: a space
        // becomes a plus and an ampersand becomes %26. The -- line starts a new output line, and
        // the valueless c= becomes c.
        assertEquals("a=1&b=x+y%26z\nc", codec.compute("a=1\nb=x y&z\n--\nc=", "Query Parameters", true));
        // Decoding reverses this and ends the text with a newline.
        assertEquals("a=1\nb=x y&z\n--\nc=\n", codec.compute("a=1&b=x+y%26z\nc", "Query Parameters", false));
        // Each line is converted on its own: 255 is ff, 1024 is 400.
        assertEquals("ff\n400", codec.compute("255\n1024", "Hexadecimal number", true));
        assertEquals("255\n1024", codec.compute("ff\n400", "Hexadecimal number", false));
        // Russian "Shchuka, yozh i s''ezd. E'kho, YaSchIK": every letter and letter group
        String russian = "\u0429\u0443\u043a\u0430, \u0451\u0436 \u0438 \u0441\u044a\u0435\u0437\u0434. "
                + "\u042d\u0445\u043e, \u042f\u0429\u0418\u041a";
        String latin = codec.compute(russian, "Volapuk", true);
        // Some letters map to multi-letter Latin groups, such as the hard sign to two apostrophes.
        // Decoding must read those groups back into the same Russian text.
        assertEquals("Schuka, yozh i s''ezd. E'kho, YaSchIK", latin);
        assertEquals(russian, codec.compute(latin, "Volapuk", false));
    }

    @Test
    void hexDecodingRetriesWithoutNewlinesThenReportsTheError() {
        // The odd-length first line makes the plain decode fail. With the newline removed, the 22
        // hex digits decode to the 11 bytes of Hello world.
        assertEquals("Hello world", codec.compute("48656c6c6f2\n0776f726c64", "Hex", false));
        // abc has three digits and no newline, so removing newlines cannot help, and the failure
        // is returned as an error report text rather than thrown.
        String error = codec.compute("abc", "Hex", false);
        assertTrue(error.startsWith("=== Error ===\nException: org.apache.commons.codec.DecoderException\n"
                + "Message: "), error);
    }

    @Test
    void numberConversionsMarkInvalidLines() {
        // An invalid line is replaced by a marker line while the other lines still convert, and
        // the trailing newline is kept.
        assertEquals("ff\n-- invalid: 12x -- \n", codec.compute("255\n12x\n", "Hexadecimal number", true));
        // In binary, 101 is 5, and 2 is not a binary digit.
        assertEquals("5\n-- invalid: 2 -- ", codec.compute("101\n2", "Binary number", false));
    }

    @Test
    void urlDecodingKeepsAStrayPercent() {
        // A percent that is not followed by two hex digits is kept as it is, while %C3%A9 decodes
        // as UTF-8 into one character.
        assertEquals("100% off%2 caf\u00e9", codec.compute("100% off%2 caf%C3%A9", "URL", false));
    }

    @Test
    void morseDecodingKeepsWordsAndLines() {
        // Three spaces separate words and a newline separates lines; both come back as a single
        // space and a newline.
        assertEquals("sos at\nhi, you!", codec.compute("... --- ...   .- -\n.... .. --..--   -.-- --- ..- -.-.--",
                "Morse", false));
    }

    @Test
    void cyrillicAndVolapukConvertSingleLetters() {
        // "Cerul Gheorghe citeste" in Moldovan Cyrillic: groups ce, ghe, ci and single letters
        String cyrillic = "\u0427\u0435\u0440\u0443\u043b \u0413\u0435\u043e\u0440\u0433\u0435 "
                + "\u0447\u0438\u0442\u0435\u0441\u0442\u0435";
        assertEquals(cyrillic, codec.compute("Cerul Gheorghe citeste", "Cyrillic", true));
        // Encoding turns the Latin groups into single Cyrillic letters. Decoding turns that letter
        // back into plain G, so Gheorghe returns as George and the round trip is not exact.
        assertEquals("Cerul George citeste", codec.compute(cyrillic, "Cyrillic", false));
        // Volapuk decoding also accepts plain lower-case Latin.
        assertEquals("\u043f\u0440\u0438\u0432\u0435\u0442", codec.compute("privet", "Volapuk", false));
    }
}
