/*
 * Presents the measurements of an IMeasurementList as genome entries grouped by chromosome. On the
 * first lookup, buildIndex walks the series' "All Measurements" list in its own order, keeps only
 * the measurements in this list, and fills entriesByChrom along with a ChromPosition per
 * chromosome spanning from 1 to the largest end. Lookups then scan or sort those lists and return
 * new arrays ordered by EntryStartComparator.
 */
package jp.elvera.framework.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.Validate;

/**
 * IMeasurementListの計測をエントリとして扱うIGenomeTable実装。
 * インデックスは必要になった時点で構築する。
 */
public class MeasurementGenomeTable implements IGenomeTable {
	/**
	 * インスタンス化に使用された、IMeasurementList。
	 */
	private IMeasurementList measurementList;

	// 空の配列
	private static final IBiologicalEntry[] EMPTY_ENTRIES = new IBiologicalEntry[0];

	/**
	 * 染色体名をキーにした、エントリのリストのMap。
	 */
	private Map entriesByChrom;

	/**
	 * 染色体名をキーにした、染色体ごとの開始終了位置のMap。
	 */
	private Map chromPositions;

	/**
	 * インスタンスを作る。
	 *
	 * @param measurementList エントリとして扱う計測を含むIMeasurementList。
	 */
	public MeasurementGenomeTable(IMeasurementList measurementList) {
		// Both maps start empty and are filled by buildIndex on the first lookup; every lookup but
		// getStartEnd builds it through getChroms.
		this.measurementList = measurementList;

		entriesByChrom = new HashMap();
		chromPositions = new HashMap();
	}

	/**
	 * インデックスを構築する。
	 *
	 */
	private void buildIndex() {

		// 全計測の並び順のまま、このリストに含まれる計測だけを残す。
		DefaultMeasurementList allMeasurements = new DefaultMeasurementList();
		// The series list sets the order and retainAll filters it; for example, all = [a, b, c]
		// with this list {c, a} gives [a, c].
		allMeasurements.addAll(measurementList.getSeries().getMeasurementList("All Measurements"));
		allMeasurements.retainAll(measurementList);

		// End Position取得のために使う。
		Map endPositions = new HashMap();
		// measurement取得を繰り返す。
		for (IMeasurement anotherMeasurement : (Iterable<IMeasurement>) allMeasurements) {
			// Every measurement must also be an IBiologicalEntry, or this cast throws
			// ClassCastException.
			final IBiologicalEntry anotherMM = (IBiologicalEntry) anotherMeasurement;
			final String anotherChrom = anotherMM.getChrom();
			final int anotherEnd = anotherMM.getEnd();

			if (!entriesByChrom.containsKey(anotherChrom))
				entriesByChrom.put(anotherChrom, new ArrayList());

			((List)entriesByChrom.get(anotherChrom)).add(anotherMM);

			// Seeding with 1 keeps each chromosome's end at least 1, so an entry ending at 0 still
			// gives an end of 1.
			if (!endPositions.containsKey(anotherChrom))
				endPositions.put(anotherChrom, 1);

			// This keeps a running maximum; for example, ends of 500 and then 300 on chr1 leave
			// 500.
			endPositions.put(anotherChrom, Math.max(anotherEnd, (Integer)endPositions.get(anotherChrom)));
		}

		// 染色体ごとの最後の位置を保存
		for (Map.Entry<String,Integer> anotherEntry : ((Set<Map.Entry<String,Integer>>)endPositions.entrySet())) {
			final String anotherChrom = anotherEntry.getKey();
			final Integer anotherEndPosition = anotherEntry.getValue();
			// The start is fixed at 1 whatever the smallest entry start is.
			chromPositions.put(anotherChrom, new ChromPosition(anotherChrom, 1, anotherEndPosition));
		}

	}

	/**
	 * 有効な染色体の一覧を取得する。
	 *
	 * @return 染色体名の一覧。
	 */
	@Override
	public String[] getChroms() {
		// The lock only covers the check and the build. If the list contributes no measurements,
		// the map stays empty and every call runs buildIndex again.
		synchronized (entriesByChrom) {
			if (entriesByChrom.size() <= 0)
				buildIndex();
		}

		// The names come back in HashMap order, not sorted.
		return (String[])entriesByChrom.keySet().toArray(new String[0]);
	}

	/**
	 * 特定の染色体の開始終了位置情報を取得する。
	 *
	 * @param chrom 取得する染色体の名前。
	 * @return 染色体の開始終了位置が含まれるオブジェクト。
	 */
	@Override
	public ChromPosition getStartEnd(String chrom) {
		// This method locks entriesByChrom, like the other lazy builders. An
		// unknown chromosome returns null.
		synchronized (entriesByChrom) {
			// This tests chromPositions rather than entriesByChrom; buildIndex fills both from the
			// same entries.
			if (chromPositions.size() <= 0)
				buildIndex();
		}

		return (ChromPosition) chromPositions.get(chrom);
	}

