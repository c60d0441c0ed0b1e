/*
 * Turns each java.util.logging record into text in which every line of the message, and of any
 * attached stack trace, starts with the same prefix: local date-time, level name and thread id.
 * Before formatting, a record may be dropped. A static pair, computed once from the configuration
 * key net.lorrerel.common.Log.mutePackagesFromLevel, holds package prefixes and a level threshold,
 * and matching records format to an empty string. The timestamp is built by hand through the two
 * padding helpers.
 */
package net.lorrerel.common.log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Pair;

import org.jetbrains.annotations.NonNls;

/**
 * Log formatter that prefixes every line with date, level and thread id.
 */
public class DefaultFormatter extends Formatter {
    private static final Logger LOG = Logger.getLogger(DefaultFormatter.class.getName());

    /**
     * Computed once when the class is initialised, so later configuration changes are not seen.
     * The first element holds the package prefixes and the second the int level threshold; an
     * empty list means nothing is muted.
     */
    private static Pair<List<String>, Integer> packagesAndLevelToMute = calculatePackagesAndLevelToMute();


    @Override
    public String format(final LogRecord record) {
        if (needsToMuteLogRecord(record)) {
            return "";
        }
        final String dateString = formatDate(record.getMillis());
        final String levelString = record.getLevel().toString();
        final String lineBreak = System.getProperty("line.separator");
        final String prefix = dateString + " [" + levelString + ", " + record.getThreadID() + "]: ";
        // formatMessage substitutes the record's parameters into its message; a null result is
        // turned into an empty string so that the concatenation and tokenizing below work.
        String s = formatMessage(record);
        if (s == null) {
            s = "";
        }
        // A stack trace follows the message on a new line, or stands alone when the message is
        // empty, so each of its lines gets the prefix too.
        if (record.getThrown() != null) {
            final String stackTrace = DebugUtilities.getStackTrace(record.getThrown());
            if (s.length() == 0) {
                s = stackTrace;
            } else {
                s = s + lineBreak + stackTrace;
            }
        }
        // Splitting on both CR and LF treats CRLF as one break, and blank lines vanish because
        // StringTokenizer skips runs of delimiters. For example "a\r\n\r\nb" gives two prefixed
        // lines, each ended with the platform separator; an empty message gives an empty result.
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
     * Text before the first colon is split on semicolons into prefixes, and the trimmed text after
     * it goes to Level.parse, which accepts names or integers. An empty or colon-less value gives
     * an empty list with threshold 0. Example: "org.foo;;org.bar:INFO" gives [org.foo, org.bar]
     * and 800. A malformed level makes Level.parse throw IllegalArgumentException while the class
     * is being initialised.
     */
    private static Pair<List<String>, Integer> calculatePackagesAndLevelToMute() {
        // expected format: "package1;package2:LEVEL"
        final String packagesToMute = Configuration.getInstance().getString(
            "net.lorrerel.common.Log.mutePackagesFromLevel", "");
        if (packagesToMute.equals("")) {
            return new Pair<List<String>, Integer>(Collections.<String>emptyList(), 0);
        }
        if (!packagesToMute.contains(":")) {
            return new Pair<List<String>, Integer>(Collections.<String>emptyList(), 0);
        }

        final String packagesStr = packagesToMute.substring(0, packagesToMute.indexOf(":"));
        final String maxLevelToMute = packagesToMute.substring(packagesToMute.indexOf(":") + 1).trim();

        final String[] packagesToMuteList = packagesStr.split(";");
        final ArrayList<String> list = new ArrayList<String>(Arrays.asList(packagesToMuteList));
        final Level level = Level.parse(maxLevelToMute);
        final int logLevelInt = level.intValue();
        // List.remove(Object) drops only the first empty string, such as the one that ";;"
        // produces between two names.
        list.remove("");
        // The notice goes to standard output only when at least one prefix remains, but the
        // threshold is returned either way.
        if (!list.isEmpty()) {
            System.out.println(
                "All log messages with log level (" + level
                    + " and less important) from paskage(s): "
                    + packagesStr + " will be muted");
        }
        return new Pair<List<String>, Integer>(list, logLevelInt);
    }

    /**
     * Mutes when the record level lies between FINEST and the threshold capped at SEVERE, both
     * inclusive, and the source class name starts with a listed prefix. Example: threshold INFO
     * (800) mutes FINE (500) and INFO but not WARNING (900). Levels below FINEST, such as ALL, are
     * never muted. Matching is plain string comparison, so "org.foo" also matches "org.foobar".
     */
    private static boolean needsToMuteLogRecord(final LogRecord record) {
        //check if we need to mute
        if (packagesAndLevelToMute.getFirst().isEmpty()) {
            return false;
        }
        final List<String> packagesToMute = packagesAndLevelToMute.getFirst();
        final int logLevelToMute = packagesAndLevelToMute.getSecond();
        final int recordLogLevel = record.getLevel().intValue();
        if (
            recordLogLevel <= Math.min(Level.SEVERE.intValue(), logLevelToMute) &&
                recordLogLevel >= Level.FINEST.intValue()
            ) {
            final String sourceClassName = record.getSourceClassName();
            for (final String packageName : packagesToMute) {
                if (sourceClassName.startsWith(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds one zero below 100, and appendWithPadding2 adds another below 10: 7 gives "007", 45
     * gives "045".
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
     * Renders day-month-year hour:minute:second:millis as dd-MM-yyyy HH:mm:ss:SSS in the JVM
     * default time zone. Calendar months start at 0, hence the +1 below.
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
