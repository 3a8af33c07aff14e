package jp.elvera.framework.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.WordUtils;

/**
 * JFileChooser extension class.
 *
 * @see JFileChooser
 */
public class AdvancedFileChooser extends JFileChooser {
    /**
     * The system property to use as native file dialogue for directories.
     */
    private static final String FILE_DIALOG_DIRECTORIES_PROPERTY = "apple.awt.fileDialogForDirectories";

    /**
     * The last location which user selected.
     */
    private static File lastDirectory = null;

    /**
     * Indicate the specified extension must be attached on file saving.<br>
     * Or set null to turn it off.
     */
    private FileNameExtensionFilter extensionFilterRequiredOnSaving = null;

    /**
     * The compiled pattern, which include checklist.
     */
    public static final Pattern INVALID_PATH_COMPONENT_NAME_PATTERN =
            createInvalidPathComponentNamePattern();

    /**
     * Pre-defined options for overwriting confirmation dialogue.
     * @see javax.swing.JOptionPane
     */
    private static final String[] OVERWRITE_OPTIONS = new String[] {"Replace", "Cancel"};

    /**
     * Constructs AdvancedFileChooser pointing to the user's default directory.
     * @see JFileChooser
     */
    public AdvancedFileChooser() {
        // lastDirectory is static, so every chooser in the JVM shares it. It is restored only
        // while it still exists as a directory; otherwise the JFileChooser default applies.
        if(null != lastDirectory && lastDirectory.isDirectory()) {
            setCurrentDirectory(lastDirectory);
        }
    }

