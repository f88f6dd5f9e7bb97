/*
 * Edits named macros, each a semicolon-joined list of operation strings stored in the model
 * parameter "CustomOperations.<name>". Picking a name in the combo loads that macro into the name
 * field and operations list. The buttons save, delete, copy or paste the form's macro. Operations
 * come from an input dialog, which offers a popup of templates from four panels, or from a history
 * that addLastOperation keeps in "LastOperations". Each edit of the name or list republishes the
 * form's errors as client properties for the enclosing window, and updateMacro stores the form
 * without any prompt.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.actions.QuickAction;
import com.quabelix.io.TransferableUtils;
import com.quabelix.model.Model;
import com.quabelix.model.Node;
import com.quabelix.ui.DialogUtils;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.components.AdvancedList;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.StringUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import jiconfont.icons.font_awesome.FontAwesomeSolid5;
import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

public final class ManageMacrosPanel extends JPanel {

	private Model model;
	private JComboBox<String> macroCombo;
	private JTextField nameField;
	private AdvancedList<String> operationsList;
	private AdvancedList<String> historyList;
	/**
	 * Parent window for every message and confirmation dialog this panel shows.
	 */
	private JFrame mainFrame;
	// Still shown in the form when no other macro was left to load after its deletion.
	private String deletedMacro;

	public ManageMacrosPanel(Model model, String[] macroNames) {
		this.model = model;
		mainFrame = model.getApp().getMainFrame();
		buildUi(macroNames);
		// Runs after buildUi has loaded the first macro, so the window starts with the errors of
		// that macro rather than of an empty form.
		putClientProperty("Window.FormErrors", getErrors());
		TextComponentUtils.link(nameField, o -> updateValidity());
		EventUtils.onListDataChange(operationsList.getModel(), this::updateValidity);
	}

	private void buildUi(String[] macroNames) {
		setName("ManageMacrosPanel");
		macroCombo = new JComboBox<>(macroNames);
		EventUtils.onSelect(macroCombo, this::loadMacro);
		nameField = new JTextField(20);
		operationsList = new AdvancedList<>();
		// askOperation returns null when its dialog is cancelled.
		operationsList.enableEditing(this::askOperation);
		historyList = new AdvancedList<>();
		String previousOperations = model.getParam("LastOperations");
		// Empty pieces are skipped, so an empty parameter or a doubled separator adds no blank
		// history entry.
		for (String operation : previousOperations.split(";")) {
			if (!operation.isEmpty()) {
				historyList.addValue(operation);
			}
		}
		JPanel operationsPanel = operationsList.createListPanel("Actions");
		JButton addFromHistory = IconFontSwing.buildButton(FontAwesomeSolid5.ARROW_LEFT);
		// Appends the selected history entries in list order to the end of the operations list.
		// They stay in the history, and repeats are allowed.
		addFromHistory.addActionListener((e) -> {
			List<String> selected = historyList.getSelectedValuesList();
			for (String value : selected) {
				operationsList.addValue(value);
			}
		});
		JPanel previousPanel = new JPanel(new BorderLayout());
		previousPanel.add(ComponentFactory.createSeparator("History of actions"), BorderLayout.NORTH);
		previousPanel.add(new JScrollPane(historyList), BorderLayout.CENTER);

		QuickAction addAction = new QuickAction(model, "AddMacro", this::saveMacro);
		JButton addMacro = new JButton(addAction);
		IconFontSwing.decorateButton(addMacro, FontAwesomeSolid5.PLUS);
		QuickAction deleteAction = new QuickAction(model, "DeleteMacro", this::deleteMacro);
		JButton delete = new JButton(deleteAction);
		IconFontSwing.decorateButton(delete, FontAwesomeSolid5.MINUS);
		QuickAction copyAction = new QuickAction(model, "CopyMacro", this::copyMacro);
		JButton copy = new JButton(copyAction);
		IconFontSwing.decorateButton(copy, FontAwesomeSolid5.COPY);
		QuickAction pasteAction = new QuickAction(model, "PasteMacro", this::pasteMacro);
		JButton paste = new JButton(pasteAction);
		IconFontSwing.decorateButton(paste, FontAwesomeSolid5.PASTE);
		setLayout(new MigLayout("nogrid,fillx"));
		add(macroCombo, "wrap");
		add(new JLabel("Name: "));
		add(nameField);
		add(addMacro);
		add(delete);
		add(copy);
		add(paste, "wrap");
		add(new JLabel("Operations: "), "wrap");
		add(operationsPanel, "grow");
		add(addFromHistory);
		add(previousPanel, "grow, wrap");
		// Fills the form with the first macro so it does not open empty when macros exist.
		if (macroCombo.getItemCount() > 0) {
			loadMacro(macroCombo.getItemAt(0));
		}
	}

	/**
	 * With addOperation true the field starts empty and the "Add" prompt text is used. Otherwise
	 * the field is prefilled with previousValue and the key becomes
	 * "MacroAddOperation.EditOperation.text". The typed text is returned on OK and null on cancel.
	 */
	private String askOperation(Boolean addOperation, String previousValue) {
		AdvancedTextField operationField = new AdvancedTextField(model, "MacroAddOperation");
		if (!addOperation) {
			operationField.setText(previousValue);
		}
		JButton codeAssistanceButton = IconFontSwing.buildButton(GoogleMaterialDesignIcons.KEYBOARD_ARROW_DOWN);
		// The template tree is rebuilt on every call, so each dialog gets its own popup.
		JPopupMenu codeAssistance = TextComponentUtils.createPopupMenu(operationField, buildOperationTree());
		codeAssistanceButton.addActionListener((e) -> codeAssistance.show(codeAssistanceButton, 0, codeAssistanceButton.getHeight()));
		JPanel inputPanel = new JPanel(new MigLayout());
		String rscToUse = "MacroAddOperation." + (addOperation ? "Add" : "Edit") + "Operation.text";
		String message = model.getRscString(rscToUse);
		inputPanel.add(new JLabel(message), "wrap");
		inputPanel.add(operationField);
		inputPanel.add(codeAssistanceButton, "wrap");
		boolean ok = DialogUtils.showOkCancelDialog(this, model.getRscString("MacroAddOperation.Window.Title"), new Object[]{inputPanel});
		if (ok) {
			return operationField.getText();
		}
		return null;
	}

	/**
	 * Each panel is created only to read its operation names. A codec operation X gives two
	 * templates, "Panel=Codec,Operation=X,Type=Decode" and the same with Type=Encode. Pattern
	 * templates end in "Pattern=" with the value left for the user to type.
	 */
	private static Node<String> buildOperationTree() {
		Node<String> operationTree = new Node<>("Operations");
		String[] codecOperations = new CodecPanel().getOperations();
		Node<String> codecTree = new Node<>("Codec");
		for (String op : codecOperations) {
			codecTree.addElement("Panel=Codec,Operation=" + op + ",Type=Decode");
			codecTree.addElement("Panel=Codec,Operation=" + op + ",Type=Encode");
		}
		operationTree.addNode(codecTree);
		String[] lineOperations = new LinePanel().getOperations();
		Node<String> lineTree = new Node<>("Lines");
		for (String op : lineOperations) {
			lineTree.addElement("Panel=Lines,Operation=" + op);
		}
		operationTree.addNode(lineTree);
		String[] patternOperations = new PatternPanel().getOperations();
		Node<String> patternTree = new Node<>("Pattern");
		for (String op : patternOperations) {
			patternTree.addElement("Panel=Pattern,Operation=" + op + ",Pattern=");
		}
		operationTree.addNode(patternTree);
		String[] textOperations = new CharacteristicsPanel().getOperations();
		Node<String> textTree = new Node<>("Text Characteristics");
		for (String op : textOperations) {
			textTree.addElement("Panel=Text Characteristics,Operation=" + op);
		}
		operationTree.addNode(textTree);
		return operationTree;
	}

	private void loadMacro(String name) {
		nameField.setText(name);
		((DefaultListModel<String>) operationsList.getModel()).clear();
		String listOperations = model.getParam("CustomOperations." + name);
		List<String> operations = StringUtils.split(listOperations, ';');
		for (String op : operations) {
			((DefaultListModel<String>) operationsList.getModel()).addElement(op);
		}
	}

	/**
	 * Returns false when the input is invalid or an overwrite is declined. For example, name "A"
	 * with operations "x" and "y" stores "x;y" under "CustomOperations.A".
	 */
	public final boolean saveMacro() {
		boolean valid = validateInput();
		if (!valid) {
			return false;
		}
		List<String> operations = operationsList.getValues();
		String listOperations = StringUtils.join(operations, ';');
		String macroName = nameField.getText();
		// A macro counts as existing only if its stored value is non-empty, so a stored empty
		// value is overwritten without a prompt.
		boolean macroExists = !model.getParam("CustomOperations." + macroName).isEmpty();
		if (macroExists) {
			int input = JOptionPane.showConfirmDialog(mainFrame, model.getRscString("Macro.Overwrite"));
			// Only Yes overwrites the stored macro; No, Cancel and closing the window keep it.
			if (input != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		model.setParam("CustomOperations." + macroName, listOperations);
		return true;
	}

	public final boolean deleteMacro() {
		if (nameField.getText().isBlank()) {
			JOptionPane.showMessageDialog(mainFrame, model.getRscString("Macro.NoName"));
			return false;
		}
		String macroName = nameField.getText();
		boolean macroExists = !model.getParam("CustomOperations." + macroName).isEmpty();
		if (macroExists) {
			// Setting the parameter to null removes the macro. deletedMacro lets updateMacro tell
			// this case apart from a macro that was never stored.
			model.setParam("CustomOperations." + macroName, null);
			deletedMacro = macroName;
		} else {
			JOptionPane.showMessageDialog(mainFrame, model.getRscString("Macro.NoMacro"));
			return false;
		}
		// The name leaves the combo only when it matches the selected item. The form keeps showing
		// the deleted operations.
		if (macroName.equals(macroCombo.getSelectedItem())) {
			macroCombo.removeItem(macroName);
		}
		return true;
	}

	/**
	 * Unlike saveMacro, this stores the operations without validation or an overwrite prompt. A
	 * macro deleted in this dialog and not saved again is not stored back.
	 */
	public final boolean updateMacro() {
		String macroName = nameField.getText();
		// Both checks are needed. If the deleted name was saved again, its parameter is non-empty
		// and the form is stored as usual.
		if (macroName.equals(deletedMacro) && model.getParam("CustomOperations." + macroName).isEmpty()) {
			return true;
		}
		String listOperations = StringUtils.join(operationsList.getValues(), ';');
		model.setParam("CustomOperations." + macroName, listOperations);
		return true;
	}

	private void updateValidity() {
		List<String> errors = getErrors();
		boolean validity = errors.isEmpty();
		// The errors property is set to null when the form is valid, so listeners read the
		// property's presence as invalidity.
		putClientProperty("Window.FormErrors", validity ? null : errors);
		// The old value is always the opposite of the new one. Because Swing fires only when they
		// differ, every call notifies listeners.
		firePropertyChange("Window.ValidForm", !validity, validity);
	}

	/**
	 * Runs the same two checks as validateInput but collects both messages instead of showing a
	 * dialog, so a blank name and an empty list give two errors.
	 */
	private List<String> getErrors() {
		List<String> errors = new ArrayList<>();
		if (nameField.getText().isBlank()) {
			errors.add(model.getRscString("Macro.NoName"));
		}
		if (operationsList.getValues().isEmpty()) {
			errors.add(model.getRscString("Macro.NoActions"));
		}
		return errors;
	}

	/**
	 * Shows only the first failed check, with the name checked before the operations.
	 */
	private boolean validateInput() {
		if (nameField.getText().isBlank()) {
			JOptionPane.showMessageDialog(mainFrame, model.getRscString("Macro.NoName"));
			return false;
		}
		if (operationsList.getValues().isEmpty()) {
			JOptionPane.showMessageDialog(mainFrame, model.getRscString("Macro.NoActions"));
			return false;
		}
		return true;
	}

	/**
	 * Static, so it can be called with only a model and no panel. History "A;B" stays unchanged
	 * when "B" is added and becomes "C;A;B" when "C" is added. The list has no length limit.
	 */
	public static void addLastOperation(Model model, String operation) {
		String lastOperations = model.getParam("LastOperations");
		if (lastOperations.isEmpty()) {
			// Wrapping both strings in ';' makes contains match whole entries only.
			lastOperations = operation;
		} else if (!(";" + lastOperations + ";").contains(";" + operation + ";")) {
			// The newest operation goes first, so the history list built in buildUi shows the most
			// recent operation at the top. An operation already in the list is not added again,
			// while one that is only part of an entry ("Sort" of "Sort by length") is.
			lastOperations = operation + ";" + lastOperations;
		}
		model.setParam("LastOperations", lastOperations);
	}

	/**
	 * Puts one line on the clipboard in the format pasteMacro parses. For example, macro "M" with
	 * operations "a" and "b" gives "CustomOperations.M=a;b".
	 */
	public final boolean copyMacro() {
		boolean valid = validateInput();
		if (!valid) {
			return false;
		}
		List<String> operations = operationsList.getValues();
		String listOperations = StringUtils.join(operations, ';');
		String macroName = nameField.getText();
		TransferableUtils.copyToClipboard("CustomOperations." + macroName + "=" + listOperations);
		return true;
	}

	public final boolean pasteMacro() {
		String info = TransferableUtils.getStringClipboardContent();
		// Each macro line has the form CustomOperations.<name>=<operation>;<operation>...
		for (String line : info.split("\n")) {
			if (line.startsWith("CustomOperations.") && line.contains("=")) {
				// The name ends at the first '='. "CustomOperations.M=a;b" gives the name "M" and
				// the operations "a;b".
				String macroName = line.substring("CustomOperations.".length(), line.indexOf("="));
				nameField.setText(macroName);
				String listOperations = line.substring(line.indexOf("=") + 1);
				operationsList.getListModel().clear();
				List<String> operations = StringUtils.split(listOperations, ';');
				for (String op : operations) {
					operationsList.addValue(op);
				}
				// The result is ignored. A line whose operations are empty, or whose overwrite is
				// declined, is not stored, yet pasteMacro still returns true.
				saveMacro();
			}
		}
		return true;
	}

}
