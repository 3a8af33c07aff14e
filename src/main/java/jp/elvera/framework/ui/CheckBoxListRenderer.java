/*
 * Renders each list row as a checkbox beside the default list renderer's output. The box shows
 * whether the row index is in the owner's selectionCache, not whether the row is selected in the
 * list. The same component is returned for every row.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class CheckBoxListRenderer extends JComponent implements ListCellRenderer {
	final DefaultListCellRenderer	defaultComp;
	final JCheckBox					checkbox;
	final CheckBoxJList					owner;

	public CheckBoxListRenderer(final CheckBoxJList owner) {
		super();
		this.owner = owner;
		setLayout(new BorderLayout());
		defaultComp = new DefaultListCellRenderer();
		checkbox = new JCheckBox();
		add(checkbox, BorderLayout.WEST);
		add(defaultComp, BorderLayout.CENTER);
	}

	@Override
	public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected,
			final boolean cellHasFocus) {
		defaultComp.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The checked state is keyed by row index, so reordering the list's items does not move
		// the ticks.
		checkbox.setSelected(owner.selectionCache.contains(index));
		// Both children get the list's fixed colours, which replaces the selection highlight the
		// default renderer just applied.
		for (final Component comp : getComponents()) {
			comp.setForeground(CheckBoxJList.listForeground);
			comp.setBackground(CheckBoxJList.listBackground);
		}
		return this;
	}
}
