package net.lorrerel.common;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for debugging output.
 */
public class DebugUtilities {

    private DebugUtilities() {
    }

    /**
     * Returns the stack trace of the throwable as printStackTrace prints it.
     */
    public static String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        t.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
