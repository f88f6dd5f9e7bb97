/*
 * Builds a Swing panel (AWT in sandbox mode) with one button per text measure, an input area, a
 * result field and a "Live" check box, and computes the chosen measure. getPanel must run first:
 * it creates the components the input and output accessors read, lays the buttons out in a fixed
 * grid and then wires the listeners. compute takes the input either as the bytes of a file named
 * by a single-line input or as the typed text. It runs a counting, XML validation, checksum or
 * digest operation, writes the result string to the output field and records the operation in
 * lastOperation.
 */
package com.quabelix.toolbox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.Charsets;
import org.apache.commons.codec.digest.DigestUtils;

import com.quabelix.ui.Application;

public class CharacteristicsPanel implements WorkTable {
    /**
     * Kept from getPanel so attachListeners can read the "Operation" property for the run button.
     */
    private Application application;
    /**
     * Non-null only in sandbox mode, where AWT components replace inputArea; each accessor picks
     * the component by checking this field for null, so exactly one of the pair is set once
     * getPanel has run.
     */
    private TextArea sandboxInputArea;
    JTextArea inputArea;
    /**
     * The AWT counterpart of outputField, chosen the same way as sandboxInputArea.
     */
    private TextField sandboxOutputField;
    private JTextField outputField;
    JCheckBox liveCheckBox;
    private JButton[] operationButtons;
    private JButton runButton;
    /**
     * Name of the operation compute ran last, overwritten at the start of each call; it is
     * "Character count" before the first one.
     */
    String lastOperation = "Character count";
    
    protected DocumentListener liveComputeAction = new LiveComputeListener(this);

    public byte[] getInputBytes() {
        String inputText = getInputText();
        // Single-line input naming an existing file is read as that file's bytes. A read error
        // falls through to the text.
        if (!inputText.contains("\n") && new File(inputText).exists()) {
            try {
                return Files.readAllBytes(new File(inputText).toPath());
            } catch (IOException e) {
            }
        }
        // Null tells compute to use the text itself. An existing but empty file gives its empty
        // content above.
        return null;
    }
    
    /**
     * Valid only after getPanel: before it both input components are null and this call throws
     * NullPointerException.
     */
    @Override
    public String getInputText() {
        return sandboxInputArea == null ? inputArea.getText() : sandboxInputArea.getText();
    }

    @Override
    public void setInputText(String newText) {
        if (sandboxInputArea == null) inputArea.setText(newText);
        else sandboxInputArea.setText(newText);
    }

    @Override
    public String getOutputText() {
        return sandboxOutputField == null ? outputField.getText() : sandboxOutputField.getText();
    }

    @Override
    public void setOutputText(String newText) {
        if (sandboxOutputField == null) outputField.setText(newText);
        else sandboxOutputField.setText(newText);
    }

    @Override
    public String getName() {
        return "Text Characteristics";
    }

    @Override
    public JPanel getPanel(Application app) {
        application = app;

        // Sandbox mode uses an AWT TextArea and TextField with the same sizes as the Swing ones: 5
        // rows by 45 columns of input, 35 columns of output.
        if (application.isSandbox()) sandboxInputArea = new TextArea (5, 45);
        else inputArea = new JTextArea(5, 45);

        JLabel resultLabel = new JLabel("Result:");
        if (application.isSandbox()) sandboxOutputField = new TextField(35);
        else outputField = new JTextField(35);

        liveCheckBox = new JCheckBox("Live");

        String[] operations = getOperations();
        operationButtons = new JButton[operations.length];
        for (int i = 0; i < operations.length; i++) {
            String operation = operations[i];
            operationButtons[i] = new JButton(operation);
        }
        
        // UI Design
        JPanel panel = new JPanel(new BorderLayout(5, 0));
        // Five columns with a horizontal gap of 5. Three rows hold the 13 base operations and a
        // fourth row holds the four SHA3 ones. Every row after the first has four buttons and an
        // empty label, so the index ranges below must match the order and count that getOperations
        // returns.
        JPanel buttonPanel = new JPanel(new GridLayout(isNewJavaVersion() ? 4 : 3, 5, 5, 0));
        for (int i = 0; i < 5; i++) {
            buttonPanel.add(operationButtons[i]);
        }
        for (int i = 5; i < 9; i++) {
            buttonPanel.add(operationButtons[i]);
        }
        buttonPanel.add(new JLabel());
        for (int i = 9; i < 13; i++) {
            buttonPanel.add(operationButtons[i]);
        }
        buttonPanel.add(new JLabel());
        if (isNewJavaVersion()) {
            for (int i = 13; i < 17; i++) {
                buttonPanel.add(operationButtons[i]);
            }
            buttonPanel.add(new JLabel());
        }
        
        // In single-tool mode the operation buttons are built but not shown; a play-icon run
        // button takes their place and sits before the result label.
        if (!application.getBoolProperty("SingleTool")) {
            panel.add(buttonPanel, BorderLayout.NORTH);
        } else {
            runButton = new JButton(new ImageIcon(getClass().getResource("resources/Play16.gif")));
        }
        
        if (sandboxInputArea == null) panel.add(new JScrollPane(inputArea), BorderLayout.CENTER);
        else panel.add(sandboxInputArea, BorderLayout.CENTER);

        JPanel outputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        if (runButton != null) outputPanel.add(runButton);
        outputPanel.add(resultLabel);
        if (sandboxOutputField == null) outputPanel.add(outputField);
        else outputPanel.add(sandboxOutputField);
        outputPanel.add(liveCheckBox);
        panel.add(outputPanel, BorderLayout.SOUTH);
        
        // Listeners
        attachListeners();
        return panel;
    }
    
