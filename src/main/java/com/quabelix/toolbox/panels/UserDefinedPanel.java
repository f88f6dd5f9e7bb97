/*
 * Saves named chains of text operations in the model settings under keys prefixed
 * "CustomOperations." and replays a chain on input text. The plus button opens a dialog for a new
 * chain and saves it only if confirmed. A chain is split on semicolons into steps, and each step's
 * output becomes the next step's input. Each step is parsed into a map on commas and either calls
 * another panel's apply or evaluates a script in a named language.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.io.LogManager;
import com.quabelix.model.VectorProperties;
import com.quabelix.ui.WindowUtils;
import com.quabelix.util.NoObfuscation;
import com.quabelix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.JButton;
import javax.swing.JComponent;

import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.swing.IconFontSwing;

/**
 * Apply user defined operations.
 */
@NoObfuscation
public class UserDefinedPanel extends OperationPanel {

	@Override
	public final String getTitle() {
		return "User Defined";
	}

	@Override
	protected final JComponent[] createButtons() {
		JButton newButton = IconFontSwing.buildButton(FontAwesome5.PLUS_SQUARE);
		newButton.addActionListener(event -> {
			NewOperationDialog nod = new NewOperationDialog(getController().getModel(), getCustomOperationNames());
			boolean confirmed = WindowUtils.showOkCancelDialog(getController().getMainFrame(), nod);
			if (confirmed) {
				nod.save();
			}
			// The box is cleared even on cancel, so refresh rebuilds the list from the current
			// settings.
			operationBox.removeAllItems();
			refresh();
		});
		return new JComponent[] {newButton};
	}

	@Override
	public final String[] getCustomOperationNames() {
		List<String> operations = new ArrayList<>();
		VectorProperties settings = getController().getModel().getSettings();
		for (String key : settings.keySet()) {
			if (key.startsWith("CustomOperations.")) {
				// 17 is the length of the prefix "CustomOperations.", so "CustomOperations.Trim"
				// yields "Trim".
				operations.add(key.substring(17));
			}
		}
		return operations.toArray(new String[0]);
	}

	@Override
	protected final String applyCustomOperations(String text, String operation) {
		String customOperations = getController().getModel().getParam("CustomOperations." + operation);
		String result = text;
		for (String opStr : StringUtils.split(customOperations, ';')) {
			result = applyOperation(opStr, result);
		}
		return result;
	}

	private static String applyOperation(String opStr, String text) {
		Map<String, String> opMap = StringUtils.toMap(opStr, ',');
		String panelName = opMap.get("Panel");
		String opName = opMap.get("Operation");
		// A step whose Panel matches no branch, or a Script step that also names a Panel, returns
		// this empty string and blanks the rest of the chain.
		String result = "";
		if ("Codec".equals(panelName)) {
			CodecPanel cp = new CodecPanel();
			// Any Type other than "Encode", including a missing one, passes false.
			result = cp.apply(text, opName, "Encode".equals(opMap.get("Type")));
		} else if ("Lines".equals(panelName)) {
			LinePanel lp = new LinePanel();
			result = lp.apply(text, opName);
		} else if ("Pattern".equals(panelName)) {
			PatternPanel pp = new PatternPanel();
			result = pp.apply(text, opName, opMap.getOrDefault("Pattern", ""));
		} else if ("Text Characteristics".equals(panelName)) {
			result = CharacteristicsPanel.apply(opName, new byte[0], text);
		} else if (panelName == null && "Script".equals(opMap.get("Type"))) {
			// Scripts
			ScriptEngine engine = new ScriptEngineManager().getEngineByName(opMap.getOrDefault("Language", ""));
			// A language with no engine installed, or none named, is reported like a script error.
			if (engine == null) {
				return "No script engine for language " + opMap.get("Language");
			}
			// The script reads the input as the variable "source", and its value must be a String
			// for the cast below.
			engine.put("source", text);
			String script = opMap.get("Script");
			try {
				result = (String) engine.eval(script);
			} catch (ScriptException e) {
				LogManager.logError(e);
				// The error message replaces the text, so it becomes the step's output.
				result = e.getMessage();
			}
		}
		return result;
	}

}
