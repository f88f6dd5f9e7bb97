package com.quabelix.ui;

import com.quabelix.model.Model;

import java.awt.Component;

import javax.swing.JOptionPane;

/** Message and confirmation dialogs. */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** Shows the bundle text "<key>.message" in a dialog titled "<key>.title" over the main frame. */
    public static void showMessage(Model model, String key) {
        Component owner = model.getApp() == null ? null : model.getApp().getMainFrame();
        JOptionPane.showMessageDialog(owner, model.getRscString(key + ".message"),
                model.getRscString(key + ".title"), JOptionPane.INFORMATION_MESSAGE);
    }

    /** Shows the message items in an OK / Cancel dialog; true when OK was chosen. */
    public static boolean showOkCancelDialog(Component parent, String title, Object[] message) {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }
}
