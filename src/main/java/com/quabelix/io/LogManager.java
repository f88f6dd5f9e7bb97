package com.quabelix.io;

/** Writes the application's error and information messages to the standard error stream. */
public final class LogManager {

    private LogManager() {
    }

    /** Prints the error with its stack trace. */
    public static void logError(Throwable error) {
        logError(error, true);
    }

    /** Prints the error with its stack trace, or only a one-line message when false. */
    public static void logError(Throwable error, boolean printStackTrace) {
        if (printStackTrace) {
            error.printStackTrace();
        } else {
            System.err.println("ERROR " + error);
        }
    }

    /** Prints a one-line information message. */
    public static void logInfo(String message) {
        System.err.println("INFO " + message);
    }
}
