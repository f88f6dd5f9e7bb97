/*
 * Applies one named operation to the text of a text area, treating it as a list of lines. compute
 * reads the text line by line and applies the per-line operations while building the list. It then
 * applies the whole-list operations, such as sorting, counting or one of the formatters, and joins
 * the list back into text. The HTML, JSON and script formatters share one indentation scheme: a
 * newTag flag remembers whether the last structural line opened a block. The HTML formatter hands
 * style and script bodies to the script formatter.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.io.LogManager;
import com.quabelix.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;

public class LinePanel extends TextAreasPanel {

    public LinePanel() {}

    @Override
    public String getName() {
        return "Lines";
    }

    @Override
    protected JComponent[] getOptionalComponents() {
        // With the SingleTool setting on, the button that moves the result back to the source is
        // left out and no optional component is shown.
        if (getModel().getBoolParam("SingleTool")) {
            return new JComponent[0];
        }
        return new JComponent[] {createMoveToSourceButton()};
    }

    @Override
    public String[] getOperations() {
        return new String[] {"Sort", "Reverse", "Shuffle", "Number", "Delete duplicates",
                "Trim spaces", "Extract words", "Join", "Sort by length", "Remove empty",
                "Delete 1 out of 2", "Count occurrences", "Increase number", "Remove diacritics",
                "Format HTML/XML", "Format JSON", "Format CSS/JavaScript"};
    }

    @Override
    protected String compute(String value, String operation) {
        // Each run is stored as a "Panel=Lines,Operation=..." step, which is the same format
        // MacroPanel.execute parses when it replays a macro.
        if (getApplication() != null) {
            String op = "Panel=" + getName() + ",Operation=" + operation;
            ManageMacrosPanel.addLastOperation(getModel(), op);
        }
        List<String> lines = new ArrayList<>();
        // Reading from a StringReader does not hit real I/O, so the empty catch below only
        // satisfies the checked exception.
        BufferedReader br = new BufferedReader(new StringReader(value));
        String line;
        int nb = 1;
        try {
            while ((line = br.readLine()) != null) {
                // Duplicates are found against the lines already kept, so the first copy of each
                // line survives and the original order is preserved.
                if (operation.equals("Delete duplicates") && lines.contains(line)) {
                    // The else if that follows will not be evaluated and the line will not be added
                    // so ignore line now
                } else if (operation.equals("Number")) {
                    lines.add(nb + " " + line);
                } else if (operation.equals("Trim spaces")) {
                    lines.add(line.trim());
                } else if (operation.equals("Extract words")) {
                    lines.addAll(extractWords(line));
                } else if (operation.equals("Join") && !lines.isEmpty()) {
                    lines.set(0, lines.get(0) + line);
                } else if (operation.equals("Remove empty")
                        && StringUtils.isBlank(line)) {
                    // Empty lines are not added to result
                } else if (operation.equals("Delete 1 out of 2")) {
                    if (nb % 2 == 0) {
                        lines.add(line);
                    } // Else nothing
                } else if (operation.equals("Increase number")) {
                    lines.add(increaseNumber(line));
                } else if (operation.equals("Remove diacritics")) {
                    lines.add(StringUtils.removeDiacritics(line));
                } else {
                    lines.add(line);
                }
                // nb counts every input line read, including skipped duplicates and blank lines,
                // so "Number" and "Delete 1 out of 2" go by input position.
                nb++;
            }
        } catch (IOException ioex) {
        }
        if (operation.equals("Sort")) {
            Collections.sort(lines, StringUtils.stringComparator());
        } else if (operation.equals("Reverse")) {
            Collections.reverse(lines);
        } else if (operation.equals("Shuffle")) {
            Collections.shuffle(lines);
        } else if (operation.equals("Sort by length")) {
            // Collections.sort is stable, so lines of equal length keep their input order.
            Collections.sort(lines, (s1, s2) -> s1.length() - s2.length());
        } else if (operation.equals("Count occurrences")) {
            lines = countLineOccurrences(lines);
        } else if (operation.equals("Format HTML/XML")) {
            lines = formatXML(lines);
        } else if (operation.equals("Format JSON")) {
            lines = formatJSON(lines);
        } else if (operation.equals("Format CSS/JavaScript")) {
            lines = formatScript(lines);
        }
        return linesToText(lines);
    }

    private List<String> extractWords(String line) {
        List<String> words = new ArrayList<>();
        // Only tokens that the tokenizer reports as words are kept, and each one becomes its own
        // output line.
        StreamTokenizer tokenizer = CharacteristicsPanel.createWordTokenizer(line);
        try {
            int nextToken = tokenizer.nextToken();
            while (nextToken != StreamTokenizer.TT_EOF) {
                if (nextToken == StreamTokenizer.TT_WORD) {
                    words.add(tokenizer.sval);
                }
                nextToken = tokenizer.nextToken();
            }
        } catch (IOException ioex) {
            LogManager.logError(ioex);
        }
        return words;
    }

    private List<String> countLineOccurrences(List vLines) {
        // LinkedHashMap keeps lines in first-seen order, which sortByValues then keeps among lines
        // with equal counts.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String line : (List<String>) vLines) {
            if (counts.get(line) == null) {
                counts.put(line, 1);
            } else {
                int nb = counts.get(line);
                counts.put(line, nb + 1);
            }
        }
        // Example: the lines a, b, a give counts {a=2, b=1} and the output lines "2 a" and "1 b".
        Map<String, Integer> sorted = sortByValues(counts);
        List<String> list = new ArrayList<>();
        Iterator<Entry<String, Integer>> mit = sorted.entrySet().iterator();
        while (mit.hasNext()) {
            Map.Entry<String, Integer> pair = mit.next();
            list.add(pair.getValue() + " " + pair.getKey());
        }
        return list;
    }

    private String increaseNumber(String line) {
        Pattern pattern = Pattern.compile("\\d+"); // Find number
        Matcher matcher;
        // Only the first run of digits changes: "item 41 of 50" becomes "item 42 of 50". A run
        // beyond int range makes parseInt throw NumberFormatException, which is not caught here.
        if ((matcher = pattern.matcher(line)).find()) {
            int i = Integer.parseInt(matcher.group());
            i++;
            return line.replaceFirst("\\d+", "" + i);
        } else {
            return line;
        }
    }

    private List<String> formatXML(List vLines) {
        final String firstLT = "QUABELIX_LT";
        // Any "<" inside script bodies is swapped for a marker first, so the line splitting on "<"
        // does not break up script code. The marker is restored after the splitting.
        String text = insertNewLine(
                replaceInTag(linesToText(vLines), "<", firstLT, "script"), // Replace < with QUABELIX_LT inside the script
                '<'); // Insert new line in front of < if not at start of line
        // Line breaks also end the line after each br tag, so the text that follows it starts a
        // new line.
        text = text.replace("<br>", "<br>\n").replace("<br/>", "<br/>\n");
        text = text.replace(firstLT, "<"); // Restore < in script
        List<String> vStrings = textToLines(text);
        List<String> vResult = new ArrayList<>();
        int indentLevel = 0;
        boolean newTag = false;
        for (String str1 : vStrings) {
            String str = str1.trim();
            if (str.isEmpty()) {
                vResult.add("");
                continue;
            }
            boolean skipChild = false;
            boolean mergeLine = false;
            // These lines do not change the level: a lone "<", void tags, tags whose second
            // character is not a letter, "/" or "_", and self-closed tags. When they follow an
            // opening tag they get two extra spaces.
            if (str.equals("<") // < alone at start of line should be kept like it is
                    || StringUtils.startsWithAny(str.toLowerCase(), new String[] {"<img ", "<input ", "<hr>", "<meta ", "<link "})
                    || (str.startsWith("<") && str.charAt(1) != '/' && str.charAt(1) != '_' && !Character.isLetter(str.charAt(1)))
                    || (!str.startsWith("</") && str.endsWith("/>"))) {
                skipChild = true;
            } else if (StringUtils.startsWithAny(str.toLowerCase(), new String[] {"<br>", "<br ", "<br/>"})) {
                mergeLine = true;
            } else if (str.startsWith("</")) { // Terminating tag
                if (!newTag) { // Avoid placing all in beginning
                    indentLevel = Math.max(0, indentLevel - 1);
                }
                newTag = false;
            } else if (str.startsWith("<")) { // Starting tag
                if (newTag) {
                    indentLevel++;
                }
                newTag = true;
            } else { // Text: no level change
                skipChild = true;
            }
            if (!vResult.isEmpty()) {
                String lastLine = vResult.get(vResult.size() - 1).trim();
                // A closing tag whose opening tag is the previous line and not yet closed there is
                // appended to that line, so "<b>" followed by "</b>" becomes "<b></b>".
                if (str.startsWith("</") && !lastLine.contains(str) // The tag is not paired with the previous line
                        && (lastLine.startsWith(str.replace("</", "<"))
                        || lastLine.startsWith(str.replace("</", "<").replace(">", " ")))) {
                    mergeLine = true;
                    newTag = false;
                }
            }
            if (mergeLine && !vResult.isEmpty()) { // Add end tag to last tag
                vResult.set(vResult.size() - 1, vResult.get(vResult.size() - 1) + str);
            } else { // Add to new line
                // indentLevel << 1 gives two spaces per level. The char array is filled with '\0',
                // which is replaced by spaces.
                String indentSpace = new String(new char[indentLevel << 1]).replace("\0", " ") + (skipChild && newTag ? "  " : "");
                vResult.add(indentSpace + str);
            }
            if (skipChild && newTag && (!str.startsWith("<") && str.endsWith("/>"))) {
                newTag = false;
            }
        }
        // Style and script bodies are re-indented with the script rules after the tag layout is
        // done.
        vResult = formatInHTML(vResult, "style");
        vResult = formatInHTML(vResult, "script");
        return vResult;
    }

    private List<String> formatJSON(List<String> vLines) {
        String json = linesToText(vLines);
        json = multilineJSON(json);
        // The text now has line breaks around its brackets, and the loop below indents it with the
        // same newTag scheme as the HTML formatter. Blank lines are dropped.
        List<String> vStrings = textToLines(json);
        List<String> vResult = new ArrayList<>();
        int indentLevel = 0;
        boolean newTag = false;
        for (String str1 : vStrings) {
            boolean skipChild = false;
            String str = str1.trim();
            if (str.isEmpty()) {
                continue;
            }
            // Lines that start or end with a bracket are structural, and every other line is
            // indented as a child of the last opening bracket.
            if (str.startsWith("}") || str.startsWith("]")) {
                if (!newTag) {
                    indentLevel = Math.max(0, indentLevel - 1);
                }
                newTag = false;
            } else if (str.startsWith("{") || str.endsWith("{") || str.startsWith("[") || str.endsWith("[")) { // Starting tag
                if (newTag) {
                    indentLevel++;
                }
                newTag = true;
            } else {
                skipChild = true;
            }
            String indentSpace = new String(new char[indentLevel << 1]).replace("\0", " ") + (skipChild && newTag ? "  " : "");
            vResult.add(indentSpace + str);
        }
        return vResult;
    }

    /**
     * Adds a line break after '{', '[' and ',' and before '}' and ']', but only outside string
     * literals, inside the text and only where no break is there already. Each backslash flips
     * escaped, so a quote after an odd run of backslashes does not end the string.
     */
    private static String multilineJSON(String text) {
        boolean inString = false;
        boolean escaped = false;
        StringBuilder newText = new StringBuilder();
        char c;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            c = text.charAt(i);
            if (c == '\\') {
                escaped = !escaped;
            }
            if (c == '\"' && !escaped) {
                inString = !inString;
            }
            // An opening quote sets inString before this test, so it is copied here. A closing
            // quote clears inString first and is copied by the final else.
            if (inString) {
                newText.append(c);
            } else if ((c == '{' || c == '[' || c == ',') && i + 1 < length && text.charAt(i + 1) != '\n') {
                newText.append(c).append('\n');
            } else if ((c == '}' || c == ']') && i > 0 && text.charAt(i - 1) != '\n') {
                newText.append('\n').append(c);
            } else {
                newText.append(c);
            }
            // escaped stays set only for the single character right after a backslash that flips
            // it on, and any other character clears it.
            if (c != '\\') {
                escaped = false;
            }
        }
        return newText.toString();
    }

    private List<String> formatInHTML(List<String> vLines, String tag) {
        List<String> vResult = new ArrayList<>();
        boolean tagOpen = false;
        StringBuilder content = new StringBuilder();
        for (String line : vLines) {
            int index = line.indexOf("<" + tag);
            // For a tag and its body on one line, the opening tag, the formatted body and the
            // closing tag become separate lines. The closing tag keeps the indentation found
            // before "<" + tag. The body ends tag.length() + 3 characters before the end, which is
            // the length of "</" + tag + ">".
            if (line.trim().startsWith("<" + tag) && line.endsWith("</" + tag + ">")) { // Keep style and script formatting
                List<String> javascript = formatScript(line.substring(line.indexOf(">") + 1, line.length() - tag.length() - 3));
                vResult.add(line.substring(0, line.indexOf(">") + 1));
                vResult.addAll(javascript);
                vResult.add(line.substring(0, index) + "</" + tag + ">");
            } else if (line.trim().startsWith("<" + tag) && !line.endsWith("/>")) {
                tagOpen = true;
                vResult.add(line.substring(0, line.indexOf(">") + 1));
                content.append(line.substring(line.indexOf(">") + 1));
            } else if (line.trim().startsWith("</" + tag)) {
                vResult.addAll(formatScript(content.toString()));
                tagOpen = false;
                content = new StringBuilder();
                vResult.add(line);
            } else {
                if (tagOpen) {
                    content.append(line);
                } else {
                    vResult.add(line);
                }
            }
        }
        // A body whose closing tag never arrives is still formatted and added at the end.
        if (content.length() > 0) {
            vResult.addAll(formatScript(content.toString()));
        }
        return vResult;
    }

    private List formatScript(List vLines) {
        return formatScript(linesToText(vLines));
    }

    private List formatScript(String javascript) {
        // Each delimiter is paired with itself plus added line breaks, and "}" gets a break on
        // both sides so a closing brace stands on its own line.
        Map<String, String> lineBreaks = new LinkedHashMap<>();
        lineBreaks.put("{", "{\n");
        lineBreaks.put("}", "\n}\n");
        lineBreaks.put(";", ";\n");
        List<String> vStrings = textToLines(javascript, lineBreaks, false);
        List<String> vResult = new ArrayList<>();
        int indentLevel = 0;
        boolean newTag = false;
        for (String str2 : vStrings) {
            boolean skipChild = false;
            String str = str2.trim();
            if (str.isEmpty()) {
                continue;
            }
            // Only a line that is exactly "}" closes a block, and only a line ending in "{" opens
            // one, following the same level rules as formatXML.
            if (str.equals("}")) {
                if (!newTag) { // Avoid placing all in beginning
                    indentLevel = Math.max(0, indentLevel - 1);
                }
                newTag = false;
            } else if (str.endsWith("{")) { // Starting tag
                if (newTag) {
                    indentLevel++;
                }
                newTag = true;
            } else {
                skipChild = true;
            }
            String indentSpace = new String(new char[indentLevel << 1]).replace("\0", " ") + (skipChild && newTag ? "  " : "");
            vResult.add(indentSpace + str);
        }
        String indentedScript = linesToText(vResult);
        // Regex replacements that tidy spacing: a space before "{"; ")", "]" or ";" pulled back
        // after "}"; a blank line after an unindented "}" followed by code; a space after commas;
        // spaces around assignment and equality operators. The last one rejoins a for header split
        // at its semicolons, so "for (i = 0;", "i < n;", "i++) {" become one line again.
        Map regexReplace = new LinkedHashMap<>();
        regexReplace.put("([A-Za-z_0-9\\)\\]-]+)\\{", "$1 {");
        regexReplace.put("}\n\\s*([)\\];]+)", "}$1");
        regexReplace.put("\n}\n(\\S+)", "\n}\n\n$1");
        regexReplace.put(",(\\S)", ", $1");
        regexReplace.put("([a-zA-Z0-9_'\"])(=|==|===|!=|!==|\\+=)([a-zA-Z0-9_'\"!`\\[])", "$1 $2 $3");
        regexReplace.put("(\\s*)for\\s*\\((.*;)\n\\s*(.*)\n\\s*(.*)", "$1for ($2 $3 $4");
        return textToLines(indentedScript, regexReplace, true);
    }

    private String replaceInTag(String text, String replace, String by, String tag) {
        StringBuilder newText = new StringBuilder();
        // Text is copied up to and including the ">" of each opening tag, then the body with the
        // replacement applied. The closing tag and the text after it are copied by the next pass
        // or by the final append.
        int idx = text.indexOf("<" + tag);
        int endIdx = 0;
        while (idx != -1) {
            int endTag = text.indexOf(">", idx);
            newText.append(text.substring(endIdx, endTag + 1));
            endIdx = text.indexOf("</" + tag + ">", idx);
            // For example, with tag "script", the text "<script>a<b" has no closing tag, so its
            // whole remainder is treated as the body.
            if (endIdx == -1) { // An unclosed tag runs to the end of the text
                endIdx = text.length();
            }
            String inTag = text.substring(endTag + 1, endIdx);
            inTag = inTag.replace(replace, by);
            newText.append(inTag);
            idx = text.indexOf("<" + tag, endIdx);
        }
        newText.append(text.substring(endIdx));
        return newText.toString();
    }

    /*
     * Insert a new line before each char if not at start of line
     */
    private String insertNewLine(String text, char chara) {
        StringBuilder newText = new StringBuilder(text.length());
        char c;
        boolean firstCharOfLine = true;
        for (int i = 0; i < text.length(); i++) {
            c = text.charAt(i);
            if (c == '\n') {
                firstCharOfLine = true;
            }
            // Leading spaces, tabs, control codes 11 and 12 and the target character itself keep
            // the line counted as not started. So "  <a><b>" only gets a break before "<b>".
            if (firstCharOfLine && c != chara && c != '\n' && c != ' ' && c != '\t' && c != 11 && c != 12) {
                firstCharOfLine = false;
            }
            if (c == chara && !firstCharOfLine) {
                newText.append('\n');
            }
            newText.append(c);
        }
        return newText.toString();
    }

    /**
     * Returns a TreeMap ordered by descending value. Values must be Comparable with each other.
     * The comparator never returns 0: equal values return 1, so a key inserted later goes after
     * earlier keys with the same value and no entry is merged away.
     */
    public static Map sortByValues(final Map map) {
        Comparator<String> comparator = (o1, o2) -> {
            Object v1 = map.get(o1);
            Object v2 = map.get(o2);
            int comp;
            return (comp = ((Comparable<Object>) v2).compareTo(v1)) == 0 ? 1 : comp;
        };
        Map<String, Integer> treeMap = new TreeMap(comparator);
        treeMap.putAll(map);
        return treeMap;
    }

}
