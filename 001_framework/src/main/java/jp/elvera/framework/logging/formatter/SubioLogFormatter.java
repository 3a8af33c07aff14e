/*
 * Formats each java.util.logging record as one line: timestamp, level, the caller's stack frame, "
 * - ", then the localized message. When the record carries a throwable, its toString and its own
 * stack frames follow, each on an indented line. findSourceElement supplies the frame by matching
 * the record's source class and method against the stack of the thread that calls format.
 */
package jp.elvera.framework.logging.formatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * ログ出力フォーマット
 *
 */
public class SubioLogFormatter extends Formatter{

    /** 時間文字列フォーマット */
    private static final DateFormat timestampFormat
    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * The shared static SimpleDateFormat is not thread-safe, so each use locks on it.
     */
    @Override
    public synchronized String format(LogRecord record) {
        // ログバッファライタ
        final StringBuilder bufWriter = new StringBuilder(8 * 16 + 3);
        // 改行コード
        final String lineSeparator = System.getProperty("line.separator");

        // タイムスタンプ
        synchronized (timestampFormat) {
            // The method lock guards only this instance, but every instance shares the static
            // DateFormat, so this block locks on it as well.
            bufWriter.append(timestampFormat.format(record.getMillis()));
        }
        bufWriter.append(" ");

        // ログレベル
        bufWriter.append(record.getLevel());
        bufWriter.append(" ");

        // 出力元クラス (+ 呼び出し元メソッド/行)
        final StackTraceElement sourceElement = this.findSourceElement(record);
        bufWriter.append(sourceElement);

        // ログメッセージ
        bufWriter.append(" - ");
        // Formatter.formatMessage localizes the message and fills in any parameters.
        bufWriter.append(this.formatMessage(record));
        bufWriter.append(lineSeparator);

        // 例外が送出された場合はスタックトレースも出力する
        final Throwable thrown = record.getThrown();
        if (thrown != null) {
            bufWriter.append(thrown);
            bufWriter.append(lineSeparator);

            // 例外スタックトレース
            Arrays.stream(thrown.getStackTrace()).forEach(stackTraceElem -> {
                bufWriter.append("    ");
                bufWriter.append(stackTraceElem);
                bufWriter.append(lineSeparator);
            });
        }

        return bufWriter.toString();
    }

    /**
     * 出力元クラスの StackTraceElement を取得する
     * @return StackTraceElement
     */
    private StackTraceElement findSourceElement (LogRecord record) {
        // A fresh Exception captures the calling thread's current stack, innermost frame first.
        final Exception source = new Exception();
        final StackTraceElement[] stackTraceElements = source.getStackTrace();

        StackTraceElement sourceElement = stackTraceElements[stackTraceElements.length - 1];
        // Scanning starts at the outermost frame, so with recursion the outermost matching frame
        // wins. With no match, or with null source names in the record, the outermost frame is
        // kept.
        for (int i = stackTraceElements.length - 1; i >= 0; i--) {
            final StackTraceElement stackTraceElem = stackTraceElements[i];

            if (Objects.equals(stackTraceElem.getClassName(),
                    record.getSourceClassName()) &&
                    Objects.equals(stackTraceElem.getMethodName(),
                            record.getSourceMethodName())) {
                sourceElement = stackTraceElem;
                break;
            }
        }

        return sourceElement;
    }

}
