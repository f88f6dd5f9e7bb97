/*
 * Expands input whose first line starts with "!!": each line starting with "!!" is replaced by the
 * text of a URL, of an existing file, or of every file matching a glob in a directory, and the
 * other lines are kept. A line that fails to load is logged and kept as written.
 */
package com.quabelix.toolbox;

import com.quabelix.io.GlobFileFilter;
import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.io.URLUtils;
import com.quabelix.model.Model;
import com.quabelix.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Resolves input lines starting with "!!" by loading a URL, a file or the files matching a glob pattern.
 */
public final class InputLoader {

    /**
     * Only the first character pair of the whole input is checked, so "a\n!!x" comes back
     * unchanged.
     */
    public static String resolve(Model model, String input) {
        if (!input.startsWith("!!")) {
            return input;
        }
        String inputs[] = input.split("\n");
        StringBuilder builder = new StringBuilder();
        for (String in : inputs) {
            try {
                if (in.startsWith("!!")) {
                    builder.append(resolveSpec(model, in.substring(2)));
                } else {
                    builder.append(in);
                }
            } catch (IOException ex) {
                LogManager.logError(ex);
                builder.append(in);
            }
            // A newline follows every line, so the result ends with "\n" even when the input did
            // not.
            builder.append("\n");
        }
        return builder.toString();
    }

    private static String resolveSpec(Model model, String spec) throws IOException {
        if (spec.startsWith("http://") || spec.startsWith("https://")) {
            return URLUtils.readUrl(new URL(spec));
        }
        File file = new File(spec);
        if (file.exists()) {
            return readInput(model, file);
        }
        int indexGlob = spec.lastIndexOf(File.separator);
        if (indexGlob != -1 && indexGlob < spec.lastIndexOf("*")) {
            File dir = new File(spec.substring(0, indexGlob));
            if (dir.exists() && dir.isDirectory()) {
                String fileSpec = StringUtils.stringAfterLast(spec, File.separator, true);
                File[] files = dir.listFiles(new GlobFileFilter("glob", fileSpec));
                StringBuilder builder = new StringBuilder();
                for (File f : files) {
                    String text = readInput(model, f);
                    // Each file's text ends with a newline so the last line of one file does not
                    // join the first line of the next.
                    if (!text.endsWith("\n")) {
                        text += "\n";
                    }
                    builder.append(text);
                }
                return builder.toString();
            }
        }
        return spec;
    }

    public static String readInput(Model model, File file) throws IOException {
        // The file is unpacked only when the UnpackGz parameter is set and its name ends in ".gz"
        // in any letter case.
        if (model.getBoolParam("UnpackGz") && file.getName().toLowerCase().endsWith(".gz")) {
            // The file stream is closed here too when the gzip header is not valid.
            try (FileInputStream in = new FileInputStream(file)) {
                return IOUtils.readFully(new GZIPInputStream(in));
            }
        }
        return IOUtils.readFile(file);
    }

}
