/*
 * A JList whose items live in its own DefaultListModel, with an optional editing mode. In that
 * mode a caller-supplied function creates or changes values, driven by Add, Edit and Remove
 * buttons and by double clicks. enableEditing must come before createListPanel, since the panel
 * gets its buttons only when an editor is already set.
 */
package com.quabelix.ui.components;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A list on a DefaultListModel with optional add / edit / remove of its values. */
public class AdvancedList<T> extends JList<T> {

    private BiFunction<Boolean, T, T> editor;

    public AdvancedList() {
        super(new DefaultListModel<>());
    }

    /**
     * The cast holds only while the model set by the constructor is kept; setModel with another
     * kind of model makes it throw.
     */
    public DefaultListModel<T> getListModel() {
        return (DefaultListModel<T>) getModel();
    }

    public void addValue(T value) {
        getListModel().addElement(value);
    }

    public List<T> getValues() {
        // A new list, so changing it does not change the displayed items.
        return Collections.list(getListModel().elements());
    }

    /** The editor gets true to create a new value, or false and the value to edit; null cancels. */
    public void enableEditing(BiFunction<Boolean, T, T> editor) {
        this.editor = editor;
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // locationToIndex gives the nearest cell even below the last one, and -1 only for
                // an empty list; the first click has already selected that cell.
                if (e.getClickCount() == 2 && locationToIndex(e.getPoint()) >= 0) {
                    editSelected();
                }
            }
        });
    }

    /** A panel with the title, the list and, when editing is enabled, its buttons. */
    public JPanel createListPanel(String title) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(ComponentFactory.createSeparator(title), BorderLayout.NORTH);
        panel.add(new JScrollPane(this), BorderLayout.CENTER);
        if (editor != null) {
            JButton add = new JButton("Add");
            add.addActionListener(e -> {
                T value = editor.apply(true, null);
                if (value != null) {
                    addValue(value);
                    // Selects the new value, which was appended as the last item.
                    setSelectedIndex(getListModel().size() - 1);
                }
            });
            JButton edit = new JButton("Edit");
            edit.addActionListener(e -> editSelected());
            JButton remove = new JButton("Remove");
            remove.addActionListener(e -> {
                int[] indices = getSelectedIndices();
                // Indices come in ascending order, and removing from the end keeps the smaller
                // ones valid. Example: with [1, 3] selected, 3 goes and then 1. Removing 1 first
                // would shift the second target from 3 to 2, and index 3 would then remove the
                // wrong item.
                for (int i = indices.length - 1; i >= 0; i--) {
                    getListModel().remove(indices[i]);
                }
            });
            ListSelectionListener selectionListener = e -> {
                edit.setEnabled(getSelectedIndex() >= 0);
                remove.setEnabled(getSelectedIndex() >= 0);
            };
            // Sets the initial enabled state; the listener ignores its event, so null is accepted.
            selectionListener.valueChanged(null);
            addListSelectionListener(selectionListener);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
            buttons.add(add);
            buttons.add(edit);
            buttons.add(remove);
            panel.add(buttons, BorderLayout.SOUTH);
        }
        return panel;
    }

    private void editSelected() {
        // With several rows selected, this is the smallest selected index, so only that value is
        // edited.
        int index = getSelectedIndex();
        if (index >= 0) {
            T value = editor.apply(false, getListModel().get(index));
            // A null result leaves the value unchanged.
            if (value != null) {
                getListModel().set(index, value);
            }
        }
    }
}
