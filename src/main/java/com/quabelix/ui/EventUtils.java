package com.quabelix.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** Short forms for attaching common listeners and keyboard shortcuts to components. */
public final class EventUtils {

    private EventUtils() {
    }

    /** Binds the key to the listener while the component has the focus. */
    public static void addShortcut(JComponent component, int keyCode, int modifiers, String name,
            ActionListener listener) {
        addShortcut(component, JComponent.WHEN_FOCUSED, keyCode, modifiers, name, listener);
    }

    /** Binds the key to the listener under the input map condition, with its own action name. */
    public static void addShortcut(JComponent component, int condition, int keyCode, int modifiers,
            String name, ActionListener listener) {
        component.getInputMap(condition).put(KeyStroke.getKeyStroke(keyCode, modifiers), name);
        component.getActionMap().put(name, new AbstractAction(name) {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.actionPerformed(e);
            }
        });
    }

    /** Runs the task each time the button becomes selected. */
    public static void onSelect(AbstractButton button, Runnable onSelected) {
        button.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                onSelected.run();
            }
        });
    }

    /** Hands the new state to the consumer on each selection change of the button. */
    public static void onSelect(AbstractButton button, Consumer<Boolean> onChange) {
        button.addItemListener(e -> onChange.accept(e.getStateChange() == ItemEvent.SELECTED));
    }

    /** Hands each newly selected item of the combo box to the consumer. */
    @SuppressWarnings("unchecked")
    public static <T> void onSelect(JComboBox<T> comboBox, Consumer<T> onSelected) {
        comboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                onSelected.accept((T) e.getItem());
            }
        });
    }

    /** Hands each left-button double click on the component to the consumer. */
    public static void onDoubleClick(JComponent component, Consumer<MouseEvent> onDoubleClick) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    onDoubleClick.accept(e);
                }
            }
        });
    }

    /** Runs the task on each addition, removal or change in the list model. */
    public static void onListDataChange(ListModel<?> listModel, Runnable onChange) {
        listModel.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                onChange.run();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                onChange.run();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                onChange.run();
            }
        });
    }
}
