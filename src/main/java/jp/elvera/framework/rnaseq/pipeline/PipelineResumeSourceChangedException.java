package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;
import java.nio.file.Path;

/** Signals that a previously accepted input changed or became unavailable. */
public final class PipelineResumeSourceChangedException extends IOException {
  public final Path path;

  /**
   * The path is kept public so a caller can name the failed input; the underlying IOException is
   * kept as the cause.
   */
  public PipelineResumeSourceChangedException(final Path path, final IOException cause) {
    super("Previously accepted input changed or became unavailable: " + path, cause);
    this.path = path;
  }
}
