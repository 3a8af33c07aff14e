package jp.elvera.framework.model;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

/**
 * 生体要素のソート順を比較するクラスの基底クラスです。
 * <p>
 * 生体要素は以下の順番で比較されます。
 * <ol>
 * <li>染色体の文字列比較</li>
 * <li>座標</li>
 * <li>IDの文字列比較</li>
 * </ol>
 * </p>
 * 
 *
 */
abstract class BiologicalEntryComparator implements Comparator {

    /**
     * 生体要素の比較を行います。
     * 
     * @param o1 生体要素1
     * @param o2 生体要素2
     * @return 比較結果
     */
    public int compare(IBiologicalEntry o1, IBiologicalEntry o2) {
        // The same reference or two nulls give 0; a null entry sorts before any non-null one.
        if (o1 == o2) return 0;
        if (o1 == null && o2 != null) return -1;
        if (o1 != null && o2 == null) return 1;

        // Keys are compared in order: chromosome, then location from the subclass, then ID.
        int result = compareChromosomes(o1, o2);
        if (result != 0) return result;

        result = compareLocations(o1, o2);
        if (result != 0) return result;

        result = compareIds(o1, o2);
        return result;
    }

    /**
     * 染色体の比較を行います。
     * 
     * @param o1 生体要素1
     * @param o2 生体要素2
     * @return 比較結果
     */
    private int compareChromosomes(IBiologicalEntry o1, IBiologicalEntry o2) {
        return compareStrings(o1.getChrom(), o2.getChrom());
    }

    /**
     * 座標の比較を行います。
     * 
     * @param o1 生体要素1
     * @param o2 生体要素2
     * @return 比較結果
     */
    protected abstract int compareLocations(IBiologicalEntry o1, IBiologicalEntry o2);

    /**
     * IDの比較を行います。
     * 
     * @param o1 生体要素1
     * @param o2 生体要素2
     * @return 比較結果
     */
    private int compareIds(IBiologicalEntry o1, IBiologicalEntry o2) {
        return compareStrings(o1.getID(), o2.getID());
    }

    /**
     * 文字列の比較を行います。
     * 
     * @param s1 文字列1
     * @param s2 文字列2
     * @return 比較結果
     */
    private int compareStrings(String s1, String s2) {
        // StringUtils.compare puts a null before any non-null string and otherwise uses
        // String.compareTo, so "chr10" sorts before "chr2".
        return StringUtils.compare(s1, s2);
    }

    /**
     * 引数を生体要素として比較を行います。
     * 
     * @param o1 生体要素1
     * @param o2 生体要素2
     * @return 比較結果
     */
    @Override
    public int compare(Object o1, Object o2) {
        // An argument that is not an IBiologicalEntry throws ClassCastException.
        return compare((IBiologicalEntry) o1, (IBiologicalEntry) o2);
    }
}
