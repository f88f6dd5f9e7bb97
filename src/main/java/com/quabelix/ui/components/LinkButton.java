/*
 * A button with no fill, border or focus mark, a fixed colour and a hand cursor, whose plain text
 * is shown underlined through HTML.
 */
package com.quabelix.ui.components;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.Action;
import javax.swing.JButton;

/** A button that looks like a link. */
public class LinkButton extends JButton {

    public LinkButton(Action action) {
        super(action);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setOpaque(false);
        setForeground(new Color(0x1A0DAB));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /** Shows the text underlined, as a link. */
    @Override
    public void setText(String text) {
        // Null, empty and ready-made HTML texts pass unchanged.
        if (text == null || text.isEmpty() || text.startsWith("<html>")) {
            super.setText(text);
        } else {
            // & is escaped before < so the added "&lt;" is not escaped again: "a<b" becomes
            // "<html><u>a&lt;b</u></html>".
            super.setText("<html><u>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</u></html>");
        }
    }
}
