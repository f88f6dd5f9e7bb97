package com.quabelix.io;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;

/** Accepts the files whose name matches a pattern, such as ("glob", "*.txt") or ("regex", ".*\\.txt"). */
public class GlobFileFilter implements FileFilter {

    private final PathMatcher matcher;

    /** Creates the filter; the syntax is one that {@link java.nio.file.FileSystem#getPathMatcher} knows. */
    public GlobFileFilter(String syntax, String pattern) {
        matcher = FileSystems.getDefault().getPathMatcher(syntax + ":" + pattern);
    }

    @Override
    public boolean accept(File file) {
        return matcher.matches(Path.of(file.getName()));
    }
}
