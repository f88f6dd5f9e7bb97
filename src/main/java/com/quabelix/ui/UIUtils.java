package com.quabelix.ui;

import javax.swing.table.TableModel;

/** Facts about the running user interface and text forms of its components. */
public final class UIUtils {

    /** True only when the program runs inside the CheerpJ browser JVM. */
    public static final boolean IS_CHEERPJ = System.getProperty("java.vendor", "").startsWith("Leaning Technologies");

    private UIUtils() {
    }

    /**
     * The table as text: a header line of the column names, then one line per row, cells separated
     * by tabs; every line ends with '\n' and a null cell is empty.
     */
    public static String tableToString(TableModel model) {
        StringBuilder text = new StringBuilder();
        int columns = model.getColumnCount();
        for (int column = 0; column < columns; column++) {
            if (column > 0) {
                text.append('\t');
            }
            text.append(model.getColumnName(column));
        }
        text.append('\n');
        for (int row = 0; row < model.getRowCount(); row++) {
            for (int column = 0; column < columns; column++) {
                if (column > 0) {
                    text.append('\t');
                }
                Object value = model.getValueAt(row, column);
                text.append(value == null ? "" : value.toString());
            }
            text.append('\n');
        }
        return text.toString();
    }
}
