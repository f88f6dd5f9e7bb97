/*
 * Runs a regular-expression search over a ';'-separated list of paths on its own thread, reading
 * each file line by line as UTF-8 and unpacking names ending in ".gz" with GZIP first. Matching
 * lines, per-file totals and a closing summary are appended to a buffer guarded by a lock, and
 * matching files go into a synchronized list. Another thread polls takeOutput to drain the text
 * gathered so far, getCurrentFileName for progress and consumeFinished to learn once that the run
 * has ended. requestStop makes the loop quit after the current line.
 */
package com.quabelix.toolbox.panels;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Searches the given files for lines matching a pattern and collects the output.
 */
final class FileSearchThread extends Thread {
	/**
	 * Compared with the lowercased text from a file name's last dot, so "photo.PNG" yields ".png"
	 * and is skipped; shared by every search.
	 */
	private static List excludedExtensions = Arrays.asList(new String[] { ".class", ".jar", ".zip", ".tar", ".tar.gz",
			".pack.gz", ".jpg", ".gif", ".png", ".war", ".ear", ".exe", ".dump" });

	/**
	 * Guards output, including its replacement in takeOutput.
	 */
	private final Object lock = new Object();

	private final String paths;

	private final Pattern pattern;

	private boolean verbose;

	private boolean showLineNumbers;

	private boolean countOnly;

	private StringBuilder output = new StringBuilder();

	private List foundFiles = Collections.synchronizedList(new ArrayList());

	private volatile String currentFileName = "";

	/**
	 * Reset for each file and checked at end of file to decide whether the file counts as found.
	 */
	private int fileMatches = 0;

	private int totalMatches = 0;

	private int matchingFiles = 0;

	private int filesScanned = 0;

	/**
	 * Counts lines with at least one match, while totalMatches counts every match: a line "ab ab"
	 * searched for "ab" adds 1 here and 2 there.
	 */
	private int matchingLines = 0;

	private volatile boolean stopRequested = false;

	private volatile boolean finished = false;

	public FileSearchThread(String paths, String searchText) {
		this.paths = paths;
		// An invalid expression throws PatternSyntaxException here, in the constructor, before any
		// thread starts.
		pattern = Pattern.compile(searchText);
	}

	public final void setCountOnly(boolean countOnly) {
		this.countOnly = countOnly;
	}

	public final void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public final void setShowLineNumbers(boolean show) {
		showLineNumbers = show;
	}

	/**
	 * Entries are ';'-separated and must be lowercase with the leading dot to match. A null or
	 * empty argument (an unset setting) keeps the current list, which is shared by all searches.
	 */
	public static void setExcludedExtensions(String extensions) {
		if (extensions != null && !extensions.isEmpty()) {
			excludedExtensions = Arrays.asList(extensions.split(";"));
		}
	}

	public final String getCurrentFileName() {
		return currentFileName;
	}

	public final List getFoundFiles() {
		return foundFiles;
	}

	/**
	 * Returns true once per finished run, then false until finished is set again.
	 */
	public final boolean consumeFinished() {
		if (finished) {
			finished = false;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void run() {
		String[] split = paths.split(";");
		File[] filesToScan = new File[split.length];
		int i = 0;
		for (String p : split) {
			// Entries are trimmed; an empty entry becomes a File that does not exist and is
			// skipped.
			filesToScan[i] = new File(p.trim());
			i++;
		}
		searchFiles(filesToScan);
		// Set only after the summary is appended, so a poller that sees it can take the complete
		// output.
		finished = true;
	}

	private void searchFiles(File[] files) {
		for (File file : files) {
			// Stop ends the search before the next file too.
			if (stopRequested) {
				break;
			}
			int dotIndex = file.getName().lastIndexOf('.');
			// A name with no dot, such as "README", gets "" as its extension.
			String extension = dotIndex >= 0 ? file.getName().substring(dotIndex).toLowerCase() : "";
			if (!file.exists() || excludedExtensions.contains(extension)) {
				continue;
			}
			// Closes the file also when reading it throws, e.g. on a corrupt compressed file.
			try (FileInputStream fileInput = new FileInputStream(file)) {
				// Counts every file that could be opened, including ones whose reading later
				// fails.
				filesScanned++;
				fileMatches = 0;
				currentFileName = file.getName();
				// Process gzip files
				InputStreamReader isr;
				if (currentFileName.toLowerCase().endsWith(".gz")) {
					isr = new InputStreamReader(new GZIPInputStream(fileInput), StandardCharsets.UTF_8);
				} else {
					isr = new InputStreamReader(fileInput, StandardCharsets.UTF_8);
				}
				BufferedReader br = new BufferedReader(isr);
				int i = 1;
				// Loop on all the lines of the file to match the pattern
				String line = br.readLine();
				while (true) {
					if (line == null) {
						if (fileMatches > 0) {
							matchingFiles++;
							foundFiles.add(file);
							if (verbose) {
								appendOutput(
										"==> " + fileMatches + " times found in " + file.getAbsolutePath() + "\n");
							}
						}
						br.close();
						break;
					}
					Matcher matcher = pattern.matcher(line);
					int count = 0;
					// find() counts non-overlapping matches, scanning on from the end of each one.
					while (matcher.find()) {
						count++;
					}
					if (count > 0) {
						matchingLines++;
						fileMatches += count;
						totalMatches += count;
						if (!countOnly) {
							if (showLineNumbers) {
								appendOutput(i + ": ");
							}
							appendOutput(line + "\n");
						}
					}
					// Leaving here skips the end-of-file branch, so a stopped file's matches enter
					// the totals but the file is not added to foundFiles.
					if (stopRequested) {
						br.close();
						break;
					}
					line = br.readLine();
					i++;
				}
			} catch (IOException e) {
				// A read error only reports the file; the loop goes on with the next one.
				System.err.println("Error for " + file + ": " + e.getMessage());
			}
		}
		// Appended even after a stop, with the counts reached so far.
		appendOutput("===> Found in " + matchingFiles + " files " + totalMatches + " times in " + matchingLines + " lines from " + filesScanned + " files.\n");
	}

	private void appendOutput(String text) {
		synchronized (lock) {
			output.append(text);
		}
	}

	/**
	 * Swaps in a fresh builder, so each call returns only the text appended since the previous
	 * call.
	 */
	final String takeOutput() {
		String text;
		synchronized (lock) {
			text = output.toString();
			output = new StringBuilder();
		}
		return text;
	}

	final void requestStop() {
		stopRequested = true;
	}
}
