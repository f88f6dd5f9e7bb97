/*
 * Contract for one tool table of the workspace: its input and output text, a display name, its
 * panel, its operation names, and selecting an operation by name.
 */
package com.quabelix.toolbox;

import com.quabelix.util.NoObfuscation;

import javax.swing.JPanel;

/**
 * Table of tools added to a workspace panel.
 */
@NoObfuscation
public interface WorkTable {

    public String getInputText(boolean isOperationTable);

    public void setInputText(String inputText);
    
    public String getOutputText();
    
    public void setOutputText(String outputText);
    
    public String getName();
    
    public JPanel getPanel(Toolbox toolApp);
    
    public String[] getOperations();

    public void select(String operation);
    
}
