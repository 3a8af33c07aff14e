/*
 * Background task that writes a table as text to the file held by a TableTextExporter and reports
 * the outcome in a dialog on the event thread. doInBackground delegates to writeTable, which
 * writes the exporter's model if it is set and otherwise its table, with or without a header row.
 * done then reads the result. On success it plays a sound and shows a message; on failure it logs
 * and shows a warning. Either way it hides the mouse interceptor.
 */
package jp.elvera.framework.ui;

import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.io.TableWriter;

/**
 * テーブルをテキスト形式で保存するクラス
 */
final class TableExportWorker extends SwingWorker<Void, Void> {

    /** テーブルテキストエクスポータ */
    final TableTextExporter exporter;

    /**
     * コンストラクタ
     * @param exporter テーブルエクスポータ
     */
    TableExportWorker(final TableTextExporter exporter) {
        this.exporter = exporter;
    }

    /**
     * テーブルをファイルに書き出す
     *
     */
    protected Void writeTable() throws IOException {
        // try-with-resources closes the TableWriter even when writing throws. An IOException then
        // reaches done wrapped in an ExecutionException.
        try (
                TableWriter writer = new TableWriter(new BufferedWriter(new FileWriter(exporter.file)))) {
            // model wins over table. If both are null, an empty file is written and still
            // reported as a success.
            if (exporter.model != null) {
                writer.write(exporter.model, exporter.withHeader);
            } else if (exporter.table != null) {
                writer.write(exporter.table, exporter.withHeader);
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    protected void done() {
        try {
            // 処理結果(Execution済み)を取得する
            get();

            showSuccess();
        } catch (final InterruptedException e) {
            // 処理破棄されたのでダイアログで知らせる
            final String message = "Exporting \"" + exporter.file.getName() + "\" was canceled.";
            TableTextExporter.logger.log(Level.WARNING, message, e);

            showError(message);
        } catch (final ExecutionException e) {
            // エラーが発生したのでダイアログで知らせる
            final String message = "The table could not be saved as \"" + exporter.file.getName() + "\".";
            // The cause is logged rather than the wrapping ExecutionException, so the log shows
            // the underlying IOException or runtime error.
            TableTextExporter.logger.log(Level.SEVERE, message, e.getCause());

            showError(message);
        } finally {
            // This runs only after any dialog is dismissed, because showMessageDialog blocks until
            // then.
            FrameworkComponentUtilities.hideMouseInterceptor();
        }
    }

    /**
     * エラーダイアログを表示する
     *
     * @param message メッセージ
     */
    private void showError(final String message) {
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(exporter.component, message, "", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * 成功ダイアログを表示する
     */
    private void showSuccess() {
        new Audio().loadAndPlayAudio("Sound/complete.wav");
        JOptionPane.showMessageDialog(
            exporter.component,
            "Saving \"" + exporter.file.getName() + "\" was finished successfully.",
            "",
            JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    protected Void doInBackground() throws IOException {
        return writeTable();
    }
}
