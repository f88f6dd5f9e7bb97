/*
 * Base class for tools that turn the text of an input area into the text of an output area with an
 * operation chosen in a combo box. getPanel builds the input area, a button row and the output
 * area, then initData fills the combo and attaches the compute listeners. In sandbox mode the
 * areas are plain AWT text areas, otherwise Swing areas in scroll panes; the text accessors use
 * whichever pair was created. compute saves the chosen operation, reads the input, clears the
 * output and passes both to the subclass. Single-line input naming an existing file or an http(s)
 * URL is replaced by that file's or URL's content.
 */
package com.quabelix.toolbox;

import com.quabelix.ui.Application;
import com.quabelix.ui.UrlReader;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextArea;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentListener;

import org.apache.commons.codec.Charsets;

/**
 * Abstract panel with an input and an output text area.
 */
public abstract class TextAreasPanel implements WorkTable {
    private Application application;
    private TextArea sandboxInputArea; // for the sandbox
    private TextArea sandboxOutputArea;
    /**
     * Null in sandbox mode; the accessors test it to choose between the Swing and AWT areas.
     */
    JTextArea inputArea;
    private JTextArea outputArea;
    private JComboBox operationsCombo;
    JButton computeButton;
    protected JCheckBox jcbLiveProcess;
    /**
     * One instance serves both the combo box and the compute button.
     */
    protected ActionListener computeAction = new ComputeListener(this);
    protected DocumentListener liveComputeAction = new LiveComputeListener2(this);

    @Override
    public String getInputText() {
        String inputText;
        if (inputArea == null) {
            inputText = sandboxInputArea.getText();
        } else {
            inputText = inputArea.getText();
        }
        // if the input text is a URL or a file
        if (!inputText.contains("\n") && new File(inputText).exists()) {
            try {
                byte[] content = Files.readAllBytes(new File(inputText).toPath());
                inputText = new String(content, Charsets.UTF_8);
            } catch (IOException e) {
                // leave text as is
            }
        } else if (!inputText.contains("\n") && (inputText.startsWith("http://") || inputText.startsWith("https://"))) {
            // A failed read keeps the URL text itself as the input, as a failed file read above
            // keeps the path.
            try {
                inputText = UrlReader.readUrl(new URL(inputText));
            } catch (IOException ex) {
                // leave text as is
            }
        }
        return inputText;
    }

    @Override
    public void setInputText(String text) {
        if (inputArea == null) {
            sandboxInputArea.setText(text);
        } else {
            inputArea.setText(text);
        }
    }

    @Override
    public String getOutputText() {
        if (outputArea == null) {
            return sandboxOutputArea.getText();
        }
        return outputArea.getText();
    }

    @Override
    public void setOutputText(String text) {
        if (outputArea == null) {
            sandboxOutputArea.setText(text);
        } else {
            outputArea.setText(text);
        }
    }

    @Override
    public abstract String getName();

    @Override
    public JPanel getPanel(Application app) {
        application = app;
        // create widgets
        operationsCombo = new JComboBox();
        operationsCombo.setMaximumRowCount(10);
        // getClass() gives the concrete subclass, so the icon path is resolved relative to that
        // subclass's package.
        computeButton = new JButton(new ImageIcon(getClass().getResource("resources/Play16.gif")));
        jcbLiveProcess = new JCheckBox("Live");
        Component inputComponent = createAreaComponent(true);
        Component outputComponent = createAreaComponent(false);

        // Layout using GridBagLayout.
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // Subclass components come first in the row, before the combo box and compute button.
        for (JComponent optionalComponent : getOptionalComponents()) {
            buttonsPanel.add(optionalComponent);
        }
        // With SingleTool set the combo box is not shown, but it is still filled and compute still
        // reads its selection.
        if (!application.getBoolProperty("SingleTool")) {
            buttonsPanel.add(operationsCombo);
        }
        buttonsPanel.add(computeButton);
        buttonsPanel.add(jcbLiveProcess);
        JPanel centerPanel = new JPanel();
        GridBagLayout gbag = new GridBagLayout();
        centerPanel.setLayout(gbag);
        GridBagConstraints c = new GridBagConstraints();
        // REMAINDER gives each added component its own row, and BOTH makes it fill its cell.
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 1;
        gbag.setConstraints(inputComponent, c);
        centerPanel.add(inputComponent);
        // Zero weight keeps the button row at its preferred height, so the two areas share all
        // extra vertical space.
        c.weighty = 0;
        c.gridheight = 1;
        gbag.setConstraints(buttonsPanel, c);
        centerPanel.add(buttonsPanel);
        c.weighty = 1;
        c.gridheight = 1;
        gbag.setConstraints(outputComponent, c);
        centerPanel.add(outputComponent);

        // Must run after the combo box, compute button and Live box exist, since initData fills
        // and listens to them.
        initData();
        return centerPanel;
    }

