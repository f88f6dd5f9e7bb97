/*
 * Lists every operation of every work table in a dialog, lets the user filter and pick one, then
 * switches the workspace to that table and selects the operation in it. perform gets the rows from
 * listToolEntries and puts them in a sortable, filterable table that allows one selection, with a
 * search field linked to its filter. The OK button follows the selection: an empty selection
 * stores the "NoSelection" message as "Window.FormErrors" on the panel, and any change fires
 * "Window.ValidForm". Enter in the search field and a double click on a row both accept the
 * dialog.
 */
package com.quabelix.toolbox;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;
import com.quabelix.toolbox.panels.CodecPanel;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.ui.components.table.AdvancedTable;
import com.quabelix.ui.components.table.AdvancedTableModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import net.miginfocom.swing.MigLayout;

/**
 * Action to search the operations of all the work tables and select the chosen one.
 */
public final class FindToolAction extends DefaultAction {

    /**
     * One row of the search table: the work table that owns the operation, and the operation text
     * shown and later passed to that table's select.
     */
    static final class ToolEntry {

        WorkTable tool;
        String operation;

        ToolEntry(WorkTable tool, String operation) {
            this.tool = tool;
            this.operation = operation;
        }
    }

    public FindToolAction(Model model) {
        super(model, "FindTool");
    }

    @Override
    protected final boolean perform(ActionEvent e) throws Exception {
        JPanel findToolPanel = new JPanel(new MigLayout("fill")) {
            @Override
            public final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
                super.firePropertyChange(propertyName, oldValue, newValue);
            }
        };
        // Column 0 shows the operation text and column 1 the owning table's name; any other column
        // index gives null.
        AdvancedTableModel<ToolEntry> toolsModel = new AdvancedTableModel<ToolEntry>() {
            @Override
            protected final Object getValue(Object element, int child) {
                ToolEntry entry = (ToolEntry) element;
                if (child == 0) { // Operation name
                    return entry.operation;
                }
                if (child == 1) { // Tab name
                    return entry.tool.getName();
                }
                return null;
            }
        };
        toolsModel.setColumnNames(new String[]{"Tool", "Panel"});
        AdvancedTable searchTable = new AdvancedTable();
        // Rows keep the order built by listToolEntries, which is the order of the panel's work
        // tables and then of their operations.
        toolsModel.addElements(listToolEntries());
        searchTable.setTableModel(toolsModel);
        searchTable.enableSortAndFilter(true);
        searchTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Search field
        AdvancedTextField searchField = new AdvancedTextField(getModel(), "SearchTool");
        // Each edit of the search text filters the table again with the whole current text.
        TextComponentUtils.link(searchField, (text) -> {
            searchTable.filter(text, true);
        });
        // Enter selects the first visible row and accepts the dialog; when the filter leaves no
        // visible row, Enter does nothing and the dialog stays open.
        searchField.addActionListener((ActionEvent e1) -> {
            if (!searchTable.getVisibleElements().isEmpty()) {
                searchTable.getSelectionModel().addSelectionInterval(0, 0);
                WindowUtils.acceptWindow(findToolPanel);
            }
        });
        findToolPanel.add(searchField, "growx, pushx, dock north, wrap");
        findToolPanel.add(new JScrollPane(searchTable), "grow, push");
        // One list holding the "NoSelection" message, reused each time the selection becomes
        // empty.
        final List<String> formErrors = Arrays.asList(getText("NoSelection"));
        searchTable.getSelectionModel().addListSelectionListener((ListSelectionEvent e1) -> {
            boolean rowSelected = !searchTable.getSelectedElements().isEmpty();
            // A null error list marks the form as valid; the message list keeps it invalid.
            findToolPanel.putClientProperty("Window.FormErrors", rowSelected ? null : formErrors);
            findToolPanel.firePropertyChange("Window.ValidForm", !rowSelected, rowSelected);
        });
        // Needed at start because the listener above only runs after the first change of
        // selection.
        findToolPanel.putClientProperty("Window.FormErrors", formErrors); // Disable ok button
        EventUtils.onDoubleClick(searchTable, (e1) -> {
            WindowUtils.acceptWindow(findToolPanel);
        });
        InputMap inputMap = searchTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Enter is bound to nothing in this table's own map, so it no longer moves the selection
        // before the dialog is accepted; the look and feel's map shared by other tables stays.
        inputMap.put(KeyStroke.getKeyStroke("ENTER"), "none");
        boolean ok = WindowUtils.showDialog(this, findToolPanel);
        if (ok) {
            ToolEntry entry = (ToolEntry) searchTable.getSelectedElement();
            // Accepting with no selected row returns false and switches nothing.
            if (entry == null) {
                return false;
            }
            // The table is brought forward first, then the operation is selected inside it by its
            // row text.
            WorkspacePanel wPanel = (WorkspacePanel) getModel().getApp().getUserInterface();
            wPanel.selectTable(entry.tool);
            entry.tool.select(entry.operation);
        }
        return ok;
    }

    /**
     * A CodecPanel gives two rows per operation and any other table gives one, so a CodecPanel
     * operation named "Foo" becomes "Foo Encoding" and "Foo Decoding".
     */
    private List<ToolEntry> listToolEntries() {
        List<ToolEntry> entries = new ArrayList<>();
        WorkspacePanel wPanel = (WorkspacePanel) getModel().getApp().getUserInterface();
        List<WorkTable> tables = wPanel.getWorkTables();
        for (WorkTable table : tables) {
            String[] operations = table.getOperations();
            for (String operation : operations) {
                if (table instanceof CodecPanel) { // Encode and Decode options for the encoder/decoder
                    entries.add(new ToolEntry(table, operation + " Encoding"));
                    entries.add(new ToolEntry(table, operation + " Decoding"));
                } else {
                    entries.add(new ToolEntry(table, operation));
                }
            }
        }
        return entries;
    }

}
