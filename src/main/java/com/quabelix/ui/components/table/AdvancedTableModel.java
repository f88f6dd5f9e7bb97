/*
 * A table model holding its rows as a growing list of elements, with column names set separately.
 * Subclasses map an element and a column index to a cell value. Elements can only be appended.
 */
package com.quabelix.ui.components.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** A table model with an element per row; subclasses give the value of each column. */
public abstract class AdvancedTableModel<T> extends AbstractTableModel {

    private final List<T> elements = new ArrayList<>();
    private String[] columnNames = new String[0];

    /** The value shown for the element in the column. */
    protected abstract Object getValue(Object element, int column);

    public void setColumnNames(String[] columnNames) {
        // Copied so later changes to the caller's array do not alter the columns; the structure
        // event makes the table rebuild them.
        this.columnNames = columnNames.clone();
        fireTableStructureChanged();
    }

    public void addElements(List<T> newElements) {
        // Nothing is fired for an empty list, which would give an inverted row range.
        if (newElements.isEmpty()) {
            return;
        }
        int first = elements.size();
        elements.addAll(newElements);
        // Example: 3 rows plus 2 new elements fires rows 3 to 4.
        fireTableRowsInserted(first, elements.size() - 1);
    }

    /**
     * Package-private for AdvancedTable, which passes model row indices.
     */
    T getElement(int row) {
        return elements.get(row);
    }

    @Override
    public int getRowCount() {
        return elements.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        return getValue(elements.get(row), column);
    }
}
