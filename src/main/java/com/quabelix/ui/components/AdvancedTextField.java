/*
 * Binds a text field to a named model parameter and writes the text back on every change.
 * Optionally the field keeps a newest-first history in the parameter with suffix ".History" and
 * bookmarks under ".Bookmarks", each stored as newline-joined entries. Both lists are re-read from
 * the model whenever they are used. A right-click popup lists them, and picking an entry replaces
 * the text.
 */
package com.quabelix.ui.components;

import com.quabelix.model.Model;
import com.quabelix.model.Node;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/** A text field bound to a model parameter, with an optional history and bookmarks. */
public class AdvancedTextField extends JTextField {

    /**
     * Oldest entries beyond this count are dropped.
     */
    private static final int MAX_HISTORY = 20;

    private final Model model;
    private final String name;

    public AdvancedTextField(Model model, String name) {
        super(model.getParam(name), 20);
        this.model = model;
        this.name = name;
        // Each edit updates the parameter, including one made by picking a history or bookmark
        // entry.
        getDocument().addDocumentListener(TextComponentUtils.createTextChangeListener(text -> model.setParam(name, text)));
    }

    /** Enter keeps the text in the history; a right click offers the history and the bookmarks. */
    public void enableBookmarkAndHistory() {
        addActionListener(e -> {
            String text = getText();
            // Enter with empty text records nothing. Otherwise the text moves to the front:
            // history [b, a, c] plus "a" becomes [a, b, c].
            if (!text.isEmpty()) {
                List<String> history = readList(".History");
                history.remove(text);
                history.add(0, text);
                while (history.size() > MAX_HISTORY) {
                    history.remove(history.size() - 1);
                }
                writeList(".History", history);
            }
        });
        // Both press and release are checked, as the popup trigger comes on press on some
        // platforms and on release on others.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        Node<String> tree = new Node<>(name);
        Node<String> history = new Node<>("History");
        readList(".History").forEach(history::addElement);
        tree.addNode(history);
        Node<String> bookmarks = new Node<>("Bookmarks");
        readList(".Bookmarks").forEach(bookmarks::addElement);
        tree.addNode(bookmarks);
        JPopupMenu popupMenu = TextComponentUtils.createPopupMenu(this, tree);
        popupMenu.addSeparator();
        JMenuItem bookmarkItem = new JMenuItem("Bookmark this text");
        // Disabled for empty text. A text already bookmarked is not added twice, and new bookmarks
        // go last.
        bookmarkItem.setEnabled(!getText().isEmpty());
        bookmarkItem.addActionListener(event -> {
            List<String> list = readList(".Bookmarks");
            if (!list.contains(getText())) {
                list.add(getText());
                writeList(".Bookmarks", list);
            }
        });
        popupMenu.add(bookmarkItem);
        popupMenu.show(this, e.getX(), e.getY());
    }

    private List<String> readList(String suffix) {
        List<String> list = new ArrayList<>();
        // Empty entries are skipped, so blank lines in the stored value do not become menu items.
        for (String entry : model.getParam(name + suffix).split("\n")) {
            if (!entry.isEmpty()) {
                list.add(entry);
            }
        }
        return list;
    }

    private void writeList(String suffix, List<String> list) {
        // An empty list is stored as null rather than as an empty string.
        model.setParam(name + suffix, list.isEmpty() ? null : String.join("\n", list));
    }
}
