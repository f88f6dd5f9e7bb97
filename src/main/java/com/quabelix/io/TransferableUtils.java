package com.quabelix.io;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

/** Puts text on the system clipboard and reads it back. */
public final class TransferableUtils {

    private TransferableUtils() {
    }

    /** Puts the text on the system clipboard; a failure is logged. */
    public static void copyToClipboard(String text) {
        try {
            StringSelection selection = new StringSelection(text);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
        } catch (Exception ex) {
            LogManager.logError(ex, false);
        }
    }

    /** Returns the text on the system clipboard, or "" when it holds none or cannot be read. */
    public static String getStringClipboardContent() {
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                Object data = clipboard.getData(DataFlavor.stringFlavor);
                return data != null ? data.toString() : "";
            }
        } catch (Exception ex) {
            // No readable text: same answer as an empty clipboard.
        }
        return "";
    }
}
