package com.quabelix.ui;

import com.quabelix.io.LogManager;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.SwingWorker;

/** Runs work off the event thread and hands its result back on it. */
public final class AsyncUIUtils {

    private AsyncUIUtils() {
    }

    /** Runs the work in the background, then gives its result to the consumer on the event thread. */
    public static <T> void processInBackground(Supplier<T> work, Consumer<T> onResult) {
        new SwingWorker<T, Void>() {
            @Override
            protected T doInBackground() {
                return work.get();
            }

            @Override
            protected void done() {
                try {
                    onResult.accept(get());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    LogManager.logError(e.getCause());
                }
            }
        }.execute();
    }
}
