package jp.elvera.framework.model;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * 領域アイテム用のツリーノードクラス
 */
public class RegionItemTreeNode extends DefaultMutableTreeNode {
    
    public static final String REGION_ROOT_NAME = "Region";
    
    /** ノードの種別 */
    private RegionItemTreeNode.Kind kind;
    
    /** 領域のID */
    private String id;
    
    /**
     * Creates a new tree node.
     * @param kind レイヤ項目の種別
     */
    public RegionItemTreeNode(final RegionItemTreeNode.Kind kind) {
        this(kind, null);
    }
    
    /**
     * Creates a new tree node with the given region name.
     * @param kind レイヤ項目の種別
     * @param name レイヤ項目の名前
     */
    public RegionItemTreeNode(final RegionItemTreeNode.Kind kind, final String name) {
        this(kind, name, null);
    }
    
    /**
     * Creates a new tree node with the given region name and ID.
     * @param kind レイヤ項目の種別
     * @param name レイヤ項目の名前
     * @param id 領域のID
     */
    public RegionItemTreeNode(final RegionItemTreeNode.Kind kind, final String name, final String id) {
        super(name);
        this.kind = kind;
        this.id = id;
    }
    
    
    @Override
    public void setParent(final MutableTreeNode parent) {
        // null detaches the node. Any other parent must be a RegionItemTreeNode that passes
        // canAcceptChild, or IllegalArgumentException is thrown.
        if (parent == null) {
            super.setParent(null);
            return;
        }
        if (parent instanceof RegionItemTreeNode == false) {
            throw new IllegalArgumentException();
        }
        // The argument passed is the would-be parent. DefaultMutableTreeNode.insert calls
        // setParent on the child, so a rejected child is never placed in the children list.
        if (canAcceptChild((RegionItemTreeNode) parent) == false) {
            throw new IllegalArgumentException();
        }
        super.setParent(parent);
    }
    
    
    /**
     * ノード名を変更する。<br>
     * but.<br>
     * ・文字列以外は無視する。<br>
     * ・空の文字列は無視する。<br>
     * ・ノード種別が <code>Kind.FOLDER</code> で現在の名前が予約語 Region の場合は変更できない
     */
    @Override
    public void setUserObject(final Object userObj) {
        // ノード名が空ではないことをチェック
        if (userObj instanceof String) {
            // null and non-String values skip this block and are ignored, so setName(null) leaves
            // the current name unchanged.
            final String tgtName = (String) userObj;
            if (tgtName.isEmpty()) {
                return;
            }
            // 予約語判定
            final String nodeName = getName();
            // A FOLDER whose current name is "Region" can never be renamed.
            if (kind == RegionItemTreeNode.Kind.FOLDER && REGION_ROOT_NAME.equals(nodeName)) {
                return;
            }
            super.setUserObject(userObj);
        }
    }
    
    
    /**
     * ノードのIDを取得する
     * @return ノードのID
     */
    public String getID() {
        return id;
    }
    
    /**
     * ノードのIDを設定する
     * @param id ノードのID
     */
    public void setID(final String id) {
        this.id = id;
    }
    
    /**
     * ノードの名前を取得する
     * @return ノード名
     */
    public String getName() {
        // The user object is only set through the String-only setUserObject above or through the
        // name constructor, so the cast holds.
        return (String) getUserObject();
    }
    
    /**
     * ノード名を変更する
     * @param name ノード名
     */
    public void setName(final String name) {
        this.setUserObject(name);
    }
    
    /**
     * ノード種別を取得する
     * @return ノード種別
     */
    public Kind getKind() {
        return kind;
    }
    
    /**
     * ノード種別を変更する
     * @param kind ノード種別
     */
    public void setKind(final Kind kind) {
        this.kind = kind;
    }
    
    
    /**
     * 指定したノードの種別をチェックして、自ノードをその子ノードにできるか判定する。<br>
     * but. <br>
     * ・指定ノードが子ノードを持てない場合、不可 <br>
     * ・自分の種別が <code>Kind.FOLDER</code>、<code>Kind.REGION</code>、<code>Kind.VALUED_REGION</code> の場合、
     *   指定ノードがそのいずれかであれば可<br>
     * ・それ以外は指定ノードが <code>Kind.FOLDER</code> の場合のみ可<br>
     * @param newParent 親として設定しようとしているノード
     * @return true:子ノードに設定可能, false:不可
     */
    private boolean canAcceptChild(final RegionItemTreeNode newParent) {
        // 親ノードであること
        if (newParent.getAllowsChildren() == false) {
            // A parent whose allowsChildren is false accepts no child of any kind.
            return false;
        }
        
        // Every current Kind returns inside this switch. A null kind throws NullPointerException
        // here.
        switch (this.kind) {
            case FOLDER:
            case REGION:
            case VALUED_REGION: {
                final Kind parentKind = newParent.getKind();
                // 親ノードとして領域とフォルダ種別を許可する
                return (parentKind == Kind.REGION
                    || parentKind == Kind.FOLDER
                    || parentKind == Kind.VALUED_REGION);
            }
        }
        
        // それ以外はフォルダノードのみを親として許可する
        if (newParent.getKind() == Kind.FOLDER) {
            return true;
        } else {
            return false;
        }
        
    }
    
    
    /**
     * Enumerationをjava8Streamの型に変換する static method
     * @param src 変換元の Enumeration
     * @return ノードの Stream
     */
    public static Stream<RegionItemTreeNode> stream(final Enumeration src) {
        // The enumeration is drained right away, at call time. A non-RegionItemTreeNode element
        // throws ClassCastException.
        final List<RegionItemTreeNode> list = new ArrayList<>();
        while (src.hasMoreElements()) {
            list.add((RegionItemTreeNode) src.nextElement());
        }
        return list.stream();
    }
    
    
    /**
     * 領域アイテムの種別
     */
    public enum Kind {
        /** フォルダ */
        FOLDER,
        /** 領域 */
        REGION,
    	/** 値付き領域 */
        VALUED_REGION;
    }
    
    /**
     * このオブジェクトが有効な領域の場合は true、それ以外は false を返す
     * @return 領域の場合 true
     */
    public boolean isRegion() {
        // FOLDER nodes, and nodes with a null kind, are not regions.
        return this.kind == RegionItemTreeNode.Kind.REGION
                || this.kind == RegionItemTreeNode.Kind.VALUED_REGION;
    }
}
