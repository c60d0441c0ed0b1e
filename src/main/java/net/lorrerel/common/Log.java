package net.lorrerel.common;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * A wrapper around Java's internal logging facility.
 *
 * NOTE: The logging format cannot be changed with this class. To do so, see
 * the {@link java.util.logging.Logger} class.
 *
 * @deprecated This is only a thin wrapper around Java's logging library;
 *             use the logging library appropriate for the application instead.
 */
@Deprecated()
public class Log {

    private static Log globalInstance;
    /**
     * Every message goes to the one Logger named after this class, whatever class calls it.
     */
    private Logger logger = Logger.getLogger(Log.class.getName());

    /**
     * DEBUG maps to FINE and ERROR to SEVERE, so handlers see standard java.util.logging levels.
     */
    public static final Level DEBUG = Level.FINE;
    public static final Level INFO = Level.INFO;
    public static final Level WARNING = Level.WARNING;
    public static final Level ERROR = Level.SEVERE;


    /**
     * Access to the constructor is denied.
     */
    private Log() {
    }

    /**
     * Created lazily; synchronized so concurrent first calls get the same instance.
     */
    public static synchronized Log getInstance() {
        if (globalInstance == null) {
            globalInstance = new Log();
        }
        return globalInstance;
    }

    /**
     * Lets callers skip building an expensive message when the level is disabled.
     */
    public boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }

    private void writeEntry(Throwable e, Level level) {
        // Logged with an empty message; only the throwable's own text and stack trace appear.
        logger.log(level, "", e);
    }

    private void writeEntry(@NonNls String s, Level level) {
        logger.log(level, s);
    }

    public static void write(@NonNls String s, Level level) {
        getInstance().writeEntry(s, level);
    }

    /**
     * Write the given throwable to the log as an error.
     * @param e The throwable to write.
     */
    public static void write(Throwable e) {
        getInstance().writeEntry(e, Log.ERROR);
    }

    /**
     * Write the given throwable with the given level.
     * @param e The throwable to write.
     * @param level The level to write at.
     */
    public static void write(Throwable e, Level level) {
        getInstance().writeEntry(e, level);
    }

    public static void writeDebug(@NonNls String s) {
        write(s, DEBUG);
    }

    public static void writeWarning(@NonNls String s) {
        write(s, WARNING);
    }

    public static void writeError(@NonNls String s) {
        write(s, ERROR);
    }

    public String toString() {
        return new ToStringHelper(this)
                .append("logger", logger)
                .toString();
    }

}
