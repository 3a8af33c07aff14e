/*
 * Exports the contents of a JTable or TableModel as tab-separated text, either into a wrapped
 * Writer or onto a Clipboard, depending on which constructor built the instance. Each public write
 * overload takes the Writer lock, checks through ensureOpen that a target remains, wraps the
 * source in a TableAdapter and hands it to writeTable or copyToClipboard. Both emit an optional
 * header line, then one line per row with cells joined by tabs. The character-level write and
 * flush inherited from Writer throw NotImplementedException. close affects only the stream mode.
 */
package jp.elvera.framework.io;

import io.reactivex.Completable;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import lombok.SneakyThrows;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.mutable.MutableObject;

/**
 * {@link JTable}や{@link TableModel}の内容を出力するwriterです。
 */
public class TableWriter extends Writer {

    /** ロガー */
    private static final Logger logger = Logger.getLogger(TableWriter.class.getName());

    /** テーブルの区切り文字 */
    private static final String DELIMITER = "\t";

    /** 各行を分解する行分割文字 */
    private static final String LINE_SEPARATOR = System.lineSeparator();

    /** 空白文字 */
    private static final String EMPTY = "";

    /** 二重引用符を示す正規表現の文字列 */
    private static final String QUOTE = "\"";

    /**
     * ファイル操作用のwriter
     */
    private Writer out;

    /**
     * クリップボード操作用のクリップボード
     */
    private final Clipboard clipboard;

    /**
     * 出力ファイルまたはストリームを指定してインスタンスを構築するためのコンストラクターです。
     *
     * @param out 出力ファイルまたはストリーム
     */
    public TableWriter(final Writer out) {
        Validate.notNull(out, "out is null", new Object[0]);
        this.out = out;
        clipboard = null;
    }

    /**
     * クリップボード出力を想定して、クリップボードを指定してインスタンスを生成するためのコンストラクターです。
     *
     * @param clip クリップボード
     */
    public TableWriter(final Clipboard clip) {
        Validate.notNull(clip, "clip is null", new Object[0]);
        clipboard = clip;
        // In clipboard mode out stays null for the whole lifetime, which is how the write
        // overloads choose the clipboard path. close then returns early, and writes keep working.
        out = null;
    }

    /**
     * {@link TableModel}の内容を {@link Writer}で出力します。
     *
     * @param model {@link TableModel}
     * @param columnNameFlag カラム名を出力する場合は{@code true}
     * @throws IOException 出力に失敗した場合
     */
    public void write(final TableModel model, final boolean columnNameFlag) throws IOException {
        // lock is the Writer's synchronization object, which the implicit no-argument Writer
        // constructor sets to this instance, so table writes and close exclude one another.
        synchronized (super.lock) {
            ensureOpen();
            if (out != null)
                writeTable(new TableAdapter(model), columnNameFlag);
            else
                copyToClipboard(new TableAdapter(model), columnNameFlag);
        }
    }

    /**
     * {@link TableModel}のカラム名と内容を{@link Writer}で出力します。
     *
     * @param model {@link TableModel}
     * @throws IOException 出力に失敗した場合
     */
    public void write(final TableModel model) throws IOException {
        write(model, true);
    }

    /**
     * {@link JTable}の内容を {@link Writer}で出力します。
     *
     * @param table {@link JTable}
     * @param columnNameFlag カラム名を出力する場合は{@code true}
     * @throws IOException 出力に失敗した場合
     */
    public void write(final JTable table, final boolean columnNameFlag) throws IOException {
        synchronized (super.lock) {
            ensureOpen();
            if (out != null)
                writeTable(new TableAdapter(table), columnNameFlag);
            else
                copyToClipboard(new TableAdapter(table), columnNameFlag);
        }
    }

    /**
     * {@link JTable}のカラム名と内容を{@link Writer}で出力します。
     *
     * @param table {@link JTable}
     * @throws IOException 出力に失敗した場合
     */
    public void write(final JTable table) throws IOException {
        write(table, true);
    }

    /**
     * charArrayを書き込みます。
     * @param cbuf char array
     * @param off offset
     * @param len the number of characters to write
     */
    @Override
    public void write(final char[] cbuf, final int off, final int len) {
        // Unlike the table overloads, this neither locks nor checks ensureOpen; every call fails
        // with the unchecked NotImplementedException.
        throw new NotImplementedException("Not implemented");
    }

    /**
     * ストリームをフラッシュします。
     */
    @Override
    public void flush() {
        throw new NotImplementedException("Not implemented");
    }

    /**
     * ストリームを閉じます。
     */
    @Override
    public void close() throws IOException {
        synchronized (super.lock) {
            // Repeated close calls, and close in clipboard mode, return here without effect.
            if (out == null) {
                return;
            }
            out.close();
            // Clearing the reference after the wrapped Writer closes makes the next write throw
            // IOException from ensureOpen instead of writing to a closed stream.
            out = null;
        }
    }

    /**
     * 対象ストリームまたはクリップボードが利用できるかを判定します。
     */
    private void ensureOpen() throws IOException {
        // クリップボードおよびファイルストリームがnullの場合
        if (clipboard == null && out == null) {
            throw new IOException("Stream closed");
        }
    }