	/**
	 * IDから既存のエントリを取得する。
	 *
	 * @param entryID 取得するエントリのID。
	 * @return IDに対応するエントリ。見つからない場合はnull。
	 */
	@Override
	public IBiologicalEntry getEntry(String entryID) {
		// commons-lang3 throws NullPointerException for null and IllegalArgumentException for an
		// empty ID.
		Validate.notEmpty(entryID, "entryID is null or empty");
		getChroms();

		// This is a linear scan; with duplicate IDs, the entry found first in HashMap iteration
		// order is returned.
		for (Map.Entry<String,List<IBiologicalEntry>> anotherEntrySet : (Set<Map.Entry<String, List<IBiologicalEntry>>>)entriesByChrom.entrySet()) {
			for (IBiologicalEntry anotherEntry : anotherEntrySet.getValue()) {
				if (entryID.equals(anotherEntry.getID()))
					return anotherEntry;
			}
		}
		return null;
	}

	/**
	 * IDから既存の複数のエントリを取得する。
	 *
	 * @param entryIDs 取得するエントリのIDのリスト。
	 * @return 取得したエントリの一覧。
	 */
	@Override
	public IBiologicalEntry[] getEntries(String[] entryIDs) {
		Validate.notEmpty(entryIDs, "entryIDs is null or empty");
		getChroms();

		// Duplicate IDs collapse, and IDs with no entry are simply skipped.
		Set entrySet = new HashSet(Arrays.asList(entryIDs));
		// Entries that the comparator ranks equal are kept only once in this TreeSet.
		Set result = new TreeSet(new EntryStartComparator());

		for (Map.Entry<String,List<IBiologicalEntry>> anotherEntrySet : (Set<Map.Entry<String, List<IBiologicalEntry>>>)entriesByChrom.entrySet()) {
			for (IBiologicalEntry anotherEntry : anotherEntrySet.getValue()) {
				if (entrySet.contains(anotherEntry.getID())) {
					result.add(anotherEntry);
				}
			}
		}

		return (IBiologicalEntry[])result.toArray(new IBiologicalEntry[0]);

	}

	/**
	 * エントリを染色体単位で取得する。
	 *
	 * @param chrom エントリを取得する染色体の名前。
	 * @return 指定した染色体に該当するエントリの一覧。
	 */
	@Override
	public IBiologicalEntry[] getEntries(String chrom) {
		getChroms();
		if (!entriesByChrom.containsKey(chrom))
			return EMPTY_ENTRIES;

		// Copying to an array means the sort below does not reorder the indexed list.
		IBiologicalEntry[] result = (IBiologicalEntry[])((List)entriesByChrom.get(chrom)).toArray(EMPTY_ENTRIES);

		Arrays.parallelSort(result, new EntryStartComparator());

		return result;
	}

	/**
	 * 指定した区間に含まれるエントリを取得する。
	 *
	 * @param cp 取得する範囲の染色体位置情報。
	 * @return 指定した区間に存在するエントリのリスト。指定した区間と重複するエントリを含む。
	 */
	@Override
	public IBiologicalEntry[] getEntries(ChromPosition cp) {
		getChroms();
		// cp must not be null.
		String chrom = cp.getChrom();
		int start = cp.getStart();
		int end = cp.getEnd();

		// These are probe entries reaching out from the interval bounds, so entries that end at
		// start or begin at end sort inside the sets. They serve only as keys for headSet and tailSet.
		IBiologicalEntry startPoint = new BiologicalEntry(chrom, start, Integer.MIN_VALUE);
		IBiologicalEntry endPoint = new BiologicalEntry(chrom, end, Integer.MAX_VALUE);

		// Both trees are rebuilt from the chromosome's list on every call, so each query costs a
		// sort of that list.
		Set startTree = new TreeSet(new EntryStartComparator());
		List startList = (List)entriesByChrom.get(chrom);
		if (startList != null)
			startTree.addAll(startList);

		Set endTree = new TreeSet(new EntryEndComparator());
		if (startList != null)
			endTree.addAll(startList);

		// 区間と重なるエントリは、開始が区間の終了位置以下で、
		// かつ終了が区間の開始位置以上のもの。
		Set headSet = ((TreeSet)startTree).headSet(endPoint, true);
		Set tailSet = ((TreeSet)endTree).tailSet(startPoint, true);

		// 両方の条件を満たすものだけを残す
		List result = new ArrayList(headSet);
		// This keeps the entries that satisfy both bounds; for the interval 100–200, an entry at
		// 150–250 stays, 50–90 fails the end test, and 210–300 fails the start test.
		result.retainAll(tailSet);

		Collections.sort(result, new EntryStartComparator());

		return (IBiologicalEntry[])result.toArray(EMPTY_ENTRIES);
	}

	/**
	 * 対象に登録されている全てのエントリを取得する。
	 *
	 * @return 全てのエントリ。
	 */
	@Override
	public IBiologicalEntry[] getEntries() {

		// This is the same lazy build as getChroms, written inline.
		synchronized (entriesByChrom) {
			if (entriesByChrom.size() <= 0)
				buildIndex();
		}

		// All chromosomes are merged into one set, so their relative order comes from
		// EntryStartComparator alone.
		Set resultTree = new TreeSet(new EntryStartComparator());
		for (Map.Entry<String,List<IBiologicalEntry>> anotherEntry : (Set<Map.Entry<String,List<IBiologicalEntry>>>)entriesByChrom.entrySet()) {
			resultTree.addAll(anotherEntry.getValue());
		}

		return (IBiologicalEntry[])resultTree.toArray(EMPTY_ENTRIES);
	}

    /**
     * Returns the list given to the constructor.
     */
    public IMeasurementList getMeasurementList() {
		return measurementList;
	}

}
