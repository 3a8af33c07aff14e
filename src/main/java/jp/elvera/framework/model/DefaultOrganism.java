package jp.elvera.framework.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 生物種のクラス。
 *
 */
public class DefaultOrganism implements Serializable, IOrganism {
	
	private static final long serialVersionUID = -1069966082220649858L;
	
	private String ID;
	private String name;
	
	/**
	 * コンストラクタ。
	 */
	public DefaultOrganism(){
	}
	
	/**
	 * コンストラクタ。
	 * @param anID ID。
	 * @param aName 生物種の名前。
	 */
	public DefaultOrganism(String anID, String aName){
		ID = anID;
		name = aName;
	}
	
	/**
	 * IDを設定する。
	 * @param anID ID。
	 */
	public void setID(String anID){
		ID = anID;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getID() {
		return ID;
	}
	
	/**
	 * 生物種の名前を設定する。
	 * @param aName 生物種の名前。
	 */
	public void setName(String aName){
		name = aName;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	@Override
	public List getPlatformList() {
		return Collections.emptyList();	// 未定
	}
}
