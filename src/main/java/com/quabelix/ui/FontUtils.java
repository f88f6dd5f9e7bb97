package com.quabelix.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.UIManager;

/** Font choosers and font styling of components. */
public final class FontUtils {

    private FontUtils() {
    }

    /** A combo box of one size 12 font per local font family, each shown by its family name. */
    public static JComboBox<Font> fontChooser() {
        JComboBox<Font> comboBox = new JComboBox<>();
        for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
            comboBox.addItem(new Font(family, Font.PLAIN, 12));
        }
        comboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                Object text = value instanceof Font ? ((Font) value).getFamily() : value;
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        return comboBox;
    }

    /** Selects the family of the look and feel's label font, else the first font. */
    public static void selectDefaultFont(JComboBox<Font> comboBox) {
        Font labelFont = UIManager.getFont("Label.font");
        if (labelFont != null) {
            for (int i = 0; i < comboBox.getItemCount(); i++) {
                if (comboBox.getItemAt(i).getFamily().equals(labelFont.getFamily())) {
                    comboBox.setSelectedIndex(i);
                    return;
                }
            }
        }
        if (comboBox.getItemCount() > 0) {
            comboBox.setSelectedIndex(0);
        }
    }

    /** Adds the italic style to the component's font. */
    public static void makeItalic(JComponent component) {
        Font font = component.getFont();
        if (font != null) {
            component.setFont(font.deriveFont(font.getStyle() | Font.ITALIC));
        }
    }
}
