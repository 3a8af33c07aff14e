/*
 * Declares a sample group that belongs to a dataset and has a value for each parameter.
 */
package jp.elvera.framework.model;

/**
 * データセットのサンプルグループを表します。MapやSetのキーに使われるため、実装はequalsとhashCodeを持ちます。
 *
 */
public interface ISampleGroup extends IModel, IDatasetElement {

    IParameterValue getParameterValue(IParameter parameter);
}
