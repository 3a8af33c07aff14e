/*
 * Declares a chromosome type whose Strand enum gives plus, minus or unknown.
 */
package jp.elvera.framework.model;

/**
 * 染色体を表します。
 *
 */
public interface IChrom {

    /**
     * 鎖の向き。
     */
    enum Strand {
        PLUS, MINUS, UNKNOWN
    }
}
