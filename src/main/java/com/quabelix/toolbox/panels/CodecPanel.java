/*
 * A text-conversion panel built on TextAreasPanel: compute reads the encode/decode radio choice,
 * stores it in the Decode model parameter, records the run in the macro history, then calls
 * applyCodec, which matches the operation name to one conversion. If a conversion throws, it is
 * retried once with newlines removed; a second failure becomes an error text instead of an
 * exception. Morse, Cyrillic and Volapuk tables are loaded from properties resources on first use
 * and cached in fields. getOptionalComponents creates the radio buttons that select and compute
 * read, so it has to run before them.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CodecPanel extends TextAreasPanel {
    
    /**
     * Direction switches; jrbEncode's state is the only source of the encode flag that compute and
     * select use.
     */
    private JRadioButton jrbEncode, jrbDecode;
    // Store the file as Properties to have already loaded in memory for performance
    private Properties russianToLatin, latinToRussian, cyrillicToRomanian, romanianToCyrillic,
            letterToMorse, morseToLetter;

    @Override
    public String getName() {
        return "Codec";
    }

    @Override
    protected JComponent[] getOptionalComponents() {
        // The radio buttons are always created and grouped, even for a single tool, because
        // compute and select read jrbEncode. Only the display is skipped.
        boolean decode = getModel().getBoolParam("Decode");
        // The starting selection comes from the Decode model parameter, which compute rewrites on
        // every run, so a rebuilt panel reopens in the last used direction.
        jrbEncode = new JRadioButton("Encode", !decode);
        jrbDecode = new JRadioButton("Decode", decode);
        jrbEncode.addActionListener(computeAction);
        jrbDecode.addActionListener(computeAction);
        ButtonGroup group = new ButtonGroup();
        group.add(jrbEncode);
        group.add(jrbDecode);
        if (getModel().getBoolParam("SingleTool")) {
            return new JComponent[0];
        }
        return new JComponent[] { jrbEncode, jrbDecode };
    }

    @Override
    public String[] getOperations() {
        // applyCodec matches these labels verbatim and select puts them into jcbOperation, so
        // renaming one needs matching edits in both places.
        return new String[] { "URL", "Base64", "XML", "Query Parameters", "Hex", "Hexadecimal number",
            "Binary number", "ROT13", "ROT47", "Unicode", "Morse", "Cyrillic", "Volapuk" };
    }
    
    @Override
    public void select(String tool) {
        // Any tool text ending in Encoding selects encode and everything else selects decode. For
        // the operation to be found, what stringBeforeLast returns for the last space must equal
        // one of these labels, as with "Base64 Encoding".
        if (tool.endsWith("Encoding")) {
            jrbEncode.setSelected(true);
        } else {
            jrbDecode.setSelected(true);
        }
        String operationName = StringUtils.stringBeforeLast(tool, " ", true);
        jcbOperation.setSelectedItem(operationName);
        // If input is already present, the result is shown at once; if the input is empty, the
        // cursor is placed in the source area instead.
        if (!getInputText(false).isEmpty()) {
            compute();
        } else {
            rtaSource.requestFocus();
        }
    }

    @Override
    protected String compute(String source, String operation) {
        boolean encode = jrbEncode.isSelected();
        getModel().setParam("Decode", String.valueOf(!encode));
        String description = "Panel=" + getName() + ",Operation=" + operation + ",Type="
                + (encode ? "Encode" : "Decode");
        // The description records panel, operation and direction, for example
        // "Panel=Codec,Operation=Hex,Type=Decode".
        ManageMacrosPanel.addLastOperation(getModel(), description);
        return compute(source, operation, encode);
    }

    /**
     * Converts without touching the radio buttons or the macro history, so the caller passes the
     * direction explicitly; it never throws and returns an error text instead.
     */
    String compute(String source, String operation, boolean encode) {
        String result;
        // Don't trim since it may be used in input
        try {
            result = applyCodec(operation, source, encode);
        } catch (Exception e) {
            // Try again without new lines as it may be in a property format
            source = source.replaceAll("\\n", "");
            try {
                result = applyCodec(operation, source, encode);
            } catch (Exception e2) {
                // Only the first exception is reported, so the message describes the failure on
                // the unchanged input.
                result = "=== Error ===\nException: " + e.getClass().getName()
                        + "\nMessage: " + e.getMessage();
            }
        }
        return result;
    }

    /**
     * Matches the operation name in turn, and a name not listed returns null. ROT13 and ROT47 are
     * their own inverse, and the two number operations pass the flag on, so those branches don't
     * test encode here.
     */
    private String applyCodec(String operation, String source, boolean encode) throws Exception {
        String result = null;
        if (operation.equals("URL") && encode) {
            // URLEncoder writes spaces as '+' and reserved bytes as %XX of their UTF-8 value: "a
            // b&c" becomes "a+b%26c".
            result = URLEncoder.encode(source, UTF_8);
        } else if (operation.equals("URL")) {
            // Fix incorrect % before decoding
            source = source.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            result = URLDecoder.decode(source, UTF_8);
        } else if (operation.equals("Base64") && encode) {
            result = new String(Base64.encodeBase64(source.getBytes(UTF_8)), UTF_8);
        } else if (operation.equals("Base64")) {
            result = new String(Base64.decodeBase64(source.getBytes(UTF_8)), UTF_8);
        } else if (operation.equals("XML") && encode) {
            result = encodeXML(source);
        } else if (operation.equals("XML")) {
            result = decodeXML(source);
        } else if (operation.equals("Query Parameters") && encode) {
            result = encodeQueryParameters(source);
        } else if (operation.equals("Query Parameters")) {
            result = decodeQueryParameters(source);
        } else if (operation.equals("Hex") && encode) {
            // Writes two lowercase hex digits per UTF-8 byte: "A" gives "41" and "é" gives "c3a9".
            result = new String(Hex.encodeHex(source.getBytes(UTF_8)));
        } else if (operation.equals("Hex")) {
            // Odd length or any non-hex character, including a newline, throws here, which lets
            // the retry in compute rejoin hex that was split across lines.
            result = new String(Hex.decodeHex(source.toCharArray()), UTF_8);
        } else if (operation.equals("Hexadecimal number")) {
            result = radixConversion(source, 16, encode);
        } else if (operation.equals("Binary number")) {
            result = radixConversion(source, 2, encode);
        } else if (operation.equals("ROT13")) {
            result = rot13(source);
        } else if (operation.equals("ROT47")) {
            result = rot47(source);
        } else if (operation.equals("Unicode") && encode) {
            result = toUnicode(source);
        } else if (operation.equals("Unicode")) {
            result = fromUnicode(source);
        } else if (operation.equals("Morse") && encode) {
            result = toMorse(source);
        } else if (operation.equals("Morse")) {
            result = fromMorse(source);
        } else if (operation.equals("Cyrillic") && encode) {
            result = toCyrillic(source);
        } else if (operation.equals("Cyrillic")) {
            result = fromCyrillic(source);
        } else if (operation.equals("Volapuk") && encode) {
            result = toVolapuk(source);
        } else if (operation.equals("Volapuk")) {
            result = fromVolapuk(source);
        }
        return result;
    }

    /**
     * Escapes the five XML special characters and writes every char above 126 as a decimal
     * reference, one per UTF-16 unit: "é" becomes "&#233;". Control characters pass through
     * unchanged.
     */
    public static String encodeXML(String source) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c == '<') {
                sb.append("&lt;");
            } else if (c == '&') {
                sb.append("&amp;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '\'') {
                sb.append("&apos;");
            } else if (c == '\"') {
                sb.append("&quot;");
            } else if (c > 126) {
                sb.append("&#").append((int) c).append(";");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Named entities are decoded first, then decimal and hexadecimal numeric references. Each
     * numeric value is cast to a char, so "&#233;" and "&#xE9;" both give "é".
     */
    public static String decodeXML(String source) {
        String result = source.replace("&lt;", "<")
                                .replace("&gt;", ">")
                                .replace("&apos;", "'")
                                .replace("&quot;", "\"");

        Pattern pattern = Pattern.compile("&#([0-9]+);");
        // The matcher keeps scanning the text as it was before the loop, while each replace
        // rewrites every copy of the found reference, so a repeated reference later finds nothing
        // left to change.
        Matcher matcher = pattern.matcher(result);
        while(matcher.find()) {
            result = result.replace(matcher.group(), String.valueOf((char) Integer.parseInt(matcher.group(1))));
        }

        pattern = Pattern.compile("&#x([0-9a-fA-F]+);");
        matcher = pattern.matcher(result);
        while(matcher.find()) {
            result = result.replace(matcher.group(), String.valueOf((char) Integer.parseInt(matcher.group(1), 16)));
        }
        // Done last so "&amp;lt;" yields "&lt;" instead of "<".
        result = result.replace("&amp;", "&");
        return result;
    }

    /**
     * Returns a properly encoded URL query part from a list of name value separated by "="
     *
     * @param source the lines of name value pairs to encode
     * @return the properly encoded parameters of the URL
     */
    private static String encodeQueryParameters(String source) throws Exception {
        // Each line holds one key=value pair. An empty line or "--" ends a group with a newline
        // and restarts the & joining, which matches the layout decodeQueryParameters writes.
        // "a=1\nb=x y" gives "a=1&b=x+y", and an empty value leaves only the encoded key.
        StringBuilder sb = new StringBuilder(source.length());
        BufferedReader reader = new BufferedReader(new StringReader(source));
        String line;
        boolean first = true;
        while ((line = reader.readLine()) != null) {
            if (!line.isEmpty() && !line.equals("--")) {
                String key = StringUtils.stringBefore(line, "=", true);
                String value = StringUtils.stringAfter(line, "=");
                if (!first) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(key, UTF_8));
                if (!value.isEmpty()) {
                    sb.append("=");
                    sb.append(URLEncoder.encode(value, UTF_8));
                }
                first = false;
            } else {
                sb.append("\n");
                first = true;
            }
        }
        return sb.toString();
    }

    /**
     * Returns the decoded name value pairs, separated by "=", of the URL query parts, one pair per line
     *
     * @param source the lines of URLs or query parts to decode
     * @return the decoded parameters of the URLs
     */
    private static String decodeQueryParameters(String source) throws Exception {
        // Each input line is treated as one URL. Only the part stringAfter returns for '?' is
        // split on '&', each pair becomes a decoded key=value line, and a "--" line goes before
        // every URL after the first. "a=1&b=x+y" gives "a=1\nb=x y\n".
        StringBuilder sb = new StringBuilder(source.length());
        BufferedReader reader = new BufferedReader(new StringReader(source));
        String line;
        while ((line = reader.readLine()) != null) {
            if (sb.length() > 0) {
                sb.append("--\n");
            }
            line = StringUtils.stringAfter(line, "?", true);
            String[] parameters = line.split("&");
            for (String parameter : parameters) {
                String key = StringUtils.stringBefore(parameter, "=", true);
                String value = StringUtils.stringAfter(parameter, "=");
                sb.append(URLDecoder.decode(key, UTF_8));
                sb.append("=");
                sb.append(URLDecoder.decode(value, UTF_8));
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    private String rot13(String source) {
        StringBuilder sb = new StringBuilder(source.length());
        for (char c : source.toCharArray()) {
            // A-M and a-m move up 13, and N-Z and n-z move down 13, so 'a' becomes 'n' and 'n'
            // becomes 'a'. Applying it twice restores the input, and all other chars are kept.
            if ((c >= 'A' && c <= 'M') || c >= 'a' && c <= 'm') {
                c += 13;
            } else if ((c >= 'N' && c <= 'Z') || c >= 'n' && c <= 'z') {
                c -= 13;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private String rot47(String source) {
        StringBuilder sb = new StringBuilder(source.length());
        for (char c : source.toCharArray()) {
            // Chars 33 ('!') to 79 ('O') move up 47 and chars 80 ('P') to 126 ('~') move down 47,
            // so '!' and 'P' swap. Space and chars above 126 are kept.
            if ((c > 32 && c <= 'O')) {
                c += 47;
            } else if ((c >= 'P' && c <= '~')) {
                c -= 47;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private String toUnicode(String source) {
        StringBuilder sb = new StringBuilder(source.length() * 6);
        for (char c : source.toCharArray()) {
            if (c <= 0x7F) {
                sb.append(c);
            } else {
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            }
        }
        return sb.toString();
    }

    private String fromUnicode(String source) {
        StringBuilder sb = new StringBuilder(source.length());
        int i = 0;
        int index = source.indexOf("\\u");
        while (index != -1) {
            sb.append(source.substring(i, index));
            String unicode = source.substring(index + 2, index + 6);
            sb.append((char) Integer.parseInt(unicode, 16));
            i = index + 6;
            index = source.indexOf("\\u", i);
        }
        sb.append(source.substring(i, source.length()));
        return sb.toString();
    }

    private String toMorse(String source) {
        if (letterToMorse == null) {
            letterToMorse = loadProperties("toMorse");
        }
        StringBuilder sb = new StringBuilder(source.length() << 2);
        for (char c : source.toLowerCase().toCharArray()) {
            String value = letterToMorse.getProperty(String.valueOf(c));
            // A space becomes four spaces and every item is followed by one more, so letters end
            // up one space apart and words six apart. fromMorse collapses the six back to one
            // space, and unmapped chars are copied as they are.
            if (c == ' ') {
                value = "    "; // 4 spaces
            }
            if (value == null) {
                value = String.valueOf(c);
            }
            sb.append(value).append(" ");
        }
        return sb.toString();
    }

    private String fromMorse(String source) {
        if (morseToLetter == null) {
            morseToLetter = loadProperties("fromMorse");
        }
        StringBuilder sb = new StringBuilder(source.length() / 4); // 3 characters + 1 space
        // Delimiters come back as tokens and go through the same lookup, so spacing is preserved
        // unless the table maps it. The final replaces drop the single spaces between letters and
        // turn each longer run between words into a single space.
        StringTokenizer st = new StringTokenizer(source, " \n\t", true);
        while (st.hasMoreTokens()) {
            String value = st.nextToken();
            String letter = morseToLetter.getProperty(value);
            if (letter == null) {
                letter = value;
            }
            sb.append(letter);
        }
        return sb.toString().trim().replaceAll("(?<! ) (?! )", "").replaceAll(" {2,}", " ");
    }

    private String toCyrillic(String source) {
        if (romanianToCyrillic == null) {
            romanianToCyrillic = loadProperties("toCyrillic");
        }
        // Two-character keys are replaced before single characters, so a two-letter sequence in
        // the table takes precedence over its separate letters.
        return replacePerCharacterGroup(source, romanianToCyrillic, 2);
    }

    private String fromCyrillic(String source) {
        if (cyrillicToRomanian == null) {
            cyrillicToRomanian = loadProperties("fromCyrillic");
        }
        return replacePerCharacter(source, cyrillicToRomanian);
    }

    private String toVolapuk(String source) {
        if (russianToLatin == null) {
            russianToLatin = loadProperties("toVolapuk");
        }
        return replacePerCharacter(source, russianToLatin);
    }

    private String fromVolapuk(String source) {
        if (latinToRussian == null) {
            latinToRussian = loadProperties("fromVolapuk");
        }
        // Same scheme as toCyrillic, but with keys of up to three characters.
        return replacePerCharacterGroup(source, latinToRussian, 3);
    }

    private Properties loadProperties(String resourceFile) {
        Properties properties = new Properties();
        try {
            try (InputStream in = getClass().getResourceAsStream("resources/" + resourceFile + ".properties")) {
                properties.load(in);
            }
        } catch (Exception e) {
            setOutputText("Failed to load " + resourceFile + " properties file: " + e.getMessage());
        }
        return properties;
    }

    private String replacePerCharacter(String source, Properties map) {
        StringBuilder sb = new StringBuilder(source.length());
        for (char c : source.toCharArray()) {
            // A char without an entry is copied unchanged.
            String value = map.getProperty(c + "");
            if (value != null) {
                sb.append(value);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @param source the string to replace
     * @param map the map with groups (like digraphs) to replace first
     * @param maxGroupLength the maximum length for group of characters to replace
     * @return the replaced string
     */
    private String replacePerCharacterGroup(String source, Properties map, int maxGroupLength) {
        // Group keys are applied from the longest length down, replacing every occurrence at once,
        // in the table's iteration order within one length. Keys longer than maxGroupLength are
        // never applied, since the final pass only looks up single chars.
        String result = source;
        // Replace all group of characters at once...
        for (int i = maxGroupLength; i > 1; i--) {
            for (String s : (Set<String>) (Set) map.keySet()) {
                if (s.length() == i) {
                    result = result.replace(s, map.getProperty(s));
                }
             }
        }
        return replacePerCharacter(result, map);
    }

    private String radixConversion(String source, int radix, boolean encode) {
        StringBuilder sb = new StringBuilder(source.length());
        for (String value : source.split("\n")) {
            try {
                // Encoding parses decimal and writes unsigned digits in the radix; decoding parses
                // unsigned digits and writes signed decimal. For example, "255" encodes to "ff" in
                // hex, and "101" decodes from binary to "5".
                Long longValue = encode ? Long.valueOf(value, 10) : Long.parseUnsignedLong(value, radix);
                // Unsigned output makes negative decimals encode as two's complement: "-1" gives
                // sixteen "f" digits in hex, which decode, read unsigned, back to "-1".
                sb.append(encode ? Long.toUnsignedString(longValue, radix) : longValue.toString()).append("\n");
            } catch (NumberFormatException nfe) {
                // A bad line is flagged in place while the other lines still convert; empty input
                // gives a single invalid marker.
                sb.append("-- invalid: ").append(value).append(" -- \n");
            }
        }
        // split drops trailing empty strings and every line adds "\n", so the last newline is
        // removed unless the source itself ended with one.
        if (!source.endsWith("\n")) {
            StringUtils.deleteLastChar(sb);
        }
        return sb.toString();
    }
}
