/*
 * Declares getName for objects that carry a name.
 */
package jp.elvera.framework;

/**
 * 名前を持つオブジェクトを表します。
 *
 */
public interface INamed {

    String getName();
}
