/*
 * Builds a non-floating search bar of a text field, a search button and Match Case, Words and
 * Regex check boxes. Enter in the field and a button click each reach their own
 * SearchActionListener built with this toolbar, which leaves the field and check boxes
 * package-private for such helpers. Registered SearchListeners are kept in listenerList.
 */
package jp.elvera.framework.ui;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * The tool bar for searching.
 */
public class SearchToolBar extends JToolBar {

	/**
	 * An ArrayList keeps duplicates: a listener added twice stays registered once after one
	 * removal, since remove drops only the first match.
	 */
	final List<SearchListener> listenerList = new ArrayList<>();

	JTextField searchField;

	private JButton searchButton;

	JCheckBox selectMatchCase;

	JCheckBox selectWords;

	JCheckBox selectRegex;

	/**
	 * Constructs an instance.
	 */
	public SearchToolBar() {
		initialize();
	}

	private void initialize() {
		//setup the tool bar
		setFloatable(false);

		//setup search text box
		searchField = new JTextField();
		// Height capped at 20 so the toolbar layout can widen the field without stretching it
		// vertically.
		searchField.setMaximumSize(new java.awt.Dimension(Short.MAX_VALUE, 20));
		searchField.addActionListener(new SearchActionListener(this));
		add(searchField);

		//setup actions
		searchButton = new JButton(UIManager.getIcon("subio.findIcon"));
		add(searchButton);
		searchButton.setBorder(BorderFactory.createEmptyBorder(5, 7, 5, 5));
		searchButton.setToolTipText("Search");
		searchButton.addActionListener(new SearchActionListener(this));

		selectMatchCase = new JCheckBox("Match Case");
		add(selectMatchCase);

		add(Box.createRigidArea(new Dimension(5, 1)));
		selectWords = new JCheckBox("Words");
		add(selectWords);

		selectRegex = new JCheckBox("Regex");
		add(selectRegex);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		// In Swing a container's enabled state does not pass to its children, so each control is
		// switched explicitly.
		super.setEnabled(enabled);
		searchField.setEnabled(enabled);
		searchButton.setEnabled(enabled);
		selectMatchCase.setEnabled(enabled);
		selectWords.setEnabled(enabled);
		selectRegex.setEnabled(enabled);
	}

	/**
	 * Clears the search text and options.
	 */
	public void clear() {
		searchField.setText("");
		selectMatchCase.setSelected(false);
		selectWords.setSelected(false);
		selectRegex.setSelected(false);
	}

	/**
	 * Adds a search listener.
	 * @param listener the search listener
	 */
	public void addSearchListener(final SearchListener listener) {
		listenerList.add(listener);
	}

	/**
	 * Removes the search listener.
	 * @param listener the search listener
	 */
	public void removeSearchListener(final SearchListener listener) {
		listenerList.remove(listener);
	}

}
