/*
 * Declares a table of chromosome entries, looked up by ID, by chromosome, or by an overlapping
 * interval, plus each chromosome's extent.
 */
package jp.elvera.framework.model;

/**
 * 染色体上のエントリを検索するテーブルを表します。
 *
 */
public interface IGenomeTable {

    String[] getChroms();

    ChromPosition getStartEnd(String chrom);

    IBiologicalEntry getEntry(String entryID);

    IBiologicalEntry[] getEntries(String[] entryIDs);

    IBiologicalEntry[] getEntries(String chrom);

    /**
     * @param position 区間
     * @return 区間に重なるエントリ
     */
    IBiologicalEntry[] getEntries(ChromPosition position);

    IBiologicalEntry[] getEntries();
}
