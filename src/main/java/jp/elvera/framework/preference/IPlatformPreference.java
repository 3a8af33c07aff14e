/*
 * Read access to the lower, middle and upper colour-bar colours, with change observation inherited
 * from IPropertyChangeObservable.
 */
package jp.elvera.framework.preference;

import java.awt.Color;

import jp.elvera.framework.IPropertyChangeObservable;

/**
 * プラットフォームの設定です。色が変わると "lowerColor"、"middleColor"、"upperColor" を通知します。
 *
 */
public interface IPlatformPreference extends IPropertyChangeObservable {

    Color getLowerColor();

    Color getMiddleColor();

    Color getUpperColor();
}
