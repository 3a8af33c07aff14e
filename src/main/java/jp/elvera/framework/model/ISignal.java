/*
 * Declares one measurement's signal values for each channel and kind, readable through typed
 * getters or through get by SignalKind. Only the channel-2 raw and processed values can be set
 * through this interface.
 */
package jp.elvera.framework.model;

public interface ISignal {

    String CH1_RAW_SIGNAL_PROPERTY = "ch1RawSignal";

    String CH1_RESERVED_PROPERTY = "ch1Reserved";

    String CH2_RAW_SIGNAL_PROPERTY = "ch2RawSignal";

    String CH2_RESERVED_PROPERTY = "ch2Reserved";

    String PROCESSED_SIGNAL_PROPERTY = "processedSignal";


    float getCh1RawSignal();

    float getCh1Reserved();

    float getCh2RawSignal();

    float getCh2Reserved();

    float getProcessedSignal();

    float get(final SignalKind signalKind);

    /**
     * Unless an implementation overrides these defaults, the intermediate signal reads as NaN and
     * setting it throws UnsupportedOperationException.
     */
    default float getIntermediateSignal() {
        return Float.NaN;
    }

    default void setIntermediateSignal(final float intermediateSignal) {
        throw new UnsupportedOperationException("Intermediate Signal is not supported");
    }

    void setCh2RawSignal(float ch2RawSignal);

    void setProcessedSignal(float processedSignal);
}
