/*
 * Transforms text line by line according to the operation chosen in the panel, using the text of
 * one pattern field as a regular expression, prefix or suffix, wrap width, column separator or
 * date format. The two-argument compute reads the field, rejects inputs that cannot be used, logs
 * the call and passes the pattern to the three-argument compute. The three-argument compute
 * compiles the pattern through getPattern and loops over the lines. Alignment first measures every
 * column with getAlignPosition, then pads each line with alignText. checkPattern only recolours
 * the field as it is edited, so that live processing runs only while the regex compiles.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.ui.EventUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.DateUtils;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.event.DocumentListener;

/**
 * Operations where pattern are used: can keep or remove lines matching a regexp or a part of the line matching a regexp, can sort and can
 * even convert from long to date (and conversely).
 */
public class PatternPanel extends TextAreasPanel {
	
	/**
	 * Names of the operations that need a compiled regex; each string must match its entry in
	 * getOperations exactly, since both lists are checked with equals and contains.
	 */
	private static final List<String> REGEXP_OPERATIONS = Arrays.asList("Keep regexp", "Remove regexp", "Keep lines", "Remove lines", "Split regexp",
			"Contains regexp", "Replace regexp", "Sort by regexp", "To lowercase regexp", "To uppercase regexp");
	
	private AdvancedTextField jtfPattern;
	/**
	 * Foreground captured in initData, used by checkPattern to restore the normal colour or to
	 * derive the invalid tint.
	 */
	private Color textColor;
	
	@Override
	public String getName() {
		return "Pattern";
	}

	@Override
	protected JComponent[] getOptionalComponents() {
		// jtfPattern is only assigned here, so this must run before initData, which dereferences
		// it.
		JButton button = createMoveToSourceButton();
		JLabel label = new JLabel("Pattern:");
		jtfPattern = new AdvancedTextField(getModel(), "Pattern,Pattern");
		jtfPattern.setColumns(25);
		if (getModel().getBoolParam("SingleTool")) {
			return new JComponent[] {label, jtfPattern};
		}
		return new JComponent[] {button, label, jtfPattern};
	}
	
	@Override
	protected void initData() {
		// Read before any recolouring, so it holds the field's original colour.
		textColor = jtfPattern.getForeground();
		jtfPattern.enableBookmarkAndHistory();
		if (getApplication().isPro()) {
			jtfPattern.setText(getModel().getParam("Pattern"));
		}
		TextComponentUtils.link(jtfPattern, this::checkPattern);
		// Recomputes on every edit, but only when the pattern is valid for the current operation.
		DocumentListener patternListener = TextComponentUtils.createTextChangeListener(text -> {
			if (checkPattern(text)) {
				compute(); // Live processing
			}
		});
		// The edit listener is attached only while live processing is selected; otherwise the
		// result updates when Enter fires the action listener below.
		EventUtils.onSelect(jcbLiveProcess, liveSelected -> {
			if (liveSelected) {
				jtfPattern.getDocument().addDocumentListener(patternListener);
			} else {
				jtfPattern.getDocument().removeDocumentListener(patternListener);
			}
		});
		jtfPattern.addActionListener(ae -> compute());
		super.initData();
	}

	@Override
	public String[] getOperations() {
		return new String[]{"Prefix", "Suffix", "Keep regexp", "Remove regexp", "Keep lines", "Remove lines", "Split regexp", "Contains regexp", "Replace regexp",
				"Sort by regexp", "To lowercase regexp", "To uppercase regexp", "Wrap at", "Align text", "Date to long", "Long to date"};
	}

	@Override
	protected String compute(String text, String operation) {
		String pattern = jtfPattern.getText();
		// Clears any red colour or tooltip from the last run; getPattern sets them again if this
		// pattern fails.
		jtfPattern.setForeground(UIManager.getColor("TextField.foreground"));
		jtfPattern.setToolTipText(null);
		// An empty pattern yields empty output for every operation, including Prefix and Suffix.
		if (pattern.isEmpty()) {
			return "";
		}
		String logMsg = "Panel="+getName()+",Operation="+operation+",Pattern="+pattern;
		ManageMacrosPanel.addLastOperation(getModel(), logMsg);
		// Wrap needs a plain non-negative integer width, e.g. "40"; the check is skipped for empty
		// text.
		if (operation.equals("Wrap at") && !pattern.matches("\\d+") && !text.isEmpty()) {
			JOptionPane.showMessageDialog(jtfPattern, "No limit specified in pattern field", "Error", JOptionPane.ERROR_MESSAGE);
			return "";
		}
		if (operation.equals("Align text") && pattern.isEmpty()) {
			JOptionPane.showMessageDialog(jtfPattern, "No separator in pattern field", "Error", JOptionPane.ERROR_MESSAGE);
			return "";
		}
		return compute(text, operation, pattern);
	}
	
