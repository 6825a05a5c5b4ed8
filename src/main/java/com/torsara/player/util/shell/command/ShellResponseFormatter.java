package com.torsara.player.util.shell.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the shell's answers: section headers, and a blank line that closes every response so
 * that a client knows where it ends.
 */
public class ShellResponseFormatter {

    private static final String SECTION_RULE = "==========";

    public static String formatSectionHeader(final String title) {
        return SECTION_RULE + ' ' + title + ' ' + SECTION_RULE;
    }

    public static List<String> formatResponse(final List<String> response) {
        final List<String> lines = new ArrayList<String>(response.size() + 1);
        for (final String line : response)
            lines.add(line == null ? "" : line.replace("\r", "").replace("\n", " "));
        lines.add("");
        return lines;
    }
}
