/*
 * Small helpers for Swing text components. createTextChangeListener reduces all three document
 * events to one callback with the full text, and link adds an initial call with the current text;
 * AdvancedTextField uses the former to keep a model parameter in step. createPopupMenu turns a
 * Node tree into nested menus whose leaves overwrite the component's text, which in turn fires
 * those listeners.
 */
package com.quabelix.ui.components;

import com.quabelix.model.Node;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/** Helpers for text components: change listeners, undo / redo and popup menus of values. */
public final class TextComponentUtils {

    private TextComponentUtils() {
    }

    /** A document listener that hands the whole text of the document on each change. */
    public static DocumentListener createTextChangeListener(Consumer<String> onChange) {
        // The consumer gets the text after each event, not the change itself. setText usually
        // arrives as a removal followed by an insertion, so the consumer can first get an empty
        // text.
        return new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                onChange.accept(textOf(e.getDocument()));
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onChange.accept(textOf(e.getDocument()));
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // Also fires for attribute changes, so the same text can be delivered again.
                onChange.accept(textOf(e.getDocument()));
            }
        };
    }

    /** Calls the consumer with the current text, then after each change. */
    public static void link(JTextComponent component, Consumer<String> onChange) {
        // Called once up front so the consumer starts in step with the current text.
        onChange.accept(component.getText());
        component.getDocument().addDocumentListener(createTextChangeListener(onChange));
    }

    /** Adds undo (Ctrl+Z) and redo (Ctrl+Y) to the component. */
    public static void addUndoRedoCapability(JTextComponent component) {
        UndoManager undoManager = new UndoManager();
        // The manager listens to the document present now; a document set later gets no undo.
        component.getDocument().addUndoableEditListener(undoManager);
        // These bindings go into the input map used while the component has focus.
        component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "Undo");
        component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "Redo");
        component.getActionMap().put("Undo", new AbstractAction("Undo") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The checks avoid the exception that undo and redo throw when nothing is left.
                if (undoManager.canUndo()) {
                    undoManager.undo();
                }
            }
        });
        component.getActionMap().put("Redo", new AbstractAction("Redo") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (undoManager.canRedo()) {
                    undoManager.redo();
                }
            }
        });
    }

    /** A popup menu with a submenu per child node and an item per element that sets the text. */
    public static JPopupMenu createPopupMenu(JTextComponent component, Node<String> tree) {
        JPopupMenu popupMenu = new JPopupMenu(tree.getName());
        addNodeContent(popupMenu, component, tree);
        return popupMenu;
    }

    private static void addNodeContent(Container menu, JTextComponent component, Node<String> node) {
        // Child nodes become submenus first, recursively, and the node's own elements follow as
        // items.
        for (Node<String> child : node.getNodes()) {
            JMenu subMenu = new JMenu(child.getName());
            addNodeContent(subMenu, component, child);
            menu.add(subMenu);
        }
        for (String element : node.getElements()) {
            JMenuItem item = new JMenuItem(element);
            item.addActionListener(e -> component.setText(element));
            menu.add(item);
        }
    }

    private static String textOf(Document document) {
        try {
            return document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            // Reading from 0 to the document's own length cannot be out of range, so this is not
            // expected. It is wrapped as unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
