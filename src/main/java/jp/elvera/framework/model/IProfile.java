package jp.elvera.framework.model;

import java.io.Externalizable;
import java.util.Map;

/**
 * 遺伝子IDをキーとした{@link IProfileCoefficient}のMapを表します。
 *
 */
@SuppressWarnings("rawtypes")
public interface IProfile extends Map, IModel, ISeriesElement, Externalizable {
}
