package com.quabelix.ui;

import com.quabelix.toolbox.Toolbox;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Test helper: starts Toolbox as its main method does, in the free edition or, from test code
 * only, in the pro edition; runs code on the event thread and waits for results.
 */
public final class TestStart {

    /**
     * The settings file that the start reads and exit writes.
     */
    public static final File SETTINGS = new File(System.getProperty("user.home"), ".toolbox/settings.properties");

    private TestStart() {
    }

    public static Toolbox free(String... args) {
        return start(false, args);
    }

    public static Toolbox pro(String... args) {
        return start(true, args);
    }

    private static Toolbox start(boolean pro, String[] args) {
        return onEdt(() -> {
            Toolbox toolbox = new Toolbox();
            toolbox.isPro = pro;
            ((Application) toolbox).start(args);
            return toolbox;
        });
    }

    /**
     * Deletes the settings file, so the next start begins with no settings.
     */
    public static void clearSettings() {
        SETTINGS.delete();
    }

    public static void close(Application app) {
        onEdt(() -> {
            app.getMainFrame().dispose();
            return null;
        });
    }

    public static <T> T onEdt(Callable<T> code) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(code.call());
                } catch (Exception ex) {
                    failure.set(ex);
                }
            });
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        if (failure.get() != null) {
            throw new IllegalStateException(failure.get());
        }
        return result.get();
    }

    /**
     * Waits up to 10 seconds for the condition, checked on the event thread.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
