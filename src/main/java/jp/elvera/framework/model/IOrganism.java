package jp.elvera.framework.model;

import java.util.List;

import jp.elvera.framework.IIdentified;
import jp.elvera.framework.INamed;

/**
 * <code>IOrganism</code> is an interface for organism.
 *
 */
public interface IOrganism extends IIdentified, INamed {
	/**
	 * Gets the platform list.
	 *
	 * @return The platform list.
	 */
	List getPlatformList();
}
