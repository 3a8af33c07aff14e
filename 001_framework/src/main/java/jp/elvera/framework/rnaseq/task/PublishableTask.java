/*
 * Base for tasks that run as a Callable and report lines of text to registered listeners.
 * Subclasses call notifyPublished with any number of lines, or notifyTitlePublished to emit a
 * timestamped title framed by dash rules. Each registered PublishListener receives the same array.
 * cleanup is the subclass hook for undoing work after a cancel or a failure.
 */
package jp.elvera.framework.rnaseq.task;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.event.EventListenerList;

/**
 * 出力文字列を通知するタスク
 */
public abstract class PublishableTask implements Callable {
    private static final DateTimeFormatter timestampFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private final EventListenerList listeners = new EventListenerList();

    /**
     * タスクが実行する外部プロセス
     */
    protected Process process;

    /**
     * 通知先の登録
     * @param listener 登録する通知先
     */
    public void addPublishListener(PublishListener listener) {
        listeners.add(PublishListener.class, listener);
    }

    /**
     * 通知先の削除
     * @param listener 削除する通知先
     */
    public void removePublishListener(PublishListener listener) {
        listeners.remove(PublishListener.class, listener);
    }

    /**
     * 通知先に対しての出力文字列の通知
     * @param items 通知内容が格納された文字列を要素とする可変長配列
     */
    protected void notifyPublished(String ... items) {
        Arrays
                .stream(listeners.getListeners(PublishListener.class))
                .forEach(publishListener -> publishListener.publish(items));
    }

    /**
     * 通知先に対しての出力文字列の通知（"----"、"title"、"----"の形式）
     * @param title タイトル文字列
     */
    protected void notifyTitlePublished(String title) {
        title = String.format("[%s] %s", timestampFormatter.format(LocalDateTime.now()), title);
        // The rule matches the stamped title's length. The bracketed timestamp is 25 characters
        // plus a space, so "Writing Table of Result" (23 characters) yields 49 dashes.
        String boundary = "-".repeat(title.length());

        notifyPublished(boundary, title, boundary);
    }

    /**
     * 処理のキャンセルや失敗時のクリーンアップ用メソッド
     */
    public abstract void cleanup();
}
