/*
 * Converts text to and from URL, Base64, XML entity, hex, number-base, rotation, Unicode escape,
 * Morse and Volapuk forms, in the direction set by the Encode and Decode radio buttons. compute
 * reads the button state and calls convert. On any exception it retries once with newline
 * characters removed, then writes an error report if that also fails. convert dispatches on the
 * operation name and lets every failure leave unchanged through rethrow. The Morse and Volapuk
 * tables are loaded from class-path property files on first use and kept in fields for later
 * calls.
 */
package com.quabelix.toolbox;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.BinaryCodec;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.language.DoubleMetaphone;
import org.apache.commons.codec.language.Metaphone;
import org.apache.commons.codec.language.RefinedSoundex;
import org.apache.commons.codec.language.Soundex;
import org.apache.commons.codec.net.QuotedPrintableCodec;

public class CodecPanel extends TextAreasPanel {
    /**
     * Read on every compute call to choose the direction; in single-tool mode the buttons are not
     * shown, so the "Decode" property fixes the direction.
     */
    private JRadioButton encodeButton;
    private JRadioButton decodeButton;
    /**
     * Each map is loaded by its encode or decode helper on first use and cached for later calls.
     */
    private Properties toVolapukMap;
    private Properties fromVolapukMap;
    private Properties toMorseMap;
    private Properties fromMorseMap;

    @Override
    public String getName() {
        return "Codec";
    }

    @Override
    protected JComponent[] getOptionalComponents() {
        boolean decode = getApplication().getBoolProperty("Decode");
        encodeButton = new JRadioButton("Encode", !decode);
        decodeButton = new JRadioButton("Decode", decode);
        // Both buttons are wired to computeAction, so switching direction takes effect through the
        // same action as the operations.
        encodeButton.addActionListener(computeAction);
        decodeButton.addActionListener(computeAction);
        
        // In single-tool mode no option components are returned and the buttons stay ungrouped;
        // they are still built because compute reads encodeButton.
        if (getApplication().getBoolProperty("SingleTool")) return new JComponent[0];
        else {
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(encodeButton);
            buttonGroup.add(decodeButton);
            return new JComponent[] { encodeButton, decodeButton };
        }
    }

    @Override
    public String[] getOperations() {
        // ROT13 and ROT47 ignore the direction because each is its own inverse.
        return new String[]{"URL", "Base64", "XML", "Hex", "Hexadecimal number", "Binary number", "ROT13", "ROT47", "Unicode", "Morse", "Volapuk"};
    }

    @Override
    protected void compute(String inputText, String operation) {
        boolean encode = encodeButton.isSelected();

        try {
            setOutputText(convert(operation, inputText, encode));
        } catch (Exception e) {
            // Retry without line breaks
            inputText = inputText.replaceAll("\\n", ""); 
            // Only '\n' is removed, so '\r' stays. Wrapped input such as Hex "48\n65" fails the
            // first time and decodes to "He" on the retry.
            try {
                setOutputText(convert(operation, inputText, encode));
            } catch (Exception e2) {
                // The report shows the first exception, not the one from the retry.
                setOutputText("=== Error ===\nException: " + e.getClass().getName()
                        + "\nMessage: " + e.getMessage());
            }
        }
    }

