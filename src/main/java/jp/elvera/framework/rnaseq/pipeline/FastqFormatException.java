/*
 * Package-private IOException that signals malformed FASTQ content, carrying only a message.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;

final class FastqFormatException extends IOException {
  
  FastqFormatException(String message) {
    super(message);
  }
}
