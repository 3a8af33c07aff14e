package jp.elvera.framework;

import java.util.List;

/**
 * 要素のリストとその選択を保持するストアを表します。
 *
 */
@SuppressWarnings("rawtypes")
public interface IListStore extends List, IStore, IPropertyChangeObservable {
}
