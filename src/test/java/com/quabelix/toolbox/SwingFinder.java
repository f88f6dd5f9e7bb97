/*
 * Static helpers used from the test thread by the UI tests. edt and dialog synchronize with the
 * event thread: dialog polls Window.getWindows until a matching dialog shows. all, first and
 * button search the component tree depth first, and key fires an action through Swing's key
 * bindings.
 */
package com.quabelix.toolbox;

import com.quabelix.ui.TestStart;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Test helper: code on the event thread, the showing dialog, components, keys through the key bindings. */
public final class SwingFinder {

    private SwingFinder() {
    }

    public static void edt(Runnable code) {
        // The Runnable is wrapped as a callable returning null so that onEdt, which takes a
        // value-returning lambda, can run it.
        TestStart.onEdt(() -> {
            code.run();
            return null;
        });
    }

    public static JDialog dialog() {
        return dialog(null);
    }

    /** Waits for the showing dialog with this title, or with any title when it is null. */
    public static JDialog dialog(String title) {
        Predicate<JDialog> showing = d -> d.isShowing() && (title == null || title.equals(d.getTitle()));
        // Waits until some dialog matches, then scans again to fetch it; when several match, the
        // first in the window list is returned.
        TestStart.waitFor(() -> all(Window.getWindows(), JDialog.class).stream().anyMatch(showing));
        return all(Window.getWindows(), JDialog.class).stream().filter(showing).findFirst().get();
    }

    public static <T> List<T> all(Component[] components, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth first: a match is added before its own matching children, and every container is
        // searched whether or not it matched.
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

    public static <T> List<T> all(Container container, Class<T> type) {
        return all(container.getComponents(), type);
    }

    public static <T> T first(Container container, Class<T> type) {
        // Throws IndexOutOfBoundsException when nothing of the type is found.
        return all(container, type).get(0);
    }

    public static AbstractButton button(Container container, String text) {
        // The container is wrapped in an array so it can match too; either text or component name
        // may match, and get throws NoSuchElementException when neither does.
        return all(new Component[] {container}, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText()) || text.equals(b.getName())).findFirst().get();
    }

    public static void key(JComponent component, int keyCode, int modifiers) {
        // processKeyBindings runs the bound action at once on the calling thread instead of
        // queueing an event, so callers invoke this on the event thread; the event's timestamp is
        // 0.
        SwingUtilities.processKeyBindings(new KeyEvent(component, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode,
                KeyEvent.CHAR_UNDEFINED));
    }
}
