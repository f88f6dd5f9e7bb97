/*
 * Runs user-defined macros kept in the settings under keys "CustomOperations.<name>". Each macro
 * value is a ';'-separated list of steps such as "Panel=Lines,Operation=Sort". compute feeds the
 * input through each step in order, and every step creates a new panel of the named kind and
 * passes the text on. The add button opens ManageMacrosPanel and then reloads the operation list
 * from the settings.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.io.LogManager;
import com.quabelix.model.VectorProperties;
import com.quabelix.toolbox.WorkspacePanel;
import com.quabelix.ui.WindowUtils;
import com.quabelix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;

import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.swing.IconFontSwing;

public class MacroPanel extends TextAreasPanel {

    public MacroPanel() {
        super();
    }

    @Override
    public String getName() {
        return "Macros";
    }

    @Override
    protected JComponent[] getOptionalComponents() {
        JButton jbAdd = IconFontSwing.buildButton(FontAwesome5.PLUS_SQUARE, WorkspacePanel.iconTheme);
        jbAdd.addActionListener(ae -> showMacroManager());
        return new JComponent[] {jbAdd};
    }

    private void showMacroManager() {
        ManageMacrosPanel panel = new ManageMacrosPanel(getModel(), getOperations());
        if (WindowUtils.showDialog(getModel(), panel)) {
            panel.updateMacro();
        }
        // The combo box is rebuilt even when the dialog is cancelled, so it always matches the
        // macro keys now in the settings.
        jcbOperation.removeAllItems();
        initOperations();
    }

    @Override
    public String[] getOperations() {
        List<String> macros = new ArrayList<>();
        VectorProperties properties = getModel().getSettings();
        for (String key : (Set<String>) (Set) properties.keySet()) {
            if (key.startsWith("CustomOperations.")) {
                // 17 is the length of "CustomOperations.", so only the macro name is listed.
                macros.add(key.substring(17));
            }
        }
        return macros.toArray(new String[0]);
    }

    @Override
    protected String compute(String value, String operation) {
        String operations = getModel().getParam("CustomOperations." + operation);
        List<String> vOperations = StringUtils.split(operations, ';');
        String result = value;
        for (String op : vOperations) { // Each operation looks like Panel=Lines,Operation=Sort
            // Each step works on the previous step's result, so the order of steps in the macro
            // matters.
            result = execute(op, result);
        }
        return result;
    }

    private String execute(final String operation, final String value) {
        String result = "";
        Map<String, String> params = StringUtils.toMap(operation, ',');
        String panelParam = params.get("Panel");
        String operationParam = params.get("Operation");
        // A step naming an unknown panel, or a Script step, gives an empty string, which the next
        // step then receives in place of the text. For Codec, the Type parameter "Encode" selects
        // encoding and any other value decoding. For Pattern, a missing Pattern parameter becomes
        // "".
        if ("Codec".equals(panelParam)) {
            result = new CodecPanel().compute(value, operationParam, "Encode".equals(params.get("Type")));
        } else if ("Lines".equals(panelParam)) {
            result = new LinePanel().compute(value, operationParam);
        } else if ("Pattern".equals(panelParam)) {
            result = new PatternPanel().compute(value, operationParam, params.getOrDefault("Pattern", ""));
        } else if ("Text Characteristics".equals(panelParam)) {
            result = new CharacteristicsPanel().computeText(operationParam, new byte[0], value);
        } else if (panelParam == null && "Script".equals(params.get("Type"))) {
            LogManager.logInfo("Scripting not supported");
        }
        return result;
    }

}
