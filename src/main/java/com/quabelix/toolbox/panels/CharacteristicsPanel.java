/*
 * Computes one chosen measure of the input (a length, word or line count, an XML parse check, a
 * String hash, a checksum or a hex digest) and shows it in a one-line result field. A button, the
 * single-tool play button, Ctrl+Enter or, in live mode, each text edit calls compute with an
 * operation name. compute remembers that name as lastAction, records it as the last macro
 * operation and runs computeText on a SwingWorker. A single-line input naming an existing regular
 * file is measured by the file's bytes instead of the text. getPanel must run first, since it sets
 * app and builds the components the other methods read.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.io.LogManager;
import com.quabelix.toolbox.InputLoader;
import com.quabelix.toolbox.Toolbox;
import com.quabelix.toolbox.WorkTable;
import com.quabelix.toolbox.WorkspacePanel;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.components.TextComponentUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.codec.Charsets;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.Blake3;
import org.apache.commons.codec.digest.DigestUtils;
import org.fife.ui.rtextarea.RTextArea;

public class CharacteristicsPanel implements WorkTable {

	private Toolbox app;
	private RTextArea rtaSource;
	private JTextField jtfResult;
	private JCheckBox jcbLive;
	private JButton[] jbCharacteristics;
	private JButton jbSingleToolProcess;
	/**
	 * Operation rerun by live mode and Ctrl+Enter; it starts as the first button's operation and
	 * every compute call replaces it.
	 */
	private String lastAction = "Character count";
	/**
	 * Recomputes lastAction on any text change; it is attached to the source document only while
	 * the Live box is selected.
	 */
	protected DocumentListener liveComputeAction = TextComponentUtils.createTextChangeListener(t -> compute(lastAction));

    public CharacteristicsPanel() {
    }

	/**
	 * Only a single-line input naming an existing regular file yields bytes, none for an empty
	 * file. Otherwise, and on read failure, this returns null, which callers take to mean "use the
	 * text".
	 */
	public byte[] getInputBytes() {
		// Raw text without InputLoader resolution, so the typed text itself is what is tested as a
		// path.
		String inputText = getInputText(false);
		// Any line break rules the text out as a path, so multi-line text always falls back to
		// text mode.
		if (!inputText.contains("\n") && new File(inputText).exists() && new File(inputText).isFile()) {
			try {
				return Files.readAllBytes(new File(inputText).toPath());
			} catch (IOException e) {
				LogManager.logError(e);
			}
		}
		return null;
	}

	@Override
	public String getInputText(boolean readFilesAndURLs) {
		String s = "";
		if (rtaSource != null) {
			s = rtaSource.getText();
		}
		// InputLoader resolution happens only for pro users and only when the caller asks for it.
		if (app.isPro() && readFilesAndURLs) {
			s = InputLoader.resolve(app.getModel(), s);
		}
		return s;
	}

	@Override
	public void setInputText(String text) {
		if (rtaSource != null) {
			rtaSource.setText(text);
		}
	}

	@Override
	public String getOutputText() {
		if (jtfResult != null) {
			return jtfResult.getText();
		}
		return "";
	}

	@Override
	public void setOutputText(String text) {
		if (jtfResult != null) {
			jtfResult.setText(text);
		}
		// Empty results are shown in the field but not passed on to the main panel's output
		// handling.
		if (!text.isEmpty())
			app.getPanel().handleOutput(text);
	}

	@Override
	public String getName() {
		return "Text Characteristics";
	}

	@Override
	public JPanel getPanel(Toolbox app) {
		this.app = app;
		// initData wires listeners to the components initUI creates, so this order is required.
		JPanel jpContent = initUI();
		initData();
		return jpContent;
	}

	private JPanel initUI() {
		JScrollPane jspInputText = TextAreasPanel.createTextArea(app, true);
		rtaSource = (RTextArea) jspInputText.getViewport().getView();
		JLabel jlResult = new JLabel("Result:");
		jtfResult = new JTextField(35);
		jcbLive = new JCheckBox("Live");
		String[] computeTypes = getOperations();
		jbCharacteristics = new JButton[computeTypes.length];
		// A JButton's action command defaults to its label, so these labels are the operation
		// names computeText matches.
		for (int i = 0 ; i < computeTypes.length ; i++) {
			String type = computeTypes[i];
			jbCharacteristics[i] = new JButton(type);
		}
		JPanel jpContent = new JPanel(new BorderLayout(5, 0));
		// Twenty cells for eighteen buttons: indices 0-4 and 5-9 fill two rows, then 10-13 (SHA-1
		// to SHA-512) and 14-17 (the SHA3 set) each get a padding label so each family fills one
		// row.
		JPanel jpToolbar = new JPanel(new GridLayout(4, 5, 5, 0));
		for (int i = 0 ; i < 5 ; i++) {
			jpToolbar.add(jbCharacteristics[i]);
		}
		for (int i = 5 ; i < 10 ; i++) {
			jpToolbar.add(jbCharacteristics[i]);
		}
		for (int i = 10 ; i < 14 ; i++) {
			jpToolbar.add(jbCharacteristics[i]);
		}
		jpToolbar.add(new JLabel());
		for (int i = 14 ; i < 18 ; i++) {
			jpToolbar.add(jbCharacteristics[i]);
		}
		jpToolbar.add(new JLabel()); // empty grid cell
		// In single-tool mode the toolbar is left out and one play button runs the configured
		// operation instead.
		if (!app.getModel().getBoolParam("SingleTool")) {
			jpContent.add(jpToolbar, BorderLayout.NORTH);
		} else {
			jbSingleToolProcess = IconFontSwing.buildButton(GoogleMaterialDesignIcons.PLAY_ARROW, WorkspacePanel.iconTheme);
		}
		jpContent.add(jspInputText, BorderLayout.CENTER);
		JPanel jpSouth = new JPanel(new MigLayout());
		if (jbSingleToolProcess != null) {
			jpSouth.add(jbSingleToolProcess);
		}
		jpSouth.add(jlResult);
		jpSouth.add(jtfResult, "growx, pushx");
		jpSouth.add(jcbLive);
		jpContent.add(jpSouth, BorderLayout.SOUTH);
		return jpContent;
	}

	private void initData() {
		// The action command carries the operation, so this one listener serves every button and
		// the play button.
		ActionListener actionListener = ae -> compute(ae.getActionCommand());
		for (JButton jb : jbCharacteristics) {
			jb.addActionListener(actionListener);
		}
		EventUtils.onSelect(jcbLive, live -> {
			// Turning Live on recomputes once so the result matches the current text before edits
			// start triggering updates.
			if (live) {
				compute(lastAction);
				rtaSource.getDocument().addDocumentListener(liveComputeAction);
			} else {
				rtaSource.getDocument().removeDocumentListener(liveComputeAction);
			}
		});
		if (jbSingleToolProcess != null) {
			// The play button runs the "Operation" model parameter rather than its own label.
			jbSingleToolProcess.setActionCommand(app.getModel().getParam("Operation"));
			jbSingleToolProcess.addActionListener(actionListener);
		}

		if (app.isPro()) {
			rtaSource.setText(app.getModel().getParam("InputText"));
			jcbLive.setSelected(app.getModel().getBoolParam("Live"));

			EventUtils.addShortcut(rtaSource, KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK, "History",
					e -> app.getPanel().showHistory());
			// Ctrl+Enter does nothing when the "Live" model parameter is set; it checks that
			// parameter, not the checkbox.
			EventUtils.addShortcut(rtaSource, KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK, "Execute",
					e -> { if (!app.getModel().getBoolParam("Live")) { compute(lastAction); } });
		}
	}

	@Override
	public String[] getOperations() {
		return new String[] {"Character count", "Word count", "Line count", "XML validate", "Hash code",
			"MD2", "MD5", "CRC32", "Adler32", "Blake3", "SHA-1", "SHA-256", "SHA-384", "SHA-512",
			"SHA3-224", "SHA3-256", "SHA3-384", "SHA3-512"};
	}

	@Override
	public void select(String tool) {
		for (JButton jb : jbCharacteristics) {
			if (jb.getText().equals(tool)) {
				jb.requestFocus();
				jb.doClick();
				break;
			}
		}
	}

	void compute(String action) {
		String params = "Panel=" + getName() + ",Operation=" + action;
		// Logs only on a change of operation or with live mode off, so typing in live mode does
		// not log every keystroke.
		if (!action.equals(lastAction) || !jcbLive.isSelected()) {
			LogManager.logInfo("Computation of " + getName() + " " + action);
		}
		lastAction = action;
		ManageMacrosPanel.addLastOperation(app.getModel(), params);

		SwingWorker<String, String> sw = new SwingWorker<String, String>() {

			@Override
			protected final void done() {
				String result;
				try {
					// A failure in doInBackground arrives wrapped in an ExecutionException, whose
					// message becomes the result text.
					result = get();
				} catch (Exception e) {
					result = e.getMessage();
				}
				setOutputText(result);
			}

			@Override
			protected final String doInBackground() throws Exception {
				byte[] inputBytes = getInputBytes();
				boolean useText = (inputBytes == null);
				// File bytes are decoded as UTF-8 so the text-based operations (counts, Hash code)
				// see the file's content.
				String source = useText ? getInputText(true) : new String(inputBytes, Charsets.UTF_8);
				// An empty file's "" source is then hashed and counted as its empty content.
				return computeText(action, useText ? new byte[0] : inputBytes, source);
			}
		};
		sw.execute();
	}

	/**
	 * Digests and checksums use sourceBytes when it is non-empty and the UTF-8 bytes of source
	 * otherwise; the counts and Hash code always use source. An action outside this chain leaves
	 * the result null.
	 */
	String computeText(String action, byte[] sourceBytes, String source) {
		boolean useText = (sourceBytes.length == 0);
		String result = null;
		if (action.equals("MD5")) {
			result = useText ? DigestUtils.md5Hex(source) : DigestUtils.md5Hex(sourceBytes);
		} else if (action.equals("MD2")) {
			result = useText ? DigestUtils.md2Hex(source) : DigestUtils.md2Hex(sourceBytes);
		} else if (action.equals("SHA-1")) {
			result = useText ? DigestUtils.sha1Hex(source) : DigestUtils.sha1Hex(sourceBytes);
		} else if (action.equals("SHA-256")) {
			result = useText ? DigestUtils.sha256Hex(source) : DigestUtils.sha256Hex(sourceBytes);
		} else if (action.equals("SHA-384")) {
			result = useText ? DigestUtils.sha384Hex(source) : DigestUtils.sha384Hex(sourceBytes);
		} else if (action.equals("SHA-512")) {
			result = useText ? DigestUtils.sha512Hex(source) : DigestUtils.sha512Hex(sourceBytes);
		} else if (action.equals("SHA3-224")) {
			result = useText ? DigestUtils.sha3_224Hex(source) : DigestUtils.sha3_224Hex(sourceBytes);
		} else if (action.equals("SHA3-256")) {
			result = useText ? DigestUtils.sha3_256Hex(source) : DigestUtils.sha3_256Hex(sourceBytes);
		} else if (action.equals("SHA3-384")) {
			result = useText ? DigestUtils.sha3_384Hex(source) : DigestUtils.sha3_384Hex(sourceBytes);
		} else if (action.equals("SHA3-512")) {
			result = useText ? DigestUtils.sha3_512Hex(source) : DigestUtils.sha3_512Hex(sourceBytes);
		} else if (action.equals("Blake3")) {
			Blake3 hasher = Blake3.initHash();
			hasher.update(useText ? source.getBytes(StandardCharsets.UTF_8) : sourceBytes);
			// 32 output bytes, so the result is 64 hex characters.
			byte[] hash = hasher.doFinalize(32);
			result = Hex.encodeHexString(hash);
		} else if (action.equals("Character count")) {
			// Counts UTF-16 units, so a character outside the Basic Multilingual Plane adds 2.
			result = "" + source.length();
		} else if (action.equals("Word count")) {
			// Example: "Hello, world 42" yields the word Hello, an ignored ',', the word world and
			// the number 42, so 3.
			StreamTokenizer tokenizer = createWordTokenizer(source);
			int count = 0;
			try {
				// Only number and word tokens count. Ordinary characters are separate tokens and
				// are ignored, so "3.5" counts 1 and "it's" counts 2.
				int token = tokenizer.nextToken();
				while (token != StreamTokenizer.TT_EOF) {
					switch (token) {
					case StreamTokenizer.TT_NUMBER:
						count++;
						break;
					case StreamTokenizer.TT_WORD:
						count++;
						break;
					}
					token = tokenizer.nextToken();
				}
			} catch (IOException e) {
				LogManager.logError(e);
			}
			result = "" + count;
		} else if (action.equals("Line count")) {
			// Splits on CRLF, CR or LF and drops trailing empty parts: "a\r\nb\nc" gives 3, "a\n"
			// gives 1 and "" gives 1.
			result = "" + source.split("\r\n|\r|\n").length;
		} else if (action.equals("XML validate")) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(true);
			// The result is "true" whenever parse returns without throwing; any exception, from
			// the feature settings or the parse, yields "false: " plus its message.
			try {
				// Do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				// File bytes reach the parser undecoded, so it can honour an encoding declaration;
				// text is encoded as UTF-8 first.
				builder.parse(new ByteArrayInputStream( useText ? source.getBytes(StandardCharsets.UTF_8) : sourceBytes));
				result = "true";
			} catch (Exception e) {
				String msg = e.getMessage();
				if ("Content is not allowed in prolog.".equals(msg)) {
					msg = "XML text should start with '<'."; // Translate the message to user friendly
				}
				result = "false: " + msg;
			}
		} else if (action.equals("Hash code")) {
			// String.hashCode of the text, or of the file decoded as UTF-8, printed as a signed
			// 32-bit int.
			result = "" + source.hashCode();
		} else if (action.equals("Adler32")) {
			Adler32 hasher = new Adler32();
			hasher.update(useText ? source.getBytes(StandardCharsets.UTF_8) : sourceBytes);
			// getValue returns the checksum as an unsigned 32-bit value in a long, printed in
			// decimal.
			result = String.valueOf(hasher.getValue());
		} else if (action.equals("CRC32")) {
			CRC32 hasher = new CRC32();
			hasher.update(useText ? source.getBytes(StandardCharsets.UTF_8) : sourceBytes);
			result = String.valueOf(hasher.getValue());
		}
		return result;
	}

	/**
	 * '/' and the quote characters are made ordinary so they no longer start comments or quoted
	 * strings that would swallow words. '.' is made ordinary so a lone '.' is not a number; a
	 * number started by a digit still takes its decimal point.
	 */
	static StreamTokenizer createWordTokenizer(String input) {
		// Other characters keep StreamTokenizer defaults: ASCII letters and chars above 255 form
		// words, digits and '-' start numbers, control chars and spaces separate tokens.
		StreamTokenizer tokenizer = new StreamTokenizer(new StringReader(input));
		tokenizer.ordinaryChar('/');
		tokenizer.ordinaryChar('\'');
		tokenizer.ordinaryChar('\"');
		tokenizer.ordinaryChar('.');
		// Turn off comments handling
		tokenizer.slashSlashComments(false);
		tokenizer.slashStarComments(false);
		return tokenizer;
	}

}
