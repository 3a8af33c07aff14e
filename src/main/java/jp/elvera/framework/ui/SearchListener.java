package jp.elvera.framework.ui;

/**
 * Receives the searches started on a SearchToolBar.
 */
public interface SearchListener {

	/**
	 * Finds the entries that match the pattern.
	 * @param pattern the regular expression built from the search text
	 * @param matchCase true if the case must match
	 */
	void find(String pattern, boolean matchCase);
}
