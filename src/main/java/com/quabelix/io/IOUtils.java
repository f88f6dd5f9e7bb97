package com.quabelix.io;

import com.quabelix.model.Model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads text as UTF-8 and locates the folder of the application's settings. */
public final class IOUtils {

    private IOUtils() {
    }

    /** Reads the whole stream as UTF-8 text, then closes it. */
    public static String readFully(InputStream input) throws IOException {
        try (InputStream in = input) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Reads the whole file as UTF-8 text. */
    public static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Returns the folder where the application keeps its settings, "~/.&lt;application class
     * name in lower case&gt;", created when missing.
     */
    public static File getDataDirectory(Model model) {
        String name = "." + model.getApp().getClass().getSimpleName().toLowerCase();
        File directory = new File(System.getProperty("user.home"), name);
        if (!directory.exists() && !directory.mkdirs()) {
            LogManager.logInfo("Failed to create the data directory " + directory);
        }
        return directory;
    }
}
