/*
 * Formats a log record as its message, after parameter substitution, followed by any stack trace,
 * split into lines. Each non-empty line gets the prefix "[LEVEL, threadId]: " and the platform
 * line separator. There is no date in the prefix and no muting. Padding and date helpers build a
 * dd-MM-yyyy HH:mm:ss:SSS timestamp.
 */
package net.lorrerel.common.log;

import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import net.lorrerel.common.DebugUtilities;

import org.jetbrains.annotations.NonNls;

/**
 * Log formatter that prefixes every line with level and thread id.
 */
public class SimpleFormatter extends Formatter {
    @Override
    public String format(final LogRecord record) {
        final String levelString = record.getLevel().toString();
        final String lineBreak = System.getProperty("line.separator");
        final String prefix = "[" + levelString + ", " + record.getThreadID() + "]: ";
        String s = formatMessage(record);
        if (s == null) {
            s = "";
        }
        if (record.getThrown() != null) {
            final String stackTrace = DebugUtilities.getStackTrace(record.getThrown());
            if (s.length() == 0) {
                s = stackTrace;
            } else {
                s = s + lineBreak + stackTrace;
            }
        }
        // CR and LF both split and blank lines vanish. For example, "a\nb" at INFO from thread 12
        // gives "[INFO, 12]: a" and "[INFO, 12]: b", each ended by the platform separator.
        final StringTokenizer lines = new StringTokenizer(s, "\n\r");
        final StringBuilder result = new StringBuilder();
        while (lines.hasMoreElements()) {
            final String line = lines.nextToken();
            result.append(prefix);
            result.append(line);
            result.append(lineBreak);
        }
        return result.toString();
    }

    /**
     * One zero below 100, plus appendWithPadding2's zero below 10: 7 gives "007", 45 gives "045".
     */
    private void appendWithPadding3(final @NonNls StringBuilder s, final int i) {
        if (i < 100) {
            s.append("0");
        }
        appendWithPadding2(s, i);
    }

    private void appendWithPadding2(final @NonNls StringBuilder s, final int i) {
        if (i < 10) {
            s.append("0");
        }
        s.append(i);
    }

    /**
     * Uses the JVM default time zone; Calendar months start at 0, hence the +1.
     */
    private String formatDate(final long millis) {
        final Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTimeInMillis(millis);
        final StringBuilder result = new StringBuilder();
        appendWithPadding2(result, cal.get(Calendar.DAY_OF_MONTH));
        result.append("-");
        appendWithPadding2(result, cal.get(Calendar.MONTH) + 1);
        result.append("-");
        result.append(cal.get(Calendar.YEAR));
        result.append(" ");
        appendWithPadding2(result, cal.get(Calendar.HOUR_OF_DAY));
        result.append(":");
        appendWithPadding2(result, cal.get(Calendar.MINUTE));
        result.append(":");
        appendWithPadding2(result, cal.get(Calendar.SECOND));
        result.append(":");
        appendWithPadding3(result, cal.get(Calendar.MILLISECOND));
        return result.toString();
    }

}
