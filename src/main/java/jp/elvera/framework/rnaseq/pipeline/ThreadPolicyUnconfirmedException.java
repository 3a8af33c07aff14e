/*
 * IOException with a fixed message reporting that saved thread settings could not be established,
 * which keeps the cause.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;

public final class ThreadPolicyUnconfirmedException extends IOException {
  
  private static final long serialVersionUID = 1L;
  
  public ThreadPolicyUnconfirmedException(Throwable cause) {
    super("Cannot establish saved thread settings; automatic retry stopped", cause);
  }
}
