/*
 * Declares dispose for objects that hold resources to release.
 */
package jp.elvera.framework.model;

/**
 * 保持する資源を解放できるオブジェクトを表します。
 *
 */
public interface Disposable {

    void dispose();
}
