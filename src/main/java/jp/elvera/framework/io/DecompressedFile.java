package jp.elvera.framework.io;

import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

/**
 * A decompressed cache file with the source size and modification time it was made from.
 */
final class DecompressedFile {

  final Path path;
  final long size;
  final FileTime lastModified;

  DecompressedFile(Path path, long size, FileTime lastModified) {
    this.path = path;
    this.size = size;
    this.lastModified = lastModified;
  }
}
