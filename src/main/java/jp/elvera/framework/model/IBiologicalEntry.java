/*
 * Declares a chromosome feature: ID, name, chromosome, start and end, score, strand, center, and
 * blocks read by index or as an array.
 */
package jp.elvera.framework.model;

/**
 * 染色体上の一つのフィーチャーを表します。
 *
 */
public interface IBiologicalEntry {

    String getID();

    String getName();

    String getChrom();

    int getStart();

    int getEnd();

    float getScore();

    IChrom.Strand getStrand();

    int getCenter();

    int getStartByStrand();

    int getEndByStrand();

    IBlock getBlockAt(int index);

    int getBlockCount();

    IBlock[] getBlocks();

    /**
     * エントリ内のブロックを表します。
     */
    interface IBlock {

        int getStart();

        int getEnd();
    }
}
