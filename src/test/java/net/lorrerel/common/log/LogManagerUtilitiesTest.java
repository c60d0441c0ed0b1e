/*
 * Tests LogManagerUtilities against the JVM's global LogManager: typed property getters, handler
 * and logger lookups, the check for a default logging setup, and the XML that declares handlers
 * and loggers. Changed system properties go through setProp so their earlier values can be
 * restored. The logging configuration is read again after each test.
 */
package net.lorrerel.common.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import net.lorrerel.common.AttributeMissingException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogManagerUtilitiesTest {
    private static final String FILE_HANDLER = "net.lorrerel.common.log.FileHandler";
    private final LogManager manager = LogManager.getLogManager();
    /**
     * Holds each key's value from before its first change, or null when the key was unset.
     */
    private final Map<String, String> savedProps = new HashMap<>();
    @TempDir
    Path dir;

    @AfterEach
    void restore() throws Exception {
        savedProps.forEach((k, v) -> {
            if (v == null) System.clearProperty(k); else System.setProperty(k, v);
        });
        manager.readConfiguration(); // also closes and removes every handler the tests added
    }

    private void setProp(String key, String value) {
        // Only the first change records the old value, so later changes in the same test cannot
        // hide it.
        if (!savedProps.containsKey(key)) savedProps.put(key, System.getProperty(key));
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    }

    @Test
    void typedGettersReadTheSetConfiguration() {
        // Every value is a string, parsed by the getter for its type.
        LogManagerUtilities.setConfiguration(Map.of("lvl", "FINE", "int", " 7 ", "long", "9000000000",
            "one", "1", "zero", "0", "junk", "maybe",
            "fmt", SimpleFormatter.class.getName(), "nofmt", "no.such.Formatter"));
        assertEquals(Level.FINE, LogManagerUtilities.getLevelProperty(manager, "lvl", Level.OFF));
        assertEquals(Level.OFF, LogManagerUtilities.getLevelProperty(manager, "absent", Level.OFF));
        // Surrounding spaces are trimmed before parsing.
        assertEquals(7, LogManagerUtilities.getIntProperty(manager, "int", 0));
        // 9000000000 is above Integer.MAX_VALUE, so only the long getter can hold it.
        assertEquals(9000000000L, LogManagerUtilities.getLongProperty(manager, "long", 0));
        // "1" and "0" read as true and false, and a value such as "maybe" falls back to the
        // default.
        assertTrue(LogManagerUtilities.getBooleanProperty(manager, "one", false));
        assertFalse(LogManagerUtilities.getBooleanProperty(manager, "zero", true));
        assertTrue(LogManagerUtilities.getBooleanProperty(manager, "junk", true));
        assertInstanceOf(SimpleFormatter.class, LogManagerUtilities.getFormatterProperty(manager, "fmt", null));
        DefaultFormatter fallback = new DefaultFormatter();
        // A class that cannot be loaded gives back the very fallback that was passed in.
        assertSame(fallback, LogManagerUtilities.getFormatterProperty(manager, "nofmt", fallback));
    }

    @Test
    void handlerAndLoggerLookupsAndDefaultConfiguration() {
        Logger logger = Logger.getLogger("lmu.lookup");
        ConsoleHandler console = new ConsoleHandler();
        logger.addHandler(console);
        // Matching includes subclasses: a ConsoleHandler is found when asking for StreamHandler.
        assertSame(console, LogManagerUtilities.getHandlerOfClass(logger, StreamHandler.class));
        assertNull(LogManagerUtilities.getHandlerOfClass(logger, FileHandler.class));
        // The local variable keeps the logger reachable, since LogManager holds loggers only
        // weakly.
        assertTrue(LogManagerUtilities.hasLogger(manager, "lmu.lookup"));
        assertFalse(LogManagerUtilities.hasLogger(manager, "lmu.never"));
        logger.removeHandler(console);

        String[] keys = {"java.util.logging.config.class", "java.util.logging.config.file", "java.util.logging.manager"};
        for (String key : keys) setProp(key, null);
        // Default means none of the three java.util.logging startup properties is set; any one of
        // them alone is enough to change that.
        assertTrue(LogManagerUtilities.isDefaultConfiguration());
        for (String key : keys) {
            setProp(key, "x");
            assertFalse(LogManagerUtilities.isDefaultConfiguration(), key);
            setProp(key, null);
        }
    }

    @Test
    void xmlConfiguresLoggersThatSurviveGcAndWriteToThePreferencesFolder() throws Exception {
        setProp("net.lorrerel.common.Configuration.productName", "lmutest");
        setProp("user.home", dir.toString());
        // The "file" handler is declared once at the top level and attached through refid, while
        // "con" is declared inside the logger with its own level.
        LogManagerUtilities.loadCustomHandlers("<logging>"
            + "<handler id='file' class='" + FILE_HANDLER + "' logFile='app.log' formatter='" + SimpleFormatter.class.getName() + "'/>"
            + "<logger name='lmu.app.one' level='WARNING' useParentLogger='false'>"
            + "<handler refid='file'/><handler id='con' class='java.util.logging.ConsoleHandler' level='OFF'/>"
            + "</logger></logging>");
        // Collecting garbage here checks that the configured logger keeps its level and handlers
        // although the test holds no reference to it.
        System.gc();

        Logger logger = Logger.getLogger("lmu.app.one");
        assertEquals(Level.WARNING, logger.getLevel());
        assertFalse(logger.getUseParentHandlers());
        assertEquals(Level.OFF, LogManagerUtilities.getHandlerOfClass(logger, ConsoleHandler.class).getLevel());
        assertNotNull(LogManagerUtilities.getHandlerOfClass(logger, FileHandler.class));
        logger.warning("kept");
        logger.info("dropped");
        // A bare file name lands in the ".lmutest" folder under the temporary home, named from the
        // product name.
        String text = Files.readString(dir.resolve(".lmutest").resolve("app.log"));
        assertTrue(text.startsWith("[WARNING, ") && text.contains("kept"), text);
        assertFalse(text.contains("dropped"), text);
    }

    @Test
    void fileWithPathIsUsedAsGivenAndCutToItsNewestWholeLines() throws Exception {
        Path file = dir.resolve("capped.log");
        LogManagerUtilities.loadCustomHandlers("<logging><logger name='lmu.app.two' useParentLogger='false'>"
            + "<handler id='f' class='" + FILE_HANDLER + "' logFile='" + file + "' maxSize='200' sizeDecrease='50'"
            + " formatter='" + SimpleFormatter.class.getName() + "'/></logger></logging>");
        for (int i = 10; i < 40; i++) {
            // Thirty records in all, well over 200 characters together.
            Logger.getLogger("lmu.app.two").info("line-" + i);
        }
        String text = Files.readString(file);
        // The file is expected to stay within maxSize, start at the beginning of a whole line and
        // end with the newest record.
        assertTrue(text.length() <= 200, text);
        assertTrue(text.startsWith("[INFO, "), text);
        assertTrue(text.endsWith("line-39" + System.lineSeparator()), text);
    }

    @Test
    void rootFileHandlerReceivesRecordsHeldByTheMemoryHandler() throws Exception {
        // reset strips the root of its handlers, so the MemoryHandler added next is its only one.
        manager.reset();
        Logger root = manager.getLogger("");
        root.addHandler(new MemoryHandler());
        Logger.getLogger("lmu.early").warning("early record");
        Path file = dir.resolve("root.log");
        // Installing a root FileHandler is expected to pass on the records held by the
        // MemoryHandler and then remove it from the root.
        LogManagerUtilities.loadCustomHandlers("<logging><logger name=''>"
            + "<handler id='f' class='" + FILE_HANDLER + "' logFile='" + file + "'/></logger></logging>");

        assertTrue(Files.readString(file).contains("early record"));
        assertNull(LogManagerUtilities.getHandlerOfClass(manager.getLogger(""), MemoryHandler.class));
    }

    @Test
    void badHandlerClassOrNamelessLoggerIsRejected() {
        // An unknown class and a class that is not a Handler are both refused.
        for (String cls : new String[] {"no.such.Handler", "java.lang.Object"}) {
            assertThrows(IllegalArgumentException.class, () -> LogManagerUtilities.loadCustomHandlers(
                "<logging><handler id='x' class='" + cls + "'/></logging>"), cls);
        }
        // A logger element needs a name attribute; the empty string, used above for the root,
        // counts as a name.
        assertThrows(AttributeMissingException.class,
            () -> LogManagerUtilities.loadCustomHandlers("<logging><logger level='INFO'/></logging>"));
    }
}
