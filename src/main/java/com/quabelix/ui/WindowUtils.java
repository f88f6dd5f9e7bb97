/*
 * Wraps a caller's panel in a modal dialog with OK and Cancel buttons and reports whether the user
 * accepted it. The public showDialog overloads only pick a title and delegate to the private one.
 * It builds the dialog, blocks in setVisible until the dialog is disposed, then returns a flag
 * that only the accept runnable sets. That runnable is stored on the root pane so acceptWindow can
 * reach it from any component inside. The panel drives the OK button by firing a
 * "Window.ValidForm" change, after which the error list is read from "Window.FormErrors".
 */
package com.quabelix.ui;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/** Modal OK / Cancel dialogs around a panel, validated through the panel's client properties. */
public final class WindowUtils {

    /**
     * Client property on the panel holding a List of error messages; a non-empty list disables OK.
     */
    private static final String FORM_ERRORS = "Window.FormErrors";
    /**
     * Property the panel fires a change for whenever its errors may have changed; only then is the
     * OK state recomputed.
     */
    private static final String VALID_FORM = "Window.ValidForm";
    /**
     * Root pane client property holding the dialog's accept Runnable, read by acceptWindow.
     */
    private static final String ACCEPT = "WindowUtils.accept";

    private WindowUtils() {
    }

    /** Shows the panel in a dialog titled by the bundle key "<panel name>.title"; true when OK. */
    public static boolean showDialog(Model model, JPanel panel) {
        return showDialog(model, model.getRscString(panel.getName() + ".title"), panel);
    }

    /** Shows the panel in a dialog titled by the action's name; true when OK. */
    public static boolean showDialog(DefaultAction action, JPanel panel) {
        return showDialog(action.getModel(), (String) action.getValue(Action.NAME), panel);
    }

    /** Closes the dialog that holds the component as if OK was pressed, whatever the form state. */
    public static void acceptWindow(Component component) {
        // A Window passed in is used as is; any other component is resolved to its window, which
        // is null for a component not yet inside one, and then nothing happens.
        Window window = component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
        if (window instanceof RootPaneContainer) {
            Object accept = ((RootPaneContainer) window).getRootPane().getClientProperty(ACCEPT);
            // Windows not built by showDialog lack the property, so the call is ignored for them.
            if (accept instanceof Runnable) {
                ((Runnable) accept).run();
            }
        }
    }

    private static boolean showDialog(Model model, String title, JPanel panel) {
        // With no application there is no owner frame; the dialog then has no parent and
        // setLocationRelativeTo(null) centres it on the screen.
        JFrame owner = model.getApp() == null ? null : model.getApp().getMainFrame();
        JDialog dialog = new JDialog(owner, title, true);
        dialog.setName(panel.getName());
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // A one-element array, because the lambda can only capture effectively final locals;
        // closing by Cancel, Escape or the window's close box leaves it false.
        boolean[] accepted = {false};
        Runnable accept = () -> {
            accepted[0] = true;
            dialog.dispose();
        };
        dialog.getRootPane().putClientProperty(ACCEPT, accept);

        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.setName("OK");
        ok.addActionListener(e -> accept.run());
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.setName("Cancel");
        cancel.addActionListener(e -> dialog.dispose());
        // Enter presses OK through the default button.
        dialog.getRootPane().setDefaultButton(ok);
        // Escape is bound for the whole window, not just the focused field, and disposes without
        // accepting, like Cancel.
        dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke("ESCAPE"), "WindowUtils.cancel");
        dialog.getRootPane().getActionMap().put("WindowUtils.cancel", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(new EmptyBorder(6, 6, 6, 6));
        content.add(panel, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);

        // This first call sets OK from any errors already present before the dialog shows.
        PropertyChangeListener validator = e -> updateOkButton(panel, ok);
        updateOkButton(panel, ok);
        panel.addPropertyChangeListener(VALID_FORM, validator);
        try {
            dialog.pack();
            dialog.setLocationRelativeTo(owner);
            // Blocks until the modal dialog is disposed.
            dialog.setVisible(true);
        } finally {
            // Removed even if showing throws, so a reused panel does not keep driving the OK
            // button of a closed dialog.
            panel.removePropertyChangeListener(VALID_FORM, validator);
        }
        return accepted[0];
    }

    // OK is disabled while the form errors hold a non-empty list; the errors become its tooltip.
    private static void updateOkButton(JPanel panel, JButton ok) {
        Object errors = panel.getClientProperty(FORM_ERRORS);
        // Anything other than a List, including null, counts as valid. Example: errors ["Name
        // empty", "Port 0"] disable OK with the tooltip "Name empty; Port 0"; an empty list
        // enables it and clears the tooltip.
        boolean invalid = errors instanceof List && !((List<?>) errors).isEmpty();
        ok.setEnabled(!invalid);
        ok.setToolTipText(invalid ? ((List<?>) errors).stream().map(String::valueOf).collect(Collectors.joining("; ")) : null);
    }
}
