/*
 * Checks that Log's write methods reach the java.util.logging logger named after the Log class,
 * each at its own level. A recording handler is attached to that logger for each test. The
 * logger's level and parent-handler setting are shared by the whole JVM, so they are saved first
 * and put back afterwards.
 */
package net.lorrerel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class LogTest {
    private final Logger logger = Logger.getLogger(Log.class.getName());
    private final List<LogRecord> records = new ArrayList<>();
    private final Handler handler = new Handler() {
        @Override public void publish(LogRecord record) { records.add(record); }
        @Override public void flush() { }
        @Override public void close() { }
    };
    private Level savedLevel;
    private boolean savedUseParent;

    @BeforeEach
    void attach() {
        savedLevel = logger.getLevel();
        savedUseParent = logger.getUseParentHandlers();
        // ALL lets the FINE record from writeDebug through; a level inherited from a parent, such
        // as INFO, would drop it.
        logger.setLevel(Level.ALL);
        // Keeps the records away from the console and any other parent handler while the test
        // runs.
        logger.setUseParentHandlers(false);
        logger.addHandler(handler);
    }

    @AfterEach
    void detach() {
        logger.removeHandler(handler);
        logger.setLevel(savedLevel);
        logger.setUseParentHandlers(savedUseParent);
    }

    @Test
    void writesReachTheLogLoggerAtTheMappedLevels() {
        Exception boom = new IllegalStateException("boom");
        Log.writeDebug("d");
        Log.writeWarning("w");
        Log.writeError("e");
        Log.write("i", Level.INFO);
        Log.write(boom);

        List<Level> levels = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        for (LogRecord r : records) {
            levels.add(r.getLevel());
            messages.add(r.getMessage());
        }
        assertEquals(List.of(Level.FINE, Level.WARNING, Level.SEVERE, Level.INFO, Level.SEVERE), levels);
        // Writing only an exception gives an empty message, and the exception itself travels as
        // the record's thrown value.
        assertEquals(List.of("d", "w", "e", "i", ""), messages);
        assertSame(boom, records.get(4).getThrown());
    }
}
