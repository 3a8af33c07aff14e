/*
 * Callback that shows a comparison of a list of measurement lists, parented to a given component.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.util.List;

import jp.elvera.framework.model.DefaultMeasurementList;

public interface VennDiagramService$MultiListPresenter {
	void showComparison(List<DefaultMeasurementList> lists, Component owner);
}