    private void attachListeners() {
        // One listener instance serves all operation buttons and the run button.
        OperationButtonListener actionListener = new OperationButtonListener(this);
        for (JButton button: operationButtons) {
            button.addActionListener(actionListener);
        }
        liveCheckBox.addActionListener(new LiveCheckBoxListener(this));
        if (runButton != null) {
            // Operation buttons carry their label as action command by Swing default; the run
            // button is given the "Operation" property instead, so the shared listener sees an
            // operation name either way.
            runButton.setActionCommand(application.getProperty("Operation"));
            runButton.addActionListener(actionListener);
        }
    }

    public String[] getOperations() {
        String[] operations = {"Character count", "Word count", "Line count",
            "XML validate", "Hash code", "MD2", "MD5", "CRC32", "Adler32",
            "SHA-1", "SHA-256", "SHA-384", "SHA-512"};
        // Appends the four SHA3 names after the 13 base names, giving 17; getPanel's button
        // indices rely on this order.
        if (isNewJavaVersion()) {
            String[] sha3Operations = {"SHA3-224", "SHA3-256", "SHA3-384", "SHA3-512"};
            String[] allOp = new String[17];
            System.arraycopy(operations, 0, allOp, 0, 13);
            System.arraycopy(sha3Operations, 0, allOp, 13, 4);
            operations = allOp;
        }
        return operations;
    }
    
    // Creates a StreamTokenizer that treats slashes, quotes and dots as ordinary characters and ignores comments
    static StreamTokenizer createTokenizer(String text) {
        StreamTokenizer tokenizer = new StreamTokenizer(new StringReader(text));
        // Making '/' ordinary also clears its default role as comment character, so text after a
        // slash is still counted.
        tokenizer.ordinaryChar('/');
        // Ordinary quotes stop a quoted run from coming back as one string token, which the word
        // count would skip; "it's" gives "it", the quote and "s", so two words.
        tokenizer.ordinaryChar('\'');
        tokenizer.ordinaryChar('"');
        // With '.' ordinary it no longer takes part in number parsing: "3.5" reads as number 3,
        // '.', number 5, so two words.
        tokenizer.ordinaryChar('.');
        tokenizer.slashSlashComments(false);
        tokenizer.slashStarComments(false);
        return tokenizer;
    }
    
    private static boolean isNewJavaVersion() {
        // Java 8 and older report versions like 1.8.0_x, newer ones like 9 or 11.0.2
        if (!System.getProperty("java.version").startsWith("1.")) return true;
        return false;
    }

