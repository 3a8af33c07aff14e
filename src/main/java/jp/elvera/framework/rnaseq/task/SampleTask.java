package jp.elvera.framework.rnaseq.task;

/**
 * サンプル処理タスク
 */
public abstract class SampleTask extends PublishableTask {
    /**
     * サンプル名
     */
    protected final String sampleName;

    /**
     * コンストラクタ
     * @param sampleName サンプル名
     */
    public SampleTask(String sampleName) {
        // Stored as given, with no null or empty check here; Sam2BamTask validates it after this
        // constructor runs.
        this.sampleName = sampleName;
    }

    /**
     * サンプル名のゲッター
     * @return サンプル名
     */
    public String getSampleName() {
        return sampleName;
    }
}
