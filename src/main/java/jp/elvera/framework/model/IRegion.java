/*
 * Declares a named genome table that can be renamed and reports whether it has values.
 */
package jp.elvera.framework.model;

/**
 * 名前の付いたエントリの集合であるリージョンを表します。
 *
 */
public interface IRegion extends IGenomeTable, IModel {

    /**
     * @return エントリが数値情報を持つ場合true
     */
    boolean hasValue();

    void setName(String name);
}
