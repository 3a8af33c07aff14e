package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * The modal dialog to ask a user the Region location.
 *
 */
public class SetByRegionFolderWindow extends JDialog {

    @SuppressWarnings("unused")
    static final Logger logger =
        Logger.getLogger(SetByRegionFolderWindow.class.getName());

    /** The title of the dialog. */
    private static final String title = "Set By Region List Folder";

    /** The button to set REGION_TREE to the location selected on FolderWindow. */
    JButton setButton;

    /** The button to cancel setting REGION_TREE to the location selected on FolderWindow. */
    private JButton cancelButton;

    /** The TREE to select the location of a REGION TREE. */
    JTree tree;

    /** The node of a REGION TREE selected on the dialog displayed as a result. */
    RegionItemTreeNode selectedNode;

    /**  A value used for confirmation by a superior class indicating whether the
     * Set button was pressed. */
    boolean isSet;

    /** The list of a RegionTreeNode to be set. */
    List regionList;


    /**
     * Creates a new instance of FolderWindow with a designated owner
     * component.
     *
     * @param owner     the owner of a modal dialog.
     */
    SetByRegionFolderWindow(final JDialog owner) {
        // true makes the dialog modal, so setVisible(true) blocks until the dialog is hidden.
        // isSet() and getRegionList() are meant to be read after it returns.
        super(owner, true);
        createLayout();
        // isSet starts false. Cancel only hides the dialog, so after a cancel isSet() still
        // returns false.
        isSet = false;
    }


    /**
     * Creates a layout of a modal dialog.
     */
    private void createLayout() {
        setTitle(title);
        Container contentPane = getContentPane();
        ((JComponent) contentPane).setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        // browser pane
        JScrollPane browserScrollPane = new JScrollPane();
        contentPane.add(browserScrollPane);
        JPanel browserPanel = new JPanel();
        browserPanel.setLayout(new BorderLayout());
        browserScrollPane.setViewportView(browserPanel);
        browserScrollPane.setPreferredSize(new Dimension(300, 200));
        // The width may grow freely in the vertical box. The height stays at the scroll pane's own
        // maximum.
        browserScrollPane.setMaximumSize(new Dimension(
                Short.MAX_VALUE, browserScrollPane.getMaximumSize().height));

        // The tree shows the platform's region tree root node itself; no copy is made here.
        RegionItemTreeNode root = SubioPlatform.getInstance().getRegionManager()
                        .getRegionTree().getRegionTreeNode();
        tree = new JTree(root);
        browserPanel.add(tree);
        tree.setBorder(FrameworkComponentUtilities.createDefaultButtonBorder());
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new RegionItemTreeCellRenderer());
        // Only one region node can be selected at a time.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(new RegionTreeSelectionListener(this));

        // buttons
        JPanel panel = new JPanel();
        // Added after the scroll pane, so the buttons sit below it in the vertical box.
        contentPane.add(panel, BorderLayout.SOUTH);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBorder(new EmptyBorder(5, 0, 5, 0));
        // The glue pushes the buttons to the right edge.
        panel.add(Box.createGlue());
		setButton = new JButton("Set");
		panel.add(setButton);
		// Set hands the dialog to a RegionLoadWorker. This listener does not hide the dialog.
		setButton.addActionListener(evt -> new RegionLoadWorker(
				SetByRegionFolderWindow.this).execute());
		panel.add(Box.createRigidArea(new Dimension(5, 5)));
        cancelButton = new JButton("Cancel");
        panel.add(cancelButton);
        cancelButton.addActionListener(evt -> setVisible(false));

        // The root row is selected after the selection listener is added, so the listener sees an
        // initial selection before any user click.
        tree.setSelectionRow(0);
    }

    /**
     * Returns a value used for confirmation by a superior class indicating whether the
     * Set button was pressed.
     *
     * @return true if the Set button was pressed.
     */
    public boolean isSet() {
        return isSet;
    }

    /**
     * Returns the list of the RegionTreeNode to be set.
     *
     * @return the list of the RegionTreeNode to be set.
     */
    public List getRegionList() {
        return regionList;
    }

    /**
     * Discards all components that constitute the dialog.
     */
    @Override
    public void dispose() {
        // The references are cleared before super.dispose(). After this, getRegionList() returns
        // null.
        setButton = null;
        cancelButton = null;
        tree = null;
        selectedNode = null;
        regionList = null;
        super.dispose();
    }
}
