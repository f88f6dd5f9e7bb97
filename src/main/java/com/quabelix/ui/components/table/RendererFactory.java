/*
 * Builds cell renderers that stripe unselected rows, shading the odd ones off the table
 * background, and then hand the label to an optional customizer.
 */
package com.quabelix.ui.components.table;

import java.awt.Color;
import java.awt.Component;
import java.util.function.BiFunction;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/** Creates table cell renderers. */
public final class RendererFactory {

    private RendererFactory() {
    }

    public static TableCellRenderer createBiColorTableCellRenderer() {
        return createBiColorTableCellRenderer(null);
    }

    /** A renderer with alternating row backgrounds; the function (may be null) adjusts the label. */
    public static TableCellRenderer createBiColorTableCellRenderer(BiFunction<JLabel, Object, Void> customizer) {
        return new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                // One label is reused for every cell, and the super call resets its background, so
                // the background is set here each time.
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (!isSelected) {
                    Color background = table.getBackground();
                    // row is the view row, so the stripes follow the displayed order after
                    // sorting.
                    setBackground(row % 2 == 0 ? background : shade(background));
                }
                if (customizer != null) {
                    // Called for every cell after the background is set, so it can override it.
                    // Anything else it changes stays on the shared label for the following cells
                    // unless it resets it.
                    customizer.apply(this, value);
                }
                return this;
            }
        };
    }

    private static Color shade(Color color) {
        // Light backgrounds are darkened and dark ones lightened. White (255, 255, 255) sums to
        // 765, above 384, giving (241, 241, 241); black gives (14, 14, 14).
        int delta = color.getRed() + color.getGreen() + color.getBlue() > 384 ? -14 : 14;
        return new Color(clamp(color.getRed() + delta), clamp(color.getGreen() + delta),
                clamp(color.getBlue() + delta));
    }

    private static int clamp(int value) {
        // Keeps each channel in 0 to 255, the range the Color constructor requires.
        return Math.max(0, Math.min(255, value));
    }
}
