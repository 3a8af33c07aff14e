/*
 * Holds one genomic feature: its chromosome, start and end coordinates, and an optional id, name,
 * score, strand and sub-blocks, exposed through IBiologicalEntry. Both constructors store the
 * smaller coordinate as start and the larger as end, so every getter and the strand-aware start
 * and end can rely on start <= end. Only the id has a setter.
 */
package jp.elvera.framework.model;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * BED type feature. see {@link [bed format] http
 * ://genome.ucsc.edu/FAQ/FAQformat.html#format1} and {@link [BED12] http
 * ://genome.ucsc.edu/FAQ/FAQformat.html#format14}.
 *
 *
 */
public class BiologicalEntry implements IBiologicalEntry {

    private static final Logger logger = Logger.getLogger(BiologicalEntry.class.getName());

    private String id;

    private String chrom;

    private final int start;

    private final int end;

    private String name;

    private final float score;

    private IChrom.Strand strand;

    private IBlock[] blocks;

    /**
     * Arguments come as end then start, but the swap below makes their order irrelevant: ("chr1",
     * 10, 20) and ("chr1", 20, 10) both give start 10 and end 20. The remaining fields get
     * placeholders: an empty id, a null name, a NaN score, the UNKNOWN strand and no blocks.
     */
    public BiologicalEntry(final String chrom, final int end, final int start) {
        this.id = "";
        this.chrom = chrom;
        if (start < end) {
            this.start = start;
            this.end = end;
        } else {
            this.start = end;
            this.end = start;
        }
        this.name = null;
        this.score = Float.NaN;
        this.strand = IChrom.Strand.UNKNOWN;
        this.blocks = new Block[0];
    }

    public BiologicalEntry(final String id, final String chrom, final int end, final int start, final String name, final float score, final IChrom.Strand strand,
            final IBlock[] blocks) {
        this.id = id;

        this.chrom = chrom;

        if (start < end) {
            this.start = start;
            this.end = end;
        } else {
            this.start = end;
            this.end = start;
        }

        this.name = name;
        this.score = score;
        this.strand = strand;

        // A null block array becomes an empty one, so getBlockCount returns 0 instead of throwing.
        if (blocks == null) {
            this.blocks = new Block[0];
        } else {
            this.blocks = blocks;
        }
    }

    @Override
    public IBlock getBlockAt(final int index) {
        return blocks[index];
    }

    @Override
    public int getBlockCount() {
        return blocks.length;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this entry.
     */
    @Override
    public IBlock[] getBlocks() {
        return blocks;
    }

    @Override
    public String getChrom() {
        return chrom;
    }

    @Override
    public int getEnd() {
        return end;
    }

    @Override
    public float getScore() {
        return score;
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public IChrom.Strand getStrand() {
        return strand;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setID(final String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "BiologicalEntry [ID=" + id + ", chrom=" + chrom + ", start=" + start + ", end=" + end + ", name=" + name + ", score=" + score + ", strand="
                + strand + ", blocks=" + Arrays.toString(blocks) + "]";
    }

    /**
     * Integer division rounds down, so start 10 and end 15 give 12. Adding half the length to
     * start avoids the overflow that start + end could hit for large coordinates.
     */
    @Override
    public int getCenter() {
        return start + (end - start) / 2;
    }

    @Override
    public int getStartByStrand() {
        // start <= end always holds after construction; a minus-strand entry starts at its end.
        return (strand != IChrom.Strand.MINUS) ? start : end;
    }

    @Override
    public int getEndByStrand() {
        return (strand != IChrom.Strand.MINUS) ? end : start;
    }
}
