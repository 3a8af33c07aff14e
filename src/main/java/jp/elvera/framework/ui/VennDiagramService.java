package jp.elvera.framework.ui;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import jp.elvera.framework.model.DefaultMeasurementList;

/**
 * Bridge that lets framework code request a registered Venn comparison UI.
 */
public final class VennDiagramService {
	/**
	 * Volatile so a presenter registered on one thread is seen by callers on others. Each
	 * registration replaces the previous one.
	 */
	private static volatile VennDiagramService$MultiListPresenter multiListPresenter;

	private VennDiagramService() {
	}

	/**
	 * Register the presenter responsible for showing Venn comparison UI.
	 *
	 * @param presenter application-provided Venn presenter
	 */
	public static void register(VennDiagramService$Presenter presenter) {
		Objects.requireNonNull(presenter);
		// A two-list presenter is adapted here; a three-list request still reaches it and fails
		// with IllegalStateException.
		registerMultiListPresenter((lists, owner) -> {
			if (lists.size() != 2) throw new IllegalStateException("The registered Venn presenter only supports two lists");
			presenter.showComparison(lists.get(0), lists.get(1), owner);
		});
	}

	/**
	 * Register the presenter responsible for showing two- or three-list Venn comparison UI.
	 *
	 * @param presenter application-provided Venn presenter
	 */
	public static void registerMultiListPresenter(VennDiagramService$MultiListPresenter presenter) {
		multiListPresenter = Objects.requireNonNull(presenter);
	}

	/**
	 * Show the Venn comparison UI for two measurement lists.
	 *
	 * @param masterList comparison source list
	 * @param targetList comparison target list
	 * @param owner parent component for the presenter UI
	 */
	public static void showComparison(DefaultMeasurementList masterList, DefaultMeasurementList targetList, Component owner) {
		showComparison(Arrays.asList(masterList, targetList), owner);
	}

	/**
	 * Show the Venn comparison UI for two or three measurement lists.
	 *
	 * @param lists comparison lists
	 * @param owner parent component for the presenter UI
	 */
	public static void showComparison(List<DefaultMeasurementList> lists, Component owner) {
		// Copied before the size check. The copy is unmodifiable, and a null list or element
		// throws NullPointerException.
		List<DefaultMeasurementList> immutableLists = List.copyOf(lists);
		if (immutableLists.size() < 2 || immutableLists.size() > 3) {
			throw new IllegalArgumentException("Venn comparison requires two or three lists");
		}

		// Read once so the null check and the call use the same presenter.
		VennDiagramService$MultiListPresenter presenter = multiListPresenter;
		if (presenter == null) throw new IllegalStateException("Venn Diagram presenter is not registered");
		presenter.showComparison(immutableLists, owner);
	}
}
