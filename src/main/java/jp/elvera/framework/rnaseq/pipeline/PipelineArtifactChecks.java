/*
 * Limits shared artifact validation to three task types, and turns an interrupted fingerprint into
 * InterruptedIOException while restoring the thread's interrupt flag.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/** Task-specific wrapper around the shared task-artifact contract. */
public final class PipelineArtifactChecks {
  public static Map<String, Object> fingerprint(Path path) throws IOException {
    try {
      return PipelineBamValidator.fingerprint(path);
    } catch (InterruptedException ex) {
      // Re-sets the interrupt flag that catching cleared, so code further up can still see the
      // interruption.
      Thread.currentThread().interrupt();
      throw new InterruptedIOException("Artifact validation interrupted");
    }
  }

  public static Map<String, Object> validate(
      String taskType,
      List<Path> inputPaths,
      List<Path> outputPaths,
      Map<String, ?> parameters)
      throws IOException {
    // Unknown task types and empty output lists are rejected before anything is delegated.
    if (!SUPPORTED.contains(taskType)) {
      throw new IOException("Unsupported shared artifact stage: " + taskType);
    }
    if (outputPaths.isEmpty()) {
      throw new IOException("No declared outputs: " + taskType);
    }
    return PipelineArtifactValidator.validate(
        taskType, inputPaths, outputPaths, parameters);
  }

  private PipelineArtifactChecks() {}

  /**
   * Exact, case-sensitive names compared with taskType.
   */
  private static final List<String> SUPPORTED =
      List.of("GzipTask", "FastpTask", "Hisat2Task");
}
