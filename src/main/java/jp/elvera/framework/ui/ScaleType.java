/*
 * Scale kinds for axis and colour ranges, LINEAR or LOG.
 */
package jp.elvera.framework.ui;

/**
 * 軸や色の範囲の目盛りの種類。
 *
 */
public enum ScaleType {
    LINEAR, LOG
}
