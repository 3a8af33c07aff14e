/*
 * Holds a region's entries in memory, grouped by chromosome. setEntries replaces all contents and
 * recomputes each chromosome's span from 1 to its largest end. The lookups work like those of the
 * genome table but read the maps directly, with no lazy build or locking. The valued flag is only
 * stored and reported by hasValue.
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
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;

/**
 * IRegionインターフェースの実装クラス。
 *
 *
 */
public class RegionImpl extends AbstractModel implements IRegion {
	
	/** ゼロサイズ */
	private static final IBiologicalEntry[] EMPTY_ENTRIES = new IBiologicalEntry[0];
	
	/** Logger */
	private static final Logger LOGGER = Logger.getLogger(RegionImpl.class.getName());
	
	/**
	 * 染色体名をキーにした、エントリのリストのMap。
	 */
	private final Map entriesByChrom;
	
	/**
	 * 染色体名をキーにした、染色体ごとの開始終了位置のMap。
	 */
	private final Map chromPositions;
	
	/**
	 * エントリが数値情報を持つか否か。
	 */
	private boolean valued;
	
	/**
	 * エントリが数値情報を持つか否かを設定する。
	 *
	 * @param valued 数値情報を持つ場合true
	 */
	public void setValued(boolean valued) {
		this.valued = valued;
	}
	
	/**
	 * インスタンスを構築する。
	 */
	public RegionImpl() {
		// Until setEntries is called, lookups return empty arrays or null.
		this.entriesByChrom = new HashMap();
		this.chromPositions = new HashMap();
	}
	
	/**
	 * 指定したIDと名前でRegionImplインスタンスを初期化する。
	 *
	 * @param itemID リージョンの識別ID。
	 * @param name リージョンの名前。
	 */
	public RegionImpl(String itemID, String name) {
		this(itemID, name, false);
	}
	
	/**
	 * 指定したIDと名前, Value情報の要否でRegionImplインスタンスを初期化する。
	 *
	 * @param itemID リージョンの識別ID。
	 * @param name リージョンの名前。
	 * @param valued Valueの要否
	 */
	public RegionImpl(String itemID, String name, boolean valued) {
		// this() runs first, so the maps exist before the ID and name are set.
		this();
		this.setID(itemID);
		this.setName(name);
		this.valued = valued;
	}
	
	/**
	 * 有効な染色体の一覧を取得する。
	 *
	 * @return 染色体一覧。
	 */
	@Override
	public String[] getChroms() {
		// The names come back in HashMap order, not sorted.
		return (String[]) entriesByChrom.keySet().toArray(new String[0]);
	}
	
