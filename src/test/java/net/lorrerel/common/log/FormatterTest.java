/*
 * Checks the output of the package's two formatters. DefaultFormatter puts a "dd-MM-yyyy
 * HH:mm:ss:SSS [LEVEL, thread id]: " prefix on every line, message and stack trace alike, and
 * drops records from muted packages. SimpleFormatter uses the same prefix without the date.
 */
package net.lorrerel.common.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class FormatterTest {
    private static final String MUTE = "net.lorrerel.common.Log.mutePackagesFromLevel";

    @Test
    void defaultFormatterPrefixesEveryLineWithDateLevelAndThread() throws Exception {
        String date = "05-03-2021 07:08:09:045";
        // The message holds a CRLF followed by an LF; the empty line between them is expected to
        // disappear, leaving only first and second.
        LogRecord r = new LogRecord(Level.WARNING, "first\r\n\nsecond");
        // Parsed in the default time zone, which the formatter must also use for the expected text
        // to match.
        r.setInstant(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SSS").parse(date).toInstant());
        r.setThrown(new IllegalStateException("boom"));
        // Output is split on the platform line separator, which the formatter is expected to use
        // between lines.
        String[] lines = new DefaultFormatter().format(r).split(System.lineSeparator());

        String prefix = date + " [WARNING, " + r.getThreadID() + "]: ";
        assertEquals(prefix + "first", lines[0]);
        assertEquals(prefix + "second", lines[1]);
        assertEquals(prefix + "java.lang.IllegalStateException: boom", lines[2]);
        assertTrue(lines.length > 3);
        Pattern line = Pattern.compile("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d:\\d{3} \\[WARNING, \\d+\\]: .+");
        for (String l : lines) {
            assertTrue(line.matcher(l).matches(), l);
        }
    }

    @Test
    void defaultFormatterMutesConfiguredPackagesUpToTheirLevel() throws Exception {
        URL classes = DefaultFormatter.class.getProtectionDomain().getCodeSource().getLocation();
        String old = System.setProperty(MUTE, "somepkg:INFO");
        // A fresh copy of DefaultFormatter is loaded from its own class location with only the
        // platform loader above it, and initialized after the mute property is set. A setting read
        // when the class starts up is then picked up even if another test already initialized the
        // shared copy.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
            Formatter f = (Formatter) Class.forName(DefaultFormatter.class.getName(), true, loader)
                .getDeclaredConstructor().newInstance();
            // "somepkg:INFO" mutes somepkg records at INFO and below, which format to an empty
            // string, while WARNING records and other packages still print.
            assertEquals("", f.format(record(Level.INFO, "somepkg.Foo")));
            assertEquals("", f.format(record(Level.FINE, "somepkg.Foo")));
            assertNotEquals("", f.format(record(Level.WARNING, "somepkg.Foo")));
            assertNotEquals("", f.format(record(Level.INFO, "other.Foo")));
        } finally {
            if (old == null) {
                System.clearProperty(MUTE);
            } else {
                System.setProperty(MUTE, old);
            }
        }
    }

    @Test
    void simpleFormatterPrefixesEveryLineOfAThrowableOnlyRecord() {
        // A null message with a thrown exception: the first line is the exception's own text.
        LogRecord r = new LogRecord(Level.SEVERE, null);
        r.setThrown(new IllegalStateException("boom"));
        String[] lines = new SimpleFormatter().format(r).split(System.lineSeparator());

        String prefix = "[SEVERE, " + r.getThreadID() + "]: ";
        assertEquals(prefix + "java.lang.IllegalStateException: boom", lines[0]);
        assertTrue(lines.length > 1);
        for (String l : lines) {
            assertTrue(l.startsWith(prefix), l);
        }
    }

    private static LogRecord record(Level level, String sourceClass) {
        LogRecord r = new LogRecord(level, "msg");
        r.setSourceClassName(sourceClass);
        return r;
    }
}
