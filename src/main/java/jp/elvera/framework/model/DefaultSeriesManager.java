/*
 * Keeps a list of series in step with the manager's six current selections by extending
 * AbstractListStore and overriding each insertion and removal path. The insertion paths check all
 * of their input before handing it to the superclass, so a rejected call leaves the list as it
 * was. The removal paths call the superclass first (retainAll last) and then null each manager
 * selection that matches a leaving series' own selection. They do this through the public setters,
 * so every reset is broadcast. The checks, list updates and selection resets all run inside
 * synchronized methods of the instance, so a check and the update it guards are not interleaved
 * with other synchronized calls.
 */
package jp.elvera.framework.model;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Objects;
import java.util.logging.Logger;

import jp.elvera.framework.AbstractListStore;

import org.apache.commons.lang3.NotImplementedException;

/**
 * List of ISeries that holds no null and no duplicate (by contains), plus one current selection of
 * each kind. Each selection setter fires a property change with the old and new value. Removing a
 * series clears any selection equal to the one that series itself holds.
 */
@SuppressWarnings("unchecked")
public class DefaultSeriesManager extends AbstractListStore
		implements ISeriesManager {
	private static final Logger logger =
			Logger.getLogger(DefaultSeriesManager.class.getName());

	/**
	 * Each of the six selection fields holds null for "nothing selected" and is read or written
	 * only inside synchronized methods of this instance.
	 */
	private IMeasurementList selectedMeasurementList;

	private IProfile selectedProfile;

	private IDataset selectedDataset;

	private ISampleGroup selectedSampleGroup;

	private ITree selectedTree;

	private IPathway selectedPathway;

	@Override
	public synchronized void platformChanged(final String platformID) {
	}

	@Override
	public synchronized IMeasurementList getSelectedMeasurementList() {
		return selectedMeasurementList;
	}

	public synchronized void setSelectedMeasurementList(
			final IMeasurementList measurementList) {
		// The old value is captured before the assignment so listeners receive the previous
		// selection and the new one as a pair.
		final IMeasurementList oldMeasurementList = this.selectedMeasurementList;
		this.selectedMeasurementList = measurementList;
		super.firePropertyChange("selectedMeasurementList",
				oldMeasurementList, this.selectedMeasurementList);
	}

	@Override
	public synchronized IProfile getSelectedProfile() {
		return selectedProfile;
	}

	public synchronized void setSelectedProfile(final IProfile profile) {
		final IProfile oldProfile = this.selectedProfile;
		this.selectedProfile = profile;
		super.firePropertyChange("selectedProfile", oldProfile,
				this.selectedProfile);
	}

	@Override
	public synchronized IDataset getSelectedDataset() {
		return selectedDataset;
	}

	public synchronized void setSelectedDataset(final IDataset dataset) {
		final IDataset oldDataset = this.selectedDataset;
		this.selectedDataset = dataset;
		super.firePropertyChange("selectedDataset", oldDataset,
				this.selectedDataset);
	}

	@Override
	public synchronized ISampleGroup getSelectedSampleGroup() {
		return selectedSampleGroup;
	}

	public synchronized void setSelectedSampleGroup(
			final ISampleGroup sampleGroup) {
		final ISampleGroup oldSampleGroup = this.selectedSampleGroup;
		this.selectedSampleGroup = sampleGroup;
		super.firePropertyChange("selectedSampleGroup",
				oldSampleGroup, this.selectedSampleGroup);
	}

	@Override
	public synchronized ITree getSelectedTree() {
		return selectedTree;
	}

	public synchronized void setSelectedTree(final ITree tree) {
		final ITree oldTree = this.selectedTree;
		this.selectedTree = tree;
		super.firePropertyChange("selectedTree", oldTree,
				this.selectedTree);
	}

	@Override
	public synchronized IPathway getSelectedPathway() {
		return selectedPathway;
	}

	public synchronized void setSelectedPathway(final IPathway selectedPathway) {
		final IPathway oldSelectedPathway = this.selectedPathway;
		this.selectedPathway = selectedPathway;
		super.firePropertyChange("selectedPathway", oldSelectedPathway,
				this.selectedPathway);
	}

	/**
	 * Rejects null and any element already present, so entries stay unique.
	 */
	public synchronized void add(int index, ISeries element) {
		// The null test comes first, so contains is never asked about null.
		if (element == null) {
			throw new NullPointerException("element is nll");
		}
		// Uniqueness rests on contains, and so on how the list and the series compare elements,
		// not on identity.
		if (contains(element)) {
			throw new IllegalArgumentException("element already contained");
		}
		super.add(index, element);
	}

	public synchronized boolean add(ISeries e) {
		if (e == null) {
			throw new NullPointerException("e is null");
		}
		if (contains(e)) {
			throw new IllegalArgumentException("e already contained");
		}
		return super.add(e);
	}

	/**
	 * The whole collection is checked before anything is added, so a null or already present
	 * element throws and leaves the list unchanged.
	 */
	@Override
	public synchronized boolean addAll(Collection c) {
		if (c == null) {
			throw new NullPointerException("c is null");
		}
		// Each element is cast to ISeries as the loop reads it, so a foreign element throws
		// ClassCastException here, before anything is added.
		for (ISeries series : (Collection<ISeries>) c) {
			if (series == null) {
				throw new NullPointerException("c contains null value");
			}
			// Each element is checked against the list as it stands before the add, not against
			// the other elements of c.
			if (contains(series)) {
				throw new IllegalArgumentException(
						"c's element is already contained in this list");
			}
		}
		return super.addAll(c);
	}

	@Override
	public synchronized boolean addAll(int index, Collection c) {
		if (c == null) {
			throw new NullPointerException("c is null");
		}
		for (ISeries series : (Collection<ISeries>) c) {
			if (series == null) {
				throw new NullPointerException("c contains null value");
			}
			if (contains(series)) {
				throw new IllegalArgumentException(
						"c's element is already contained in this");
			}
		}
		return super.addAll(index, c);
	}

	/**
	 * Empties the list first, then resets every selection to null; each reset fires its own event.
	 */
	@Override
	public synchronized void clear() {
		// The list is already empty when each setter runs, so anything reacting to those events
		// sees no series.
		super.clear();
		this.setSelectedMeasurementList(null);
		this.setSelectedProfile(null);
		this.setSelectedDataset(null);
		this.setSelectedSampleGroup(null);
		this.setSelectedTree(null);
		this.setSelectedPathway(null);
	}

	@Override
	public synchronized ISeries remove(int index) {
		// A null result is passed straight back and no selection is touched.
		ISeries removedSeries = (ISeries) super.remove(index);
		if (Objects.isNull(removedSeries)) {
			return null;
		}
		// A manager selection is cleared only when it equals the removed series' own selection of
		// that kind; other selections stay.
		IMeasurementList measurementList =
				removedSeries.getSelectedMeasurementList();
		// Example: the removed series holds list L1 and the manager also holds L1, so the
		// manager's selection becomes null and an event fires. If the manager holds L2 instead, it
		// is kept.
		if ((measurementList != null)
				&& measurementList.equals(this.selectedMeasurementList)) {
			this.setSelectedMeasurementList(null);
		}
		IProfile profile = removedSeries.getSelectedProfile();
		// Matching uses equals. For DefaultProfile instances that compares IDs only, so a
		// different profile object with the same ID also clears the selection.
		if ((profile != null) && profile.equals(this.selectedProfile)) {
			this.setSelectedProfile(null);
		}
		IDataset dataset = removedSeries.getSelectedDataset();
		if ((dataset != null) && dataset.equals(this.selectedDataset)) {
			this.setSelectedDataset(null);
		}
		ISampleGroup sampleGroup = removedSeries.getSelectedSampleGroup();
		if ((sampleGroup != null)
				&& sampleGroup.equals(this.selectedSampleGroup)) {
			this.setSelectedSampleGroup(null);
		}
		ITree tree = removedSeries.getSelectedTree();
		if ((tree != null) && tree.equals(this.selectedTree)) {
			this.setSelectedTree(null);
		}
		IPathway pathway = removedSeries.getSelectedPathway();
		if ((pathway != null) && pathway.equals(this.selectedPathway)) {
			this.setSelectedPathway(null);
		}
		// The removed series is returned whether or not any selection changed.
		return removedSeries;
	}

	@Override
	public synchronized boolean remove(Object o) {
		// Selections are touched only when super.remove actually removed o, and only then is o
		// cast to ISeries.
		if (super.remove(o)) {
			// A false return from super.remove skips all selection work, so removing an absent
			// series never fires events.
			final ISeries removedSeries = (ISeries) o;
			final IMeasurementList measurementList =
					removedSeries.getSelectedMeasurementList();
			if ((measurementList != null)
					&& measurementList.equals(this.selectedMeasurementList)) {
				this.setSelectedMeasurementList(null);
			}
			final IProfile profile = removedSeries.getSelectedProfile();
			if ((profile != null) && profile.equals(this.selectedProfile)) {
				this.setSelectedProfile(null);
			}
			final IDataset dataset = removedSeries.getSelectedDataset();
			if ((dataset != null) && dataset.equals(this.selectedDataset)) {
				this.setSelectedDataset(null);
			}
			ISampleGroup sampleGroup = removedSeries.getSelectedSampleGroup();
			if ((sampleGroup != null)
					&& sampleGroup.equals(this.selectedSampleGroup)) {
				this.setSelectedSampleGroup(null);
			}
			ITree tree = removedSeries.getSelectedTree();
			if ((tree != null) && tree.equals(this.selectedTree)) {
				this.setSelectedTree(null);
			}
			IPathway pathway = removedSeries.getSelectedPathway();
			if ((pathway != null) && pathway.equals(this.selectedPathway)) {
				this.setSelectedPathway(null);
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public synchronized boolean removeAll(Collection c) {
		// Once anything was removed, every non-null element of c is checked against the
		// selections, whether or not that element was in the list.
		if (super.removeAll(c)) {
			// The loop walks c, not the elements actually removed, and skips null entries so the
			// cast and getters never see null.
			for (final Object o : c) {
				if (o == null) {
					continue;
				}
				// A non-null element of c that is not an ISeries throws ClassCastException here,
				// after super.removeAll has already changed the list.
				final ISeries series = (ISeries) o;
				final IMeasurementList measurementList =
						series.getSelectedMeasurementList();
				if ((measurementList != null)
						&& measurementList.equals(this.selectedMeasurementList)) {
					this.setSelectedMeasurementList(null);
				}
				final IProfile profile = series.getSelectedProfile();
				if ((profile != null) && profile.equals(this.selectedProfile)) {
					this.setSelectedProfile(null);
				}
				final IDataset dataset = series.getSelectedDataset();
				if ((dataset != null) && dataset.equals(this.selectedDataset)) {
					this.setSelectedDataset(null);
				}
				ISampleGroup sampleGroup = series.getSelectedSampleGroup();
				if ((sampleGroup != null)
						&& sampleGroup.equals(this.selectedSampleGroup)) {
					this.setSelectedSampleGroup(null);
				}
				ITree tree = series.getSelectedTree();
				if ((tree != null) && tree.equals(this.selectedTree)) {
					this.setSelectedTree(null);
				}
				IPathway pathway = series.getSelectedPathway();
				if ((pathway != null) && pathway.equals(this.selectedPathway)) {
					this.setSelectedPathway(null);
				}
			}
			// The return value reflects only whether the list changed, not whether any selection
			// was reset.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Selections are cleared for each series not in c before super.retainAll runs, using
	 * c.contains as the test for which series leave.
	 */
	@Override
	public synchronized boolean retainAll(Collection c) {
		// The setters change only selection fields, never the list, so walking this while they run
		// does not disturb the iteration.
		for (final ISeries series : (Iterable<ISeries>) this) {
			// Example: with list [A, B, C] and c = [A, C], only B's selections are compared
			// against the manager's.
			if (c.contains(series)) {
				continue;
			}
			IMeasurementList measurementList =
					series.getSelectedMeasurementList();
			if ((measurementList != null)
					&& measurementList.equals(this.selectedMeasurementList)) {
				this.setSelectedMeasurementList(null);
			}
			IProfile profile = series.getSelectedProfile();
			if ((profile != null) && profile.equals(this.selectedProfile)) {
				this.setSelectedProfile(null);
			}
			IDataset dataset = series.getSelectedDataset();
			if ((dataset != null) && dataset.equals(this.selectedDataset)) {
				this.setSelectedDataset(null);
			}
			ISampleGroup sampleGroup = series.getSelectedSampleGroup();
			if ((sampleGroup != null)
					&& sampleGroup.equals(selectedSampleGroup)) {
				this.setSelectedSampleGroup(null);
			}
			ITree tree = series.getSelectedTree();
			if ((tree != null) && tree.equals(this.selectedTree)) {
				this.setSelectedTree(null);
			}
			IPathway pathway = series.getSelectedPathway();
			if ((pathway != null) && pathway.equals(this.selectedPathway)) {
				this.setSelectedPathway(null);
			}
		}
		// If every series is in c, nothing was cleared above and this call returns whatever the
		// superclass reports.
		return super.retainAll(c);
	}

	@Override
	public synchronized ISeries load(final String filePath) {
		return null;
	}

	@Override
	public synchronized ISeries unload(final String seriesID) {
		return null;
	}

	@Override
	public void export(String seriesID, Path filePath) {
		throw new NotImplementedException("Not implemented");
	}

	/**
	 * Raw List overload; a non-ISeries element throws ClassCastException before the null and
	 * duplicate checks run.
	 */
	@Override
	public void add(int index, Object element) {
		// This overload is not synchronized itself; the lock is taken by add(int, ISeries) after
		// the cast.
		add(index, (ISeries) element);
	}

	/**
	 * Raw List overload; casts, then applies the same null and duplicate checks as add(ISeries).
	 */
	@Override
	public boolean add(Object e) {
		// The lock is likewise taken by add(ISeries). A null e passes the cast and is rejected
		// there with NullPointerException.
		return add((ISeries) e);
	}
}
