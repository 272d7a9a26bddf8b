/*
 * Filename filter that accepts the names that begin with a given prefix.
 */
package com.misadex.core;

import java.io.File;
import java.io.FilenameFilter;

class PrefixFilter implements FilenameFilter {
    final AdRegistry cache;
    private String prefix;

    public PrefixFilter(final AdRegistry reg, final String match) {
        cache = reg;
        prefix = match;
    }

    /**
     * indexOf returning 0 means the name starts with the prefix. For example, "i1.png" matches
     * "i", and an empty prefix matches every name.
     */
    public boolean accept(File directory, String filename) {
        return filename != null && filename.indexOf(prefix) == 0;
    }
}
