/*
 * Writes a four-column table model to a new tab-separated file: one header line, then one line per
 * model row. call runs the write on a private single-thread executor and blocks on its Future, so
 * validation failures, IO errors and cancellation all reach the caller through get(). cleanup
 * cancels that Future, which interrupts the per-row loop, and deletes the file only if the created
 * flag shows this task opened it.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.table.TableModel;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * 処理結果の表をファイルとして出力するTask
 */
public class WriteProcessResultTask extends PublishableTask {
    private static final Logger logger = Logger.getLogger(WriteProcessResultTask.class.getName());

    private final TableModel model;
    private final List headers;
    private final Path destination;

    /**
     * Set by call and read by cleanup, which cancels it and then clears it so that a second
     * cleanup skips the cancel.
     */
    private Future future;
    private volatile boolean created;


    /**
     * コンストラクタ
     * @param model サンプルごとの処理結果を格納する表
     * @param headers 出力ファイルのヘッダ
     * @param destination サンプルごとの処理結果を出力するファイル
     * @throws IllegalArgumentException {@code model} または {@code destination} が {@code null}、{@code headers} が {@code null} または空リストの場合
     */
    public WriteProcessResultTask(TableModel model, List headers, Path destination) {
        Validate.notNull(model, "model is null.");
        Validate.notEmpty(headers, "headers is null or empty");
        Validate.notNull(destination, "destination is null");

        this.model = model;
        this.destination = destination;
        this.headers = headers;
    }

    /**
     * 処理結果の表をファイルとして出力する
     * @return {@code model}、{@code headers}、{@code destination}の各フィールドを含むMap
     * @throws InterruptedException 結果の待機中に割り込まれた場合
     * @throws ExecutionException タスクが例外を投げた場合
     */
    @Override
    public Map call() throws InterruptedException, ExecutionException {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        future = executor.submit(() -> {
            // These checks run inside the worker, so a wrong column count, an existing file or a
            // missing parent directory surfaces as an ExecutionException from get(), not at
            // construction.
            Validate.validState(model.getColumnCount() == 4, "model must have 4 columns. but actually %d", model.getColumnCount());
            // Refuses to overwrite; cleanup deletes destination only once this task has created
            // it.
            Validate.validState(Files.notExists(destination), "destination already exists: %s", destination);
            Validate.validState(Files.exists(destination.getParent()), "The parent of destination doesn't exist: %s", destination.getParent());

            notifyTitlePublished("Writing Table of Result");

            try (BufferedWriter writer = Files.newBufferedWriter(destination)) {
                created = true;
                notifyPublished(String.format("Started writing %s.", destination));

                writer.write(StringUtils.join(headers, "\t"));
                writer.newLine();

                for (int row = 0; row < model.getRowCount(); row++) {
                    // Checked once per row so that cancel(true) from cleanup stops the write
                    // between rows. The exception ends the worker with the file left partly
                    // written.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException("Cancelled");
                    }

                    final int r = row;
                    // Columns 0 to 3 are written with toString, so a row holding "s1", 10, 0.5 and
                    // "ok" becomes those four values joined by tabs. A null cell throws and fails
                    // the task.
                    writer.write(IntStream
                            .of(0, 1, 2, 3)
                            .mapToObj(c -> model.getValueAt(r, c).toString())
                            .collect(Collectors.joining("\t")));
                    writer.newLine();
                }
                notifyPublished(String.format("Finished writing %s.", destination));
            } catch (IOException e) {
                // Made unchecked so it can leave the lambda; the caller sees it as the cause of an
                // ExecutionException.
                throw new RuntimeException(String.format("Cannot write into %s.", destination), e);
            }

            Map result = new HashMap();
            result.put("model", model);
            result.put("headers", headers);
            result.put("destination", destination);

            return result;
        });

        try {
            // Blocks until the worker ends; once cleanup has cancelled the Future, this throws
            // CancellationException instead.
            return (Map) future.get();
        } finally {
            executor.shutdown();
        }
    }

    /**
     * 作成されたファイルの削除と、{@code Future} のキャンセルを行う
     */
    @Override
    public void cleanup() {
        if (this.future != null) {
            this.future.cancel(true);

            this.future = null;
        }

        try {
            if (created) {
                // IO errors while deleting are logged rather than thrown, so cleanup never fails
                // its caller.
                Files.deleteIfExists(destination);
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, String.format("Failed to delete %s.", destination), e);
        }
    }
}
