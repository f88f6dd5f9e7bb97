package com.quabelix.io;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/** Reads the content of URLs. */
public final class URLUtils {

    private static final int TIMEOUT_MILLIS = 30_000;

    private URLUtils() {
    }

    /** Returns the body of the URL as UTF-8 text. */
    public static String readUrl(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return IOUtils.readFully(connection.getInputStream());
    }
}
