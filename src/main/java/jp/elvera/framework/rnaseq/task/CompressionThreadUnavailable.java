/*
 * A checked IOException saying that a native thread for BAM compression could not be started; the
 * OutOfMemoryError is its cause.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.IOException;

/** 圧縮器用のnative thread不足。 */
public final class CompressionThreadUnavailable extends IOException {
    /**
     * @param cause nativeメモリ不足によるthread生成失敗
     */
    public CompressionThreadUnavailable(OutOfMemoryError cause) {
        super("Cannot start a native BAM compression worker thread", cause);
    }
}
