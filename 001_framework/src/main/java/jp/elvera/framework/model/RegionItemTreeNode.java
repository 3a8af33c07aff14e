/*
 * A Swing tree node for region trees whose user object is its name, and which also carries an ID
 * and a Kind. setParent only accepts another RegionItemTreeNode whose kind may hold this node's
 * kind, and it throws otherwise. setUserObject silently ignores values that are not Strings, empty
 * names, and any rename of a FOLDER currently named REGION_ROOT_NAME. stream copies a child
 * enumeration into a list so it can be used as a stream.
 */
package jp.elvera.framework.model;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * リージョンツリーモデルを構成するノードです。
 *
 *
 */
public class RegionItemTreeNode extends DefaultMutableTreeNode {

	/** Region Root Name */
	public static final String REGION_ROOT_NAME = "Region";
	
	/** ID */
	private String id;
	
	/** Kind */
	private Kind kind;

	/**
	 * 指定した状態のインスタンスを初期化して生成する。
	 *
	 * @param kind ノードの種類。
	 */
	public RegionItemTreeNode(Kind kind) {
		this(kind, null);
	}

	/**
	 * 指定した状態のインスタンスを初期化して生成する。
	 *
	 * @param kind ノードの種類。
	 * @param userObject ノードに保持させるユーザーオブジェクト。
	 */
	public RegionItemTreeNode(Kind kind, String userObject) {
		this(kind, userObject, null);
	}

	/**
	 * 指定した状態のインスタンスを初期化して生成する。
	 *
	 * @param kind ノードの種類。
	 * @param userObject ノードに保持させるユーザーオブジェクト。
	 * @param id ノードの識別ID。
	 */
	public RegionItemTreeNode(Kind kind, String userObject, String id) {
		super(userObject);
		this.kind = kind;
		this.id = id;
	}

	/**
	 * 親に設定できる物が、RegionItemTreeNodeではない場合は失敗する。 
	 */
	@Override
	public void setParent(MutableTreeNode newParent) {

		// A null parent detaches the node with no type or kind check, so removing a node from its
		// parent never fails here.
		if (newParent == null) {
			super.setParent(null);
			return;
		}
		
		// 型チェック
		if (!(newParent instanceof RegionItemTreeNode))
			throw new IllegalArgumentException();

		// 親になれない組み合わせは失敗する。
		if (!isAllowedChild((RegionItemTreeNode)newParent))
			throw new IllegalArgumentException();

		// Reached only after both checks pass, so any linked parent is a RegionItemTreeNode that
		// accepts this node's kind.
		super.setParent(newParent);
	}

	/**
	 * ユーザーオブジェクトは空でない String のみが設定可能。
	 * ルートのフォルダの名前は変更しない。
	 */
	@Override
	public void setUserObject(Object userObject) {

		// A rejected value is dropped without an exception, and the node keeps its current name.
		if (!(userObject instanceof String))
			return;

		String name = (String)userObject;
		if (name.isEmpty())
			return;

		String oldName = getName();
		// Only the combination of kind FOLDER and the current name "Region" is protected; a REGION
		// node named "Region" can still be renamed.
		if (kind == Kind.FOLDER && REGION_ROOT_NAME.equals(oldName)) {
			return;
		}
			
		super.setUserObject(userObject);
	}
	
	/**
	 * IDを取得する
	 *
	 * @return ID
	 */
	public String getID() {
		return this.id;
	}
	
	/**
	 * IDを設定する。
	 *
	 * @param itemID ID
	 */
	public void setID(String itemID) {
		this.id = itemID;
	}
	
	/**
	 * このノードが保持する名前を取得する。
	 *
	 * @return ノードの名前。
	 */
	public String getName() {
		// This setUserObject and the constructors only admit Strings or null, so the cast holds
		// for names set through this class.
		return (String) getUserObject();
	}

	/**
	 * このノードに名前を設定する。
	 *
	 */
	public void setName(String name) {
		setUserObject(name);
	}

	public Kind getKind() {
		return kind;
	}

	public void setKind(Kind kind) {
		this.kind = kind;
	}

	/**
	 * このノードが、指定した Node の子となる事が可能なのか判断する。
	 * リージョンおよびフォルダーは、リージョン・バリュー付きリージョン・フォルダーの子になれる。
	 * それ以外はフォルダーの子にのみなれる。
	 * 
	 */
	private boolean isAllowedChild(RegionItemTreeNode newParent) {

		// 子を許可しないノードはNG
		if (!newParent.getAllowsChildren())
			return false;

		// For example, a FOLDER may be placed under a REGION or a VALUED_REGION, while any other
		// kind may only be placed under a FOLDER.
		switch (kind) {
			case REGION:
			case VALUED_REGION:
			case FOLDER:
				Kind parentKind = newParent.getKind();
				return (parentKind == Kind.REGION ||
						parentKind == Kind.FOLDER ||
						parentKind == Kind.VALUED_REGION);
			default:
				return (newParent.getKind() == Kind.FOLDER);
		}
	}

	/**
	 * Each element is cast, so a ClassCastException is thrown if the enumeration yields any other
	 * node type.
	 */
	public static Stream<RegionItemTreeNode> stream(Enumeration e) {
		List<RegionItemTreeNode> list = new ArrayList<>();
		while (e.hasMoreElements()) {
			list.add((RegionItemTreeNode)e.nextElement());
		}
		return list.stream();
	}
	
	/**
	 * このノードがリージョンを持つ場合trueを返す。
	 */
	public boolean isRegion() {
		return (kind == Kind.REGION || kind == Kind.VALUED_REGION);
	}
	
}
