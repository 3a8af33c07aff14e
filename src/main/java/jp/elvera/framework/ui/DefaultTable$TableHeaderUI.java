package jp.elvera.framework.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;

/**
 * Painting and sizing go to the wrapped delegate. Its mouse listeners are kept and put behind a
 * HeaderResizeMouseListener, which adds the fitting of a column on a double click on its border.
 */
public class DefaultTable$TableHeaderUI extends BasicTableHeaderUI {
	private final BasicTableHeaderUI delegate;
	/** Redeclared: the inherited field is not visible to HeaderResizeMouseListener. */
	JTableHeader header;
	MouseListener mouseListener;
	MouseMotionListener mouseMotionListener;
	private HeaderResizeMouseListener resizeListener;

	protected DefaultTable$TableHeaderUI(BasicTableHeaderUI delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	public void installUI(JComponent c) {
		header = (JTableHeader) c;
		delegate.installUI(c);
		// The delegate's listeners are the last ones registered.
		final MouseListener[] mls = header.getMouseListeners();
		mouseListener = mls[mls.length - 1];
		header.removeMouseListener(mouseListener);
		final MouseMotionListener[] mmls = header.getMouseMotionListeners();
		mouseMotionListener = mmls[mmls.length - 1];
		header.removeMouseMotionListener(mouseMotionListener);
		resizeListener = new HeaderResizeMouseListener(this);
		header.addMouseListener(resizeListener);
		header.addMouseMotionListener(resizeListener);
	}

	@Override
	public void uninstallUI(JComponent c) {
		header.removeMouseListener(resizeListener);
		header.removeMouseMotionListener(resizeListener);
		delegate.uninstallUI(c);
		header = null;
		mouseListener = null;
		mouseMotionListener = null;
	}

	@Override public void paint(Graphics g, JComponent c) { delegate.paint(g, c); }
	@Override public void update(Graphics g, JComponent c) { delegate.update(g, c); }
	@Override public Dimension getPreferredSize(JComponent c) { return delegate.getPreferredSize(c); }
	@Override public Dimension getMinimumSize(JComponent c) { return delegate.getMinimumSize(c); }
	@Override public Dimension getMaximumSize(JComponent c) { return delegate.getMaximumSize(c); }
	@Override public int getBaseline(JComponent c, int width, int height) { return delegate.getBaseline(c, width, height); }
}
