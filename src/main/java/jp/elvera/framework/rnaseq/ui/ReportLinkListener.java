/*
 * Turns the right-hand icon area of pre-alignment and alignment status cells into a link. Hovering
 * over it on a DONE row shows a hand cursor and a tooltip, and a click opens the fastp report or
 * the HISAT2 summary with the desktop's default application. Both handlers hit-test the same way:
 * a row under the pointer, a model column that is one of the two status columns, then the square
 * at the cell's right edge.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JTable;

import jp.elvera.framework.rnaseq.status.AlignmentStatus;
import jp.elvera.framework.rnaseq.status.PreAlignmentStatus;
import jp.elvera.framework.rnaseq.status.State;

class ReportLinkListener extends MouseAdapter {
	@Override
	public void mouseClicked(final MouseEvent e) {
		final Point p = e.getPoint();
		final JTable t = (JTable) e.getSource();
		final int row = t.rowAtPoint(p);
		if (row < 0) {
			return;
		}
		final int col = t.columnAtPoint(p);
		final int modelCol = t.convertColumnIndexToModel(col);
		if (modelCol != ProcessTable.PRE_ALIGNMENT_COLUMN_INDEX && modelCol != ProcessTable.ALIGNMENT_COLUMN_INDEX) {
			return;
		}
		// With includeSpacing false the rectangle excludes the gaps between cells.
		final Rectangle r = t.getCellRect(row, col, false);
		if (isOutsideIconArea(r, p)) {
			return;
		}

		if (modelCol == ProcessTable.PRE_ALIGNMENT_COLUMN_INDEX) {
			final PreAlignmentStatus s = (PreAlignmentStatus) t.getValueAt(row, col);
			if (s.getState() != State.DONE)
				return;
			final File rep = s.getReport().toFile();
			if (!rep.exists())
				return;
			final Desktop dt = Desktop.getDesktop();
			try {
				dt.open(rep);
			} catch (final IOException ex) {
				ProcessTable.logger.log(Level.SEVERE, String.format("Failed to open %s", rep), ex);
				dt.browseFileDirectory(rep);
			}
		} else {
			final AlignmentStatus s = (AlignmentStatus) t.getValueAt(row, col);
			if (s.getState() != State.DONE)
				return;
			final File rep = s.getSummary().toFile();
			if (!rep.exists())
				return;
			final Desktop dt = Desktop.getDesktop();
			try {
				dt.open(rep);
			} catch (final IOException ex) {
				ProcessTable.logger.log(Level.SEVERE, String.format("Failed to open %s", rep), ex);
				dt.browseFileDirectory(rep);
			}
		}
	}

	@Override
	public void mouseMoved(final MouseEvent e) {
		final Point p = e.getPoint();
		final JTable t = (JTable) e.getSource();
		// Cursor and tooltip are cleared first, so moving off the link area or onto a row that is
		// not DONE restores the plain state.
		t.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		t.setToolTipText(null);
		final int row = t.rowAtPoint(p);
		if (row < 0) {
			return;
		}
		final int col = t.columnAtPoint(p);
		final int modelCol = t.convertColumnIndexToModel(col);
		if (modelCol != ProcessTable.PRE_ALIGNMENT_COLUMN_INDEX && modelCol != ProcessTable.ALIGNMENT_COLUMN_INDEX) {
			return;
		}
		final Rectangle r = t.getCellRect(row, col, false);
		if (isOutsideIconArea(r, p)) {
			return;
		}
		if (modelCol == ProcessTable.PRE_ALIGNMENT_COLUMN_INDEX) {
			final PreAlignmentStatus s = (PreAlignmentStatus) t.getValueAt(row, col);
			if (s.getState() != State.DONE)
				return;
			t.setToolTipText("Open fastp report.");
		} else {
			final AlignmentStatus s = (AlignmentStatus) t.getValueAt(row, col);
			if (s.getState() != State.DONE)
				return;
			t.setToolTipText("Open HISAT2 summary.");
		}
		t.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/**
	 * The icon area is a box as tall as the cell and 5 px wider than that height, flush with the
	 * cell's right edge; a cell at x 100, width 200 and height 20 gives a box spanning x 275 to
	 * 300.
	 */
	private boolean isOutsideIconArea(final Rectangle r, final Point p) {
		final int w = r.height + 5;
		final int h = r.height;
		final Rectangle iconArea = new Rectangle(r.x + r.width - w, r.y, w, h);
		return !iconArea.contains(p);
	}
}