	/**
	 * 特定の染色体の開始終了位置を取得する。
	 *
	 * @param chrom 取得する染色体の名前。
	 * @return 染色体の開始終了位置が含まれるオブジェクト。
	 */
	@Override
	public ChromPosition getStartEnd(String chrom) {
		// Returns null for an unknown chromosome or before setEntries.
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
		Validate.notEmpty(entryID, "ID is null or empty");
		
		// This is a linear scan; with duplicate IDs, the entry found first in HashMap iteration
		// order is returned.
		for (Map.Entry<String, List<IBiologicalEntry>> anotherEntrySet : (Set<Map.Entry<String, List<IBiologicalEntry>>>) entriesByChrom.entrySet()) {
			for (IBiologicalEntry anotherEntry : anotherEntrySet.getValue()) {
				if (entryID.equals(anotherEntry.getID())) return anotherEntry;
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
		Validate.notEmpty(entryIDs, "IDs is null or empty");
		
		// Duplicate IDs collapse, and IDs with no entry are skipped.
		Set entrySet = new HashSet(Arrays.asList(entryIDs));
		// Entries that the comparator ranks equal are kept only once.
		Set result = new TreeSet(new EntryStartComparator());
		
		for (Map.Entry<String, List<IBiologicalEntry>> anotherEntrySet : (Set<Map.Entry<String, List<IBiologicalEntry>>>) entriesByChrom.entrySet()) {
			for (IBiologicalEntry anotherEntry : anotherEntrySet.getValue()) {
				if (entrySet.contains(anotherEntry.getID())) {
					result.add(anotherEntry);
				}
			}
		}
		
		return (IBiologicalEntry[]) result.toArray(new IBiologicalEntry[0]);
	}
	
	/**
	 * 指定した染色体に該当するエントリの一覧を取得する。
	 *
	 * @param chrom 取得する染色体の名前。
	 * @return 指定した染色体に該当するエントリの一覧。
	 */
	@Override
	public IBiologicalEntry[] getEntries(String chrom) {
		if (!entriesByChrom.containsKey(chrom)) return EMPTY_ENTRIES;
		
		// Copying first means the sort leaves the stored list in insertion order.
		IBiologicalEntry[] result = (IBiologicalEntry[]) ((List) entriesByChrom.get(chrom)).toArray(EMPTY_ENTRIES);
	
		Arrays.parallelSort(result, new EntryStartComparator());
		
		return result;
	}
	
	/**
	 * 全てのエントリのリストを取得する。
	 *
	 * @return 全てのエントリのリスト。
	 */
	@Override
	public IBiologicalEntry[] getEntries() {
		// Chromosomes are merged into one set ordered by EntryStartComparator alone.
		Set resultTree = new TreeSet(new EntryStartComparator());
		for (Map.Entry<String, List<IBiologicalEntry>> anotherEntry : (Set<Map.Entry<String, List<IBiologicalEntry>>>) entriesByChrom.entrySet()) {
			resultTree.addAll(anotherEntry.getValue());
		}
		
		return (IBiologicalEntry[]) resultTree.toArray(EMPTY_ENTRIES);
	}
	
	/**
	 * 指定した位置情報に含まれるエントリを取得する。
	 *
	 * @param cp
	 *            取得する範囲の染色体位置情報
	 * @return 指定した区間に存在するエントリのリスト。指定した区間と重複するエントリを含む。
	 */
	@Override
	public IBiologicalEntry[] getEntries(ChromPosition cp) {
		// cp must not be null; a chromosome with no entries yields an empty array.
		String chrom = cp.getChrom();
		int start = cp.getStart();
		int end = cp.getEnd();
		
		// These are probe entries reaching out from the interval bounds, so entries that end at
		// start or begin at end sort inside the sets; used only as TreeSet keys.
		IBiologicalEntry startPoint = new BiologicalEntry(chrom, start, Integer.MIN_VALUE);
		IBiologicalEntry endPoint = new BiologicalEntry(chrom, end, Integer.MAX_VALUE);
		
		// Both trees are rebuilt on every call, so each query sorts the chromosome's list again.
		Set startTree = new TreeSet(new EntryStartComparator());
		List startList = (List) entriesByChrom.get(chrom);
		if (startList != null) startTree.addAll(startList);
		
		Set endTree = new TreeSet(new EntryEndComparator());
		if (startList != null) endTree.addAll(startList);
		
		Set headSet = ((TreeSet) startTree).headSet(endPoint, true);
		Set tailSet = ((TreeSet) endTree).tailSet(startPoint, true);
		
		// 開始が区間の終了位置以下で、かつ終了が区間の開始位置以上のものだけを残す
		List result = new ArrayList(headSet);
		// For the interval 100–200, an entry at 150–250 stays, 50–90 fails the end test, and
		// 210–300 fails the start test.
		result.retainAll(tailSet);
		
		Collections.sort(result, new EntryStartComparator());
		
		return (IBiologicalEntry[]) result.toArray(EMPTY_ENTRIES);
	}
	
	/**
	 * エントリを設定し、染色体ごとの一覧と開始終了位置を作り直す。
	 *
	 * @param entries 設定するエントリ
	 */
	public void setEntries(IBiologicalEntry[] entries) {
		// Clearing first makes this a replacement, not an append; a null array throws
		// NullPointerException after both maps are already emptied.
		entriesByChrom.clear();
		chromPositions.clear();
		
		Map endPositions = new HashMap();
		
		// Each chromosome's list keeps the array order; getEntries(String) sorts its copy anyway.
		for (IBiologicalEntry anotherEntry : entries) {
			final IBiologicalEntry anotherMM = anotherEntry;
			final String anotherChrom = anotherMM.getChrom();
			final int anotherEnd = anotherMM.getEnd();
			
			if (!entriesByChrom.containsKey(anotherChrom)) entriesByChrom.put(anotherChrom, new ArrayList());
			
			((List) entriesByChrom.get(anotherChrom)).add(anotherMM);
			
			// Seeding with 1 keeps each chromosome's end at least 1.
			if (!endPositions.containsKey(anotherChrom)) endPositions.put(anotherChrom, 1);
			
			// This keeps a running maximum; for example, ends of 120, 80 and 300 leave 300.
			endPositions.put(anotherChrom, Math.max(anotherEnd, (Integer) endPositions.get(anotherChrom)));
		}
		
		// 染色体ごとの最後の位置を保存
		for (Map.Entry<String, Integer> anotherEntry : (Set<Map.Entry<String, Integer>>) endPositions.entrySet()) {
			final String anotherChrom = anotherEntry.getKey();
			final Integer anotherEndPosition = anotherEntry.getValue();
			// The start is always 1, whatever the smallest entry start is.
			chromPositions.put(anotherChrom, new ChromPosition(anotherChrom, 1, anotherEndPosition));
		}
	}
	
	/**
	 * エントリが数値情報を持つかを返す。
	 *
	 * @return エントリが数値情報を持つか
	 */
	@Override
	public boolean hasValue() {
		return valued;
	}
	
	/**
	 * 指定した名前の染色体にエントリがあるかチェックする。
	 *
	 * @param chrom 検索する染色体名。
	 * @return 染色体が存在するかどうか。
	 */
	public boolean hasEntry(String chrom) {
		// Despite the method name, this checks chromosome keys, not entry IDs.
		return entriesByChrom.containsKey(chrom);
	}
	
}
