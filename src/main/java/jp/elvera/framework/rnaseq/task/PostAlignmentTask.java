/*
 * Abstract base for per-sample work after alignment; it only passes the sample name up to
 * SampleTask.
 */
package jp.elvera.framework.rnaseq.task;

/**
 * マッピング後のサンプル処理タスク
 */
public abstract class PostAlignmentTask extends SampleTask {
    /**
     * コンストラクタ
     * @param sampleName サンプル名
     */
    public PostAlignmentTask(String sampleName) {
        super(sampleName);
    }
}
