/*
 * Extends the Swing file chooser so that a save can require an extension from one filter, adding
 * that filter's first extension when the typed name has none, and asks before overwriting an
 * existing file. On macOS, open and save show the native AWT FileDialog instead. The chooser's
 * directory, file name, filters and selection mode are copied into that dialog, and the result is
 * read back through setSelectedFile or setSelectedFiles. Those two setters rewrite names of
 * non-existent files, replacing each match of INVALID_PATH_COMPONENT_NAME_PATTERN with "-". A
 * static lastDirectory lets a later no-argument chooser start where the previous one ended.
 */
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
 * 高度なファイル保存ダイアログクラス。
 * <ul>
 *   <li>保存時の拡張子必須指定と自動付与
 *   <li>Mac OS Xではネイティブのファイル選択/保存ダイアログを使用
 *   <li>前回のディレクトリの継承
 *   <li>ファイル名の正規化
 * </ul>
 */
public class AdvancedFileChooser extends JFileChooser {
    /**
     * System property read by the macOS AWT FileDialog. It is set to "true" only while a
     * DIRECTORIES_ONLY dialog is showing, so the native dialog picks folders, and it is reset to
     * "false" in a finally block.
     */
    private static final String FILE_DIALOG_DIRECTORIES_PROPERTY = "apple.awt.fileDialogForDirectories";

    /**
     * 最後に使われたディレクトリ。
     */
    private static File lastDirectory = null;

    /**
     * When this is non-null, save approval requires the chosen name to pass this filter, and the
     * first entry of getExtensions() is the one appended to names that fail it.
     */
    private FileNameExtensionFilter extensionFilterRequiredOnSaving = null;

    /**
     * Compiled once when the class loads and matched case-insensitively; any find() hit makes a
     * name invalid.
     */
    public static final Pattern INVALID_PATH_COMPONENT_NAME_PATTERN = buildInvalidPathPattern();

    /**
     * Order matters here: showOptionDialog returns the index of the clicked option, so "Replace"
     * at index 0 equals JOptionPane.OK_OPTION, and "Cancel" at index 1 is the default button.
     */
    private static final String[] replaceOptions = new String[]{"Replace", "Cancel"};

    /**
     * lastDirectory is static and shared by every instance in the JVM. It is reused here only if
     * it is still an existing directory; otherwise the JFileChooser default is kept.
     */
    public AdvancedFileChooser() {
        if (null != lastDirectory && lastDirectory.isDirectory()) {
            setCurrentDirectory(lastDirectory);
        }
    }

