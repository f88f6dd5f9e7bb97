package com.quabelix.io;

import com.quabelix.model.Model;

import java.awt.Component;
import java.io.File;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/** Shows file choosers over the application's main frame. */
public final class JFileChooserUtils {

    private JFileChooserUtils() {
    }

    /**
     * Shows an open or save chooser and returns it once approved, or null when cancelled.
     *
     * @param extensions the extensions offered, without dot; null for all files, an empty array
     *                   to choose directories only
     * @param title      the dialog title and the filter description, or null for the default
     * @param directory  the folder shown first, or null for the default one
     */
    public static JFileChooser showFileChooser(Model model, boolean open, boolean multiSelection,
            String[] extensions, String title, File directory) {
        JFileChooser chooser = new JFileChooser(directory);
        chooser.setMultiSelectionEnabled(multiSelection);
        if (title != null) {
            chooser.setDialogTitle(title);
        }
        if (extensions != null && extensions.length == 0) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        } else if (extensions != null) {
            String description = title != null ? title : "*." + String.join(", *.", extensions);
            chooser.setFileFilter(new FileNameExtensionFilter(description, extensions));
        }
        Component parent = getParent(model);
        int answer = open ? chooser.showOpenDialog(parent) : chooser.showSaveDialog(parent);
        return answer == JFileChooser.APPROVE_OPTION ? chooser : null;
    }

    /**
     * Shows a save dialog and returns the chosen file, or null when cancelled. A name typed
     * without extension gets the first of the extensions.
     */
    public static File showSaveDialog(Model model, String[] extensions, String title, File directory) {
        JFileChooser chooser = showFileChooser(model, false, false, extensions, title, directory);
        if (chooser == null) {
            return null;
        }
        File file = chooser.getSelectedFile();
        if (file != null && extensions != null && extensions.length > 0
                && !file.getName().contains(".")) {
            file = new File(file.getParentFile(), file.getName() + "." + extensions[0]);
        }
        return file;
    }

    private static Component getParent(Model model) {
        if (model == null || model.getApp() == null) {
            return null;
        }
        return model.getApp().getMainFrame();
    }
}
