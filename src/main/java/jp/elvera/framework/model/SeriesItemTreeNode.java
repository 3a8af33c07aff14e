/*
 * Models a node of a series tree whose name is its Swing user object and whose Kind decides where
 * it may sit. A SERIES node holds at most six root folders with fixed names. add and insert check
 * those names, the count and duplicates, and insert also keeps the roots in the order of the index
 * constants. canBeChildOf holds the parent rules by kind, and add, insert and setParent all check
 * it; only FOLDER, SERIES and DATASET nodes may hold children. setUserObject silently ignores
 * renames of root folders and of the All Measurements list.
 */
package jp.elvera.framework.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class SeriesItemTreeNode extends DefaultMutableTreeNode {
	
	private static final long serialVersionUID = 1658801110940407014L;

	/**
	 * These are root folder names. add and insert under a SERIES node accept only the six after
	 * SERIES_ROOT_NAME, while setUserObject also keeps a folder named SERIES_ROOT_NAME from being
	 * renamed.
	 */
	public static final String SERIES_ROOT_NAME = "Series";
	public static final String MEASUREMENT_LIST_ROOT_NAME = "Measurement Lists";
	public static final String PROFILE_ROOT_NAME = "Profiles";
	public static final String DATASET_ROOT_NAME = "DataSets";
	public static final String SAMPLE_GROUP_ROOT_NAME = "Sample Groups";
	public static final String TREE_ROOT_NAME = "Trees";
	public static final String PATHWAY_ROOT_NAME = "Pathways";

	/**
	 * Positions of the root folders under the series node. insert enforces this order, and
	 * getTreeKind maps root names to these indices.
	 */
	public static final int MEASUREMENT_LIST_ROOT_INDEX = 0;
	public static final int PROFILE_ROOT_INDEX = 1;
	public static final int DATASET_ROOT_INDEX = 2;
	public static final int SAMPLE_GROUP_ROOT_INDEX = 3;
	public static final int TREE_ROOT_INDEX = 4;
    public static final int PATHWAY_ROOT_INDEX = 5;
	
	/**
	 * canBeChildOf and setUserObject compare this with a measurement list's id, not its name.
	 */
	public static final String ALL_MEASUREMENTS_NAME = "All Measurements";
	
	/**
	 * A free identifier that stays null unless given to the constructor or to setID.
	 */
	private String id;
	/**
	 * Every constructor reaches the three-argument one, which overwrites this default with its
	 * argument, even a null one.
	 */
	private Kind kind = Kind.SERIES;
	
	public SeriesItemTreeNode(Kind kind) {
		this(kind, null);
	}
	
	public SeriesItemTreeNode(Kind kind, String name) {
		this(kind, name, null);
	}
	
	public SeriesItemTreeNode(Kind kind, String name, String id) {
		super(name);
		this.kind = kind;
		this.id = id;
	}
	
	/**
	 * Throws IllegalArgumentException for any child that is not a SeriesItemTreeNode or that fails
	 * canBeChildOf. Under a SERIES node the child also needs a free slot, one of the six root
	 * names, and a name not yet used.
	 */
	@Override
	public void add(MutableTreeNode newChild) {
		if (!(newChild instanceof SeriesItemTreeNode)) {
			throw new IllegalArgumentException();
		}
		SeriesItemTreeNode node = (SeriesItemTreeNode) newChild;
		if (!this.canBeParentOf(node)) {
			throw new IllegalArgumentException();
		}
		
		if (this.kind == Kind.SERIES) {
			// Six is the number of root names, so once all six are present no further root fits.
			if (this.getChildCount() == 6) {
				throw new IllegalArgumentException();
			}
			String name = node.getName();
			if (!Arrays.asList(
							DATASET_ROOT_NAME,
							MEASUREMENT_LIST_ROOT_NAME,
							PROFILE_ROOT_NAME,
							SAMPLE_GROUP_ROOT_NAME,
							TREE_ROOT_NAME,
							PATHWAY_ROOT_NAME
							).contains(name)) {
				throw new IllegalArgumentException("Invalid root name: " + name);
			}
			
			int childCount = this.getChildCount();
			for (int i = 0; i < childCount; i++) {
				if (name.equals(((SeriesItemTreeNode) this.getChildAt(i)).getName())) {
					throw new IllegalArgumentException();
				}
			}
		}
		super.add(newChild);
	}
	
	/**
	 * Runs the same checks as add. Under a SERIES node, childIndex must also lie in 0 to
	 * getChildCount(), and the new root must fit the order of the index constants.
	 */
	@Override
	public void insert(MutableTreeNode newChild, int childIndex) {
		if (!(newChild instanceof SeriesItemTreeNode)) {
			throw new IllegalArgumentException();
		}
		SeriesItemTreeNode node = (SeriesItemTreeNode) newChild;
		if (!this.canBeParentOf(node)) {
			throw new IllegalArgumentException();
		}
		if (this.kind == Kind.SERIES) {
			int nodeCount = this.getChildCount();
			// With no children yet, only childIndex 0 passes, and the order checks below are
			// skipped.
			if (nodeCount == 6 || childIndex < 0 || nodeCount < childIndex) {
				throw new IllegalArgumentException();
			}
			
			String name = node.getName();
			if (!Arrays.asList(
					DATASET_ROOT_NAME,
					MEASUREMENT_LIST_ROOT_NAME,
					PROFILE_ROOT_NAME,
					SAMPLE_GROUP_ROOT_NAME,
					TREE_ROOT_NAME,
					PATHWAY_ROOT_NAME
					).contains(name)) {
				throw new IllegalArgumentException();
			}
			
			int childCount = this.getChildCount();
			for (int i = 0; i < childCount; i++) {
				if (name.equals(((SeriesItemTreeNode)this.getChildAt(i)).getName())) {
					throw new IllegalArgumentException();
				}
			}
			
			// Each block checks that the new root's index is no later than its fixed position and
			// that every root before it comes earlier in the order; for example, Profiles at index
			// 1 needs Measurement Lists at index 0.
			if (this.getChildCount() != 0) {
				if (name.equals(MEASUREMENT_LIST_ROOT_NAME)) {
					if (childIndex != MEASUREMENT_LIST_ROOT_INDEX) {
						throw new IllegalArgumentException();	
					}
				}
				
				if (name.equals(PROFILE_ROOT_NAME)) {
					if (PROFILE_ROOT_INDEX < childIndex) {
						throw new IllegalArgumentException();
					}
					for (int i = 0; i < childIndex; i++) {
						if (!((SeriesItemTreeNode) this.getChildAt(i)).getName().equals(MEASUREMENT_LIST_ROOT_NAME)) {
							throw new IllegalArgumentException();
						}
					}
				}
				
				if (name.equals(DATASET_ROOT_NAME)) {
					if (DATASET_ROOT_INDEX < childIndex) {
						throw new IllegalArgumentException();
					}
					for (int i = 0; i < childIndex; i++) {
						SeriesItemTreeNode child = (SeriesItemTreeNode) this.getChildAt(i);
						if (!child.getName().equals(MEASUREMENT_LIST_ROOT_NAME) &&
								!child.getName().equals(PROFILE_ROOT_NAME)) {
							throw new IllegalArgumentException();
						}
					}
				}
				
				if (name.equals(SAMPLE_GROUP_ROOT_NAME)) {
					if (SAMPLE_GROUP_ROOT_INDEX < childIndex) {
						throw new IllegalArgumentException();
					}
					for (int i = 0; i < childIndex; i++) {
						String currentName = ((SeriesItemTreeNode) this.getChildAt(i)).getName();
						if (!currentName.equals(DATASET_ROOT_NAME) &&
								!currentName.equals(MEASUREMENT_LIST_ROOT_NAME) &&
								!currentName.equals(PROFILE_ROOT_NAME)) {
							throw new IllegalArgumentException();
						}
					}
				}
				
				if (name.equals(TREE_ROOT_NAME)) {
					if (TREE_ROOT_INDEX < childIndex) {
						throw new IllegalArgumentException();
					}
					for (int i = 0; i < childIndex; i++) {
						String currentName = ((SeriesItemTreeNode) this.getChildAt(i)).getName();
						if (!currentName.equals(DATASET_ROOT_NAME) &&
								!currentName.equals(MEASUREMENT_LIST_ROOT_NAME) &&
								!currentName.equals(PROFILE_ROOT_NAME) &&
								!currentName.equals(SAMPLE_GROUP_ROOT_NAME)) {
							throw new IllegalArgumentException();
						}
					}
				}
				
				if (name.equals(PATHWAY_ROOT_NAME)) {
					if (PATHWAY_ROOT_INDEX < childIndex) {
						throw new IllegalArgumentException();
					}
					for (int i = 0; i < childIndex; i++) {
						String currentName = ((SeriesItemTreeNode) this.getChildAt(i)).getName();
						if (!currentName.equals(DATASET_ROOT_NAME) &&
								!currentName.equals(MEASUREMENT_LIST_ROOT_NAME) &&
								!currentName.equals(PROFILE_ROOT_NAME) &&
								!currentName.equals(SAMPLE_GROUP_ROOT_NAME) &&
								!currentName.equals(TREE_ROOT_NAME)) {
							throw new IllegalArgumentException();
						}
					}
				}				
				// The roots from childIndex on must all come later in the order of the index constants.
				List<String> order = Arrays.asList(MEASUREMENT_LIST_ROOT_NAME, PROFILE_ROOT_NAME,
						DATASET_ROOT_NAME, SAMPLE_GROUP_ROOT_NAME, TREE_ROOT_NAME, PATHWAY_ROOT_NAME);
				// Example: with Measurement Lists and DataSets present, inserting Trees at 1
				// passes the block above but fails here, because DataSets (order 2) would follow
				// Trees (order 4). Inserting Profiles at 1 passes, since 2 is not below 1.
				for (int i = childIndex; i < childCount; i++) {
					if (order.indexOf(((SeriesItemTreeNode) this.getChildAt(i)).getName()) < order.indexOf(name)) {
						throw new IllegalArgumentException();
					}
				}
			}
		}
		super.insert(newChild, childIndex);
	}
	
	/**
	 * Fixed by kind; setAllowsChildren is refused so the two can never disagree.
	 */
	@Override
	public boolean getAllowsChildren() {
		switch (this.kind) {
		case FOLDER:
		case SERIES:
		case DATASET:
			return true;
			
		default:
			return false;
		}
	}

	@Override
	public void setAllowsChildren(boolean allows) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * A null parent detaches the node without checks. Any other parent must be a
	 * SeriesItemTreeNode that accepts this node under canBeChildOf, so the rules hold however the
	 * parent link is set.
	 */
	@Override
	public void setParent(MutableTreeNode newParent) {
		if (newParent == null) {
			super.setParent(null);
		} else {
			if (!(newParent instanceof SeriesItemTreeNode)) {
				throw new IllegalArgumentException();
			}
			if (!this.canBeChildOf((SeriesItemTreeNode) newParent)) {
				throw new IllegalArgumentException();
			}
			super.setParent(newParent);
		}
	}
	
	/**
	 * Only String values are filtered. An empty string is ignored, and so is a rename of a FOLDER
	 * whose name is a root name or SERIES_ROOT_NAME, or of a MEASUREMENT_LIST whose id is
	 * ALL_MEASUREMENTS_NAME. Any other object is stored as given.
	 */
	@Override
	public void setUserObject(Object userObj) {
		if (userObj instanceof String) {
			String name = ((String) userObj);
			if (name.isEmpty()) {
				return;
			}
			String currentName = this.getName();
			if (this.kind == Kind.FOLDER && currentName != null) {
				if (currentName.equals(SeriesItemTreeNode.DATASET_ROOT_NAME)) {
					return;
				}
				if (currentName.equals(SeriesItemTreeNode.MEASUREMENT_LIST_ROOT_NAME)) {
					return;
				}
				if (currentName.equals(SeriesItemTreeNode.TREE_ROOT_NAME)) {
					return;
				}
				if (currentName.equals(SeriesItemTreeNode.PROFILE_ROOT_NAME)) {
					return;
				}
				if (currentName.equals(SeriesItemTreeNode.SAMPLE_GROUP_ROOT_NAME)) {
					return;
				}
				if (currentName.equals(SeriesItemTreeNode.SERIES_ROOT_NAME)) {
					return;
				}
				if (currentName.equals(SeriesItemTreeNode.PATHWAY_ROOT_NAME)) {
					return;
				}
			}
			if (this.kind == Kind.MEASUREMENT_LIST && Objects.equals(this.getID(), SeriesItemTreeNode.ALL_MEASUREMENTS_NAME)) {
				return;	
			}
		}
		super.setUserObject(userObj);
	}	
	
	public String getID() {
		return this.id;
	}
	
	public void setID(String id) {
		this.id = id;
	}
	
	/**
	 * Casts the user object, so a non-String user object makes this throw ClassCastException.
	 */
	public String getName() {
		return (String) this.getUserObject();
	}
	
	/**
	 * Goes through setUserObject, so its rename filters apply here too.
	 */
	public void setName(String name) {
		this.setUserObject(name);
	}
	
	public Kind getKind() {
		return this.kind;
	}
	
	/**
	 * Changes the kind without rechecking the node's place in the tree.
	 */
	public void setKind(Kind kind) {
		this.kind = kind;
	}
	
	/**
	 * Returns false when the parent may hold no children. Otherwise: SERIES is never a child;
	 * FOLDER goes under SERIES, FOLDER or DATASET; SAMPLE_GROUP goes only under DATASET; TREE and
	 * TREE2D go under FOLDER or DATASET. Measurement lists and all other kinds go under FOLDER,
	 * and the list whose id is ALL_MEASUREMENTS_NAME needs the folder named
	 * MEASUREMENT_LIST_ROOT_NAME.
	 */
	public boolean canBeChildOf(SeriesItemTreeNode parent) {
		if (!parent.getAllowsChildren()) {
			return false;
		}
		
		switch (this.kind) {
		case SERIES:
			return false;
			
		case FOLDER:
			Kind parentKind = parent.getKind();
			return (parentKind == Kind.SERIES || parentKind ==  Kind.FOLDER || parentKind == Kind.DATASET);

		case MEASUREMENT_LIST:
		case VALUED_MEASUREMENT_LIST:
			if (Objects.equals(this.getID(), SeriesItemTreeNode.ALL_MEASUREMENTS_NAME)) {
				return parent.getKind() == Kind.FOLDER && parent.getName().equals(MEASUREMENT_LIST_ROOT_NAME);
			}
			return parent.getKind() == Kind.FOLDER;
			
		case SAMPLE_GROUP:
			return parent.getKind() == Kind.DATASET;
			
		case TREE:
		case TREE2D:
			return parent.getKind() == Kind.FOLDER || parent.getKind() == Kind.DATASET;
			
		default:
			return parent.getKind() == Kind.FOLDER;
		}
	}
	
	/**
	 * Delegates to canBeChildOf so both directions share one set of rules.
	 */
	public boolean canBeParentOf(SeriesItemTreeNode child) {
		return child.canBeChildOf(this);
	}
	
	/**
	 * Maps this node to the kind of the root it belongs to. Kinds not listed, such as FOLDER, are
	 * resolved by finding which root folder is this node or one of its ancestors, using the index
	 * that belongs to the root's name.
	 */
	public Kind getTreeKind() {
		// Listed kinds map directly: SAMPLE_GROUP counts as DATASET, TREE2D as TREE, and
		// VALUED_MEASUREMENT_LIST as MEASUREMENT_LIST.
		switch (this.kind) {
		case MEASUREMENT_LIST:
		case VALUED_MEASUREMENT_LIST:
			return Kind.MEASUREMENT_LIST;
			
		case PROFILE:
			return Kind.PROFILE;
			
		case DATASET:
		case SAMPLE_GROUP:
			return Kind.DATASET;
			
		case SERIES:
			throw new UnsupportedOperationException();
			
		case TREE:
		case TREE2D:
			return Kind.TREE;
		
		case PATHWAY:
			return Kind.PATHWAY;
			
		default:
			
			// getRoot gives the top node, taken as the series. isNodeAncestor also counts the node
			// itself, so a root folder maps to its own kind; for example, a folder under Sample
			// Groups finds index 3 and returns DATASET.
			SeriesItemTreeNode series = (SeriesItemTreeNode) this.getRoot();
			for (int i = 0; i < series.getChildCount(); i++) {
				SeriesItemTreeNode root = (SeriesItemTreeNode) series.getChildAt(i);
				if (this.isNodeAncestor(root)) {					
					int index = Arrays.asList(MEASUREMENT_LIST_ROOT_NAME, PROFILE_ROOT_NAME, DATASET_ROOT_NAME,
							SAMPLE_GROUP_ROOT_NAME, TREE_ROOT_NAME, PATHWAY_ROOT_NAME).indexOf(root.getName());
					if (index == SeriesItemTreeNode.MEASUREMENT_LIST_ROOT_INDEX) {
						return Kind.MEASUREMENT_LIST;
					}
					if (index == SeriesItemTreeNode.PROFILE_ROOT_INDEX) {
						return Kind.PROFILE;
					}
					if (index == SeriesItemTreeNode.DATASET_ROOT_INDEX || index == SeriesItemTreeNode.SAMPLE_GROUP_ROOT_INDEX) {
						return Kind.DATASET;
					}
					if (index == SeriesItemTreeNode.TREE_ROOT_INDEX) {
						return Kind.TREE;
					}
					if (index == SeriesItemTreeNode.PATHWAY_ROOT_INDEX) {
						return Kind.PATHWAY;
					}
				}
			}
			// Reached when no child of the top node with a known root name is this node or above
			// it, such as for a folder not attached under a series.
			throw new UnsupportedOperationException();
		}
	}
	
	public boolean isKindOfMeasurementList() {
		return this.kind == Kind.MEASUREMENT_LIST || this.kind == Kind.VALUED_MEASUREMENT_LIST;
	}
	
	public boolean isKindOfTree() {
		return this.kind == Kind.TREE || this.kind == Kind.TREE2D;
	}
	
	public boolean isKindOfProfile() {
		return this.kind == Kind.PROFILE;
	}
	
	public boolean isKindOfDataset() {
		return this.kind == Kind.DATASET;
	}
	
	public boolean isKindOfPathway() {
		return this.kind == Kind.PATHWAY;
	}
	
	/**
	 * Copies the raw enumeration into a list at once, casting each element. A
	 * non-SeriesItemTreeNode element throws ClassCastException, and the enumeration is used up
	 * before the stream is returned.
	 */
	public static Stream<SeriesItemTreeNode> stream(Enumeration enumeration) {
		List<SeriesItemTreeNode> list = new ArrayList<>();
		
		while (enumeration.hasMoreElements()) {
			list.add((SeriesItemTreeNode) enumeration.nextElement());
		}
		
		return list.stream();
	}

	/**
	 * The kinds of series tree nodes.
	 */
	public enum Kind {
		/**
		 * getTreeKind groups these kinds into five results: MEASUREMENT_LIST, PROFILE, DATASET,
		 * TREE and PATHWAY.
		 */
		SERIES, FOLDER, DATASET, MEASUREMENT_LIST, VALUED_MEASUREMENT_LIST, SAMPLE_GROUP, TREE, TREE2D, PROFILE, PATHWAY
	}
}
