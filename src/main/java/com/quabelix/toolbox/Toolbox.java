/*
 * Runs the toolbox as an application whose user interface is a WorkspacePanel, and sets up its
 * menus, parameters and shutdown around that panel. refreshUI rebuilds the interface while
 * carrying the current table's input, and its output when output goes to a text area, into the new
 * panel. The constructor sets isPro to false, which decides the file menu and the parameter names
 * offered.
 */
package com.quabelix.toolbox;

import com.quabelix.toolbox.textsettings.TextIOSettingsPanel;
import com.quabelix.ui.Application;
import com.quabelix.ui.ApplicationActions;
import com.quabelix.ui.UIUtils;
import com.quabelix.util.CollectionUtils;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * Toolbox application.
 */
public final class Toolbox extends Application {

    private WorkspacePanel panel;

    public Toolbox() {
        super.isPro = false;
    }

    @Override
    protected final JPanel createUserInterface() {
        panel = new WorkspacePanel(this);
        return panel;
    }

    public final WorkspacePanel getPanel() {
        return this.panel;
    }

    @Override
    public final void refreshUI() throws Exception {
        // Input and output are read before the old panel is closed and replaced.
        WorkTable table = this.panel.getCurrentTable();
        String input = table.getInputText(false);
        String output = table.getOutputText();
        // The old panel stops reading the input source. It is cleared as at start, so the tools
        // built by the refresh do not send their first output through it to the output mode.
        this.panel.close();
        this.panel = null;
        super.refreshUI();
        table = this.panel.getCurrentTable();
        table.setInputText(input);
        // Input is always restored, output only when the Output parameter is "TextArea".
        if (getModel().getParam("Output").equals("TextArea")) {
            table.setOutputText(output);
        }
    }

    @Override
    public final JMenuBar getMenuBar() {
        // A menu bar already held in menuBar is returned as it is.
        if (menuBar != null) {
            return menuBar;
        }
        JMenuBar mainMenuBar = new JMenuBar();
        ApplicationActions actions = getModel().getActionContext();
        // These calls are made for their effect on the action context; their return values are not
        // kept.
        actions.getShowDialogAction("Settings", () -> new TextIOSettingsPanel(getModel()));
        new FindToolAction(getModel());
        // Open and SaveAs are offered only in pro mode outside a sandbox; otherwise the default
        // file menu is added only when it has items.
        if (isPro() && !isInSandbox()) {
            actions.getAction("Open", () -> panel.chooseInputFiles());
            actions.getAction("SaveAs", () -> panel.saveOutputToFile());
            mainMenuBar.add(actions.createFileMenu("Open", "SaveAs", "FindTool"));
        } else {
            JMenu fileMenu = actions.createFileMenu();
            if (fileMenu.getItemCount() > 0) {
                mainMenuBar.add(fileMenu);
            }
        }
        mainMenuBar.add(actions.createHelpMenu());
        return mainMenuBar;
    }

    @Override
    public final boolean exit() {
        // LastOperations is cleared before the panel is closed and the superclass exit runs.
        getModel().setParam("LastOperations", "");
        if (this.panel != null) {
            this.panel.close();
        }
        return super.exit();
    }

    @Override
    public final String[] getParameterNames() {
        // Pro mode adds the full set of input and output parameters, an applet or CheerpJ run adds
        // four, and anything else keeps only the base names.
        String[] names = super.getParameterNames();
        if (isPro) {
            return CollectionUtils.addToArray(names, new String[]{
                "SingleTool", "SelectedTab", "Live", "Operation", "Decode", "Pattern", "Input", "InputText",
                "InputDirectory", "InputDirectoryPattern", "InputFile", "UnpackGz",
                "IgnoreSingleLineClipboard", "Output", "OutputFile", "OutputFileMode", "OutputDirectory", "OutputDirectoryPrefix"}
            );
        } else if (isApplet() || UIUtils.IS_CHEERPJ) {
            return CollectionUtils.addToArray(names, new String[]{
                "SingleTool", "SelectedTab", "Operation", "Decode"}
            );
        }
        return names;
    }

    public static void main(String[] args) {
        startUpApplication(args);
    }

    @Override
    public final JPanel getUserInterface() {
        return this.panel;
    }

}
