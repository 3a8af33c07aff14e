/*
 * Line sink whose accept may throw IOException, used to emit merged-table lines.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;

interface ThrowingStringConsumer {
  
  void accept(String line) throws IOException;
}
