/*
 * Declares getID for objects identified by a string ID.
 */
package jp.elvera.framework;

/**
 * IDを持つオブジェクトを表します。
 *
 */
public interface IIdentified {

    String getID();
}
