package com.quabelix.ui;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Opens URLs and files through the applet context, java.awt.Desktop, or an OS command, trying each
 * in turn.
 */
public class BrowserControl {

    private static Applet applet;

    /**
     * Set the applet to call AppletContext if the tool is running in an applet
     *
     * @param app the applet
     */
    public static void setApplet(Applet app) {
        applet = app;
    }

    /**
     * Create a button that looks like a link
     *
     * @param url the url for the link
     * @return the button
     */
    public static JComponent createLinkButton(String url, String linkName, String linkDescription) {
        String name = linkName;
        if (linkName == null) {
            name = url;
        }

        JButton button = new JButton("<html><body><a href=\"" + url + "\">" + name + "</a></body></html>");
        // The tooltip is only needed when a separate name hides the url from the button text.
        if (linkName != null) {
            button.setToolTipText(url);
        }
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setOpaque(false);
        button.setAlignmentX(Component.LEFT_ALIGNMENT);
        button.setMargin(new Insets(1, 0, 2, 0));

        // Add listener
        button.addActionListener(new OpenUrlListener(url));
        button.addMouseListener(new HoverCursorListener(button));
        return button;
    }

    /**
     * Opens the url in the browser or use the applet context.
     *
     * @param url the url to open
     */
    public static void openUrl(String url) {
        try {
            if (applet != null) {
                applet.getAppletContext().showDocument(new URL(url), "_blank");
            } else {
                openUrlDesktop(url);
            }
        } catch (Throwable ignore) {
            openUrlShell(url);
        }
    }

    /**
     * Opens the file in the shell or using the Desktop object
     *
     * @param fileName the full path of the file
     */
    public static void openFile(String fileName) {
        // Desktop is only tried for existing files; other names go straight to the shell.
        if (new File(fileName).exists()) {
            try {
                openFileDesktop(fileName);
            } catch (Throwable ignore) {
                openFileShell(fileName);
            }
        } else {
            openFileShell(fileName);
        }
    }

    private static void openUrlDesktop(String url) throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        invokeDesktop(url, "java.net.URI", "browse");
    }

    private static void openFileDesktop(String fileName) throws ClassNotFoundException,
            IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        invokeDesktop(fileName, "java.io.File", "open");
    }

    // Use java.awt.Desktop class via reflection
    private static void invokeDesktop(String uriOrFile, String targetClassName, String method) throws
            ClassNotFoundException,
            IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Reflection keeps this class loadable on runtimes without java.awt.Desktop. Every failure
        // surfaces as a checked reflection exception.
        Class desktopClass = Class.forName("java.awt.Desktop");
        Method getDesktop = desktopClass.getMethod("getDesktop");
        Object desktop = getDesktop.invoke(null);

        // create the URI or File argument from the string
        Class fileClass = Class.forName(targetClassName);
        // The target class needs a public String constructor. A malformed URI string arrives as
        // InvocationTargetException.
        Constructor fileConstructor = fileClass.getConstructor(String.class);
        Object uriOrFileObject = fileConstructor.newInstance(uriOrFile);

        // call browse(uri) or open(file) on the desktop
        Method desktopMethod = desktopClass.getMethod(method, fileClass);
        desktopMethod.invoke(desktop, uriOrFileObject);
    }

    private static void openUrlShell(String url) {
        String os = System.getProperty("os.name");
        boolean windows = os != null && os.startsWith("Windows");
        boolean mac = os != null && os.startsWith("Mac OS X");
        String cmd = null;
        try {
            if (windows) {
                cmd = "rundll32 url.dll,FileProtocolHandler " + url;
                // Arguments go in an array so spaces in the url are not split. cmd is only kept
                // for the error message.
                Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", url});
            } else if (mac) {
                cmd = "open " + url;
                Runtime.getRuntime().exec(new String[] {"open", url});
            } else {
                // assume Unix or Linux
                cmd = "firefox -remote openURL(" + url + ")";
                Process pr = Runtime.getRuntime().exec(new String[] {"firefox", "-remote", "openURL(" + url + ")"});
                // If the remote call fails, start firefox with the url
                try {
                    // Blocks the caller until the remote call exits. A non-zero exit starts a new
                    // firefox with the url.
                    int exitValue = pr.waitFor();
                    if (exitValue != 0) {
                        cmd = "firefox " + url;
                        Runtime.getRuntime().exec(new String[] {"firefox", url});
                    }
                } catch (InterruptedException ex) {
                    System.err.println("Error bringing up browser, cmd='" + cmd + "'");
                    System.err.println("Caught: " + ex);
                }
            }
        } catch (IOException ex) {
            System.err.println("Could not invoke browser, command=" + cmd);
            System.err.println("Caught: " + ex);
        }
    }

    private static void openFileShell(String url) {
        String os = System.getProperty("os.name");
        boolean windows = os != null && os.startsWith("Windows");
        boolean mac = os != null && os.startsWith("Mac OS X");
        String cmd = null;
        String[] cmdArray;
        try {
            // On Windows, .exe, .bat and .cmd names (any case) are run directly rather than handed
            // to rundll32. Non-Mac, non-Windows systems also run the path directly.
            if (windows && (!url.toLowerCase().endsWith(".exe") && !url.toLowerCase().endsWith(".bat") && !url.toLowerCase().endsWith(".cmd"))) {
                // start file with shell
                cmd = "rundll32 url.dll,FileProtocolHandler " + url;
                cmdArray = new String[] {"rundll32", "url.dll,FileProtocolHandler", url};
            } else if (mac) {
                cmd = "open " + url;
                cmdArray = new String[] {"open", url};
            } else {
                // execute file (for example x.exe)
                cmd = url;
                cmdArray = new String[] {url};
            }
            Runtime.getRuntime().exec(cmdArray);
        } catch (IOException ex) {
            System.err.println("Could not open file, command=" + cmd);
            System.err.println("Caught: " + ex.getMessage());
        }
    }

    /**
     * Test if the object is a http url
     *
     * @param object the object to test (usually a String)
     * @return <code>true</code> if it is an url
     */
    public static boolean isHttpUrl(Object object) {
        if (object instanceof String && (((String) object).startsWith("http://") || ((String) object).startsWith("https://"))) {
            return true;
        }
        return false;
    }
}
