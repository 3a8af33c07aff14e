/*
 * Holds a measurement tree and an optional sample tree, together with the IDs of the dataset and
 * measurement list they belong to and a link to an owning series. Persistence goes through
 * writeExternal and readExternal, which must handle fields in exactly the same order: format
 * version, ID, name, sample flag, dataset ID, measurement list ID, then the measurement tree and
 * the sample tree. writeNodes flattens each tree into a node count followed by the nodes in
 * breadth-first order. readNodes then relinks those nodes using each node's list of child names.
 * Equality covers the ID and both trees, while the hash uses only the ID.
 */
package jp.elvera.framework.model;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.tree.MutableTreeNode;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class ClusteredTree extends AbstractDatasetElement implements ISeriesElement, ITree {
	
	private static final Logger logger = Logger.getLogger(ClusteredTree.class.getName());

	/**
	 * サンプルのTree
	 */
	private SubioTreeNode sampleTreeNode;

	/**
	 * 測定値のTree
	 */
	private SubioTreeNode measurementTreeNode;

	/**
	 * MeasurementListのID
	 */
	private String measurementListID;

	/**
	 * サンプルがあるかどうか
	 */
	private boolean hasSampleTree;

	/**
	 * データセットのID
	 */
	private String dataSetID;
	
	/**
	 * 所属するSeriesへの参照
	 */
	private ISeries series;
	
	/**
	 * ファイルフォーマットバージョン
	 */
	private static int formatVersion = 1;
	
    /**
     * Externalizable deserialization needs this public no-argument constructor. Every field starts
     * null and the sample flag false until readExternal fills them in.
     */
    public ClusteredTree() {
        this(null, null, false, null, null, null, null);
    }
	
	/**
	 * Shorthand for a tree without samples: the sample flag is false and the sample tree is null.
	 */
	public ClusteredTree(String aID, String aName, SubioTreeNode aMeasurementTree, String aDatasetID, String aMeasurementListID){
		this(aID, aName, false, aMeasurementTree, null, aDatasetID, aMeasurementListID);
	}
	
	public ClusteredTree(String aID, String aName, boolean anHasSamples, SubioTreeNode aMeasurementTree, SubioTreeNode aSampleTree, String aDatasetID, String aMeasurementListID){
		setID(aID);
		setName(aName);
		hasSampleTree = anHasSamples;
		measurementTreeNode = aMeasurementTree;
		sampleTreeNode = aSampleTree;
		measurementListID = aMeasurementListID;
		dataSetID = aDatasetID;

	}
	@Override
	public SubioTreeNode getMeasurementTreeNode(){
		return measurementTreeNode;
	}
	public void setMeasurementTreeNode(SubioTreeNode aTreeNode){
		measurementTreeNode = aTreeNode;
	}
	@Override
	public SubioTreeNode getSampleTreeNode(){
		return sampleTreeNode;
	}
	public void setSampleTreeNode(SubioTreeNode aTreeNode){
		sampleTreeNode = aTreeNode;
	}
	@Override
	public boolean hasSampleTree(){
		return hasSampleTree;
	}
	/**
	 * Sets only the flag and does not create or clear the sample tree, so the flag and
	 * sampleTreeNode can be changed independently.
	 */
	public void setSample(boolean anHasSampleTree){
		hasSampleTree = anHasSampleTree;
	}
	@Override
	public String getDatasetID(){
		return dataSetID;
	}
	public void setDatasetID(String aDatasetID){
		dataSetID = aDatasetID;
	}
	@Override
	public String getMeasurementListID(){
		return measurementListID;
	}
	public void setMeasurementListID(String aMeasurementListID){
		measurementListID = aMeasurementListID;
	}
	
	@Override
	public ISeries getSeries() {
		return series;
	}

	/**
	 * clearing the series with null also fires the "series" event, with the old series as the
	 * previous value.
	 */
	public void setSeries(ISeries aSeries) {
		ISeries anOldValue = series;
		series = aSeries;
		firePropertyChange("series", anOldValue, series);
	}
    
    /**
     * ID、測定値のTree、サンプルのTreeの一致で比較します。
     */
	@Override
	public boolean equals(Object other) {
		// Any ITree implementation can compare equal, not only ClusteredTree; name, dataset ID and
		// measurement list ID are ignored.
		if ( other != null && ITree.class.isAssignableFrom(other.getClass())) {
			ITree that = (ITree) other;
			return new EqualsBuilder().
					append(this.getID(), that.getID()).
					append(this.getMeasurementTreeNode(), that.getMeasurementTreeNode()).
					append(this.getSampleTreeNode(), that.getSampleTreeNode()).
					isEquals();
		} else {
			return false;
		}
	}
	/**
	 * IDのハッシュコードを返します。
	 */
	@Override
	public int hashCode() {
		// Hashing only the ID stays consistent with equals, because equal trees always share an
		// ID; an ID whose String hash is 97 gives 17*37+97 = 726.
		return new HashCodeBuilder(17, 37).
				append(this.getID()).
				toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).
				append("ID", this.getID()).append("measurementListID",measurementListID).append("datasetID", dataSetID).
				toString();
	}
	
	@Override
	public void readExternal(ObjectInput in)throws IOException, ClassNotFoundException{
		// フォーマットバージョン(未使用)
		in.readInt();

		String anID = in.readUTF();
		// A null ID was written as an empty string, so an empty ID is skipped and the current ID
		// kept. Name, dataset ID and measurement list ID come back as empty strings rather than
		// null.
		if(anID.length() > 0)setID(anID);
		setName(in.readUTF());
		setSample(in.readBoolean());
		setDatasetID(in.readUTF());
		setMeasurementListID(in.readUTF());
		// The measurement tree must be read before the sample tree to match the order in
		// writeExternal.
		measurementTreeNode = readNodes(in);
		sampleTreeNode = readNodes(in);
	}
	
	/**
	 * 幅優先順に書き込まれたノードを読み込み、子ノード名から木を再構築する。
	 * ノード数が0の場合はnullを返す。
	 */
	private SubioTreeNode readNodes(ObjectInput in) throws IOException, ClassNotFoundException{
    	Map nodeMap = new HashMap();
    	List nodeList = new ArrayList();
    	// Zero is what writeNodes writes for a null tree, so a count of zero restores null.
    	int nodeCount = in.readInt();
    	if(nodeCount <= 0){
    		return null;
    	}
    	for(int i=0;i < nodeCount; i++){
    		SubioTreeNode node = (SubioTreeNode) (in.readObject());
    		// Nodes are found by name when relinking, so names must be unique within one tree; a
    		// repeated name leaves only the later node in the map.
    		nodeMap.put(node.getName(), node);
    		nodeList.add(node);
    	}
    	
    	// Relinking happens in a second pass because in breadth-first order a child is always read
    	// after its parent, so it is not yet in the map during the first loop.
    	for (Iterator iter = nodeList.iterator(); iter.hasNext();) {
			SubioTreeNode node = (SubioTreeNode) iter.next();
			List nameList = node.getSerializeChildNameList();
			for (Iterator iterator = nameList.iterator(); iterator.hasNext();) {
				String childName = (String) iterator.next();
				node.add((MutableTreeNode)nodeMap.get(childName));
			}
			
		}
    	// The first node read is the root, because writeNodes starts its breadth-first walk at the
    	// top node.
    	return (SubioTreeNode) nodeList.get(0);
	}

	@Override
	public void writeExternal(ObjectOutput out)throws IOException{
		
		out.writeInt(formatVersion);
		// Null strings are written as empty ones because writeUTF cannot take null; readExternal
		// then treats an empty ID as absent.
		out.writeUTF(getID() != null ? getID() : "");
		out.writeUTF(getName() != null ? getName() : "");
		out.writeBoolean(hasSampleTree());
		out.writeUTF(getDatasetID() != null ? getDatasetID() : "");
		out.writeUTF(getMeasurementListID() != null ? getMeasurementListID() : "");
		
		writeNodes(out,measurementTreeNode);
		writeNodes(out,sampleTreeNode);
	}
	
	/**
	 * ノード数と、幅優先順のノードを書き込む。
	 */
	private void writeNodes(ObjectOutput out, SubioTreeNode top)throws IOException{
		if (top == null) {
			// 読込側ではノード数0をnullとして扱う
			out.writeInt(0);
			return;
		}
        // The count must come before the nodes, so the tree is walked once to count and a second
        // time to write, both in the same breadth-first order.
        int nodeCount = 0;
        Enumeration enumeration = top.breadthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
        	enumeration.nextElement();
        	nodeCount++;
        }
        out.writeInt(nodeCount);
		Enumeration enumeration2 = top.breadthFirstEnumeration();
        while (enumeration2.hasMoreElements()) {
        	// Each node goes out through writeObject; readNodes later rebuilds the links from each
        	// node's getSerializeChildNameList.
        	out.writeObject(enumeration2.nextElement());
        }
        
	}
}
