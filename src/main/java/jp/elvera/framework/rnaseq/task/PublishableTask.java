/*
 * Base class for tasks that send progress text to PublishListeners. A task can optionally run
 * under an attached TaskResources. When one is attached, executors, process launches and
 * cancellation checks go through it. Otherwise plain JDK executors and ProcessBuilder.start are
 * used, and the thread's interrupt flag is the only cancellation signal. Subclasses implement call
 * and cleanup and publish through notifyPublished and notifyTitlePublished.
 */
package jp.elvera.framework.rnaseq.task;

import com.google.gson.Gson;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.event.EventListenerList;

/**
 * PublishListenerへ進捗メッセージを通知する抽象タスクです。<br>
 * 長時間処理は call 内でローカル ExecutorService を生成し、finally で必ず shutdown します。cancel 要求は Future.cancel と進捗確認で監視します。<br>
 * TaskResources を接続したタスクは、起動した外部プロセスや生成したExecutorをそのリソースへ登録し、キャンセル時に停止・回収します。
 */
public abstract class PublishableTask implements Callable {
    private static final DateTimeFormatter timestampFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private final EventListenerList listeners = new EventListenerList();
    /**
     * 外部プロセス
     */
    protected Process process;
    /**
     * Volatile because attachResources may run on another thread than call. Each method reads it
     * once into a local, so one call sees a single value.
     */
    private volatile TaskResources resources;

    /**
     * Must come before call creates anything, because executors and processes created earlier stay
     * unmanaged.
     */
    public final void attachResources(TaskResources resources) {
        this.resources = resources;
    }

    protected final boolean managedResourcesAttached() {
        return resources != null;
    }

    protected final ExecutorService newTaskExecutor() {
        TaskResources value = resources;
        // 接続なしの場合は管理外のExecutorを生成する。
        return value == null ? Executors.newSingleThreadExecutor() : value.newExecutor();
    }

    /**
     * Without resources this builds an unmanaged fixed pool. A thread count below 1 makes either
     * branch throw IllegalArgumentException.
     */
    protected final ExecutorService newTaskExecutor(int threads) {
        TaskResources value = resources;
        return value == null ? Executors.newFixedThreadPool(threads) : value.newExecutor(threads);
    }

    /**
     * キャンセル要求の判定。
     * resources が無い場合は Thread.interrupt だけを見る。
     */
    protected final boolean cancellationRequested() {
        TaskResources value = resources;
        return Thread.currentThread().isInterrupted() || value != null && value.isCancellationRequested();
    }

    /**
     * キャンセルを要求し、有界時間だけキャンセル完了を確認する。
     * Executorの停止と子プロセスの回収を待つ。
     */
    protected final boolean stopTaskResources(Duration timeout) throws InterruptedException {
        TaskResources value = resources;
        // Nothing is tracked without resources, so the stop counts as already confirmed.
        if (value == null) {
            return true;
        }
        value.cancel();
        // cancel only sends stop requests. awaitStopped then waits up to timeout and returns false
        // if anything is still running or unconfirmed.
        return value.awaitStopped(timeout);
    }

    protected Process startLogged(ProcessBuilder builder) {
        try {
            // The command, its JSON-encoded arguments and the working directory are published
            // before launch, so they appear even when start fails.
            notifyPublished(
                    "Command: " + String.join(" ", builder.command()),
                    "Command arguments (JSON): " + new Gson().toJson(builder.command()),
                    "Process working directory: " + (builder.directory() == null
                        ? System.getProperty("user.dir") : builder.directory().getAbsolutePath()));
            TaskResources value = resources;
            // A managed launch goes through TaskResources.start, which hands the builder to its
            // group wrappers first, so the command list is published again afterwards.
            Process started = value == null ? builder.start() : value.start(builder);
            if (value != null) {
                notifyPublished("Managed launch arguments (JSON): " + new Gson().toJson(builder.command()));
            }
            notifyPublished("Process PID: " + started.pid());
            return started;
        } catch (Throwable thrown) {
            // Rethrows the checked IOException from start without wrapping, although the method
            // declares no checked exception.
            throw sneakyThrow(thrown);
        }
    }

    public void addPublishListener(PublishListener listener) {
        listeners.add(PublishListener.class, listener);
    }

    public void removePublishListener(PublishListener listener) {
        listeners.remove(PublishListener.class, listener);
    }

    /**
     * 実行しているコマンドの引数や出力の結果などを、登録されたPublishListenerへ通知します。
     */
    protected void notifyPublished(String... messages) {
        // Each registered listener gets the whole message array in a single publish call.
        Arrays.stream(listeners.getListeners(PublishListener.class)).forEach(l -> l.publish(messages));
    }

    protected void notifyTitlePublished(String text) {
        // Prefixes a 26-character millisecond timestamp in brackets and frames the line with
        // dashes of equal length. "Writing Table of Result" (23 characters) becomes a 49-character
        // line between two 49-dash rules.
        text = String.format("[%s] %s", timestampFormatter.format(LocalDateTime.now()), text);
        String line = "-".repeat(text.length());
        notifyPublished(line, text, line);
    }

    /**
     * call()でエラーがあった場合などに、作成された一時ファイルなどを明示的に削除します。
     */
    public abstract void cleanup();

    // 検査例外を宣言せずにそのまま投げ直す。
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
