/*
 * Declares a dataset of parameters and sample groups, with groups found by ID or split by
 * parameter values.
 */
package jp.elvera.framework.model;

/**
 * サンプルグループとパラメータからなるデータセットを表します。
 *
 */
public interface IDataset extends IModel, ISeriesElement {

    IParameter[] getParameters();

    ISampleGroup getSampleGroup(String id);

    ISampleGroup[] getSampleGroups();

    /**
     * サンプルグループをパラメータの値の組ごとに分けて返します。
     *
     * @return パラメータの値の組ごとのサンプルグループ
     */
    ISampleGroup[][] splitSampleGroupsByParameters();
}