    /**
     * Each directory-taking constructor records the directory the chooser resolved to, so a later
     * no-argument chooser opens there even if this one is never shown.
     */
    public AdvancedFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
        lastDirectory = getCurrentDirectory();
    }

    public AdvancedFileChooser(File currentDirectory) {
        super(currentDirectory);
        lastDirectory = getCurrentDirectory();
    }

    public AdvancedFileChooser(FileSystemView fsv) {
        super(fsv);
        lastDirectory = getCurrentDirectory();
    }

    public AdvancedFileChooser(File currentDirectory, FileSystemView fsv) {
        super(currentDirectory, fsv);
        lastDirectory = getCurrentDirectory();
    }

    public AdvancedFileChooser(String currentDirectoryPath, FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
        lastDirectory = getCurrentDirectory();
    }

    public FileNameExtensionFilter getExtensionFilterRequiredOnSaving() {
        return extensionFilterRequiredOnSaving;
    }

    public void setExtensionFilterRequiredOnSaving(final FileNameExtensionFilter filter) {
        this.extensionFilterRequiredOnSaving = filter;
    }

    public boolean isExtensionRequiredOnSaving() {
        return null != extensionFilterRequiredOnSaving;
    }

    /**
     * The Swing chooser UI calls this when the user confirms. On a save dialog, returning without
     * super.approveSelection keeps the dialog open so the name can be edited.
     */
    @Override
    public void approveSelection() {
        // 保存ダイアログ以外はそのまま承認する。
        if (getDialogType() != SAVE_DIALOG) {
            lastDirectory = getCurrentDirectory();
            super.approveSelection();
            return;
        }

        // A null selection, such as when no name was typed, returns without approving and leaves
        // the dialog open.
        File selected = getSelectedFile();
        if (selected == null) {
            return;
        }

        String selectedName = selected.getName();

        // 拡張子を加えるロジック
        if (isExtensionRequiredOnSaving()) {
            FileNameExtensionFilter fnef = getExtensionFilterRequiredOnSaving();
            // A name the filter rejects gets the filter's first extension: with extensions
            // {"csv","txt"}, "data" becomes "data.csv" and "data.xls" becomes "data.xls.csv".
            boolean accept = fnef.accept(selected);
            if (!accept) {
                selected = new File(selected.getParent(), selectedName + "." + fnef.getExtensions()[0]);
                setSelectedFile(selected);
            }
        }

        // ファイル存在チェックと上書き確認
        if (selected.exists()) {
            // The message is HTML, so JOptionPane renders the heading and the wrapped body. Only
            // index 0 ("Replace") equals OK_OPTION; choosing Cancel (1) or closing the window
            // (CLOSED_OPTION) leaves the chooser open.
            Object confirm = buildReplaceConfirmMessage(selected);
            // 置換が選ばれた場合だけ承認する。
            if (JOptionPane.showOptionDialog(this, confirm, "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, replaceOptions, replaceOptions[1]) == JOptionPane.OK_OPTION) {
                lastDirectory = getCurrentDirectory();
                super.approveSelection();
            }
        } else {
            lastDirectory = getCurrentDirectory();
            super.approveSelection();
        }
    }

    @Override
    public void cancelSelection() {
        // Cancelling also records the directory the user browsed to, so the next no-argument
        // chooser reopens there.
        lastDirectory = getCurrentDirectory();
        super.cancelSelection();
    }

    /**
     * On macOS this shows a modal native save dialog and returns APPROVE_OPTION or CANCEL_OPTION
     * itself, without going through approveSelection; on other systems the Swing dialog runs
     * unchanged.
     */
    @Override
    public int showSaveDialog(Component parent) {
        // 非ＯＳＸ環境において通常に対応する。
        if (!SystemUtils.IS_OS_MAC_OSX) {
            return super.showSaveDialog(parent);
        }

        // OSX環境の場合ネイティブのファイル保存ダイアログを使う。
        // 親ウィンドウを取得する。
        Window parentWindow = windowOf(parent);
        // Keeps the parent's original always-on-top flag so the finally block can put it back; the
        // flag is cleared first so the parent cannot stay above the native dialog.
        boolean isSetAlwaysOnTop = false;
        if (null != parentWindow) {
            // 常に前面表示を一時的に解除する。
            isSetAlwaysOnTop = parentWindow.isAlwaysOnTop();
            if (isSetAlwaysOnTop) {
                parentWindow.setAlwaysOnTop(false);
            }
        }
        FileDialog dialog = createFileDialog(parent, FileDialog.SAVE);
        // Preloads the native dialog with the chooser's directory and current file name; this is
        // how a retry below shows the corrected name.
        if (null != getCurrentDirectory()) {
            dialog.setDirectory(getCurrentDirectory().getPath());
        }

        // ファイル名が既定値の場合設定する。
        File selectedFile = getSelectedFile();
        if (selectedFile != null) {
            dialog.setFile(selectedFile.getName());
        }

        int fileSelectionMode = getFileSelectionMode();

        // The property is process-wide, so it is switched on only around this dialog and switched
        // off in finally, even when a retry or an exception leaves early.
        try {
            // ディレクトリ選択モードの場合、ダイアログでディレクトリを選択できるようにする。
            if (fileSelectionMode == JFileChooser.DIRECTORIES_ONLY) {
                System.setProperty(FILE_DIALOG_DIRECTORIES_PROPERTY, "true");
            }

            // 現在選択可能になっているファイルフィルターをダイアログのファイルフィルターに設定する。
            dialog.setFilenameFilter(new AnyFileFilter(this.getChoosableFileFilters()));

            dialog.pack();

            // ダイアログ表示時親コンポーネントとしてダイアログを表示する。
            dialog.setLocationRelativeTo(parent);

            // FileDialog is modal, so this call blocks until the user confirms or cancels; after a
            // cancel, getFile and getDirectory are null.
            dialog.setVisible(true);

            String selectedName = dialog.getFile();
            String directory = dialog.getDirectory();
            // ファイルが選択された場合、ファイルを設定して戻す。
            if (null != selectedName && null != directory) {
                // ファイルパス不正文字の場合再度ダイアログを表示する。
                if (!isValidPathComponentName(selectedName)) {
                    // After the warning, the sanitized name is preselected and the method calls
                    // itself to show a fresh dialog; for example, "a:b?.txt" is offered again as
                    // "a-b-.txt". This repeats until the user gives a valid name or cancels.
                    JOptionPane.showMessageDialog(parent, buildInvalidNameMessage(selectedName), "", JOptionPane.WARNING_MESSAGE);
                    setSelectedFile(new File(directory, sanitizePathComponentName(selectedName)));
                    // Each nested call saves and restores the always-on-top flag in its own
                    // finally. The inner call sees the flag already cleared, so only the outermost
                    // finally brings back the original value.
                    return showSaveDialog(parent);
                }

                // 拡張子チェックと付与
                if (isExtensionRequiredOnSaving()) {
                    FileNameExtensionFilter filter = getExtensionFilterRequiredOnSaving();
                    // 拡張子を追加する。ただし再度showSaveDialogを呼び出す。
                    File target = new File(directory, selectedName);
                    if (!filter.accept(target)) {
                        // The warning lists the allowed extensions, and the retry preloads the
                        // name with the first one appended; for example, "report" with {"csv"}
                        // comes back as "report.csv" and must be confirmed again.
                        JOptionPane.showMessageDialog(parent, buildExtensionRequiredMessage(selectedName), "", JOptionPane.WARNING_MESSAGE);
                        setSelectedFile(new File(directory, selectedName + "." + filter.getExtensions()[0]));
                        return showSaveDialog(parent);
                    }
                }

                setSelectedFile(new File(directory, selectedName));
                return JFileChooser.APPROVE_OPTION;
            } else {
                return JFileChooser.CANCEL_OPTION;
            }
        } finally {
            if (fileSelectionMode == JFileChooser.DIRECTORIES_ONLY) {
                System.setProperty(FILE_DIALOG_DIRECTORIES_PROPERTY, "false");
            }
            if (null != parentWindow) {
                parentWindow.setAlwaysOnTop(isSetAlwaysOnTop);
            }
        }
    }

    /**
     * Works like the macOS branch of showSaveDialog, but passes multi-selection to the native
     * dialog and does no name or extension checks.
     */
    @Override
    public int showOpenDialog(Component parent) {
        // 非ＯＳＸ環境において通常に対応する。
        if (!SystemUtils.IS_OS_MAC_OSX) {
            return super.showOpenDialog(parent);
        }

        // OSX環境の場合ネイティブのファイル選択ダイアログを使う。
        // 親ウィンドウを取得する。
        Window parentWindow = windowOf(parent);
        boolean isSetAlwaysOnTop = false;
        if (null != parentWindow) {
            // 常に前面表示を一時的に解除する。
            isSetAlwaysOnTop = parentWindow.isAlwaysOnTop();
            if (isSetAlwaysOnTop) {
                parentWindow.setAlwaysOnTop(false);
            }
        }
        FileDialog dialog = createFileDialog(parent, FileDialog.LOAD);

        // 複数選択可能の場合ダイアログに反映する。
        dialog.setMultipleMode(isMultiSelectionEnabled());
        if (null != getCurrentDirectory()) {
            dialog.setDirectory(getCurrentDirectory().getPath());
        }
        // ファイル名が既定値の場合設定する。
        File selectedFile = getSelectedFile();
        if (selectedFile != null) {
            dialog.setFile(selectedFile.getName());
        }

        int fileSelectionMode = getFileSelectionMode();

        try {
            // ディレクトリ選択モードの場合、ダイアログでディレクトリを選択できるようにする。
            if (fileSelectionMode == JFileChooser.DIRECTORIES_ONLY) {
                System.setProperty(FILE_DIALOG_DIRECTORIES_PROPERTY, "true");
            }

            // 現在選択可能になっているファイルフィルターをダイアログのファイルフィルターに設定する。
            dialog.setFilenameFilter(new AnyFileFilter(this.getChoosableFileFilters()));
            dialog.setVisible(true);
            // 選択したファイルを取得する。
            File[] selectedFiles = dialog.getFiles();
            // getFiles returns an empty array when the dialog was cancelled, and that is the only
            // cancel signal checked here.
            if (0 == selectedFiles.length) {
                return JFileChooser.CANCEL_OPTION;
            } else {
                // Existing files are kept as chosen; other names are sanitized.
                setSelectedFiles(selectedFiles);
                return JFileChooser.APPROVE_OPTION;
            }
        } finally {
            if (fileSelectionMode == JFileChooser.DIRECTORIES_ONLY) {
                System.setProperty(FILE_DIALOG_DIRECTORIES_PROPERTY, "false");
            }
            if (null != parentWindow) {
                parentWindow.setAlwaysOnTop(isSetAlwaysOnTop);
            }
        }
    }

    /**
     * Only files that do not exist and are not file system roots get their name rewritten. An
     * existing file is kept exactly as given, and null goes straight to JFileChooser to clear the
     * selection.
     */
    @Override
    public void setSelectedFile(File file) {
        if (null != file && !file.exists() && !getFileSystemView().isFileSystemRoot(file)) {
            file = sanitizeFile(file);
        }
        super.setSelectedFile(file);
    }

    @Override
    public void setSelectedFiles(File[] selectedFiles) {
        // nullの場合そのまま設定する。
        if (null == selectedFiles) {
            super.setSelectedFiles(null);
            return;
        }

        // ファイルを正規化しnullは例外対応にする。
        final List<File> files = new ArrayList<>(selectedFiles.length);
        // The new array keeps the input order; for example, {existing "a.txt", new "b?.txt"}
        // becomes {"a.txt", "b-.txt"}.
        for (File each : selectedFiles) {
            File file = (null != each && each.exists()) ? each : sanitizeFile(each);
            files.add(file);
        }

        // ファイルを設定する。
        super.setSelectedFiles(files.toArray(new File[]{}));
    }

    /**
     * Heading text wraps at 42 characters and body text at 56, using "<br />" as the break and
     * splitting words longer than the width. File and folder names are HTML-escaped so characters
     * such as "<" show literally.
     */
    private Object buildReplaceConfirmMessage(File selected) {
        int recommendedRowWidth = 42;
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<body>");
        sb.append("<h2 style=\"font-size: 100%;").append("\">");
        sb.append(WordUtils.wrap("\"" + StringEscapeUtils.escapeHtml4(selected.getName()) + "\" already exists. Do you want to replace it?", recommendedRowWidth, "<br />", true));
        sb.append("</h2>");
        recommendedRowWidth = 56;
        sb.append("<p style=\"font-size: 95%;").append("\">");
        sb.append(WordUtils.wrap("A file or folder with the same name already exists on the folder " + StringEscapeUtils.escapeHtml4(selected.getParentFile().getName()) + ". Replacing it will overwrite its current contents.", recommendedRowWidth, "<br />", true));
        sb.append("</p>");
        sb.append("</body>");
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * Same layout for the invalid-name warning: the escaped name goes in the heading, and the
     * forbidden characters are listed on their own line.
     */
    private Object buildInvalidNameMessage(String selectedName) {
        int recommendedRowWidth = 42;
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<body>");
        sb.append("<h2 style=\"font-size: 100%;").append("\">");
        sb.append(WordUtils.wrap("\"" + StringEscapeUtils.escapeHtml4(selectedName) + "\" is not valid for a file or folder.", recommendedRowWidth, "<br />", true));
        sb.append("</h2>");
        sb.append("<p style=\"font-size: 95%;").append("\">");
        sb.append("Following characters are prohibited to use.<br />" + StringEscapeUtils.escapeHtml4("/, :, *, ?, <, >, |, \""));
        sb.append("</p>");
        sb.append("</body>");
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * The allowed extensions are shown as a list string wrapped at 56 characters; for example,
     * {"csv","txt"} shows as "[csv, txt]". This reads the required filter, so it is called only
     * when that filter is set.
     */
    private Object buildExtensionRequiredMessage(String selectedName) {
        int recommendedRowWidth = 42;
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<body>");
        sb.append("<h2 style=\"font-size: 100%;").append("\">");
        sb.append(WordUtils.wrap("An extension is needed for the file name \"" + selectedName + "\".", recommendedRowWidth, "<br />", true));
        sb.append("</h2>");
        recommendedRowWidth = 56;
        sb.append("<p style=\"font-size: 95%;").append("\">");
        sb.append("Following extension(s) are possible to use.<br />" + WordUtils.wrap(Arrays.asList(getExtensionFilterRequiredOnSaving().getExtensions()).toString(), recommendedRowWidth, "<br />", true));
        sb.append("</p>");
        sb.append("</body>");
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * The owner is parent itself when it is a Window, otherwise its ancestor window. The
     * Dialog-owned constructor is used when the owner is a Dialog and the Frame one otherwise,
     * both with the chooser's title.
     */
    private FileDialog createFileDialog(Component parent, int mode) {
        Window owner = null;
        // SAVE以外はLOADとして扱う。
        int dialogMode = mode == FileDialog.SAVE ? FileDialog.SAVE : FileDialog.LOAD;
        if (null != parent) {
            if (parent instanceof Window) {
                owner = (Window) parent;
            } else {
                owner = SwingUtilities.windowForComponent(parent);
            }
        }
        FileDialog fileDialog = null;
        if (owner instanceof Dialog) {
            fileDialog = new FileDialog(((Dialog) owner), getDialogTitle(), dialogMode);
        } else {
            fileDialog = new FileDialog(((Frame) owner), getDialogTitle(), dialogMode);
        }
        return fileDialog;
    }

    /**
     * Returns the component when it is itself a Window, otherwise its ancestor window, or null for
     * a null or unparented component.
     */
    private Window windowOf(Component c) {
        if (c == null) {
            return null;
        }
        return (c instanceof Window) ? (Window) c :
                SwingUtilities.windowForComponent(c);
    }

    /**
     * パス要素として使えない文字列を置き換える。
     *
     * @param name ファイル名
     * @return 正規化されたファイル名
     */
    public static String sanitizePathComponentName(String name) {
        // A null name fails with NullPointerException and an empty name with
        // IllegalArgumentException.
        Validate.notNull(name, "name is null");
        Validate.notEmpty(name, "name is not a valid for path component: \"" + name + "\"");
        // Every match is replaced with "-" and the result is checked again until find() fails; for
        // example, "con.txt" becomes "-txt", " x" becomes "-x" and ".." becomes "-".
        final Matcher matcher = INVALID_PATH_COMPONENT_NAME_PATTERN.matcher(name);
        if (!matcher.find()) {
            return name;
        }

        return sanitizePathComponentName(matcher.replaceAll("-"));
    }

    /**
     * Null and empty names count as invalid; any other name is valid only if nothing in it
     * matches, so "report:v2" is invalid and "report-v2" is valid.
     */
    public static boolean isValidPathComponentName(String name) {
        // nullと空文字はfalseを返す。
        if (null == name || name.isEmpty()) {
            return false;
        }
        final Matcher matcher = INVALID_PATH_COMPONENT_NAME_PATTERN.matcher(name);
        // パターンに一致しない場合がvalidなので否定する。
        return !matcher.find();
    }

    /**
     * Only the last path element is rewritten and the parent is kept, so "/tmp/a?b" becomes
     * "/tmp/a-b".
     */
    private static File sanitizeFile(File file) {
        Validate.notNull(file, "file is null");
        return new File(file.getParentFile(), sanitizePathComponentName(file.getName()));
    }

    /**
     * Builds one case-insensitive alternation. It covers CON, PRN, AUX, NUL, COM1–COM9 and
     * LPT1–LPT9 when they start the name and are followed by a dot (as in "nul.txt"), a leading
     * space, any of / : * ? < > | ", and a name that is exactly "." or "..".
     */
    private static Pattern buildInvalidPathPattern() {
        StringBuilder sb = new StringBuilder();
        // Windowsの予約名
        String[] forbiddenNames = new String[]{"CON", "PRN", "AUX", "NUL"};
        for (String eachForbiddenName : forbiddenNames) {
            sb.append("^").append(eachForbiddenName).append("\\.|");
        }

        String eachForbiddenName = "COM[1-9]";
        sb.append("^").append(eachForbiddenName).append("\\.|");

        eachForbiddenName = "LPT[1-9]";
        sb.append("^").append(eachForbiddenName).append("\\.|");

        final String FORBIDDEN_FIRST_CHAR = "^ ";
        final String FORBIDDEN_MIDDLE_CHAR = "\\/:\\*\\?<>\\|\"";
        final String END_DOT = "^\\.{1,2}?$";
        String forbiddenCharsRegex = FORBIDDEN_FIRST_CHAR + "|" + "[" + FORBIDDEN_MIDDLE_CHAR + "]" + "|" + END_DOT;
        forbiddenCharsRegex = sb.append(forbiddenCharsRegex).toString();
        return Pattern.compile(forbiddenCharsRegex, Pattern.CASE_INSENSITIVE);
    }

}