    /**
     * Constructs AdvancedFileChooser using the given path.
     * @param currentDirectoryPath
     * @see JFileChooser
     */
    public AdvancedFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
        // Every constructor that takes an explicit location overwrites the shared lastDirectory
        // with it.
        lastDirectory = getCurrentDirectory();
    }

    /**
     * Constructs AdvancedFileChooser using the given File as the path.
     * @param currentDirectory
     * @see JFileChooser
     */
    public AdvancedFileChooser(File currentDirectory) {
        super(currentDirectory);
        lastDirectory = getCurrentDirectory();
    }

    /**
     * Constructs AdvancedFileChooser using the given fileSystemView.
     * @param fileSystemView
     * @see JFileChooser
     */
    public AdvancedFileChooser(FileSystemView fileSystemView) {
        super(fileSystemView);
        lastDirectory = getCurrentDirectory();
    }

    /**
     * Constructs AdvancedFileChooser using the given current directory and FileSystemView.
     * @param currentDirectory
     * @param fileSystemView
     * @see JFileChooser
     */
    public AdvancedFileChooser(File currentDirectory, FileSystemView fileSystemView) {
        super(currentDirectory, fileSystemView);
        lastDirectory = getCurrentDirectory();
    }

    /**
     * Constructs AdvancedFileChooser using the given current directory path and FileSystemView.
     * @param currentDirectoryPath
     * @param fileSystemView
     * @see JFileChooser
     */
    public AdvancedFileChooser(String currentDirectoryPath, FileSystemView fileSystemView) {
        super(currentDirectoryPath, fileSystemView);
        lastDirectory = getCurrentDirectory();
    }

    /**
     * The extension(s) needs to be attached on saving.
     * @return The FileNameExtensionFilter for file saving, otherwise returns null if none.
     */
    public FileNameExtensionFilter getExtensionFilterRequiredOnSaving() {
        return this.extensionFilterRequiredOnSaving;
    }

    /**
     * Indicate required extension on file saving.<br>
     * Extensions, which specified by given FileNameExtensionFilter, be matched or appended on saving.
     * @param extensionFilterRequiredOnSaving The required extension(s) filter, or null to turn it off.
     */
    public void setExtensionFilterRequiredOnSaving(FileNameExtensionFilter
                                                   extensionFilterRequiredOnSaving) {
        this.extensionFilterRequiredOnSaving = extensionFilterRequiredOnSaving;
    }

    /**
     * Judge if an extension need to be attached on saving.
     * @return true if it is, otherwise false.
     */
    public boolean isExtensionRequiredOnSaving() {
        return null != this.extensionFilterRequiredOnSaving;
    }

    /**
     * In save mode a name without a required extension gets the filter's first extension. An
     * existing target must be confirmed before the selection is approved. Every path that approves
     * also records the current directory.
     */
    @Override
    public void approveSelection() {
        // Only save dialogs need the extension and overwrite checks.
        if(SAVE_DIALOG != getDialogType()) {
            lastDirectory = getCurrentDirectory();
            super.approveSelection();
            return;
        }

        File file = getSelectedFile();

        // Nothing to approve without a selected file.
        if(null == file) {
            // Returning without super.approveSelection() leaves the chooser open.
            return;
        }

        // Pick name component.
        String filename = file.getName();

        // Append extension to file name, if needed.
        if(isExtensionRequiredOnSaving()) {
            FileNameExtensionFilter extensionFilterRequiredOnSaving =
                    getExtensionFilterRequiredOnSaving();

            // Append an extension, in case for the specified file doesn't have it.
            if(!extensionFilterRequiredOnSaving.accept(file)) {
                // With extensions {"csv", "txt"}, "report" becomes "report.csv" and "report.txt"
                // stays as it is. Going through setSelectedFile also sanitises the name.
                file = new File(file.getParent(),
                        filename
                                + "."
                                + extensionFilterRequiredOnSaving.getExtensions()[0]);
                setSelectedFile(file);
            }
        }

        if(file.exists()) {
            // Show overwrite confirmation dialogue.
            int confirmation = JOptionPane.showOptionDialog(
                    AdvancedFileChooser.this,
                    buildOverwriteMessage(file),
                    "", // NOI18N
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    OVERWRITE_OPTIONS,
                    OVERWRITE_OPTIONS[1]);

            // 0 is the index of "Replace" in OVERWRITE_OPTIONS. Cancel (1) and closing the dialog
            // (-1) approve nothing, so the chooser stays open for another name.
            if(0 == confirmation) {
                // Overwrite the file.
                lastDirectory = getCurrentDirectory();
                super.approveSelection();
            }
        } else {
            // Store, if no overwritable file exists.
            lastDirectory = getCurrentDirectory();
            super.approveSelection();
        }
    }

    @Override
    public void cancelSelection() {
        // For storing the last location when user cancelled selection.
        lastDirectory = getCurrentDirectory();
        super.cancelSelection();
    }

    /**
     * On macOS a native FileDialog replaces the Swing dialog, and the chooser only carries its
     * selection. The always-on-top flag and the directories property are both restored in finally,
     * including on early returns and recursive reopens.
     */
    @Override
    public int showSaveDialog(Component parent) {
        if(!SystemUtils.IS_OS_MAC_OSX) {
            // Use JFileChooser save dialog if not mac os.
            return super.showSaveDialog(parent);
        }

        // Retrieve the specified component windows, needed for always on top window issue on mac.
        Window window = getWindowOf(parent);
        boolean isAlwaysOnTop = false;
        if(null != window) {
            isAlwaysOnTop = window.isAlwaysOnTop();
            if(isAlwaysOnTop) {
                // Move non always on top, to drop the focus from always on top window.
                window.setAlwaysOnTop(false);
            }
        }

        // A new FileDialog is built on every call, including each recursive reopen.
        FileDialog fileDialog = createFileDialog(parent, FileDialog.SAVE);
        if(null != getCurrentDirectory()) {
            fileDialog.setDirectory(getCurrentDirectory().getPath());
        }
        File file = getSelectedFile();
        if(null != file) {
            // Set pre-defined file (name).
            fileDialog.setFile(file.getName());
        }

        int selectionMode = getFileSelectionMode();

        try {
            if(selectionMode == DIRECTORIES_ONLY) {
                // This property is JVM-wide and is read when the dialog is shown, so it has to be
                // set before setVisible.
                System.setProperty(FILE_DIALOG_DIRECTORIES_PROPERTY, "true"); // NOI18N
            }
            fileDialog.setFilenameFilter(new AnyFileFilter(getChoosableFileFilters()));
            fileDialog.pack();
            fileDialog.setLocationRelativeTo(parent);
            // setVisible blocks until the user closes the modal dialog.
            fileDialog.setVisible(true);

            // Retrieve name component.
            String filename = fileDialog.getFile();

            // Retrieve the selected directory.
            String directory = fileDialog.getDirectory();

            // The native dialog reports cancel as a null file or directory.
            if(null == filename || null == directory) {
                // Cancelled.
                return CANCEL_OPTION;
            }

            // Show warning dialogue, if specified file name is invalid.
            if(!isValidPathComponentName(filename)) {
                // The invalid-name check runs before the extension check, so a bad name is
                // reported first.
                JOptionPane.showMessageDialog(parent,
                        buildInvalidNameMessage(filename),
                        "", // NOI18N
                        JOptionPane.WARNING_MESSAGE);
                // The sanitised name is prefilled and the dialog reopened, e.g. "a:b" reopens as
                // "a-b". The nested call sees the window already not on top and restores false,
                // and the outer finally then restores the original flag.
                setSelectedFile(new File(directory, sanitizePathComponentName(filename)));
                return showSaveDialog(parent);
            }

            // Validate the specified extension, if needed, and show re-select dialogue instead of it.
            if(isExtensionRequiredOnSaving()) {
                FileNameExtensionFilter extensionFilterRequiredOnSaving =
                        getExtensionFilterRequiredOnSaving();
                if(!extensionFilterRequiredOnSaving.accept(new File(directory, filename))) {
                    // Show warning dialogue.
                    JOptionPane.showMessageDialog(parent,
                            buildExtensionRequiredMessage(filename),
                            "", // NOI18N
                            JOptionPane.WARNING_MESSAGE);
                    // As in approveSelection, the first extension is suggested when the dialog
                    // reopens.
                    setSelectedFile(new File(directory, filename
                            + "."
                            + extensionFilterRequiredOnSaving.getExtensions()[0]));
                    return showSaveDialog(parent);
                }
            }

            // Store file.
            setSelectedFile(new File(directory, filename));
            return APPROVE_OPTION;
        } finally {
            if(selectionMode == DIRECTORIES_ONLY) {
                System.setProperty(FILE_DIALOG_DIRECTORIES_PROPERTY, "false"); // NOI18N
            }
            if(null != window) {
                window.setAlwaysOnTop(isAlwaysOnTop);
            }
        }
    }

    @Override
    public int showOpenDialog(Component parent) {

        if(!SystemUtils.IS_OS_MAC_OSX) {
            // Use JFileChooser open dialog if not mac os.
            return super.showOpenDialog(parent);
        }

        // Retrieve the specified component windows, needed for always on top window issue on mac.
        Window window = getWindowOf(parent);
        boolean isAlwaysOnTop = false;
        if(null != window) {
            isAlwaysOnTop = window.isAlwaysOnTop();
            if(isAlwaysOnTop) {
                // Move non always on top, to drop the focus from always on top window.
                window.setAlwaysOnTop(false);
            }
        }

        FileDialog fileDialog = createFileDialog(parent, FileDialog.LOAD);
        // The LOAD dialog's getFiles() returns an empty array on cancel, which is checked below.
        fileDialog.setMultipleMode(isMultiSelectionEnabled());
        if(null != getCurrentDirectory()) {
            fileDialog.setDirectory(getCurrentDirectory().getPath());
        }
        File file = getSelectedFile();
        if(null != file) {
            fileDialog.setFile(file.getName());
        }

        int selectionMode = getFileSelectionMode();

        try {
            if(selectionMode == DIRECTORIES_ONLY) {
                System.setProperty(FILE_DIALOG_DIRECTORIES_PROPERTY, "true"); // NOI18N
            }
            fileDialog.setFilenameFilter(new AnyFileFilter(getChoosableFileFilters()));
            fileDialog.setVisible(true);

            // Retrieve the selected file(s).
            File[] files = fileDialog.getFiles();

            if(0 == files.length) {
                // Cancelled.
                return CANCEL_OPTION;
            }

            // NOTE: Warning dialogue and filter validation are unnecessary here,
            //       given file dialog for load can't select inexistent file.

            // Store specified file.
            setSelectedFiles(files);
            return APPROVE_OPTION;
        } finally {
            if(selectionMode == DIRECTORIES_ONLY) {
                System.setProperty(FILE_DIALOG_DIRECTORIES_PROPERTY, "false"); // NOI18N
            }
            if(null != window) {
                window.setAlwaysOnTop(isAlwaysOnTop);
            }
        }
    }

    /**
     * toValidFile runs on every selection change except for existing files, which are kept as
     * chosen. Roots are skipped because their name is empty and sanitizePathComponentName throws
     * on an empty name.
     */
    @Override
    public void setSelectedFile(File file) {
        // Make pathname component valid, except for existing files and file system root.
        if(null != file && !file.exists() && !getFileSystemView().isFileSystemRoot(file)) {
            file = toValidFile(file);
        }
        super.setSelectedFile(file);
    }

    @Override
    public void setSelectedFiles(File[] files) {
        // Retrieve specified files.
        if(null == files) {
            // A null array is passed through unchanged. Individual null elements are rejected with
            // a NullPointerException.
            super.setSelectedFiles(null);
            return;
        }

        // Make pathname component valid, except for existing files.
        List<File> fileList = new ArrayList<File>(files.length);
        for(File file : files) {
            fileList.add(file.exists() ? file : toValidFile(file));
        }

        super.setSelectedFiles(fileList.toArray(new File[0]));
    }

    private Object buildOverwriteMessage(File file) {
        StringBuilder messageBuilder = new StringBuilder();
        String htmlNewline = "<br />"; // NOI18N
        messageBuilder.append("<html>"); // NOI18N
        messageBuilder.append("<body>"); // NOI18N
        messageBuilder.append("<h2 style=\"font-size: 100%;\">"); // NOI18N
        // Wraps at 42 characters using HTML line breaks. The final true splits words longer than
        // the width.
        messageBuilder.append(WordUtils.wrap("\""
                        + StringEscapeUtils.escapeHtml4(file.getName()) // NOI18N
                        + "\" already exists. Do you want to replace it?", // NOI18N
                42, htmlNewline, true));
        messageBuilder.append("</h2>"); // NOI18N
        messageBuilder.append("<p style=\"font-size: 95%;\">"); // NOI18N
        messageBuilder.append(WordUtils.wrap("A file or folder with the same name already exists"
                        + " on the folder " // NOI18N
                        + StringEscapeUtils.escapeHtml4(file.getParentFile().getName())
                        + ". Replacing it will overwrite its current contents.", // NOI18N
                56, htmlNewline, true));
        messageBuilder.append("</p>"); // NOI18N
        messageBuilder.append("</body>"); // NOI18N
        messageBuilder.append("</html>"); // NOI18N

        return messageBuilder.toString();
    }

    private Object buildInvalidNameMessage(String filename) {
        StringBuilder messageBuilder = new StringBuilder();
        String htmlNewline = "<br />"; // NOI18N
        messageBuilder.append("<html>"); // NOI18N
        messageBuilder.append("<body>"); // NOI18N
        messageBuilder.append("<h2 style=\"font-size: 100%;\">"); // NOI18N
        messageBuilder.append(
                WordUtils.wrap("\"" // NOI18N
                                + StringEscapeUtils.escapeHtml4(filename)
                                + "\" is not valid for a file or folder.", // NOI18N
                        42, htmlNewline, true));
        messageBuilder.append("</h2>"); // NOI18N
        messageBuilder.append("<p style=\"font-size: 95%;\">"); // NOI18N
        messageBuilder.append("Following characters are prohibited to use."
                + htmlNewline
                + StringEscapeUtils.escapeHtml4("/, :, *, ?, <, >, |, \"")); // NOI18N
        messageBuilder.append("</p>"); // NOI18N
        messageBuilder.append("</body>"); // NOI18N
        messageBuilder.append("</html>"); // NOI18N

        return messageBuilder.toString();
    }

    private Object buildExtensionRequiredMessage(String filename) {
        StringBuilder messageBuilder = new StringBuilder();
        String htmlNewline = "<br />"; // NOI18N
        messageBuilder.append("<html>"); // NOI18N
        messageBuilder.append("<body>"); // NOI18N
        messageBuilder.append("<h2 style=\"font-size: 100%;\">"); // NOI18N
        messageBuilder.append(WordUtils.wrap("An extension is needed for the file name \""
                        + filename
                        + "\".", // NOI18N
                42, htmlNewline, true));
        messageBuilder.append("</h2>"); // NOI18N
        messageBuilder.append("<p style=\"font-size: 95%;\">"); // NOI18N
        messageBuilder.append("Following extension(s) are possible to use."
                + htmlNewline
                + WordUtils.wrap(Arrays
                        .asList(getExtensionFilterRequiredOnSaving()
                                .getExtensions())
                        .toString(), 56, htmlNewline, true));
        messageBuilder.append("</p>"); // NOI18N
        messageBuilder.append("</body>"); // NOI18N
        messageBuilder.append("</html>"); // NOI18N

        return messageBuilder.toString();
    }

    @Override
    protected JDialog createDialog(Component parent) {
        JDialog dialog = super.createDialog(parent);
        // Matches the dialog's always-on-top state via DialogUtils, so it is not hidden behind an
        // always-on-top owner.
        DialogUtils.alignAlwaysOnTop(dialog);
        return dialog;
    }

    private FileDialog createFileDialog(Component parent, int mode) {
        Window owner = null;
        int fileMode = (FileDialog.SAVE == mode) ? FileDialog.SAVE : FileDialog.LOAD;

        if(null != parent) {
            if(parent instanceof Window) {
                owner = (Window)parent;
            } else {
                owner = SwingUtilities.windowForComponent(parent);
            }
        }

        FileDialog dialog = null;
        // FileDialog offers only Dialog and Frame owner constructors. A null owner also takes the
        // Frame constructor.
        if(owner instanceof Dialog) {
            dialog = new FileDialog((Dialog)owner, getDialogTitle(), fileMode);
        } else {
            dialog = new FileDialog((Frame)owner, getDialogTitle(), fileMode);
        }
        DialogUtils.alignAlwaysOnTop(dialog);
        return dialog;
    }

    private Window getWindowOf(Component component) {
        Window window = null;

        if(null == component) {
            return window;
        }

        if(component instanceof Window) {
            window = (Window)component;
        } else {
            window = SwingUtilities.windowForComponent(component);
        }

        return window;
    }

    /**
     * Replace the invalid characters in the path component so that it is valid for saving files.
     *
     * @param name The path component name.
     * @return The validated path component name.
     * @throws IllegalArgumentException if given name is empty.
     * @throws NullPointerException if given name is null.
     */
    public static String sanitizePathComponentName(String name) {
        // Null and empty names throw here. isValidPathComponentName instead returns false for
        // them.
        Validate.notNull(name, "name is null");
        Validate.notEmpty(name,
                "name is not a valid for path component: \""
                        + name
                        + "\""); // NOI18N

        Matcher matcher = INVALID_PATH_COMPONENT_NAME_PATTERN.matcher(name);

        if(!matcher.find()) {
            return name;
        }

        // Each match becomes "-", and the result is checked again. "a:b?" becomes "a-b-", and the
        // second pass returns it unchanged. " con" becomes "-con".
        return sanitizePathComponentName(matcher.replaceAll("-")); // NOI18N
    }

    /**
     * Judge if a path component name is valid.<br>
     * The validation checks the path component for prohibited names.
     * @param name The path component name.
     * @return true if the path component is valid, otherwise false.
     */
    public static boolean isValidPathComponentName(String name) {
        if(null == name || name.isEmpty()) {
            return false;
        }
        // find() is used, so one match anywhere makes the whole name invalid.
        return !INVALID_PATH_COMPONENT_NAME_PATTERN.matcher(name).find();
    }

    /**
     * @param file The file to convert.
     * @return The specified file which validated path component name.
     * @throws NullPointerException If the specified file is null.
     * @see AdvancedFileChooser#sanitizePathComponentName(String) AdvancedFileChooser#sanitizePathComponentName(
     *             String)
     */
    private static File toValidFile(File file) {
        // The parent is kept as given and only the last name component is sanitised.
        Validate.notNull(file, "file is null");

        // Sanitize file name.
        return new File(file.getParentFile(), sanitizePathComponentName(file.getName()));
    }

    /**
     * Creates invalid path component pattern.
     *
     * @return The pattern for checking.
     */
    private static Pattern createInvalidPathComponentNamePattern() {
        StringBuilder patternBuilder = new StringBuilder();

        // Following characters are prohibited to use.
        // /:*?<>|"

        // Reserved file names are as follows:
        for(String reservedFileName : new String[] {"CON", "PRN", "AUX", "NUL"}) {
            // Each reserved name matches only at the start and followed by a dot,
            // case-insensitively, e.g. "con.txt" or "NUL.log".
            patternBuilder.append("^").append(reservedFileName).append("\\.|"); // NOI18N
        }
        // Reserved file ports are as follows:
        patternBuilder.append("^").append("COM[1-9]").append("\\.|"); // NOI18N
        patternBuilder.append("^").append("LPT[1-9]").append("\\.|"); // NOI18N
        // These names refer to standard printer devices, such as LPT1, LPT2, and so on.

        // Prohibition check:
        // * Names that begin with a space
        // * Names that contain any of the following printable
        //   characters: / : * ? < > | " (U+0022)
        // * Names that consist only of one or two period characters: .
        patternBuilder.append("^ |[\\/:\\*\\?<>\\|\"]|^\\.{1,2}?$"); // NOI18N

        // The final alternation also matches "." and "..": \.{1,2}? is anchored by both ^ and $.
        // CASE_INSENSITIVE applies to the reserved names as well.
        return Pattern.compile(patternBuilder.toString(), Pattern.CASE_INSENSITIVE);
    }

}
