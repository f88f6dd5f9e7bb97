/*
 * Base panel for a tool with a source text area, a row of controls and a result text area;
 * subclasses supply the operations and compute(input, operation). getPanel must run first, as it
 * stores the application and then builds the UI and wires the listeners. Each computation reads
 * the input on the event thread, then resolves files and URLs and runs the subclass operation in a
 * SwingWorker, and its result is shown only if no newer run started meanwhile. In Live mode a
 * document listener recomputes on each edit of the source. Helpers split and join lines and apply
 * replacements outside quotes.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.toolbox.Toolbox;
import com.quabelix.toolbox.WorkTable;
import com.quabelix.toolbox.InputLoader;
import com.quabelix.toolbox.WorkspacePanel;
import com.quabelix.ui.DialogUtils;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.StringUtils;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentListener;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

import org.fife.ui.rtextarea.RTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

public abstract class TextAreasPanel implements WorkTable {
	/**
	 * Set by createTextArea(boolean) during getPanel; the null checks below cover calls made
	 * before that.
	 */
	protected RTextArea rtaSource, rtaResult;
	protected JComboBox jcbOperation;
	protected JButton jbProcess;
	protected JCheckBox jcbLiveProcess;
	/**
	 * Written on the worker thread when a run starts.
	 */
	protected String lastOperation;
	protected ActionListener computeAction = ae -> compute();
	/**
	 * Attached to the source document only while Live is checked.
	 */
	protected DocumentListener liveComputeAction = TextComponentUtils.createTextChangeListener(text -> compute());
	private Toolbox app;
	/**
	 * Counts the runs started, so only the newest one shows its result.
	 */
	private int computeCount;

	/**
	 * Static, so the slow line-wrap warning appears at most once for all text areas this class
	 * creates.
	 */
	private static boolean lineWrapSlowShown = false;

	@Override
	public String getInputText(boolean readFilesAndURL) {
		String text = "";
		if (rtaSource != null) {
			text = rtaSource.getText();
		}
		if (readFilesAndURL) {
			text = readFilesAndURL(text);
		}
		return text;
	}

	private String readFilesAndURL(String text) {
		// Only in pro mode is the text handed to InputLoader.resolve; otherwise it is returned
		// unchanged.
		return app.isPro() ? InputLoader.resolve(app.getModel(), text) : text;
	}

	@Override
	public void setInputText(String text) {
		if (rtaSource != null) {
			rtaSource.setText(text);
		}
	}

	@Override
	public String getOutputText() {
		if (rtaResult != null) {
			return rtaResult.getText();
		}
		return "";
	}

	@Override
	public void setOutputText(String text) {
		if (rtaResult != null) {
			rtaResult.setText(text);
		}
		// Empty text just clears the area without notifying handleOutput, as compute does before
		// each run.
		if (!text.isEmpty()) {
			app.getPanel().handleOutput(text);
		}
	}

	@Override
	public JPanel getPanel(Toolbox app) {
		// Stored first because initUI and initData read the model through it.
		this.app = app;
		JPanel panel = initUI();
		initData();
		return panel;
	}

	private JPanel initUI() {
		jcbOperation = new JComboBox<>();
		jcbOperation.setMaximumRowCount(10);
		jbProcess = IconFontSwing.buildButton(GoogleMaterialDesignIcons.PLAY_ARROW);
		jcbLiveProcess = new JCheckBox("Live");
		Component inputPanel = createTextArea(true);
		Component resultPanel = createTextArea(false);
		JPanel controlPanel = new JPanel(new MigLayout("", "", "align 50%"));
		for (JComponent component : getOptionalComponents()) {
			controlPanel.add(component);
		}
		// With SingleTool set the combo is still created, only not shown, since initData and
		// compute read it.
		if (!app.getModel().getBoolParam("SingleTool")) {
			controlPanel.add(jcbOperation);
		}
		controlPanel.add(jbProcess);
		controlPanel.add(jcbLiveProcess);

		JPanel mainPanel = new JPanel(new MigLayout("insets 0, gap 0 0"));
		mainPanel.add(inputPanel, "push, grow, wrap");
		mainPanel.add(controlPanel, "pushx, alignx 50%, wrap");
		mainPanel.add(resultPanel, "push, grow, wrap");
		return mainPanel;
	}

	private Component createTextArea(boolean input) {
		JScrollPane scrollPane = createTextArea(app, input);

		// Get the rtext area out of the scroll pane
		if (input) {
			rtaSource = (RTextArea) scrollPane.getViewport().getView();
		} else {
			rtaResult = (RTextArea) scrollPane.getViewport().getView();
		}
		return scrollPane;
	}

	public static JScrollPane createTextArea(Toolbox app, boolean input) {
		// Starts at 5 rows and 45 columns.
		RTextArea textArea = new RTextArea(5, 45);

		// Set the color back to the regular text area colors
		JTextArea jta = new JTextArea();
		// The plain JTextArea exists only to copy the default colours.
		textArea.setForeground(jta.getForeground());
		textArea.setBackground(jta.getBackground());
		textArea.setHighlightCurrentLine(false);
		textArea.getCaret().setVisible(false);

		boolean lineWrap = false;
		if (app.isPro()) {
			// Enable undo/redo
			TextComponentUtils.addUndoRedoCapability(textArea);
			// RTextArea binds Ctrl+Shift+V to its paste history; freeing it lets the workspace's
			// paste shortcut work while a text area has the focus.
			textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), "none");
			// Line wrap defaults to on in pro mode and is always off otherwise.
			lineWrap = app.getModel().getBoolParam(input ? "InputLineWrap" : "OutputLineWrap", true);
		}
		textArea.setLineWrap(lineWrap);
		if (lineWrap) {
			// Only display warning message if line wrapping slows down the app
			DocumentListener lineCountListener = TextComponentUtils.createTextChangeListener(text -> {
				if (!lineWrapSlowShown) {
					// Checked on each change until shown: for example, more than 80 characters
					// spread over 1001 lines shows the warning.
					if (text.length() > 80 && textArea.getLineCount() > 1000) {
						lineWrapSlowShown = true;
						DialogUtils.showMessage(app.getModel(), "LineWrapSlow");
					}
				}
			});
			textArea.getDocument().addDocumentListener(lineCountListener);
		}

		RTextScrollPane scrollPane = new RTextScrollPane(textArea);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		return scrollPane;
	}

	/**
	 * Subclasses return extra controls placed before the operation combo.
	 */
	protected JComponent[] getOptionalComponents() {
		return new JComponent[0];
	}

	public Toolbox getApplication() {
		return app;
	}

	protected Model getModel() {
		return app.getModel();
	}

	protected void initData() {
		initOperations();
		// Attached after the combo is filled and the saved operation is restored, so that setup
		// starts no computation.
		jcbOperation.addActionListener(computeAction);
		jbProcess.addActionListener(computeAction);

		// Checking Live disables the button, saves the setting, computes once at once and then on
		// every source edit; unchecking removes the listener.
		EventUtils.onSelect(jcbLiveProcess, b -> {
			jbProcess.setEnabled(!b);
			app.getModel().setParam("Live", String.valueOf(b));
			if (b) {
				compute();
				rtaSource.getDocument().addDocumentListener(liveComputeAction);
			} else {
				rtaSource.getDocument().removeDocumentListener(liveComputeAction);
			}
		});
		if (app.isPro()) {
			rtaSource.setText(app.getModel().getParam("InputText"));
			// Turning Live on computes, which stores this tool's operation. The saved one is put
			// back, so the tools built after this one still open on it.
			String operation = app.getModel().getParam("Operation");
			jcbLiveProcess.setSelected(app.getModel().getBoolParam("Live"));
			app.getModel().setParam("Operation", operation);
			EventUtils.addShortcut(rtaSource, KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK, "History", ae -> {
				app.getPanel().showHistory();
			});
			EventUtils.addShortcut(rtaSource, KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK, "Execute", ae -> {
				// Ctrl+Enter does nothing in Live mode, where edits already recompute.
				if (!app.getModel().getBoolParam("Live")) {
					compute();
				}
			});
		}
	}

	protected void initOperations() {
		for (String operation : getOperations()) {
			jcbOperation.addItem(operation);
		}
		String operation = app.getModel().getParam("Operation");
		// An empty saved operation leaves the first item selected.
		if (!operation.isEmpty()) {
			jcbOperation.setSelectedItem(operation);
		}
	}

	@Override
	public void select(String tool) {
		jcbOperation.setSelectedItem(tool);
		// Only compute when there is some input
		if (!getInputText(false).isEmpty()) {
			compute();
		} else {
			rtaSource.requestFocus();
		}
	}

	protected void compute() {
		app.getModel().setParam("Operation", ((String) jcbOperation.getSelectedItem()));
		setOutputText("");
		// Taken here, on the event thread: replacing the input removes, then inserts, and the run
		// started by the removal must not compute the inserted text a second time.
		String text = getInputText(false);
		// Each run keeps its own number; computeCount is changed here and read in done, both on
		// the event thread.
		int run = ++computeCount;
		new SwingWorker<String, String>() {
			@Override
			protected final String doInBackground() throws Exception {
				String input = readFilesAndURL(text);
				String operation = (String) jcbOperation.getSelectedItem();
				if (!jcbLiveProcess.isSelected()) {
					// Manual runs are logged, while live runs, one per edit, are not.
					LogManager.logInfo("Computation of " + TextAreasPanel.this.getName() + " " + operation
							+ (TextAreasPanel.this instanceof CodecPanel ? " "
									+ (TextAreasPanel.this.getModel().getBoolParam("Decode") ? "decode" : "encode") : ""));
				}
				lastOperation = operation;
				return TextAreasPanel.this.compute(input, operation);
			}

			@Override
			protected final void done() {
				// A run that finishes after a newer one has started is stale.
				if (run != computeCount) {
					return;
				}
				String result;
				try {
					result = get();
				} catch (Exception ex) {
					// get() wraps a failure in ExecutionException, whose message is the cause's
					// class name and message, and that text is shown as the result.
					result = ex.getMessage();
				}
				setOutputText(result);
				if (rtaResult != null) {
					// Puts the caret at the top so a long result shows from its start.
					rtaResult.setCaretPosition(0);
				}
			}
		}.execute();
	}

	protected abstract String compute(String input, String operation);

	protected JButton createMoveToSourceButton() {
		JButton jbMoveToSource = IconFontSwing.buildButton(GoogleMaterialDesignIcons.FILE_UPLOAD, WorkspacePanel.iconTheme);
		jbMoveToSource.addActionListener(ae -> {
			// Copies this panel's output into the input of every work table, this one included.
			for (WorkTable tab : app.getPanel().getWorkTables()) {
				tab.setInputText(getOutputText());
			}
		});
		return jbMoveToSource;
	}

	protected String linesToText(List<String> lines) {
		// Capacity guessed at 40 characters per line.
		StringBuilder result = new StringBuilder(lines.size() * 40);
		for (String line : lines) {
			result.append(line);
			// Lines that already end in a newline get no second one, and the final newline is
			// removed: ["a", "b"] gives "a\nb\n" and then "a\nb".
			if (!line.endsWith("\n")) {
				result.append("\n");
			}
		}
		StringUtils.deleteLastChar(result);
		return result.toString();
	}

	protected List<String> textToLines(String text) {
		List<String> lines = new ArrayList<>();
		// readLine ends lines at \n, \r or \r\n and drops the terminators, and a trailing newline
		// adds no empty line: "a\nb\n" gives [a, b].
		BufferedReader reader = new BufferedReader(new StringReader(text));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException ex) {
			// Should never occur
		}
		return lines;
	}

	protected List<String> textToLines(String text, Map<String, String> replaceMap, boolean regex) {
		return textToLines(replaceExcludeQuotes(text, replaceMap, regex));
	}

	// Applies the replacements only to the text outside of quotes
	private String replaceExcludeQuotes(String input, Map<String, String> replaceMap, boolean regex) {
		StringBuilder result = new StringBuilder();
		boolean quoted = false;
		int previousPos = 0;
		// Any of ', " or ` toggles the quoted state, and the two need not be the same character.
		// With the map a→x, "a 'a' a" is cut into "a ", "'a" and "' a", giving "x 'a' x".
		Pattern pattern = Pattern.compile("['\"`]", Pattern.MULTILINE);
		Matcher matcher = pattern.matcher(input);
		while (matcher.find()) {
			int pos = matcher.start();
			String s = input.substring(previousPos, pos);
			if (!quoted) {
				result.append(replace(s, replaceMap, regex));
			} else {
				result.append(s);
			}
			quoted = !quoted;
			// The quote character starts the next segment, so it is copied with that segment.
			previousPos = pos;
		}
		String end = input.substring(previousPos);
		if (!quoted) {
			end = replace(end, replaceMap, regex);
		}
		result.append(end);
		return result.toString();
	}

	private String replace(String text, Map<String, String> replaceMap, boolean regex) {
		String replacedText = text;
		for (Map.Entry<String, String> entry : replaceMap.entrySet()) {
			if (regex) {
				// In regex mode keys are expressions and values may use $ group references;
				// otherwise both are literal. Entries apply in map iteration order, each to the
				// previous one's output.
				replacedText = replacedText.replaceAll(entry.getKey(), entry.getValue());
			} else {
				replacedText = replacedText.replace(entry.getKey(), entry.getValue());
			}
		}
		return replacedText;
	}
}
