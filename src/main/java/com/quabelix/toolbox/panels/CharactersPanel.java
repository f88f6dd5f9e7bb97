/*
 * Lists the code points of one Unicode block in a table of character, hex, decimal, name and
 * general category. A category choice, the selected font's glyph coverage and the characters typed
 * in the filter field narrow that list. Block names and ranges come from a properties resource
 * with keys "Blocks", "<block>.start" and "<block>.end". The category choices are Character's byte
 * constants read by reflection. Charsets load in the background, and compute uses UTF-8 until that
 * list arrives; each control change calls compute, which builds a fresh model and hands its text
 * form to the main panel.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.io.LogManager;
import com.quabelix.toolbox.Toolbox;
import com.quabelix.toolbox.WorkTable;
import com.quabelix.ui.AsyncUIUtils;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.components.table.RendererFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiFunction;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class CharactersPanel implements WorkTable {

	/**
	 * Categories matched by the "All Symbols" choice (type code -2): every punctuation class plus
	 * math, currency, modifier and other symbols.
	 */
	private static final List<Integer> ALL_SYMBOLS = Arrays.asList((int) Character.DASH_PUNCTUATION,
			(int) Character.MATH_SYMBOL, (int) Character.CURRENCY_SYMBOL, (int) Character.MODIFIER_SYMBOL,
			(int) Character.OTHER_SYMBOL, (int) Character.START_PUNCTUATION, (int) Character.END_PUNCTUATION,
			(int) Character.CONNECTOR_PUNCTUATION, (int) Character.OTHER_PUNCTUATION,
			(int) Character.INITIAL_QUOTE_PUNCTUATION, (int) Character.FINAL_QUOTE_PUNCTUATION);
	/**
	 * Categories matched by "All Letters" (type code -3); besides the letter classes it also takes
	 * decimal digits and other numbers.
	 */
	private static final List<Integer> ALL_LETTERS = Arrays.asList((int) Character.UPPERCASE_LETTER,
			(int) Character.LOWERCASE_LETTER, (int) Character.OTHER_LETTER, (int) Character.DECIMAL_DIGIT_NUMBER,
			(int) Character.OTHER_NUMBER, (int) Character.TITLECASE_LETTER, (int) Character.MODIFIER_LETTER);

	private Toolbox app;
	private JComboBox<Font> jcbFont;
	private JComboBox<String> jcbCharset;
	private JComboBox<String> jcbUnicodeBlock;
	private JComboBox<String> jcbType;
	private JTextField jtfFilter;
	private JTable jtCharacters;
	private Properties unicodeProps;

	// Maps a Character type value to its constant name
	private Map<Integer, String> typeToMainCategory = new HashMap<>();
	/**
	 * Still false during initData's own compute call, which keeps that first run out of the log.
	 */
	private boolean initialized;

    public CharactersPanel() {
    }

    @Override
    public String getInputText(boolean readFilesAndURLs) {
    	// No text input; the table is driven only by the toolbar controls.
    	return null;
    }

    @Override
    public void setInputText(String text) {
    	// Do nothing
    }

    @Override
	public String getOutputText() {
		// Text form of whatever model compute last installed.
		return UIUtils.tableToString(jtCharacters.getModel());
	}

	@Override
	public void setOutputText(String text) {
		if (app.getPanel() != null) {
			app.getPanel().handleOutput(text);
		}
	}

	@Override
	public String getName() {
		return "Characters";
	}

	@Override
	public JPanel getPanel(Toolbox app) {
		this.app = app;
		JPanel jpContent = initUI();
		initData();
		return jpContent;
	}

	private JPanel initUI() {
		JPanel jpContent = new JPanel(new BorderLayout(5, 5));
		jcbFont = FontUtils.fontChooser();
		jcbCharset = new JComboBox<>();
		jcbUnicodeBlock = new JComboBox<>();
		jcbType = new JComboBox<>();
		jtfFilter = new JTextField(5);
		jtfFilter.setToolTipText("Find specified characters");
		jtCharacters = new JTable();

		JPanel jpToolbar = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		jpToolbar.add(jcbFont);
		jpToolbar.add(jcbCharset);
		jpToolbar.add(jcbUnicodeBlock);
		jpToolbar.add(jcbType);
		jpToolbar.add(jtfFilter);
		jpContent.add(jpToolbar, BorderLayout.NORTH);
		jpContent.add(new JScrollPane(jtCharacters), BorderLayout.CENTER);
		return jpContent;
	}

	private void initData() {
		// The default font is chosen before the listener below is attached, so this does not
		// trigger compute.
		FontUtils.selectDefaultFont(jcbFont);
		// Charset enumeration runs off the event thread; initCharset then fills the combo with its
		// result.
		AsyncUIUtils.processInBackground(() -> {
			// Load charsets
			Map<String, Charset> charsets;
			try {
				charsets = Charset.availableCharsets();
			} catch (Throwable e) {
				// Fallback when enumeration fails, so the combo still offers UTF-8 and two other
				// charsets.
				charsets = Map.of("UTF-8", StandardCharsets.UTF_8, "ISO-8859-1", StandardCharsets.ISO_8859_1, "UTF-16", StandardCharsets.UTF_16);
			}
			return charsets;
		}, charsets -> {
			initCharset(charsets);
		});
		ActionListener listener = ae -> compute();
		jcbFont.addActionListener(listener);

		// Load Unicode Blocks
		unicodeProps = new Properties();
		try (InputStream in = getClass().getResourceAsStream("resources/unicodeBlocks.properties")) {
			unicodeProps.load(in);
		} catch (Exception e) {
			System.err.println("Failed to load unicodeBlocks properties file: " + e.getMessage());
		}
		// "Blocks" holds the comma-separated block names, each also the key prefix of its start
		// and end values.
		String[] blocks = unicodeProps.getProperty("Blocks").split(",");
		DefaultComboBoxModel<String> blocksModel = new DefaultComboBoxModel<>(blocks);
		// Default block, in the same form getBlockName produces from BASIC_LATIN.
		blocksModel.setSelectedItem("Basic latin");
		jcbUnicodeBlock.setModel(blocksModel);
		jcbUnicodeBlock.addActionListener(listener);

		// Add byte constants from Character class
		DefaultComboBoxModel<String> typeModel = new DefaultComboBoxModel<>();
		// The empty first entry means no category filter (type code -1).
		typeModel.addElement("");
		for (Field f : Character.class.getFields()) {
			if (f.getType() == byte.class) {
				if (f.getName().startsWith("DIRECTIONALITY")) {
					continue; // skip directionality constants
				}
				String type = f.getName();
				typeModel.addElement(type);
				try {
					byte value = f.getByte(null);
					// Keyed by the byte value, so compute can name a code point's category from
					// Character.getType.
					typeToMainCategory.put((int) value, type);
				} catch (Exception e) {
					// field value not readable, skip it
				}
			}
		}
		typeModel.addElement("All Symbols");
		typeModel.addElement("All Letters");
		jcbType.setModel(typeModel);
		// Each listener goes on after its combo has a model, so filling the models does not call
		// compute early.
		jcbType.addActionListener(listener);

		// Fires when Enter is pressed in the filter field.
		jtfFilter.addActionListener(listener);

		// compute reads every combo, so it runs once here after all of them are set.
		compute();
		initialized = true;
	}

	private void initCharset(Map<String, Charset> charsets) {
		DefaultComboBoxModel<String> charsetsModel = new DefaultComboBoxModel<>();
		for (String name : charsets.keySet()) {
			charsetsModel.addElement(name);
		}
		jcbCharset.setModel(charsetsModel);
		// UTF-8 is selected before the listener is added, so installing the list does not call
		// compute; later choices do.
		jcbCharset.setSelectedItem("UTF-8");
		jcbCharset.addActionListener(ae -> compute());
	}

	public void compute() throws SecurityException {
		String[] columnNames = new String[] { "Character", "Hexa", "Decimal", "Name", "Main Category" };
		DefaultTableModel tm = new DefaultTableModel(columnNames,  0);
		final Font selectedFont = ((Font) jcbFont.getSelectedItem()).deriveFont(12f);
		// Until the background load fills the charset list, the model is empty and UTF-8 is used.
		String selectedCharset = jcbCharset.getModel().getSize() == 0 ? "UTF-8" : (String) jcbCharset.getSelectedItem();
		String selectedUnicodeBlock = (String) jcbUnicodeBlock.getSelectedItem();
		int start = Integer.parseInt(unicodeProps.getProperty(selectedUnicodeBlock + ".start"));
		int end = Integer.parseInt(unicodeProps.getProperty(selectedUnicodeBlock + ".end"));
		// Type codes: -1 no category, -2 all symbols, -3 all letters, otherwise a Character
		// category value.
		byte selectedType = getSelectedType();

		if (initialized) {
			LogManager.logInfo("Computation of " + getName() + " " + selectedFont.getFamily() + " " + selectedCharset + " " + selectedUnicodeBlock + " " + jcbType.getSelectedItem());
		}
		List<Integer> filter = new ArrayList<>();
		// Each typed UTF-16 char becomes a code point to keep: "ab" keeps only 0x61 and 0x62, if
		// they lie in the block; supplementary code points can never match.
		for (char c : jtfFilter.getText().toCharArray()) {
			filter.add((int) c);
		}
		for (int i = start ; i <= end ; i++) {
			if (selectedType >= 0 && Character.getType(i) != selectedType) {
				continue;
			}
			// display only the characters that the font can display
			if (selectedType != -1 && !selectedFont.canDisplay(i)) {
				continue;
			}
			if (selectedType == -2 && !ALL_SYMBOLS.contains(Character.getType(i))) {
				continue;
			}
			if (selectedType == -3 && !ALL_LETTERS.contains(Character.getType(i))) {
				continue;
			}
			if (!filter.isEmpty() && !filter.contains(i)) {
				continue;
			}

			try {
				String[] row;
				// Below 256 with a non-UTF charset, the code point is decoded as one byte, e.g.
				// 0x41 in ISO-8859-1 gives "A"; these rows have three cells, leaving Name and Main
				// Category empty.
				if (i < 256 && !selectedCharset.startsWith("UTF")) {
					byte[] bytes = new byte[1];
					bytes[0] = (byte) i;
					String value = new String(bytes, selectedCharset);
					row = new String[] { value, Integer.toHexString(i), Integer.toString(i) };
				}
				else {
					String c = Character.toString(i);
					// At least four lowercase hex digits: 0x41 gives "0041", 0x1F600 gives
					// "1f600".
					String value = String.format("%04x", i);
					row = new String[] { c, value, Integer.toString(i), Character.getName(i), typeToMainCategory.get(Character.getType(i)) };
				}
				tm.addRow(row);
			} catch (UnsupportedEncodingException e) {
				LogManager.logError(e, false);
			}
		}

		// Replacing the model rebuilds the table's columns, so renderers and the editor are set
		// again after every compute.
		jtCharacters.setModel(tm);
		BiFunction<JLabel, Object, Void> fontConsumer = (l, v) -> { l.setFont(selectedFont); return null; };
		// Only the character column is drawn in the selected font; the other four keep the default
		// renderer font.
		jtCharacters.getColumnModel().getColumn(0).setCellRenderer(RendererFactory.createBiColorTableCellRenderer(fontConsumer)); // Unicode char
		for (int i = 1 ; i < 5 ; i++) {
			jtCharacters.getColumnModel().getColumn(i).setCellRenderer(RendererFactory.createBiColorTableCellRenderer()); // Other info
		}
		JTextField jtfUnicodeChar = new JTextField();
		jtfUnicodeChar.setFont(selectedFont);
		// Editing a character cell uses the selected font too, so the glyph stays readable while
		// it is selected or copied.
		DefaultCellEditor cellEditor = new DefaultCellEditor(jtfUnicodeChar);
		jtCharacters.getColumnModel().getColumn(0).setCellEditor(cellEditor); // Unicode char

		setOutputText(UIUtils.tableToString(tm));
	}

	private byte getSelectedType() {
		String typeSelection = (String) jcbType.getSelectedItem();
		// No selection, as before the type model is installed, means no filter.
		if (typeSelection == null) {
			return -1;
		}
		if (typeSelection.equals("All Symbols")) {
			return -2;
		}
		if (typeSelection.equals("All Letters")) {
			return -3;
		}
		if (!typeSelection.isEmpty()) {
			try {
				// The chosen name is a Character field name, so its byte value is read back by
				// reflection; any failure means no filter.
				Field f = Character.class.getField(typeSelection);
				return f.getByte(null);
			} catch (Throwable e) {
				return -1;
			}
		}
		return -1;
	}

	public String getBlockName(Character.UnicodeBlock block) {
		String blockName = block.toString();
		// To lower case except first one
		return blockName.charAt(0) + blockName.substring(1).replace('_', ' ').toLowerCase(Locale.US);
	}

	@Override
	public String[] getOperations() {
		// The only operation is the panel itself, so select has nothing to choose.
		return new String[] {getName()};
	}

	@Override
	public void select(String tool) {
		// No list
	}

}
