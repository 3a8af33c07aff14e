/*
 * Writes a map of names to text values into a new file, one block per entry: the key followed by a
 * colon, then the value, then a blank line. call submits the write to its own single-thread
 * executor and blocks on the Future. cleanup cancels that Future and deletes the file only if this
 * task opened it.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;

/**
 * 利用する実行ファイルのバージョンログを出力するタスク
 */
public class WriteVersionLogTask extends PublishableTask {
    private static final Logger logger = Logger.getLogger(WriteVersionLogTask.class.getName());

    /**
     * Raw map whose keys and values must both be strings, because the loop casts its entries
     * unchecked.
     */
    private final Map versions;
    private final Path destination;

    private Future future;
    private volatile boolean created;

    /**
     * コンストラクタ
     * @param versions 実行ファイル名をkey、バージョン情報をvalueとしたマップ
     * @param destination バージョンログファイル
     */
    public WriteVersionLogTask(Map versions, Path destination) {
        Validate.notNull(versions, "versions is null");
        Validate.notNull(destination, "destination is null");

        this.versions = versions;
        this.destination = destination;
    }

    /**
     * 実行ファイルのバージョンログを出力する
     * @return {@code class}、{@code versions}、{@code destination}の各フィールドを含むMap
     * @throws InterruptedException 結果の待機中に割り込まれた場合
     * @throws ExecutionException タスクが例外を投げた場合
     */
    @Override
    public Map call() throws InterruptedException, ExecutionException {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        this.future = executor.submit(() -> {
            // The constructor accepts an empty map; it is rejected only here, when call runs, and
            // reaches the caller as an ExecutionException.
            Validate.validState(!(versions.isEmpty()), "versions is empty");
            // Refuses to overwrite, so cleanup's delete can only ever remove a file this task
            // made.
            Validate.validState(Files.notExists(destination), "destination already exists: %s", destination);
            Validate.validState(Files.exists(destination.getParent()), "The parent of destination doesn't exist: %s", destination.getParent());

            notifyTitlePublished("Writing Executable Versions");

            try (BufferedWriter writer = Files.newBufferedWriter(destination)) {
                created = true;
                notifyPublished(String.format("Started writing %s.", destination));

                // Entries are written in the map's own iteration order; key "k" with value "v"
                // writes "k:", then "v", then an empty line.
                for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) versions.entrySet()) {
                    writer.write(String.format("%s:", entry.getKey()));
                    writer.newLine();

                    writer.write(entry.getValue());
                    writer.newLine();
                    writer.newLine();
                }

                notifyPublished(String.format("Finished writing %s.", destination));
            } catch (IOException e) {
                throw new RuntimeException(String.format("Cannot write into %s.", destination), e);
            }

            Map result = new HashMap();
            // Records the runtime class, so an instance of a subclass reports its own type.
            result.put("class", getClass());
            result.put("versions", versions);
            result.put("destination", destination);

            return result;
        });

        try {
            // Blocks until the worker ends; a cancel from cleanup makes this throw
            // CancellationException.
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
                // Delete failures are only logged, so cleanup does not throw.
                Files.deleteIfExists(destination);
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, String.format("Failed to delete %s.", destination), e);
        }
    }
}