    private Component createAreaComponent(boolean input) {
        // Sandbox mode returns the AWT area itself with no scroll pane, because that component
        // scrolls on its own.
        if (application.isSandbox() && input) {
            sandboxInputArea = new TextArea(5, 45);
            return sandboxInputArea;
        } else if (application.isSandbox() && !input) {
            sandboxOutputArea = new TextArea(5, 45);
            return sandboxOutputArea;
        } else {
            // The scroll pane, not the area, is returned for layout, while the area is kept in the
            // matching field.
            JTextArea textArea = new JTextArea(5, 45);
            textArea.setLineWrap(true);
            JScrollPane scroller = new JScrollPane(textArea);
            if (input) {
                inputArea = textArea;
            } else {
                outputArea = textArea;
            }
            return scroller;
        }
    }

    protected JComponent[] getOptionalComponents() {
        return new JComponent[0];
    }

    public abstract String[] getOperations();

    public Application getApplication() {
        return application;
    }

    protected void initData() {
        String[] operations = getOperations();
        String selectedOperation = application.getProperty("Operation");
        // init
        for (int i = 0; i < operations.length; i++) {
            // Items are added before the listener is attached, so selecting the first item while
            // filling does not trigger a computation.
            operationsCombo.addItem(operations[i]);
        }
        if (selectedOperation != null) {
            // On a non-editable combo box a saved name that is no longer in the list is ignored,
            // leaving the first operation selected.
            operationsCombo.setSelectedItem(selectedOperation);
        }
        // Listener
        operationsCombo.addActionListener(computeAction);
        computeButton.addActionListener(computeAction);
        jcbLiveProcess.addActionListener(new LiveToggleListener(this));
    }

    /**
     * Computes the selected operation on the input text.
     */
    protected void compute() {
        // Stored so the next initData selects the same operation again.
        application.setProperty("Operation", (String) operationsCombo.getSelectedItem());
        // The input is read before the output is cleared, so a slow file or URL read leaves the
        // old result visible until it finishes.
        String input = getInputText();
        // clear the previous result
        setOutputText("");
        compute(input, (String) operationsCombo.getSelectedItem());
    }

    protected abstract void compute(String input, String operation);

    /**
     * The button is returned but not added anywhere here; the caller must place it, for example
     * among the optional components.
     */
    protected JButton createMoveToSourceButton() {
        JButton importButton = new JButton(new ImageIcon(getClass().getResource("resources/Export16.gif")));
        importButton.addActionListener(new MoveToSourceListener(this));
        return importButton;
    }

    /**
     * Adds a newline after each line that lacks one, so ["a", "b\n"] gives "a\nb\n" and an empty
     * list gives "". Elements must be Strings, or the cast throws.
     */
    protected String linesToText(List lines) {
        StringBuilder text = new StringBuilder(lines.size() * 40); // about 40 chars per line
        Iterator ite = lines.iterator();
        while (ite.hasNext()) {
            String line = (String) ite.next();
            text.append(line);
            if (!line.endsWith("\n")) {
                text.append("\n");
            }
        }
        return text.toString();
    }

    /**
     * readLine splits on \n, \r or \r\n and drops the terminators, so "a\nb\n" gives [a, b] with
     * no empty last entry, and "" gives an empty list.
     */
    protected List textToLines(String text) {
        List lines = new ArrayList();
        BufferedReader reader = new BufferedReader(new StringReader(text));
        try {
            String line = reader.readLine();
            while (line != null) {
                lines.add(line);
                line = reader.readLine();
            }
        } catch (IOException ignore) { // not expected when reading from a string
        }
        return lines;
    }
}
