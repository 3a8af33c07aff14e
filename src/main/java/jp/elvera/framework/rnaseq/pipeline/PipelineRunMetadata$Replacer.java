package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;
import java.nio.file.Path;

/** Moves a freshly written temporary file over a management file. */
public interface PipelineRunMetadata$Replacer {
    /**
     * Replaces the target file with the source file.
     *
     * @param source source file
     * @param target target file
     * @throws IOException when replacement fails
     */
    void replace(Path source, Path target) throws IOException;
}
