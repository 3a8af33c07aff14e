/*
 * Drag-and-drop handler for a region label. As a drop target it accepts either exactly one tree
 * path ending in a region node or a common-flavor object that is an IRegion, and sets the label's
 * region from it. As a drag source it exports the label's current region, paints a ghost image of
 * the label on a glass pane, and clears the label when a copy drag ends outside it. canImport also
 * shows the drop ghost, and importData repeats canImport's checks before reading the data again.
 */
package jp.elvera.framework.ui;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDGlassPane;
import jp.elvera.framework.ui.dnd.DnDUtils;

class RegionLabelTransferHandler extends TransferHandler {
    private RegionLabel label;
    
    RegionLabelTransferHandler(RegionLabel label) {
        this.label = label;
    }
    
    @Override
    public boolean canImport(TransferSupport support) {
        // Only real drops are accepted; a clipboard paste is refused.
        if(!support.isDrop()) {
            return false;
        }
        
        // check data type
        try {
            // Tree paths are checked first, so when a transferable offers both flavors the
            // common-data flavor is never examined.
            if(support.getTransferable().isDataFlavorSupported(DnDUtils.TREE_PATH_ARRAY_FLAVOR)) {
                TreePath[] paths = (TreePath[])support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
                if(paths.length != 1) {
                    return false;
                }
                
                // A single path whose last component is not a RegionItemTreeNode passes this
                // check, but importData rejects it later.
                if(paths[0].getLastPathComponent() instanceof RegionItemTreeNode) {
                    var kind = ((RegionItemTreeNode)paths[0].getLastPathComponent()).getKind();
                    // Only REGION and VALUED_REGION kinds are accepted; folders and any other
                    // kinds are refused.
                    if(kind != RegionItemTreeNode.Kind.REGION &&
                            kind != RegionItemTreeNode.Kind.VALUED_REGION) {
                        return false;
                    }
                }
            } else if(support.getTransferable().isDataFlavorSupported(DnDUtils.COMMON_DATA_FLAVOR)) {
                Object obj = support.getTransferable().getTransferData(DnDUtils.COMMON_DATA_FLAVOR);
                if(!(obj instanceof IRegion)) {
                    return false;
                }
            } else {
                return false;
            }
        } catch (UnsupportedFlavorException e) {
            RegionLabel.logger.log(Level.SEVERE, "UnsupportedFlavorException", e);
            return false;
        } catch (IOException e) {
            RegionLabel.logger.log(Level.SEVERE, "IOException", e);
            return false;
        }
        
        // The ghost is shown only after the data has been accepted, and every accepted drop is
        // treated as a copy.
        DnDUtils.showGhost(support);
        
        support.setDropAction(COPY);
        return true;
    }
    
    @Override
    public boolean importData(TransferSupport support) {
        RegionLabel.logger.fine("importData in");
        if(!canImport(support)) {
            return false;
        }
        
        try {
            if(support.getTransferable().isDataFlavorSupported(DnDUtils.TREE_PATH_ARRAY_FLAVOR)) {
                TreePath[] paths = (TreePath[])support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
                if(paths.length != 1) {
                    RegionLabel.logger.finer("false(1)");
                    return false;
                }
                TreePath path = paths[0];
                if(path.getLastPathComponent() instanceof RegionItemTreeNode) {
                    RegionLabel.logger.fine("region");
                    RegionItemTreeNode node = (RegionItemTreeNode)path.getLastPathComponent();
                    if(node.getKind() != RegionItemTreeNode.Kind.REGION &&
                            node.getKind() != RegionItemTreeNode.Kind.VALUED_REGION) {
                        return false;
                    }
                    
                    // The node carries only an ID, so the region itself is looked up in the
                    // platform's region tree.
                    IRegion region = SubioPlatform.getInstance().getRegionManager().getRegionTree().getRegion(node.getID());
                    label.setRegion(region);
                } else {
                    return false;
                }
                
            } else if(support.getTransferable().isDataFlavorSupported(DnDUtils.COMMON_DATA_FLAVOR)) {
                Object obj = support.getTransferable().getTransferData(DnDUtils.COMMON_DATA_FLAVOR);
                if(!(obj instanceof IRegion)) {
                    return false;
                }
                label.setRegion((IRegion)obj);
            } else {
                return false;
            }
        } catch (UnsupportedFlavorException e) {
            RegionLabel.logger.log(Level.SEVERE, "UnsupportedFlavorException", e);
            return false;
        } catch (IOException e) {
            RegionLabel.logger.log(Level.SEVERE, "IOException", e);
            return false;
        }
        
        return true;
    }
    
    @Override
    protected void exportDone(JComponent source, Transferable data,
            int action) {
        DnDUtils.hideGhost();
        
        // A move leaves the label's region in place.
        if(action == MOVE) {
            return;
        }
        
        // If the mouse is still over the source label, the drag ended on the label itself and the
        // region is kept; otherwise the label is cleared.
        if(source.getMousePosition() != null) {
            return;
        }
        
        label.setRegion(null);
    }
    
    @Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.COPY_OR_MOVE;
    }
    
    @Override
    public void exportAsDrag(JComponent comp, InputEvent e, int action) {
        RegionLabel.logger.fine("exportAsDrag in");
        if(e instanceof MouseEvent) {
            DnDGlassPane glassPane = DnDGlassPane.getGlassPane();
            Point offset = ((MouseEvent)e).getPoint();
            BufferedImage bufferedImage = null;
            
            // The label is painted into an ARGB image of its own size, which serves as the drag
            // image.
            bufferedImage = new BufferedImage(label.getWidth(), label.getHeight(),
                    BufferedImage.TYPE_INT_ARGB);
            Graphics g = bufferedImage.getGraphics();
            label.paint(g);
            g.dispose();
            
            glassPane.setVisible(true);
            glassPane.setDraggedImage(bufferedImage);
            // The glass pane gets the label's top-left corner in screen coordinates plus the press
            // point inside the label, so the image follows the mouse at the same offset.
            Point glassPt = new Point();
            SwingUtilities.convertPointToScreen(glassPt, label);
            glassPane.setPoint(glassPt);
            glassPane.setMouseOffset(offset);
            glassPane.repaint();
        }
        
        // The default drag export runs after the ghost set-up, and also runs for non-mouse events.
        super.exportAsDrag(comp, e, action);
    }
    
    @Override
    protected Transferable createTransferable(JComponent c) {
        return new RegionTransferable(label.getRegion());
    }
}
