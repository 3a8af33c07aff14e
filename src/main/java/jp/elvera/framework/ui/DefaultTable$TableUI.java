/*
 * Delegates painting, sizing, baselines and accessibility to a wrapped BasicTableUI while
 * replacing the table's mouse handling. installUI lets the delegate install first. It then takes
 * out the last registered mouse and mouse-motion listeners, keeps them for the handler to forward
 * to, and registers a MouseInputHandler in their place. uninstallUI removes the handler and drops
 * the kept listeners. resizeColumn is the width step the handler calls while a column is dragged.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Objects;

import javax.accessibility.Accessible;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class DefaultTable$TableUI extends BasicTableUI {
	private final BasicTableUI delegate;
	/**
	 * Set in installUI and cleared in uninstallUI; the handler calls them for every event it does
	 * not consume.
	 */
	MouseListener originalMouseListener;
	MouseMotionListener originalMouseMotionListener;

	final DefaultTable owningTable;
	
	public DefaultTable$TableUI(DefaultTable owningTable, BasicTableUI delegate) {
		super();
		this.owningTable = Objects.requireNonNull(owningTable);
		this.delegate = delegate;
	}

	@Override public int getBaseline(JComponent c, int width, int height) { return delegate.getBaseline(c, width, height); }
	@Override public Component.BaselineResizeBehavior getBaselineResizeBehavior(JComponent c) { return delegate.getBaselineResizeBehavior(c); }
	@Override public Dimension getMaximumSize(JComponent c)  { return delegate.getMaximumSize(c); }
	@Override public Dimension getMinimumSize(JComponent c)  { return delegate.getMinimumSize(c); }
	@Override public Dimension getPreferredSize(JComponent c)  { return delegate.getPreferredSize(c); }
	@Override public void installUI(JComponent c) {
		
		delegate.installUI(c);
		
		// Relies on the delegate's installUI having just added its listener, so that it is the
		// last one in the array.
		final MouseListener[] mls = owningTable.getMouseListeners();
		this.originalMouseListener = mls[mls.length - 1];
		owningTable.removeMouseListener(this.originalMouseListener);
		final MouseMotionListener[] mmls = owningTable.getMouseMotionListeners();
		this.originalMouseMotionListener = mmls[mmls.length - 1];
		owningTable.removeMouseMotionListener(this.originalMouseMotionListener);
		
		// table and rendererPane are this instance's inherited fields; the delegate's install
		// filled in the delegate's own copies.
		table = (JTable)c;
		rendererPane = new CellRendererPane();
		table.add(rendererPane);
		
		mouseInputListener = createMouseInputListener();
		
		owningTable.addMouseListener(mouseInputListener);
		owningTable.addMouseMotionListener(mouseInputListener);
		
	}

	@Override public void paint(Graphics g, JComponent c)  { delegate.paint(g, c); }
	@Override public void uninstallUI(JComponent c) {
		delegate.uninstallUI(c);
		
		owningTable.removeMouseListener(mouseInputListener);
		owningTable.removeMouseMotionListener(mouseInputListener);
		mouseInputListener = null;
		originalMouseListener = null;
		originalMouseMotionListener = null;
		super.uninstallUI(c);
	}
	
	public boolean contains(JComponent c, int x, int y) { return delegate.contains(c, x, y); }	
	public Accessible getAccessibleChild(JComponent c, int i) { return delegate.getAccessibleChild(c, i); }	
	public int getAccessibleChildrenCount(JComponent c) { return delegate.getAccessibleChildrenCount(c); }	
	public void update(Graphics g, JComponent c) { delegate.update(g, c); }

	@Override
	protected MouseInputListener createMouseInputListener() {
		return new DefaultTable$TableUI$MouseInputHandler(this);
	}

	// Sets the column width; in a right-to-left scroll pane the table is grown and the viewport shifted,
	// returning the shift applied to the drag offset.
	final int resizeColumn(TableColumn tableColumn, JTableHeader hdr, int originWidth, int width) {
		tableColumn.setWidth(width);
		Container container;
		JTable table;
		if (hdr.getParent() != null && null != (container = hdr.getParent().getParent()) && container instanceof JScrollPane && null != (table = hdr.getTable())) {
			// The table and view are only adjusted when both the scroll pane and the header are
			// right-to-left.
			if (!container.getComponentOrientation().isLeftToRight() && !hdr.getComponentOrientation().isLeftToRight()) {
				JViewport viewport = ((JScrollPane)container).getViewport();
				int viewportWidth = viewport.getWidth();
				int delta = width - originWidth;
				int newTableWidth = table.getWidth() + delta;
				Dimension tableSize = table.getSize();
				tableSize.width += delta;
				table.setSize(tableSize);
				// Example: a column growing from 100 to 120 gives delta 20, and the table goes
				// from 500 to 520. With a viewport 400 wide at x=100, the new x is min(520-400,
				// 100+20) = 120, and 20 is returned.
				if (newTableWidth >= viewportWidth && table.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF) {
					Point viewPosition = viewport.getViewPosition();
					viewPosition.x = Math.max(0, Math.min(newTableWidth - viewportWidth, viewPosition.x + delta));
					viewport.setViewPosition(viewPosition);
					return delta;
				}
			}
			// Any other case returns 0, including a right-to-left table that was resized without
			// shifting the view.
			return 0;
		}
		return 0;
	}
}
