package com.quabelix.toolbox;

import com.quabelix.ui.TestStart;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Test helper: code on the event thread, the showing dialog, components, keys through the key bindings. */
public final class SwingFinder {

    private SwingFinder() {
    }

    public static void edt(Runnable code) {
        TestStart.onEdt(() -> {
            code.run();
            return null;
        });
    }

    public static JDialog dialog() {
        TestStart.waitFor(() -> all(Window.getWindows(), JDialog.class).stream().anyMatch(Window::isShowing));
        return all(Window.getWindows(), JDialog.class).stream().filter(Window::isShowing).findFirst().get();
    }

    public static <T> List<T> all(Component[] components, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : components) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all(((Container) child).getComponents(), type));
            }
        }
        return found;
    }

    public static <T> T first(Container container, Class<T> type) {
        return all(container.getComponents(), type).get(0);
    }

    public static AbstractButton button(Container container, String text) {
        return all(new Component[] {container}, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText()) || text.equals(b.getName())).findFirst().get();
    }

    public static void key(JComponent component, int keyCode, int modifiers) {
        SwingUtilities.processKeyBindings(new KeyEvent(component, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode,
                KeyEvent.CHAR_UNDEFINED));
    }
}
