package jp.elvera.framework.model;

import jp.elvera.framework.IIdentified;
import jp.elvera.framework.INamed;
import jp.elvera.framework.IPropertyChangeObservable;

/**
 * IDと名前を持ち、プロパティの変更を通知するモデルを表します。
 *
 */
public interface IModel extends IIdentified, INamed, IPropertyChangeObservable {
}
