/*
 * Swing tree node that carries a name, a correlation value and an order value, and writes itself
 * through Externalizable. writeExternal records a format number, the three fields, allowsChildren
 * and the names of the direct children, not the children themselves. readExternal reads these back
 * in the same order but only collects the child names in serializeChildNameList, leaving the
 * node's children untouched. stream turns a tree enumeration into a stream of nodes.
 */
package jp.elvera.framework.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 *
 * アプリケーション独自のツリーノードクラスです。
 * 
 *
 */
public class SubioTreeNode extends DefaultMutableTreeNode implements Externalizable {
    /**
     * フォーマットバージョンです。
     */
    private static int formatVersion = 1;

    private static final long serialVersionUID = -8774677194228556949L;
    private static final Logger logger = Logger.getLogger(SubioTreeNode.class.getName());

    private String name;
    private float correlation = 0;
    private float order;
    private final List serializeChildNameList = new ArrayList();

    public SubioTreeNode(String name, float correlation, float order) {
        super();
        this.name = name;
        this.correlation = correlation;
        this.order = order;
    }

    /**
     * デフォルトコンストラクタです。
     */
    public SubioTreeNode() {}

    public SubioTreeNode(String name) {
        // Correlation defaults to 1 and order to 0.
        this(name, 1, 0.0f);
    }

    /**
     * Leaves name null; writeExternal needs setName first, since writeUTF does not accept null.
     */
    public SubioTreeNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }

    public String getName() {
        return name;
    }

    public float getCorrelation() {
        return correlation;
    }

    public float getOrder() {
        return order;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCorrelation(float correlation) {
        this.correlation = correlation;
    }

    public void setOrder(float order) {
        this.order = order;
    }

    List getSerializeChildNameList() {
        return serializeChildNameList;
    }

    /**
     * オブジェクトを読み出します。
     * 
     * @param in 読み出しを行うinput
     * @throws IOException IOエラーが発生した場合
     */
    public void readExternal(ObjectInput in) throws IOException {
        // The stored format number is read only to keep the stream aligned; its value is not
        // checked.
        @SuppressWarnings("unused")
        int formatVersion = in.readInt();
        name = in.readUTF();
        correlation = in.readFloat();
        order = in.readFloat();
        this.allowsChildren = in.readBoolean();

        // The child count is followed by that many UTF names. Names are appended, so reading into
        // a node that already holds names adds to its list.
        int num = in.readInt();

        for (int i = 0; i < num; ++i) {
            this.serializeChildNameList.add(in.readUTF());
        }
    }

    /**
     * オブジェクトを書き込みます。
     * 
     * @param out 書き込み対象のoutput
     * @throws IOException IOエラーが発生した場合
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(formatVersion);
        out.writeUTF(name);
        out.writeFloat(correlation);
        out.writeFloat(order);
        out.writeBoolean(this.allowsChildren);

        // A node that never had children has a null children list; writing 0 makes readExternal's
        // loop read nothing.
        if (children == null) {
            out.writeInt(0);
        } else {
            int num = children.size();
            out.writeInt(num);
            for (Iterator i = children.iterator(); i.hasNext();) {
                // Each child must be a SubioTreeNode or the cast fails; only its name is written.
                SubioTreeNode child = (SubioTreeNode) i.next();
                out.writeUTF(child.name);
                logger.finest("child.name=" + child.name);
            }
        }
    }

    public static Stream stream(Enumeration enumeration) {
        // Collects eagerly, so the enumeration is used up before the stream is returned; any
        // element that is not a SubioTreeNode fails with ClassCastException here.
        List list = new ArrayList();
        while (enumeration.hasMoreElements()) list.add((SubioTreeNode) enumeration.nextElement());
        return list.stream();
    }
}
