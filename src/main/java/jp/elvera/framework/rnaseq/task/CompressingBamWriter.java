/*
 * Implements the htsjdk record-writer interface. Each alignment is encoded with a BAM record codec
 * into a ParallelBamOutputStream, which gets the compressor executor, a cap on outstanding writes
 * and a cancellation check. The constructor opens the file, binds the codec to the stream and
 * writes the header before any record can be added. close and abort hand off to the stream's close
 * and abort. Both turn an IOException into RuntimeIOException.
 */
package jp.elvera.framework.rnaseq.task;

import htsjdk.samtools.BAMRecordCodec;
import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.util.ProgressLoggerInterface;
import htsjdk.samtools.util.RuntimeIOException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

final class CompressingBamWriter implements SAMFileWriter {
    private final SAMFileHeader header;
    private final BAMRecordCodec codec;
    private final ParallelBamOutputStream output;
    private ProgressLoggerInterface progressLogger;

    @SuppressWarnings("resource")
    CompressingBamWriter(SAMFileHeader header, Path output, ExecutorService compressors,
                         int maxOutstandingWrites, BooleanSupplier cancellationRequested) {
        try {
            this.header = header;
            // CREATE_NEW makes the open fail if the file already exists, so an earlier output is
            // never overwritten.
            this.output = new ParallelBamOutputStream(
                new BufferedOutputStream(Files.newOutputStream(
                    output, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)),
                compressors, maxOutstandingWrites, cancellationRequested);
            codec = new BAMRecordCodec(header);
            codec.setOutputStream(this.output, output.toString());
            try {
                BamHeaderWriter.writeHeaderTo(this.output, header);
            } catch (RuntimeException | Error e) {
                // ヘッダの書き込みに失敗したら出力を中断する。
                try {
                    this.output.abort();
                } catch (IOException cleanup) {
                    // 元の例外を保ったまま、中断時の例外を添えて報告する。
                    e.addSuppressed(cleanup);
                }
                throw e;
            }
        } catch (Throwable thrown) {
            // Rethrows anything, including the checked IOException from opening the file, without
            // wrapping, even though the constructor declares no checked exception.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void addAlignment(SAMRecord record) {
        // Encodes straight into the compressing stream. The optional progress logger counts a
        // record only after encoding returns.
        codec.encode(record);
        if (progressLogger != null) progressLogger.record(record);
    }

    @Override
    public SAMFileHeader getFileHeader() {
        return header;
    }

    @Override
    public void setProgressLogger(ProgressLoggerInterface progressLogger) {
        this.progressLogger = progressLogger;
    }

    @Override
    public void close() {
        try {
            // The interface's close declares no checked exception, so an IOException from closing
            // is wrapped in the unchecked RuntimeIOException.
            output.close();
        } catch (IOException e) {
            throw new RuntimeIOException(e);
        }
    }

    /**
     * Used on failure paths in place of close. It calls the stream's abort and wraps an
     * IOException the same way.
     */
    void abort() {
        try {
            output.abort();
        } catch (IOException e) {
            throw new RuntimeIOException(e);
        }
    }

    // 検査例外を宣言せずにそのまま投げ直す。
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
