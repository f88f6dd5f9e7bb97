/*
 * A JTable bound to an AdvancedTableModel that maps view rows back to the model's elements.
 * Callers get objects instead of indices, even when rows are sorted or hidden by the text filter.
 * setTableModel must be used instead of setModel, since elementAt reads the model kept in the
 * field.
 */
package com.quabelix.ui.components.table;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/** A table of AdvancedTableModel elements that can be sorted and filtered. */
public class AdvancedTable extends JTable {

    private AdvancedTableModel<?> tableModel;
    private TableRowSorter<TableModel> sorter;

    public void setTableModel(AdvancedTableModel<?> model) {
        tableModel = model;
        setModel(model);
        // A sorter is tied to the model it was built on, so an enabled one is rebuilt for the new
        // model, and any filter set before is lost.
        if (sorter != null) {
            enableSortAndFilter(true);
        }
    }

    public void enableSortAndFilter(boolean enable) {
        // Disabling drops the sorter, after which filter does nothing.
        sorter = enable ? new TableRowSorter<>(getModel()) : null;
        setRowSorter(sorter);
    }

    /** Keeps the rows with a cell containing the text; an empty text shows every row. */
    public void filter(String text, boolean ignoreCase) {
        if (sorter == null) {
            return;
        }
        if (text == null || text.isEmpty()) {
            sorter.setRowFilter(null);
            return;
        }
        // Each call replaces the previous filter. Example: "Ab" with ignoreCase looks for "ab", so
        // a cell "xAbc" keeps its row. Locale.ROOT keeps case mapping independent of the user's
        // locale.
        String searched = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
        sorter.setRowFilter(new RowFilter<TableModel, Integer>() {
            @Override
            public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
                for (int i = 0; i < entry.getValueCount(); i++) {
                    String value = entry.getStringValue(i);
                    if ((ignoreCase ? value.toLowerCase(Locale.ROOT) : value).contains(searched)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The elements of the rows in view order. */
    public List<Object> getVisibleElements() {
        List<Object> visible = new ArrayList<>();
        for (int row = 0; row < getRowCount(); row++) {
            visible.add(elementAt(row));
        }
        return visible;
    }

    public List<Object> getSelectedElements() {
        List<Object> selected = new ArrayList<>();
        for (int row : getSelectedRows()) {
            selected.add(elementAt(row));
        }
        return selected;
    }

    /** The element of the selected row, or null when none is selected. */
    public Object getSelectedElement() {
        int row = getSelectedRow();
        return row < 0 ? null : elementAt(row);
    }

    private Object elementAt(int viewRow) {
        // View rows differ from model rows once sorted or filtered, so the index is converted
        // first.
        return tableModel.getElement(convertRowIndexToModel(viewRow));
    }
}
