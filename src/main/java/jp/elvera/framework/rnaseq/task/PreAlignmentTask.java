package jp.elvera.framework.rnaseq.task;

/**
 * マッピング前のサンプル処理タスク
 */
public abstract class PreAlignmentTask extends SampleTask {
    /**
     * コンストラクタ
     * @param sampleName サンプル名
     */
    public PreAlignmentTask(String sampleName) {
        // Only passes the name on; SampleTask itself accepts null or empty names.
        super(sampleName);
    }
}
