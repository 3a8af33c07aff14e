/*
 * Three size levels, declared smallest to largest, so ordinals follow size.
 */
package jp.elvera.framework.model;

/**
 * パスウェイ要素の大きさ。
 *
 */
public enum SizeVariant {
    SMALL, MEDIUM, LARGE
}
