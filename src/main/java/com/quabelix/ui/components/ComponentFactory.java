/*
 * Builds small layout pieces shared by the components.
 */
package com.quabelix.ui.components;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/** Creates common components. */
public final class ComponentFactory {

    private ComponentFactory() {
    }

    /** A separator line preceded by a title. */
    public static JComponent createSeparator(String title) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        // The label keeps its natural width, with a 4-pixel gap before the line.
        constraints.insets = new Insets(2, 0, 2, 4);
        panel.add(new JLabel(title), constraints);
        // The separator follows in the same row and, holding all the horizontal weight, stretches
        // over the rest of the width.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(2, 0, 2, 0);
        panel.add(new JSeparator(), constraints);
        return panel;
    }
}
