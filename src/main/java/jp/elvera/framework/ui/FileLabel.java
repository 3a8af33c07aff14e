package jp.elvera.framework.ui;

import java.io.File;

import javax.swing.JLabel;

/**
 * Label showing a file's name with its system icon.
 */
@SuppressWarnings("serial")
public class FileLabel extends JLabel {

    public FileLabel(final File file) {
        super(file.getName(), FrameworkComponentUtilities.getIcon(file), LEADING);
    }
}
