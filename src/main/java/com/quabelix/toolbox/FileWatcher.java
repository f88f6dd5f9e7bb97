package com.quabelix.toolbox;

import com.quabelix.io.LogManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * Watches a file for modifications or a directory for newly created files matching a pattern.
 */
public final class FileWatcher extends Thread {

    private volatile WatchService watchService;
    private Consumer<File> callback;
    private File directory;
    private WatchEvent.Kind<Path> eventKind;
    private Pattern pattern;

    /**
     * A missing file returns silently, leaving the thread unstarted. Thread.start() may run only
     * once, so each instance can watch a single target.
     */
    public final void watch(File file, Consumer<File> callback) {
        if (!file.exists()) {
            return;
        }
        this.callback = callback;
        directory = file.getParentFile();
        eventKind = StandardWatchEventKinds.ENTRY_MODIFY;
        // The whole name is quoted, so "a(1).txt" matches that exact name.
        pattern = Pattern.compile(Pattern.quote(file.getName()));
        start();
    }

    public final void watch(File directory, String glob, Consumer<File> callback) {
        if (!directory.exists() || !directory.isDirectory()) {
            return;
        }
        this.callback = callback;
        this.directory = directory;
        this.eventKind = StandardWatchEventKinds.ENTRY_CREATE;
        // The glob is quoted and only "*" and "?" are let out of the quote. Example: "*.log"
        // becomes "\Q\E.*\Q.log\E".
        pattern = Pattern.compile(("\\Q" + glob + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
        start();
    }

    @Override
    public final void run() {
        try {
            watchService = FileSystems.getDefault().newWatchService();
            directory.toPath().register(watchService, eventKind);
            boolean valid = true;
            do {
                // Blocks until events arrive. Closing the service from closeWatch() makes this
                // throw, which ends the loop through the catch below.
                WatchKey watchKey = watchService.take();
                for (WatchEvent<?> event : watchKey.pollEvents()) {
                    if (event.kind() == eventKind) {
                        // The context is the name relative to the watched directory, not a full
                        // path.
                        Path filePath = (Path) event.context();
                        boolean matches = pattern.matcher(filePath.getFileName().toString()).matches();
                        if (matches) {
                            callback.accept(new File(directory, filePath.toString()));
                        }
                    }
                }
                // reset() returns false once the key is invalid, for example when the directory is
                // gone, and that ends the loop.
                valid = watchKey.reset();
            } while (valid);
        } catch (Exception ex) {
            LogManager.logError(ex);
        } finally {
            closeWatch();
        }
    }

    /**
     * Before run() has created the service, the interrupt makes its take() throw, and run() then
     * closes the service itself.
     */
    public final void closeWatch() {
        interrupt();
        try {
            if (watchService != null) {
                watchService.close();
            }
        } catch (IOException ex) {
            LogManager.logError(ex);
        }
    }
}
