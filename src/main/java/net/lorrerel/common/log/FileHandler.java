package net.lorrerel.common.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.lorrerel.platform.PlatformFile;

/**
 * Writes each formatted record to a file and flushes it. When a write takes the file past maxSize
 * bytes, its oldest bytes are cut so that at most the newest maxSize - sizeDecrease bytes remain,
 * starting on a whole line.
 */
public class FileHandler extends Handler {

    private final File file;
    private final long maxSize;
    private final long sizeDecrease;
    private OutputStream out;

    /**
     * @param file The file to write to.
     * @param append False to start the file empty.
     * @param maxSize The size in bytes past which the file is cut.
     * @param sizeDecrease How far below maxSize a cut brings the file.
     */
    public FileHandler(PlatformFile file, boolean append, long maxSize, long sizeDecrease) throws IOException {
        this.file = file.toFile();
        this.maxSize = maxSize;
        this.sizeDecrease = sizeDecrease;
        setFormatter(new DefaultFormatter());
        out = new FileOutputStream(this.file, append);
    }

    @Override
    public synchronized void publish(LogRecord record) {
        if (out == null || !isLoggable(record)) {
            return;
        }
        try {
            String text = getFormatter().format(record);
            String encoding = getEncoding();
            out.write(text.getBytes(encoding == null ? Charset.defaultCharset() : Charset.forName(encoding)));
            out.flush();
            if (file.length() > maxSize) {
                cut();
            }
        } catch (IOException e) {
            reportError(null, e, ErrorManager.WRITE_FAILURE);
        }
    }

    /**
     * Keeps the newest maxSize - sizeDecrease bytes, moving the cut forward to just after a line
     * break.
     */
    private void cut() throws IOException {
        out.close();
        byte[] data = Files.readAllBytes(file.toPath());
        int start = (int) Math.max(0, data.length - Math.max(0, maxSize - sizeDecrease));
        while (start > 0 && start < data.length && data[start - 1] != '\n') {
            start++;
        }
        Files.write(file.toPath(), Arrays.copyOfRange(data, start, data.length));
        out = new FileOutputStream(file, true);
    }

    @Override
    public synchronized void flush() {
        if (out != null) {
            try {
                out.flush();
            } catch (IOException e) {
                reportError(null, e, ErrorManager.FLUSH_FAILURE);
            }
        }
    }

    @Override
    public synchronized void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                reportError(null, e, ErrorManager.CLOSE_FAILURE);
            }
            out = null;
        }
    }
}
