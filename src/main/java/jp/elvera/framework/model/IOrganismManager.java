package jp.elvera.framework.model;

import java.util.List;

import jp.elvera.framework.IPropertyChangeObservable;
import jp.elvera.framework.IStore;

/**
 * <code>IOrganismManager</code> is an interface for the organism manager.
 *
 */
public interface IOrganismManager extends IPropertyChangeObservable, IStore {
	/**
	 * Gets an organism list.
	 *
	 * @return The organism list.
	 */
	List getList();
}
