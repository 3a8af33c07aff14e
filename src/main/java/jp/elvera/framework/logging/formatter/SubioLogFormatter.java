/*
 * Formats java.util.logging records as one line of timestamp, level, calling stack frame and
 * message, followed by the stack trace of any attached throwable. format builds the line and calls
 * findSourceFrame, which searches a freshly captured stack for the frame named by the record's
 * source class and method.
 */
package jp.elvera.framework.logging.formatter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Objects;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class SubioLogFormatter extends Formatter {

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * The shared SimpleDateFormat keeps mutable state and is not thread-safe, so each use locks on it.
     */
    @Override
    public synchronized String format(final LogRecord record) {
        final var sb = new StringBuilder(131);
        // Read from the system property on each call, so the line ending follows the running JVM's
        // setting.
        final var lineSeprator = System.getProperty("line.separator");

        synchronized (DATE_FORMAT) {
            sb.append(DATE_FORMAT.format(record.getMillis())).append(" ");
        }
        sb.append(record.getLevel()).append(" ");
        sb.append(findSourceFrame(record)).append(" - ");
        sb.append(formatMessage(record)).append(lineSeprator);

        final var thrown = record.getThrown();
        if (thrown != null) {
            final var sw = new StringWriter();
            thrown.printStackTrace(new PrintWriter(sw));
            // printStackTrace already ends each line with a line break, so nothing is appended
            // after the trace.
            sb.append(sw);
        }

        return sb.toString();
    }

    // Finds the outermost stack frame matching the record's source class and method
    private StackTraceElement findSourceFrame(final LogRecord record) {
        final StackTraceElement[] elements = new Exception().getStackTrace();
        // This is the outermost frame of the current thread, kept when no frame matches, for
        // example when the record has no source method name.
        StackTraceElement logMethod = elements[elements.length - 1];
        for (int i = elements.length - 1; i >= 0; i--) {
            final StackTraceElement e = elements[i];
            if (Objects.equals(e.getClassName(), record.getSourceClassName())
                    && Objects.equals(e.getMethodName(), record.getSourceMethodName())) {
                logMethod = e;
                break;
            }
        }
        return logMethod;
    }

}
