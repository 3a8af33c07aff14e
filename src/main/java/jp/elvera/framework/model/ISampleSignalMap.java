/*
 * Declares a series element that gives per-measurement, per-sample signals by ID or by index. It
 * carries a log base for the processed signal and flags for which raw and reserved channel signals
 * are present. It also lists the measurement and sample IDs in order.
 */
package jp.elvera.framework.model;

import java.util.List;

public interface ISampleSignalMap extends ISeriesElement {

    String LOG_BASE_PROPERTY = "logBase";

    String NORMALIZED_PROPERTY = "normalized";


    ISignal getSignal(String measurementID, String sampleID);

    ISignal getSignal(int measurementIndex, int sampleIndex);

    LogBase getLogBase();

    default LogBase getLogBase(final SignalKind signalKind) {
        // Only the processed signal carries the map's log base; every other kind, such as
        // CH1_RAW_SIGNAL, reports NONE.
        return signalKind == SignalKind.PROCESSED_SIGNAL ? getLogBase() : LogBase.NONE;
    }

    void setLogBase(LogBase selectedItem);


    boolean isSignalSupported(final SignalKind signalKind);

    boolean isCh1RawSignalSupported();

    boolean isCh1ReservedSupported();

    boolean isCh2RawSignalSupported();

    boolean isCh2ReservedSupported();


    void setCh1RawSignalSupported(boolean supported);

    void setCh1ReservedSupported(boolean supported);

    void setCh2RawSignalSupported(boolean supported);

    void setCh2ReservedSupported(boolean supported);


    List getMeasurementIDList();

    List getSampleIDList();

    /**
     * The log base of the processed signals. NONE means the signals are not logarithmic.
     */
    enum LogBase {
        NONE("None"), LOG2("Log2"), LOG10("Log10"), LN("Ln");

        private final String label;

        LogBase(final String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            // Returns the display label, so LOG2 prints as Log2.
            return label;
        }
    }
}
