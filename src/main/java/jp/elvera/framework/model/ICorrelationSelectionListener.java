package jp.elvera.framework.model;

/**
 * <code>ICorrelationSelectionListener</code> is interface to manage changing of
 * selection in correlation analysis.
 *
 */
public interface ICorrelationSelectionListener {
	/**
	 * Invokes if selection in correlation data model is changed.
	 *
	 * @param source
	 *            The source of the event.
	 */
	void selectionChanged(ICorrelationSelectionModel source);
}
