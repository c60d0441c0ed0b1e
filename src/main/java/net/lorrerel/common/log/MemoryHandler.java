package net.lorrerel.common.log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Holds the newest records it is given, <code>net.lorrerel.common.log.MemoryHandler.size</code>
 * of them (a LogManager property, 1000 by default), until {@link #push} hands them to the
 * FileHandler on the root logger.
 */
public class MemoryHandler extends Handler {

    private final int size = LogManagerUtilities.getIntProperty(
        LogManager.getLogManager(), MemoryHandler.class.getName() + ".size", 1000);
    private final Deque<LogRecord> records = new ArrayDeque<LogRecord>();

    @Override
    public synchronized void publish(final LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        records.addLast(record);
        if (records.size() > size) {
            records.removeFirst();
        }
    }

    /**
     * Hands the held records, oldest first, to the FileHandler on the manager's root logger,
     * empties this handler and removes it from the root logger.
     */
    public synchronized void push(final LogManager manager) {
        final Logger root = manager.getLogger("");
        final FileHandler target = LogManagerUtilities.getHandlerOfClass(root, FileHandler.class);
        if (target != null) {
            for (LogRecord record : records) {
                target.publish(record);
            }
        }
        records.clear();
        root.removeHandler(this);
    }

    @Override
    public void flush() {
    }

    @Override
    public synchronized void close() {
        records.clear();
    }
}
