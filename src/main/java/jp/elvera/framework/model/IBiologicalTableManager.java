/*
 * Declares a store of biological tables that loads and unloads tables by path and publishes
 * property changes.
 */
package jp.elvera.framework.model;

import jp.elvera.framework.IPropertyChangeObservable;
import jp.elvera.framework.IStore;

/**
 * 生物学的テーブルを管理するマネージャーを表します。
 *
 */
public interface IBiologicalTableManager extends IPropertyChangeObservable, IStore {

    IBiologicalTable load(String path);

    IBiologicalTable unload(String path);
}