	String compute(String text, String operation, String pattern) {
		Pattern regexp = getPattern(operation, pattern);
		// Non-regex operations also get null from getPattern, so only a regex operation with a bad
		// pattern stops here.
		if (REGEXP_OPERATIONS.contains(operation) && regexp == null) {
			return ""; // Invalid pattern
		}
		if (operation.equals("Prefix") || operation.equals("Suffix")) {
			// Turns the typed two-character escapes \n, \r and \t into real control characters.
			pattern = pattern.replaceAll("\\\\n", "\n").replaceAll("\\\\r", "\r").replaceAll("\\\\t", "\t");
		}
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new StringReader(text));
		Map<String, String> sortMap = new TreeMap<>();
		// A capture of digits switches the sort to StringUtils.stringComparator instead of the
		// map's default String order.
		if (operation.equals("Sort by regexp") && (pattern.contains("([0-9]+)") || pattern.contains("(\\d+)"))) {
			sortMap = new TreeMap<>(StringUtils.stringComparator());
		}
		String line;
		List<Integer> alignPositions = new ArrayList<>();
		if (operation.equals("Align text")) {
			alignPositions = getAlignPosition(text, pattern);
		}
		try {
			while ((line = reader.readLine()) != null) {
				// Errors are caught per line, so a bad line becomes an "== Error" line and the
				// remaining lines are still processed.
				try {
					if (operation.equals("Prefix")) {
						sb.append(pattern).append(line);
					} else if (operation.equals("Suffix")) {
						sb.append(line).append(pattern);
					} else if (REGEXP_OPERATIONS.contains(operation)) {
						Matcher matcher = regexp.matcher(line);
						if (operation.equals("Split regexp")) {
							String replacement = matcher.replaceAll("\n");
							sb.append(replacement);
							if (replacement.endsWith("\n")) {
								// Skips the newline appended below when the split already produced
								// one at the end.
								continue; // Already ends with a line break
							}
						} else if (operation.equals("Remove regexp")) {
							sb.append(matcher.replaceAll(""));
						} else if (operation.equals("Keep regexp")) {
							// Without groups the whole match (group 0) is written; with groups,
							// only groups 1 to gc. Each goes on its own line, and a line with no
							// match writes nothing.
							int gc = matcher.groupCount();
							while (matcher.find()) {
								for (int i = gc == 0? 0 : 1; i <= gc; i++) {
									sb.append(matcher.group(i)).append("\n");
								}
							}
							continue;
						} else if (operation.equals("Replace regexp")) {
							// The replacement is the text after the first "->"; in
							// "([A-Za-z]+)([0-9]+)->$1 $2", the line "abc12" becomes "abc 12".
							String replacement = pattern.substring(pattern.indexOf("->") + 2);
							replacement = replacement.replaceAll("\\\\n", "\n").replaceAll("\\\\r", "\r").replaceAll("\\\\t", "\t");
							sb.append(matcher.replaceAll(replacement));
						} else if (operation.equals("To lowercase regexp") || operation.equals("To uppercase regexp")) {
							int gc = matcher.groupCount() > 0 ? 1 : 0;
							String replacement = line;
							// The matcher scans the original line while replacement is rebuilt at
							// the same offsets, using group 1 if present, else the whole match.
							while (matcher.find()) { // iterate to keep changing origin
								String match = matcher.group(gc);
								String changedCase = operation.equals("To lowercase regexp") ? match.toLowerCase() : match.toUpperCase();
								replacement = replacement.substring(0, matcher.start(gc)) + changedCase + replacement.substring(matcher.end(gc));
							}
							sb.append(replacement);
						} else if (matcher.find()) {
							if (operation.equals("Keep lines")) { // Only keeps lines with regexp
								sb.append(line);
							} else if (operation.equals("Contains regexp")) {
								// Lists every match span as start-end with the end exclusive. For
								// regex "ab" on "abcab" this gives "true: 0-2;3-5".
								sb.append("true: ").append(matcher.start()).append("-").append(matcher.end());
								while (matcher.find()) {
									sb.append(";").append(matcher.start()).append("-").append(matcher.end()); // Positions
								}
							} else if (operation.equals("Sort by regexp")) {
								// Keyed by group 1, or the whole match, so a later line with an
								// equal key replaces an earlier one. Lines without a match never
								// enter the map.
								sortMap.put(matcher.group(matcher.groupCount() > 0 ? 1 : 0), line);
							} else if (operation.equals("Remove lines")) {
								continue;
							}
						} else {
							if (operation.equals("Remove lines")) { // Only keeps lines without regexp
								sb.append(line);
							} else if (operation.equals("Contains regexp")) {
								sb.append("false");
							} else if (operation.equals("Keep lines")) {
								// Skipping the line break drops lines without a match entirely.
								continue;
							}
						}
					} else if (operation.equals("Wrap at")) {
						List<String> list = wrapLine(line, Integer.parseInt(pattern));
						sb.append(StringUtils.join(list, '\n'));
					} else if (operation.equals("Align text")) {
						sb.append(alignText(line, pattern, alignPositions));
					} else if (operation.equals("Date to long")) {
						DateTimeFormatter formatter = getDateFormat(pattern);
						LocalDateTime dateTime = formatter.parse(line.trim(), LocalDateTime::from);
						sb.append(DateUtils.toEpoch(dateTime));
					} else if (operation.equals("Long to date")) {
						long longDate = Long.parseLong(line.trim());
						LocalDateTime dateTime = DateUtils.toDateTime(longDate);
						sb.append(getDateFormat(pattern).format(dateTime));
					}
					sb.append('\n');
				} catch (Exception e) {
					sb.append("== Error: " + e.getClass().getName() + "; Message: " + e.getMessage() + "\n");
				}
			}
			// Every processed line gets a trailing newline, so the final one is dropped when the
			// input had none. For example, "a\nb" builds "a\nb\n" and returns "a\nb".
			if (!text.endsWith("\n")) {
				StringUtils.deleteLastChar(sb);
			}
			if (operation.equals("Sort by regexp")) {
				// Sorting discards sb and returns only the map's values in key order.
				return sortMap.values().stream().collect(Collectors.joining("\n"));
			}
		} catch (IOException e) {
			// Should not happen, StringReader...
		}
		return sb.toString();
	}

	private boolean checkPattern(String pattern) {
		String operation = (String)jcbOperation.getSelectedItem();
		if (REGEXP_OPERATIONS.contains(operation)) {
			// Only the part before "->" is a regex; the replacement part is not validated.
			if (operation.equals("Replace regexp") && pattern.contains("->")) {
				pattern = pattern.substring(0, pattern.indexOf("->"));
			}
			try {
				Pattern.compile(pattern);
				jtfPattern.setForeground(textColor);
			} catch (PatternSyntaxException ex) {
				// Dark text gains 100 red, e.g. black (0,0,0) becomes (100,0,0). Light text
				// instead loses 50 green and 50 blue, floored at 0. Returning false keeps the live
				// listener from computing.
				Color invalidColor = textColor.getRed() < 150 ? new Color(textColor.getRed() + 100, textColor.getGreen(), textColor.getBlue())
						: new Color(textColor.getRed(), Math.max(0, textColor.getGreen() - 50), Math.max(0, textColor.getBlue() - 50));
				jtfPattern.setForeground(invalidColor);
				return false;
			}
		}
		return true;
	}

	/**
	 * Check if pattern is correct regexp and return its compiled form.
	 * @return null if invalid pattern, a Java Pattern otherwise
	 */
	private Pattern getPattern(String operation, String pattern) {
		Pattern regexp = null;
		// Without "->" the pattern is incomplete, so it is reported in the tooltip rather than
		// compiled.
		if (operation.equals("Replace regexp")) {
			if (!pattern.contains("->")) {
				jtfPattern.setForeground(Color.RED);
				jtfPattern.setToolTipText("Missing '->': Format 'regexp -> replacement'. e.g. ([A-Za-z]+)([0-9]+)->$1 $2");
				return null; // No testing of regexp if incomplete pattern
			}
			pattern = pattern.substring(0, pattern.indexOf("->"));
		}
		if (REGEXP_OPERATIONS.contains(operation)) {
			try {
				regexp = Pattern.compile(pattern);
			} catch (PatternSyntaxException ex) {
				jtfPattern.setForeground(Color.RED);
				jtfPattern.setToolTipText("Invalid regular expression around position "+ex.getIndex()+". "+ex.getDescription());
				return null;
			}
		}
		return regexp;
	}

	/**
	 * @return a list of strings split at 'wrapAt' limit
	 */
	private List<String> wrapLine(String line, int wrapAt) {
		if (line.length() <= wrapAt) {
			return List.of(line);
		}
		List<String> list = new ArrayList<>();
		// Breaks at the last space at or before wrapAt. With "hello world foo" and width 8 the
		// result is "hello", "world", "foo".
		line = line.trim();
		while (line.length() > wrapAt) {
			int wrapPos = line.lastIndexOf(" ", wrapAt);
			// No usable space, so the word is cut. With "abcdefghij" and width 4, the cut falls at
			// 3 and gives "abc-", "def-", "ghij", because both sides of the cut are letters.
			if (wrapPos <=0) {
				// Try to add hyphen
				// A limit of 1 leaves no room for a hyphen.
				boolean noHyphen = wrapAt == 1 || !Character.isLetterOrDigit(line.charAt(wrapAt)); // No need to add hyphen
				wrapPos = noHyphen ? wrapAt : wrapAt - 1;
				boolean canAddHyphen = !noHyphen && Character.isLetterOrDigit(line.charAt(wrapPos));
				list.add(line.substring(0, wrapPos) + (canAddHyphen ? "-" : ""));
			} else {
				list.add(line.substring(0, wrapPos));
			}
			// The cut text stays at the head of the rest, and trimming removes the space, so the
			// loop always shortens the line.
			line = line.substring(wrapPos);
			line = line.trim();
		}
		list.add(line);
		return list;
	}

	/**
	 * @return a list of integer being the maximum width of each column in all lines
	 */
	private List<Integer> getAlignPosition(String text, String pattern) {
		// Entry i holds the widest column i over all lines. Widths after the first start at a
		// separator, so they include its length.
		List<Integer> sizeList = new ArrayList<>();
		BufferedReader reader = new BufferedReader(new StringReader(text));
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				int columnNumber = 0;
				int prevPos = 0;
				int currentPos = line.indexOf(pattern);
				while (currentPos != -1) {
					int currentSize = currentPos - prevPos;
					if (columnNumber < sizeList.size()) {
						int maxSize = Math.max(sizeList.get(columnNumber), currentSize); // Max = size of this column
						sizeList.set(columnNumber, maxSize);
					} else {
						sizeList.add(currentSize); // Add column
					}
					prevPos = currentPos;
					// Searching from past the separator keeps the same separator from being found
					// again.
					currentPos = line.indexOf(pattern, prevPos + pattern.length());
					columnNumber++;
				}
				// Text after the last separator is one more column, so a line with n separators
				// fills n+1 entries.
				int currentSize = line.length() - prevPos; // Last column
				if (columnNumber < sizeList.size()) {
					int maxSize = Math.max(sizeList.get(columnNumber), currentSize); // Max = size of this column
					sizeList.set(columnNumber, maxSize);
				} else {
					sizeList.add(currentSize); // Add column
				}
			}
		} catch (Exception e) {
			// Should not happen
		}
		return sizeList;
	}
	
	private String alignText(String line, String pattern, List<Integer> alignPositions) {
		// Pads each column to its width from getAlignPosition. Given "a,bb" and "ccc,d" with
		// widths [3,3], it yields "a  ,bb " and "ccc,d  ".
		StringBuilder sb = new StringBuilder(line.length());
		int columnNumber = 0;
		int prevPos = 0;
		int currentPos = line.indexOf(pattern);
		while (currentPos != -1) {
			// Columns after the first start after the previous separator
			String part = line.substring(columnNumber == 0 ? 0 : prevPos + pattern.length(), currentPos);
			sb.append(part);
			// A column's width is never below its own part's length, so the repeat count is never
			// negative.
			sb.append(" ".repeat(alignPositions.get(columnNumber) - part.length()));
			sb.append(pattern);
			prevPos = currentPos;
			currentPos = line.indexOf(pattern, prevPos + pattern.length());
			columnNumber++;
		}
		String lastPart = line.substring(columnNumber == 0 ? 0 : prevPos + pattern.length()); // This may be empty
		sb.append(lastPart);
		sb.append(" ".repeat(alignPositions.get(columnNumber) - lastPart.length()));
		return sb.toString();
	}
	
	private DateTimeFormatter getDateFormat(String pattern) {
		DateTimeFormatter formatter;
		// A blank pattern selects the localized medium date-time style.
		if (pattern.trim().equals("")) {
			formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);
		} else if (pattern.equalsIgnoreCase("iso")) {
			// "iso" is a shortcut for this fixed pattern; any other non-blank text is used as a
			// DateTimeFormatter pattern.
			// The zone lets a LocalDateTime be formatted with 'z'; parsing ignores it.
			formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssz").withZone(ZoneId.systemDefault());
		} else {
			// An invalid pattern throws here, and compute's per-line catch turns it into an error
			// line.
			formatter = DateTimeFormatter.ofPattern(pattern);
		}
		return formatter;
	}
}
