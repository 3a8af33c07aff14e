package jp.elvera.framework.rnaseq.task;

import java.util.EventListener;

/**
 * 出力文字列を受け取る通知先用のインタフェース
 */
public interface PublishListener extends EventListener {
    /**
     * 出力文字列を受け取る通知処理用のメソッド
     * @param items 通知された出力文字列が格納された可変長配列
     */
    void publish(String... items);
}
