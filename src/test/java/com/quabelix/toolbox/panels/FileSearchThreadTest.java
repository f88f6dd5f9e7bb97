/*
 * Runs FileSearchThread synchronously through run() over a list of six paths in a temporary
 * folder, searching for hello. The fixture holds plain text, a log with an upper-case HELLO, a
 * file without extension, a .class file, a gzip file and a path that does not exist. The tests
 * vary the verbose, line-number and count-only flags and the static excluded-extension list, then
 * read takeOutput and getFoundFiles. Each test sets the static list before searching, and the test
 * that sets a custom list restores a full list in finally.
 */
package com.quabelix.toolbox.panels;

import com.quabelix.ui.TestStart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FileSearchThreadTest {

    @TempDir
    Path dir;

    /**
     * Built for each test from absolute paths joined by a semicolon and a space.
     */
    private String paths;

    @BeforeEach
    void files() throws IOException {
        TestStart.clearSettings();
        Files.writeString(dir.resolve("a.txt"), "hello world\nnothing\nhello again hello\n");
        Files.writeString(dir.resolve("b.log"), "HELLO\nsay hello\n");
        Files.writeString(dir.resolve("README"), "hello readme\n");
        Files.writeString(dir.resolve("X.class"), "hello class\n");
        try (GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(dir.resolve("c.gz").toFile()))) {
            gz.write("plain\nhello gz\n".getBytes(StandardCharsets.UTF_8));
        }
        // missing.txt is never written; it produces no output line and is not counted.
        paths = String.join("; ", path("a.txt"), path("b.log"), path("README"), path("c.gz"), path("X.class"),
                path("missing.txt"));
    }

    @Test
    void searchListsLinesFilesAndSummarySkippingExcludedAndMissingFiles() {
        // The unset setting ("") keeps the default list: .class is skipped, a file without extension is read.
        FileSearchThread.setExcludedExtensions("");
        FileSearchThread finder = search(true, true, false);
        assertEquals("1: hello world\n3: hello again hello\n==> 3 times found in " + path("a.txt") + "\n"
                + "2: say hello\n==> 1 times found in " + path("b.log") + "\n"
                + "1: hello readme\n==> 1 times found in " + path("README") + "\n"
                + "2: hello gz\n==> 1 times found in " + path("c.gz") + "\n"
                + "===> Found in 4 files 6 times in 5 lines from 4 files.\n", finder.takeOutput());
        assertEquals(List.of(file("a.txt"), file("b.log"), file("README"), file("c.gz")), finder.getFoundFiles());
        // takeOutput hands over what has been collected, so a second call returns empty.
        assertEquals("", finder.takeOutput());
    }

    @Test
    void countOnlyAndHiddenNamesAndNumbersShapeTheOutput() {
        // A null list behaves like the empty string here: X.class is again skipped.
        FileSearchThread.setExcludedExtensions(null);
        // With countOnly, the matched lines are dropped and the per-file totals stay.
        assertEquals("==> 3 times found in " + path("a.txt") + "\n==> 1 times found in " + path("b.log") + "\n"
                + "==> 1 times found in " + path("README") + "\n==> 1 times found in " + path("c.gz") + "\n"
                + "===> Found in 4 files 6 times in 5 lines from 4 files.\n", search(true, true, true).takeOutput());
        String summary = "===> Found in 4 files 6 times in 5 lines from 4 files.\n";
        // Without verbose, count-only output is the summary alone.
        assertEquals(summary, search(false, true, true).takeOutput());
        // With neither flag, the matched lines are printed bare and there is no per-file total.
        assertEquals("hello world\nhello again hello\nsay hello\nhello readme\nhello gz\n" + summary,
                search(false, false, false).takeOutput());
    }

    @Test
    void aSetListReplacesTheDefaults() {
        // With .log and .gz excluded, X.class is searched and found.
        List<File> expected = List.of(file("a.txt"), file("README"), file("X.class"));
        try {
            FileSearchThread.setExcludedExtensions(".log;.gz");
            assertEquals(expected, search(false, false, true).getFoundFiles());
            // The empty string after a custom list keeps that custom list, since the same three
            // files are found.
            FileSearchThread.setExcludedExtensions("");
            assertEquals(expected, search(false, false, true).getFoundFiles());
        } finally {
            // The list is static and outlives this test, so it is set back to a full extension
            // list for later tests.
            FileSearchThread.setExcludedExtensions(
                    ".class;.jar;.zip;.tar;.tar.gz;.pack.gz;.jpg;.gif;.png;.war;.ear;.exe;.dump");
        }
    }

    private FileSearchThread search(boolean verbose, boolean lineNumbers, boolean countOnly) {
        FileSearchThread finder = new FileSearchThread(paths, "hello");
        finder.setVerbose(verbose);
        finder.setShowLineNumbers(lineNumbers);
        finder.setCountOnly(countOnly);
        // run() is called on the test thread and starts no thread, so the results are complete
        // when it returns.
        finder.run();
        return finder;
    }

    private File file(String name) {
        return dir.resolve(name).toFile();
    }

    private String path(String name) {
        return file(name).getAbsolutePath();
    }
}
