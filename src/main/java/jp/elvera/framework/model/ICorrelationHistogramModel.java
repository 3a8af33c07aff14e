/*
 * Declares a histogram of correlation values. It has lower and upper thresholds that can be set
 * from a Float or from text, bar counts, and counts of all values and of selected ones.
 */
package jp.elvera.framework.model;

import jp.elvera.framework.IPropertyChangeObservable;

/**
 * 相関値のヒストグラムと下限・上限の閾値を表します。
 *
 */
public interface ICorrelationHistogramModel extends IPropertyChangeObservable {

    Float getLowerThreshold();

    void setLowerThreshold(Float lowerThreshold);

    void setLowerThreshold(String lowerThreshold);

    Float getUpperThreshold();

    void setUpperThreshold(Float upperThreshold);

    void setUpperThreshold(String upperThreshold);

    int[] getBarData();

    int getMaxCount();

    int getSelectedCount();

    int getDataCount();

    void setValues(Float[] values);
}
