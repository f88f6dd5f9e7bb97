/*
 * A mouse listener that gives the stored component a hand cursor on entry and the default cursor
 * on exit. It sets the cursor on that stored component, not on the event's source, so it belongs
 * on the same component.
 */
package com.quabelix.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/** Shows the hand cursor while the pointer is over the component. */
public class HoverCursorListener extends MouseAdapter {

    private final JComponent component;

    public HoverCursorListener(JComponent component) {
        this.component = component;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        component.setCursor(Cursor.getDefaultCursor());
    }
}
