/*
 * Declares a parameter value that has a display color.
 */
package jp.elvera.framework.model;

import java.awt.Color;

/**
 * パラメータの値を表します。toString()は値の文字列を返し、数値パラメータではfloatとして読まれます。
 *
 */
public interface IParameterValue {

    Color getColor();
}
