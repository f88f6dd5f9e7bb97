/*
 * Shows the JVM's system properties in a toolbox table of name and value rows sorted by name.
 * getPanel must run first: it stores the toolbox and creates the table that the other methods
 * read. Building the table also sends its text form to the toolbox's current panel as output. This
 * panel takes no input.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.toolbox.Toolbox;
import com.quabelix.toolbox.WorkTable;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.components.table.RendererFactory;

import java.awt.BorderLayout;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the Java system properties, sorted by name.
 */
public class PropertiesPanel implements WorkTable {

    private Toolbox app;
    private JTable jtProperties;

    @Override
    public String getInputText(boolean readFilesAndURLs) {
        return null;
    }

    @Override
    public void setInputText(String text) {
        // Do nothing
    }

    @Override
    public String getOutputText() {
        // Reads the table created in getPanel, so calling this before getPanel throws
        // NullPointerException.
        return UIUtils.tableToString(jtProperties.getModel());
    }

    @Override
    public void setOutputText(String text) {
        // When the toolbox has no current panel, the text is dropped.
        if (app.getPanel() != null) {
            app.getPanel().handleOutput(text);
        }
    }

    @Override
    public String getName() {
        return "Properties";
    }

    @Override
    public JPanel getPanel(Toolbox app) {
        this.app = app;
        jtProperties = new JTable();
        JPanel jpContent = new JPanel(new BorderLayout(5, 5));
        jpContent.add(new JScrollPane(jtProperties), BorderLayout.CENTER);
        compute();
        return jpContent;
    }

    private void compute() {
        DefaultTableModel tm = new DefaultTableModel(new String[] { "Name", "Value" }, 0);
        // Copying into a TreeMap orders the rows by property name, so "file.encoding" comes before
        // "java.version".
        Map<Object, Object> properties = new TreeMap<>(System.getProperties());
        for (Map.Entry<Object, Object> property : properties.entrySet()) {
            tm.addRow(new Object[] { property.getKey(), property.getValue() });
        }
        jtProperties.setModel(tm);
        // Both columns, Name and Value, get the two-colour renderer.
        for (int i = 0; i < 2; i++) {
            jtProperties.getColumnModel().getColumn(i).setCellRenderer(RendererFactory.createBiColorTableCellRenderer());
        }
        // The output has a "Name\tValue" header line, then one tab-separated line per property.
        setOutputText(UIUtils.tableToString(tm));
    }

    @Override
    public String[] getOperations() {
        return new String[] { getName() };
    }

    @Override
    public void select(String tool) {
        // No list
    }
}