    // Runs the operation on the content of the file named by the input, or on the input text otherwise
    void compute(String operation) {
        lastOperation = operation;
        byte[] inputBytes = getInputBytes();
        boolean useText = inputBytes == null;
        // For a file, the text-based operations (counts, hash code) see its bytes decoded as
        // UTF-8, while XML, digests and checksums use the raw bytes.
        String text = useText ? getInputText() : new String(inputBytes, Charsets.UTF_8);
        String result = null;
        if (operation.equals("MD5")) {
            // DigestUtils hashes a String as its UTF-8 bytes, so typed text and a UTF-8 file with
            // the same content give the same hex digest.
            result = useText ? DigestUtils.md5Hex(text) : DigestUtils.md5Hex(inputBytes);
        } else if (operation.equals("MD2")) {
            result = useText ? DigestUtils.md2Hex(text) : DigestUtils.md2Hex(inputBytes);
        } else if (operation.equals("SHA-1")) {
            result = useText ? DigestUtils.sha1Hex(text) : DigestUtils.sha1Hex(inputBytes);
        } else if (operation.equals("SHA-256")) {
            result = useText ? DigestUtils.sha256Hex(text) : DigestUtils.sha256Hex(inputBytes);
        } else if (operation.equals("SHA-384")) {
            result = useText ? DigestUtils.sha384Hex(text) : DigestUtils.sha384Hex(inputBytes);
        } else if (operation.equals("SHA-512")) {
            result = useText ? DigestUtils.sha512Hex(text) : DigestUtils.sha512Hex(inputBytes);
        } else if (operation.equals("SHA3-224")) {
            result = useText ? DigestUtils.sha3_224Hex(text) : DigestUtils.sha3_224Hex(inputBytes);
        } else if (operation.equals("SHA3-256")) {
            result = useText ? DigestUtils.sha3_256Hex(text) : DigestUtils.sha3_256Hex(inputBytes);
        } else if (operation.equals("SHA3-384")) {
            result = useText ? DigestUtils.sha3_384Hex(text) : DigestUtils.sha3_384Hex(inputBytes);
        } else if (operation.equals("SHA3-512")) {
            result = useText ? DigestUtils.sha3_512Hex(text) : DigestUtils.sha3_512Hex(inputBytes);
        } else if (operation.equals("Character count")) {
            // Counts UTF-16 units, so 'é' counts 1 and a character outside the Basic Multilingual
            // Plane counts 2.
            result = String.valueOf(text.length());
        } else if (operation.equals("Word count")) {
            StreamTokenizer tokenizer = createTokenizer(text);
            int wordCount = 0;
            try {
                for (int token = tokenizer.nextToken(); token != StreamTokenizer.TT_EOF; token = tokenizer.nextToken()) {
                    // Only word and number tokens count; punctuation comes back as ordinary
                    // characters and is skipped, so "Hi, 2 you." gives 3.
                    if (token == StreamTokenizer.TT_WORD || token == StreamTokenizer.TT_NUMBER) {
                        wordCount++;
                    }
                }
            } catch (IOException e) {
                // After an exception the count reached so far is still reported.
                e.printStackTrace();
            }
            result = String.valueOf(wordCount);
        } else if (operation.equals("Line count")) {
            // split drops trailing empty strings: "a\r\nb\n" gives 2, "" gives 1 and "\n" gives 0.
            result = String.valueOf(text.split("\r\n|\r|\n").length);
        } else if (operation.equals("XML validate")) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Validation is requested, but the result is "true" whenever parse returns without an
            // exception; external general and parameter entities are turned off before the builder
            // is made.
            factory.setValidating(true);
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.parse(new ByteArrayInputStream(useText ? text.getBytes("UTF-8") : inputBytes));
                result = "true";
            } catch (Exception e) {
                // Any exception counts as invalid, including a factory that rejects one of the two
                // features.
                result = "false";
            }
        } else if (operation.equals("Hash code")) {
            // String.hashCode of the text, or of the file decoded as UTF-8; for example "a" gives
            // 97.
            result = String.valueOf(text.hashCode());
        } else if (operation.equals("Adler32")) {
            Adler32 adler = new Adler32();
            adler.update(useText ? text.getBytes(Charsets.UTF_8) : inputBytes);
            // getValue returns the 32-bit checksum as a non-negative long, printed in decimal;
            // Adler32 of empty input is 1.
            result = String.valueOf(adler.getValue());
        } else if (operation.equals("CRC32")) {
            CRC32 crc = new CRC32();
            crc.update(useText ? text.getBytes(Charsets.UTF_8) : inputBytes);
            result = String.valueOf(crc.getValue());
        }
        // An operation name that matches no branch leaves result null, which is passed to
        // setOutputText as it is.
        setOutputText(result);
    }
}
