/*
 * Writes a BAM header to any output stream by reaching the static header routine of the htsjdk BAM
 * writer; the private constructor is never called.
 */
package jp.elvera.framework.rnaseq.task;

import htsjdk.samtools.BAMFileWriter;
import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.util.BinaryCodec;

import java.io.File;
import java.io.OutputStream;

final class BamHeaderWriter extends BAMFileWriter {
    private BamHeaderWriter() {
        // writeHeaderを使うためだけに継承し、インスタンスは生成しない。
        super(OutputStream.nullOutputStream(), (File) null);
    }

    /** BAMのヘッダを指定したストリームへ書き出す。 */
    static void writeHeaderTo(OutputStream output, SAMFileHeader header) {
        // The codec wraps the caller's stream and is not closed here, so the caller still owns
        // that stream.
        writeHeader(new BinaryCodec(output), header);
    }
}
