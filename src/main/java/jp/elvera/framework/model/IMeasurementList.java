package jp.elvera.framework.model;

import java.io.Externalizable;
import java.util.Map;
import java.util.Set;

/**
 * {@link IMeasurement}の集合を表します。
 *
 */
@SuppressWarnings("rawtypes")
public interface IMeasurementList extends Set, IModel, ISeriesElement, Externalizable {

    /**
     * @return 値を持つ計測を一つ以上含む場合にtrue
     */
    boolean hasValue();

    /**
     * @param category カテゴリ
     * @return 計測IDと値のMap
     */
    Map getValues(String category);
}
