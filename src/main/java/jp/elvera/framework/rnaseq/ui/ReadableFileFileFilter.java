/*
 * Chooser filter that shows directories so the user can browse, and otherwise only files that
 * PathUtils.isValidReadableFile accepts for their path and the extensions passed in.
 */
package jp.elvera.framework.rnaseq.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import jp.elvera.framework.rnaseq.PathUtils;

/**
 * This class represents the file filter to filter readable files.
 */
public class ReadableFileFileFilter extends FileFilter {

  private final String description;
  /**
   * The varargs array is stored as passed and handed unchanged to each accept call.
   */
  private final String[] extensions;

  public ReadableFileFileFilter(String description, String... extensions) {
    this.description = description;
    this.extensions = extensions;
  }

  @Override
  public boolean accept(File pathname) {
    return pathname.isDirectory() || PathUtils.isValidReadableFile(pathname.getPath(), extensions);
  }

  @Override
  public String getDescription() {
    return description;
  }
}
