/*
 * Formats one WARNING record that has a message parameter, a source class and method, and an
 * exception with a cause. The whole text is then matched against a single pattern.
 */
package jp.elvera.framework.logging.formatter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class SubioLogFormatterTest {

    @Test
    void formatsTimeLevelSourceAndCauseChain() {
        final LogRecord record = new LogRecord(Level.WARNING, "export failed: {0}");
        record.setParameters(new Object[] {"a.tsv"});
        record.setSourceClassName(SubioLogFormatterTest.class.getName());
        record.setSourceMethodName("formatsTimeLevelSourceAndCauseChain");
        record.setThrown(new IllegalStateException("outer", new IOException("disk full")));
        final String text = new SubioLogFormatter().format(record);
        // The pattern requires a timestamp with milliseconds, the level, the fully qualified
        // source method, and this file with a line number in parentheses. Then come the message
        // with {0} replaced by a.tsv, a line break, and the stack trace with its Caused by line;
        // (?s) lets .* cross lines.
        assertTrue(text.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} WARNING "
                + "jp\\.elvera\\.framework\\.logging\\.formatter\\.SubioLogFormatterTest\\.formatsTimeLevelSourceAndCauseChain"
                + "\\(SubioLogFormatterTest\\.java:\\d+\\) - export failed: a\\.tsv\\R"
                + "java\\.lang\\.IllegalStateException: outer.*Caused by: java\\.io\\.IOException: disk full.*"), text);
    }
}
