/*
 * Combines several Swing FileFilters into one FilenameFilter. A name passes when at least one
 * filter accepts the File built from the directory and that name.
 */
package jp.elvera.framework.ui;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * 複数のFileFilterのいずれかに一致するファイルを受け入れるFilenameFilter
 *
 */
class AnyFileFilter implements FilenameFilter {

    private final FileFilter[] filters;

    public AnyFileFilter(FileFilter[] filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(File parent, String name) {
        File f = new File(parent, name);
        // Stops at the first filter that matches; an empty array accepts nothing and returns
        // false.
        for (FileFilter filter : filters) {
            if (filter.accept(f)) {
                return true;
            }
        }
        return false;
    }

}
