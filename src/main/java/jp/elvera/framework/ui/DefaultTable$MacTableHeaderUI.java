/*
 * Gives the table header the look-and-feel's own basic header UI, looked up from the defaults when
 * the UI is created, and forwards install and uninstall to it. The only change it makes is a
 * taller minimum header height.
 */
package jp.elvera.framework.ui;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;

public final class DefaultTable$MacTableHeaderUI extends DefaultTable$TableHeaderUI {
	private final BasicTableHeaderUI basicHeaderUI;
	private DefaultTable$MacTableHeaderUI(BasicTableHeaderUI ui) {
		super(ui);
		this.basicHeaderUI = ui;
	}
	public static ComponentUI createUI(JComponent c) {
		return new DefaultTable$MacTableHeaderUI((BasicTableHeaderUI)UIManager.getLookAndFeelDefaults().getUI(c));
	}
	@Override
	public void installUI(JComponent c) {
		// The delegate's installUI fills in its own fields, so this instance's inherited header
		// field is set here separately.
		header = (JTableHeader) c;
		basicHeaderUI.installUI(c);
	}
	@Override
	public void uninstallUI(JComponent c) {
		basicHeaderUI.uninstallUI(c);
		header = null;
	}
	@Override
	public Dimension getPreferredSize(JComponent c) {
		Dimension size = super.getPreferredSize(c);
		// Raises the height to at least 28 pixels: a computed height of 20 becomes 28, while a
		// height of 32 stays 32.
		return new Dimension(size.width, Math.max(size.height, 28));
	}
}
