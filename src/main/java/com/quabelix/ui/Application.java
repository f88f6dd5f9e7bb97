package com.quabelix.ui;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A desktop application: its model, its main frame with a menu bar and a user interface.
 */
public abstract class Application {

    protected boolean isPro;
    protected JMenuBar menuBar;
    private final Model model;
    private JFrame mainFrame;

    protected Application() {
        model = new Model(this);
    }

    public Model getModel() {
        return model;
    }

    public boolean isPro() {
        return isPro;
    }

    /**
     * Nothing starts an applet: the application runs as a desktop program.
     */
    public boolean isApplet() {
        return false;
    }

    @SuppressWarnings("removal")
    public boolean isInSandbox() {
        return System.getSecurityManager() != null;
    }

    public JFrame getMainFrame() {
        return mainFrame;
    }

    protected abstract JPanel createUserInterface();

    public abstract JPanel getUserInterface();

    public JMenuBar getMenuBar() {
        return menuBar;
    }

    /**
     * Builds the user interface again in the main frame.
     */
    public void refreshUI() throws Exception {
        JPanel userInterface = createUserInterface();
        if (mainFrame != null) {
            mainFrame.setContentPane(userInterface);
            mainFrame.revalidate();
            mainFrame.repaint();
        }
    }

    /**
     * Saves the settings and closes the main frame.
     */
    public boolean exit() {
        model.saveSettings();
        if (mainFrame != null) {
            mainFrame.dispose();
        }
        return true;
    }

    /**
     * The names of the parameters accepted on the command line.
     */
    public String[] getParameterNames() {
        return new String[0];
    }

    /**
     * Creates the application whose main method called this, then starts it on the event thread.
     */
    public static void startUpApplication(String[] args) {
        Class<?> appClass = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        SwingUtilities.invokeLater(() -> {
            try {
                Application app = (Application) appClass.getDeclaredConstructor().newInstance();
                app.start(args);
            } catch (ReflectiveOperationException ex) {
                LogManager.logError(ex);
            }
        });
    }

    /**
     * Takes the listed Name=value arguments as parameters and shows the main frame.
     */
    void start(String[] args) {
        List<String> parameterNames = Arrays.asList(getParameterNames());
        for (String arg : args) {
            int index = arg.indexOf('=');
            if (index > 0 && parameterNames.contains(arg.substring(0, index))) {
                model.setParam(arg.substring(0, index), arg.substring(index + 1));
            }
        }
        mainFrame = new JFrame(model.getRscString("Application.title"));
        mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        mainFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (exit()) {
                    System.exit(0);
                }
            }
        });
        menuBar = getMenuBar();
        mainFrame.setJMenuBar(menuBar);
        mainFrame.setContentPane(createUserInterface());
        mainFrame.pack();
        mainFrame.setLocationRelativeTo(null);
        mainFrame.setVisible(true);
    }
}
