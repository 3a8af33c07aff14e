/*
 * Pairs a file channel with its lock and a mutable reference count that starts at one.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

final class LockedChannel {
  
  final FileChannel channel;
  final FileLock lock;
  int refCount = 1;
  
  LockedChannel(FileChannel channel, FileLock lock) {
    this.channel = channel;
    this.lock = lock;
  }
}
