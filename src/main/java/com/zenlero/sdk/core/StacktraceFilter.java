/*
 * Accepts only names ending in .stacktrace, the suffix CrashReporter gives its crash files.
 */
package com.zenlero.sdk.core;

import java.io.File;
import java.io.FilenameFilter;

final class StacktraceFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return name.endsWith(".stacktrace");
    }
}
