package com.quabelix.ui.components;

import com.quabelix.model.Model;

import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

/** Creates components bound to model parameters. */
public final class ParamComponentFactory {

    private ParamComponentFactory() {
    }

    /** A check box bound to a boolean parameter; onChange (may be null) gets each new state. */
    public static AbstractButton getYesNoComponent(Model model, String textKey, String param,
            Consumer<Boolean> onChange, boolean defaultValue) {
        JCheckBox checkBox = new JCheckBox(model.getRscString(textKey), model.getBoolParam(param, defaultValue));
        checkBox.addItemListener(e -> {
            boolean selected = checkBox.isSelected();
            model.setParam(param, String.valueOf(selected));
            if (onChange != null) {
                // Run after the click is handled: a modal dialog shown inside it takes the focus
                // from the check box, whose release then toggles it a second time.
                SwingUtilities.invokeLater(() -> onChange.accept(selected));
            }
        });
        return checkBox;
    }
}
