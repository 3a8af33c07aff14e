/*
 * Contract for checking two read files and returning named results.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.nio.file.Path;
import java.util.Map;

interface PairedFileValidator {
  
  Map<String, Object> validate(Path read1, Path read2);
}
