/*
 * Callback that shows a comparison of a master and a target measurement list, parented to a given
 * component.
 */
package jp.elvera.framework.ui;

import java.awt.Component;

import jp.elvera.framework.model.DefaultMeasurementList;

public interface VennDiagramService$Presenter {
	void showComparison(DefaultMeasurementList masterList, DefaultMeasurementList targetList, Component owner);
}