    /**
     * Returns null for an operation name that no branch matches. Any Throwable, including checked
     * ones such as DecoderException, leaves through rethrow unchanged, so compute sees its real
     * type.
     */
    private String convert(String operation, String text, boolean encode) {
        try {
            String result = null;

            if (operation.equals("URL") && encode) {
                // URLEncoder writes spaces as "+" and other unsafe characters as %XX of their
                // UTF-8 bytes: "a b&" gives "a+b%26".
                result = URLEncoder.encode(text, "UTF-8");
            } else if (operation.equals("URL")) {
                // A '%' not followed by two hex digits becomes "%25", so "100%" decodes to "100%"
                // rather than making URLDecoder throw.
                String correctText = text.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                result = URLDecoder.decode(correctText, "UTF-8");
            } else if (operation.equals("Base64") && encode) {
                // Encodes the UTF-8 bytes of the text: "hi" gives "aGk=".
                result = new String(Base64.encodeBase64(text.getBytes("UTF-8")), "UTF-8");
            } else if (operation.equals("Base64")) {
                result = new String(Base64.decodeBase64(text.getBytes("UTF-8")), "UTF-8");
            } else if (operation.equals("XML") && encode) {
                result = encodeXML(text);
            } else if (operation.equals("XML")) {
                result = decodeXML(text);
            } else if (operation.equals("Hex") && encode) {
                result = new String(Hex.encodeHex(text.getBytes("UTF-8")));
            } else if (operation.equals("Hex")) {
                // decodeHex needs an even count of hex digits, and the bytes are read back as
                // UTF-8: "4865" gives "He".
                result = new String(Hex.decodeHex(text.toCharArray()), "UTF-8");
            } else if (operation.equals("Hexadecimal number") && encode) {
                // parseInt reads decimal and toHexString prints two's complement, so "255" gives
                // "ff" and "-1" gives "ffffffff".
                result = Integer.toHexString(Integer.parseInt(text));
            } else if (operation.equals("Hexadecimal number")) {
                // Read unsigned, so "ffffffff" gives -1 back.
                result = String.valueOf(Integer.parseUnsignedInt(text, 16));
            } else if (operation.equals("Binary number") && encode) {
                BinaryCodec binaryCodec = new BinaryCodec();
                // Each UTF-8 byte becomes eight '0' or '1' characters: "A" gives "01000001".
                result = new String(binaryCodec.encode(text.getBytes("UTF-8")), "UTF-8");
            } else if (operation.equals("Binary number")) {
                BinaryCodec binaryCodec = new BinaryCodec();
                result = new String(binaryCodec.decode(text.getBytes("UTF-8")), "UTF-8");
            } else if (operation.equals("ROT13")) {
                result = rot13(text);
            } else if (operation.equals("ROT47")) {
                result = rot47(text);
            } else if (operation.equals("Unicode") && encode) {
                result = toUnicodeEscapes(text);
            } else if (operation.equals("Unicode")) {
                result = fromUnicodeEscapes(text);
            } else if (operation.equals("Morse") && encode) {
                result = encodeMorse(text);
            } else if (operation.equals("Morse")) {
                result = decodeMorse(text);
            } else if (operation.equals("Volapuk") && encode) {
                result = encodeVolapuk(text);
            } else if (operation.equals("Volapuk")) {
                result = decodeVolapuk(text);
            } else if (operation.equals("Quoted-Printable") && encode) {
                result = new QuotedPrintableCodec().encode(text);
            } else if (operation.equals("Quoted-Printable")) {
                result = new QuotedPrintableCodec().decode(text);
            } else if (operation.equals("Soundex") && encode) {
                result = new Soundex().encode(text);
            } else if (operation.equals("Soundex")) {
                result = new Soundex().soundex(text);
            } else if (operation.equals("Refined Soundex") && encode) {
                result = new RefinedSoundex().encode(text);
            } else if (operation.equals("Refined Soundex")) {
                result = new RefinedSoundex().soundex(text);
            } else if (operation.equals("Metaphone") && encode) {
                result = new Metaphone().encode(text);
            } else if (operation.equals("Metaphone")) {
                result = new Metaphone().metaphone(text);
            } else if (operation.equals("Double Metaphone") && encode) {
                result = new DoubleMetaphone().encode(text);
            } else if (operation.equals("Double Metaphone")) {
                result = new DoubleMetaphone().doubleMetaphone(text);
            }

            return result;

        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Escapes the five XML markup characters. Every UTF-16 unit above 126 becomes a decimal
     * reference, e.g. 'é' becomes "&#233;". A surrogate pair becomes two references.
     */
    public static String encodeXML(String xmlString) {
        StringBuilder xmlStringBuilder = new StringBuilder();
        for (int i = 0; i < xmlString.length(); i++) {
            char currentChar = xmlString.charAt(i);
            if (currentChar == '<')
                xmlStringBuilder.append("&lt;");
            else if (currentChar == '&')
                xmlStringBuilder.append("&amp;");
            else if (currentChar == '>')
                xmlStringBuilder.append("&gt;");
            else if (currentChar == '\'')
                xmlStringBuilder.append("&apos;");
            else if (currentChar == '"')
                xmlStringBuilder.append("&quot;");
            else {
                if(currentChar > 126) {
                    xmlStringBuilder.append("&#").append((int)currentChar).append(";");
                } else {
                    xmlStringBuilder.append(currentChar);
                }
            }
        }
        return xmlStringBuilder.toString();
    }

    public static String decodeXML(String xmlString) {
        // "&amp;" is replaced last so that "&amp;lt;" decodes to "&lt;" and not to "<".
        xmlString = xmlString.replaceAll("&lt;", "<");
        xmlString = xmlString.replaceAll("&gt;", ">");
        xmlString = xmlString.replaceAll("&apos;", "'");
        xmlString = xmlString.replaceAll("&quot;", "\"");

        // Convert decimal entities to characters
        Pattern pattern = Pattern.compile("&#([0-9]+);");
        Matcher matcher = pattern.matcher(xmlString);
        // appendReplacement and appendTail copy the unmatched text and splice in each converted
        // character; quoteReplacement keeps a decoded '$' or backslash from being read as a group
        // reference.
        StringBuffer decoded = new StringBuffer();

        while (matcher.find()) {
            String digitstring = matcher.group(1);
            // The cast keeps only the low 16 bits: "&#65601;" yields 'A'. Digit strings beyond int
            // range throw NumberFormatException.
            char convertedChar = (char) Integer.parseInt(digitstring);
            matcher.appendReplacement(decoded, Matcher.quoteReplacement(String.valueOf(convertedChar)));
        }
        matcher.appendTail(decoded);
        xmlString = decoded.toString();

        // Convert hex entities to characters
        pattern = Pattern.compile("&#x([0-9a-fA-F]+);");
        matcher = pattern.matcher(xmlString);
        decoded = new StringBuffer();

        while (matcher.find()) {
            String hexstring = matcher.group(1);
            // Works like the decimal pass: hex digits beyond int range throw
            // NumberFormatException, and the cast keeps the low 16 bits.
            char convertedChar = (char) Integer.parseInt(hexstring, 16);
            matcher.appendReplacement(decoded, Matcher.quoteReplacement(String.valueOf(convertedChar)));
        }
        matcher.appendTail(decoded);
        xmlString = decoded.toString();

        xmlString = xmlString.replaceAll("&amp;", "&");

        return xmlString;
    }

    private String encodeMorse(String textin) {
        // A load error is returned as the result text instead of being thrown.
        if (toMorseMap == null) {
            toMorseMap = new Properties();
            try (InputStream in = getClass().getResourceAsStream("resources/toMorse.properties")) {
                toMorseMap.load(in);
            } catch (IOException e) {
                return "Failed to load toMorse properties file: " + e.getMessage();
            }
        }
        StringBuilder builder = new StringBuilder(textin.length() << 2); // need about 4 times more bytes
        // Input is lower-cased before lookup, and characters with no entry are copied as they
        // stand.
        for (char letter: textin.toLowerCase().toCharArray()) {
            String code = toMorseMap.getProperty(String.valueOf(letter));
            // The four spaces plus the separator spaces on either side give six spaces between
            // words, the gap decodeMorse expects.
            if (letter == ' ') code = "    "; // 4 spaces for a word space
            if(code == null) code = String.valueOf(letter);
            builder.append(code+" ");
        }
        return builder.toString();
    }
    
    private String decodeMorse(String textin) {
        if (fromMorseMap == null) {
            fromMorseMap = new Properties();
            try (InputStream in = getClass().getResourceAsStream("resources/fromMorse.properties")) {
                fromMorseMap.load(in);
            } catch (IOException e) {
                return "Failed to load fromMorse properties file: " + e.getMessage();
            }
        }
        StringBuilder builder = new StringBuilder(textin.length() / 4); // can have less than 4 bytes for a character
        // For example, ".-" then six spaces then "-... " becomes ".- <quabelix_space> -... ".
        // Splitting gives ".-", "<quabelix_space>" and "-...", which decode to "a b". The marker
        // must not be a key of the map.
        textin = textin.replace("     ", " <quabelix_space>");
        // Empty pieces from runs of spaces add nothing, since a piece with no map entry is copied
        // as it stands.
        for (String code: textin.split(" ")) {
            String letter = fromMorseMap.getProperty(code);
            if(letter == null) letter = code;
            builder.append(letter);
        }
        // Trimmed before and after the marker becomes a space, so a leading or trailing word gap
        // leaves no space.
        textin = builder.toString().trim();
        return textin.replace("<quabelix_space>", " ").trim();
    }
    
    private static String rot13(String textin) {
        StringBuilder builder = new StringBuilder(textin.length());
        for (char currentChar: textin.toCharArray()) {
            // Letters A-M and a-m move forward 13 and N-Z and n-z move back 13, so each stays in
            // its case: "Hello" gives "Uryyb"; other characters are unchanged.
            if ((currentChar >= 'A' && currentChar <= 'M') || (currentChar >= 'a' && currentChar <= 'm'))
                currentChar += 13;
            else if ((currentChar >= 'N' && currentChar <= 'Z') || (currentChar >= 'n' && currentChar <= 'z'))
                currentChar -= 13;
            builder.append(currentChar);
        }
        return builder.toString();
    }
    
    private static String rot47(String textin) {
        StringBuilder builder = new StringBuilder(textin.length());
        for (char currentChar: textin.toCharArray()) {
            // Printable ASCII 33..126 rotates by 47 within those 94 characters: 33..79 maps to
            // 80..126 and back, so 'A' (65) gives 'p' (112). Space and everything else stay as
            // they are.
            if (currentChar > 32 && currentChar <=79)
                currentChar += 47;
            else if (currentChar >= 80 && currentChar <127)
                currentChar -= 47;
            builder.append(currentChar);
        }
        return builder.toString();
    }
    
    private static String toUnicodeEscapes(String textin) {
        StringBuilder builder = new StringBuilder(textin.length() * 6);
        for (char currentChar: textin.toCharArray()) {
            // Space and control characters are kept as they are; every other code unit, ASCII
            // letters included, is escaped.
            if (currentChar <= 32) builder.append(currentChar);
            else {
                builder.append("\\u");
                // OR-ing 0x10000 forces five hex digits, and dropping the first one pads to four:
                // 'A' is 0x41, which gives "10041" and then backslash, 'u', "0041".
                builder.append(Integer.toHexString(currentChar | 0x10000).substring(1));
            }
        }
        return builder.toString();
    }

    private static String fromUnicodeEscapes(String textin) {
        StringBuilder builder = new StringBuilder(textin.length());
        int index = 0;
        int lastIndex = 0;
        // Each escape needs four hex digits after its two-character prefix. Fewer remaining
        // characters throw StringIndexOutOfBoundsException and non-hex digits throw
        // NumberFormatException, both of which compute catches.
        while((index = textin.indexOf("\\u", lastIndex)) != -1) {
            builder.append(textin.substring(lastIndex, index));
            char unicodeChar = (char) Integer.parseInt(textin.substring(index + 2, index + 6), 16);
            builder.append(unicodeChar);
            lastIndex = index + 6;
        }
        // Copies whatever follows the last escape, or the whole text if there is none.
        builder.append(textin.substring(lastIndex, textin.length()));
        return builder.toString();
    }

    private String encodeVolapuk(String textin) {
        if (toVolapukMap == null) {
            toVolapukMap = new Properties();
            try (InputStream in = getClass().getResourceAsStream("resources/toVolapuk.properties")) {
                toVolapukMap.load(in);
            } catch (IOException ex) {
                return "Failed to load toVolapuk properties file: " + ex.getMessage();
            }
        }
        StringBuilder builder = new StringBuilder(textin.length());
        for (char currentChar: textin.toCharArray()) {
            // Only code units 1025 through 1280 are looked up, each by its one-character string
            // key; unmapped ones and everything else are copied unchanged.
            if (currentChar > 1024 && currentChar < 1281) {
                String volapuk = toVolapukMap.getProperty(currentChar + "");
                if (volapuk != null) builder.append(volapuk);
                else builder.append(currentChar);
            } else builder.append(currentChar);
        }
        return builder.toString();
    }
    
    private String decodeVolapuk(String textin) {
        if (fromVolapukMap == null) {
            fromVolapukMap = new Properties();
            try (InputStream in = getClass().getResourceAsStream("resources/fromVolapuk.properties")) {
                fromVolapukMap.load(in);
            } catch (IOException e) {
                return "Failed to load fromVolapuk properties file: " + e.getMessage();
            }
        }
        
        // convert longer strings first 
        for (int i=3; i>0; i--) {
            for (Iterator iterator = fromVolapukMap.keySet().iterator(); iterator.hasNext();) {
                String key = (String)iterator.next();
                if(key.length() == i) {
                    // String.replace swaps every literal occurrence in the running text.
                    textin = textin.replace(key, fromVolapukMap.getProperty(key));
                }
            }
        }
        return textin;
    }

    /**
     * Throws any Throwable without declaring it: at the call site T is inferred as
     * RuntimeException, and the erased cast lets the original object through unchanged. The
     * RuntimeException return type only lets callers write throw rethrow(e), so the compiler sees
     * that branch end.
     */
    @SuppressWarnings("unchecked") private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }
}
