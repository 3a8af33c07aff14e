/*
 * Declares getDataset for elements that belong to a dataset.
 */
package jp.elvera.framework.model;

/**
 * データセットに属する要素を表します。
 *
 */
public interface IDatasetElement {

    IDataset getDataset();
}
