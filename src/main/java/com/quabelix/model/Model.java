/*
 * Holds an application's settings, resource bundle, action registry and change listeners. The
 * constructor loads the bundle named after the application class, creates the action registry,
 * then reads settings.properties from the data directory if it exists; a read failure is logged
 * and the settings stay empty. The typed getters all read through getParam, so an unset value is
 * "". setParam notifies listeners, and saveSettings writes the file back.
 */
package com.quabelix.model;

import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.ui.Application;
import com.quabelix.ui.ApplicationActions;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;

/**
 * The parameters of an application, kept in its settings file, and its resource bundle.
 */
public class Model {

    private final Application app;
    private final VectorProperties settings = new VectorProperties();
    private final PropertyChangeSupport changeListener = new PropertyChangeSupport(this);
    private final ApplicationActions actionContext;
    private final ResourceBundle bundle;

    public Model(Application app) {
        this.app = app;
        // The base name is the application's fully qualified class name, so an application class
        // com.x.MyApp looks for a MyApp bundle in package com.x.
        bundle = ResourceBundle.getBundle(app.getClass().getName());
        actionContext = new ApplicationActions(this);
        File file = getSettingsFile();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            } catch (IOException ex) {
                LogManager.logError(ex);
            }
        }
    }

    public Application getApp() {
        return app;
    }

    /**
     * Returns "" for a parameter that is not set.
     */
    public String getParam(String name) {
        return settings.getProperty(name, "");
    }

    public boolean getBoolParam(String name) {
        return getBoolParam(name, false);
    }

    public boolean getBoolParam(String name, boolean defaultValue) {
        String value = getParam(name);
        // Only "" counts as unset; any other text is false unless it is "true" in any case, so
        // "yes" gives false.
        return value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getIntParam(String name, int defaultValue) {
        try {
            // An unset parameter reads as "", which fails to parse and gives the default, as does
            // " 7" with a leading space.
            return Integer.parseInt(getParam(name));
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * A null value removes the parameter. Listeners of the parameter name are told of the change.
     */
    public void setParam(String name, String value) {
        String oldValue = getParam(name);
        if (value == null) {
            settings.remove(name);
        } else {
            settings.setProperty(name, value);
        }
        // Both sides are "" for a missing parameter, so removing an unset parameter or storing an
        // equal value fires no event, because PropertyChangeSupport skips equal non-null values.
        changeListener.firePropertyChange(name, oldValue, value == null ? "" : value);
    }

    public PropertyChangeSupport getChangeListener() {
        return changeListener;
    }

    public VectorProperties getSettings() {
        return settings;
    }

    public ApplicationActions getActionContext() {
        return actionContext;
    }

    /**
     * Returns the key itself when the bundle has no such text.
     */
    public String getRscString(String key) {
        // A missing text shows its own key, such as "Save.text", instead of throwing
        // MissingResourceException.
        return bundle.containsKey(key) ? bundle.getString(key) : key;
    }

    /**
     * Writes the settings into the data directory.
     */
    public void saveSettings() {
        // Rewrites the whole file; on failure the error is logged and the in-memory settings are
        // kept.
        try (OutputStream out = new FileOutputStream(getSettingsFile())) {
            settings.store(out, app.getClass().getSimpleName() + " settings");
        } catch (IOException ex) {
            LogManager.logError(ex);
        }
    }

    private File getSettingsFile() {
        return new File(IOUtils.getDataDirectory(this), "settings.properties");
    }
}
