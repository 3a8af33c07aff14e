/*
 * Declares a dataset parameter: visibility, whether it is numerical, and its values.
 */
package jp.elvera.framework.model;

/**
 * データセットのパラメータを表します。toString()は表示名を返します。
 *
 */
public interface IParameter {

    boolean isVisible();

    boolean isNumerical();

    IParameterValue[] getValues();
}