    /**
     * テーブルの内容を {@link Writer}で出力します。
     *
     * @param model テーブルの内容
     * @param columnNameFlag カラム名を出力する場合は{@code true}
     * @throws IOException 出力に失敗した場合
     */
    private void writeTable(final TableAdapter model, final boolean columnNameFlag) throws IOException {
        // The BufferedWriter is flushed, not closed, so out stays open for further tables until
        // close().
        try {
            final BufferedWriter writer = new BufferedWriter(out);
            final int columnCount = model.getColumnCount();
            if (columnNameFlag) {
                // The header loop queries getColumnCount on each pass, while the row loop uses
                // columnCount read once above. Both give the same width unless the source changes
                // in between.
                for (int column = 0; column < model.getColumnCount(); column++) {
                    if (column != 0) {
                        writer.write(DELIMITER);
                    }
                    writer.write(model.getColumnName(column));
                }
                writer.write(LINE_SEPARATOR);
            }
            final int rowCount = model.getRowCount();
            for (int row = 0; row < rowCount; row++) {
                for (int column = 0; column < columnCount; column++) {
                    if (column != 0) {
                        writer.write(DELIMITER);
                    }
                    // Cell text is written unchanged, including any tabs, line breaks or double
                    // quotes inside it. For columns A and B with one row holding 1 and null, the
                    // output is A, tab, B, a line separator, then 1, tab, an empty field and a
                    // line separator.
                    writer.write(model.getCellText(row, column));
                }
                writer.write(LINE_SEPARATOR);
            }
            writer.flush();
        } catch (final IOException ex) {
            logger.log(Level.SEVERE, "Failed to write TableModel", ex);
            // The exception is logged and rethrown unchanged, so the caller of write sees the
            // original IOException.
            throw ex;
        }
    }

    /**
     * テーブルの内容をクリップボードへ出力します。
     *
     * @param model テーブルの内容
     * @param columnNameFlag カラム名を出力する場合は{@code true}
     */
    @SneakyThrows
    private void copyToClipboard(final TableAdapter model, final boolean columnNameFlag) {
        final StringBuilder builder = new StringBuilder();

        // カラム数を取得する
        final int columnCount = model.getColumnCount();

        // カラム名を追加
        if (columnNameFlag) {
            for (int column = 0; column < model.getColumnCount(); column++) {
                if (column != 0) {
                    builder.append(DELIMITER);
                }
                builder.append(model.getColumnName(column));
            }
            builder.append(LINE_SEPARATOR);
        }

        // 行数を取得
        final int rowCount = model.getRowCount();

        // 各セルをコピー
        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                if (column != 0) {
                    builder.append(DELIMITER);
                }
                // Unlike writeTable, this removes double quotes from cell text, though not from
                // header names: a cell holding say "hi" is copied as say hi.
                builder.append(model.getCellText(row, column).replaceAll(QUOTE, EMPTY));
            }
            builder.append(LINE_SEPARATOR);
        }


        // The lambdas below can capture only effectively final locals, so the failure is passed
        // out through this mutable holder.
        final MutableObject<Throwable> occurredException = new MutableObject<Throwable>();
        // クリップボードに貼り付け (失敗時はリトライする)
        Completable.create(emitter -> {
            final StringSelection selection = new StringSelection(builder.toString());
            try {
                // The StringSelection serves as both the contents and the clipboard owner.
                // setContents throws IllegalStateException when the clipboard is unavailable at
                // that moment, and this is turned into an error for retry to inspect.
                clipboard.setContents(selection, selection);
                emitter.onComplete();

            } catch (IllegalStateException ex) {
                // Error発生時
                emitter.onError(ex);
            }

        }).retry((cnt, ex) -> {
            // RxJava passes a retry count starting at 1. The first failure therefore waits 20 ms
            // and retries once, and a second failure stops retrying and reaches the error
            // consumer.
            if (cnt < 2) {
                // エラーが発生しているということはクリップボードへ貼り付けできていないはずなのでリトライ回数分だけリトライすればよい
                Thread.sleep(20);
                return true;
            }
            return false;

        }).subscribe(() -> {
            // 処理が正常終了した場合

        }, ex -> {
            // 指定回数リトライしてもクリップボードに貼り付けできなかった場合
            occurredException.setValue(ex);
        });

        // クリップボード貼り付けで例外が発生していた場合、外部へ返す
        final Throwable clipboardException = occurredException.getValue();
        // Without a scheduler the Completable runs on this thread, so the holder is already set
        // when subscribe returns. @SneakyThrows lets this checked exception leave undeclared, so
        // callers of write can receive a ClipboardException although only IOException is declared.
        if (clipboardException != null) {
            throw new ClipboardException(clipboardException);
        }
    }

    /**
     * クリップボードへの入出力で発生した例外です。
     */
    public static class ClipboardException extends Exception {

        /**
         * コンストラクタです。
         * @param ex 原因となった例外
         */
        public ClipboardException(final Throwable ex) {
            super("Clipboard is currently unavailable", ex);
        }
    }
}
