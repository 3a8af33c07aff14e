/*
 * Chooser filter that lists directories, so the user can move through them, and otherwise only
 * files that PathUtils.isValidExecutableFile accepts by their path; the description is returned as
 * given.
 */
package jp.elvera.framework.rnaseq.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import jp.elvera.framework.rnaseq.PathUtils;

/**
 * This class represents the file filter to filter executable files.
 */
public class ExecutableFileFileFilter extends FileFilter {

  private final String description;

  public ExecutableFileFileFilter(String description) {
    this.description = description;
  }

  @Override
  public boolean accept(File pathname) {
    return pathname.isDirectory() || PathUtils.isValidExecutableFile(pathname.getPath());
  }

  @Override
  public String getDescription() {
    return description;
  }
}
