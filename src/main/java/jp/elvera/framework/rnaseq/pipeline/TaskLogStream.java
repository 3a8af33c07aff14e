/*
 * Copies bytes to a wrapped stream while splitting them into lines, and sends each line to the run
 * log under the task with the label "htsjdk". Bytes build up in a buffer up to and including a
 * newline. The buffered line is then decoded as UTF-8, stripped of trailing whitespace and logged,
 * and the buffer is reset.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import jp.elvera.framework.rnaseq.task.PublishableTask;

class TaskLogStream extends OutputStream {
  
  final PublishableTask task;
  final PipelineRunLog log;
  final OutputStream out;
  private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
  
  TaskLogStream(PipelineRunLog log, PublishableTask task, OutputStream out) {
    this.task = task;
    this.out = out;
    this.log = Objects.requireNonNull(log);
  }
  @Override public synchronized void write(int b) throws IOException {
    buf.write(b);
    if (b == '\n') {
      log.message(
        task,
        "htsjdk",
        buf.toString(StandardCharsets.UTF_8).stripTrailing());
      buf.reset();
    }
    out.write(b);
  }
  @Override public synchronized void write(byte[] b, int off, int len) throws IOException {
    // Scans byte by byte, so a chunk with several newlines yields one log message per line; the
    // whole chunk is then forwarded in a single call.
    for (int i = off; i < off + len; i++) {
      buf.write(b[i]);
      if (b[i] == '\n') {
        log.message(
          task,
          "htsjdk",
          buf.toString(StandardCharsets.UTF_8).stripTrailing());
        buf.reset();
      }
    }
    out.write(b, off, len);
  }
  /**
   * Only the wrapped stream is flushed; a partial line stays buffered until its newline arrives.
   */
  @Override public void flush() throws IOException { out.flush(); }
}
