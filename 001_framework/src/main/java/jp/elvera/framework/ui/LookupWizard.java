/*
 * Runs a modal three-page wizard that loads a tab-delimited or SOFT file, lets the user pick key
 * columns, and imports chosen columns into the table that the Lookupable supplies. The Next
 * handler drives the whole flow. On the first page it parses the file into the shared data and
 * headers fields and hands them, with the target table's column names, to the later pages. It then
 * passes the chosen key column and header row to the third page. On the last page it asks how to
 * treat same-named columns and starts an ImportWorker. cardNo must move in step with every
 * CardLayout next or previous call, since the handler branches on it.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.ui.Lookupable.OverwriteOption;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

/**
 * Lookup Wizard
 *
 */
@SuppressWarnings("serial")
public class LookupWizard extends JDialog implements ActionListener {

    final static Logger LOGGER = Logger.getLogger(LookupWizard.class.getName());

    private static final String TITLE = "Lookup";
    /** ボタンのサイズ */
    private final Dimension BUTTON_SIZE = new Dimension(100, 25);
    /** Back button */
    private JButton backButton;
    /** Next buttton */
    private JButton nextButton;
    /** Cancel Buttton */
    private JButton cancelButton;
    /** CardLayout */
    private CardLayout cardLayout;
    /** CardLayout paneles */
    private JPanel cardPanel;
    /** 現在のページ番号 */
    private int cardNo = 0;

    /** Backボタンに表示される文字列 */
    private static final String BACK_LABEL = "< Back";
    /** Nextボタンに表示される文字列 */
    private static final String NEXT_LABEL = "Next >";
    /** Finishボタンに表示される文字列 */
    private static final String FINISH_LABEL = "Finish";
    /** 第１ページのインデックス */
    private static final int FIRST_PAGE = 0;
    /** 第２ページのインデックス */
    private static final int SECOND_PAGE = 1;
    /** 第３ページのインデックス */
    private static final int THIRD_PAGE = 2;
    /** タブ区切りファイルから読み込む最大行数 */
    private final int DISPLAY_THRESHOLD = 1000;
    
    /** Header of the table */
    private String[] headers;
    /** Data Array */
    private String[][] data;
    /** Lookup Import File Choose Panel */
    ImportFilePanel lookupPage0;
    /** Lookup Table Choose Panel */
    LookupPage1 lookupPage1;
    /** Import Options Panel */
    LookupPage2 lookupPage2;
    /**
     * Target of the import; it is read on the first Next for the excerpted table model whose
     * column names go to the option page.
     */
    final Lookupable lookupable;

    /**
     * Constructor
     * 
     * @param parent
     * @param lookupable
     */
    public LookupWizard(Window parent, Lookupable lookupable) {
        super(parent);
        // Assigned before initComponents, so the pages built there can already reach it through
        // this wizard.
        this.lookupable = lookupable;
        initComponents();
    }
    /**
     * 初期化
     */
    private void initComponents() {
        setTitle(TITLE);
        // Modal, so showing the dialog blocks the caller until the dialog is hidden.
        setModal(true);
        setLayout(new BorderLayout());

        // 中央のパネル
        cardPanel = new JPanel();
        add(cardPanel, BorderLayout.CENTER);
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);

        lookupPage0 = new ImportFilePanel(this);
        lookupPage1 = new LookupPage1(this);
        lookupPage2 = new LookupPage2(this);

        // CardLayout keeps cards in the order they are added, so this order fixes the page indexes
        // 0, 1 and 2 that FIRST_PAGE, SECOND_PAGE and THIRD_PAGE name.
        cardPanel.add(lookupPage0, "Import a tab-delimited text file.");
        cardPanel.add(lookupPage1, "Select Key Columns");
        cardPanel.add(lookupPage2, "Import Options");

        // 下部のボタン部分
        final JPanel buttonPanel = new JPanel();
        add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBackground(Color.lightGray);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Glue before the buttons pushes them to the right edge of the panel.
        buttonPanel.add(Box.createGlue());
        backButton = new JButton(BACK_LABEL);
        buttonPanel.add(backButton);
        backButton.addActionListener(this);
        backButton.setActionCommand("Prev");
        backButton.setPreferredSize(BUTTON_SIZE);
        // 最初はBackボタンを無効にしておく
        backButton.setEnabled(false);

        // A fixed 5-pixel gap separates neighbouring buttons.
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 1)));
        nextButton = new JButton(NEXT_LABEL);
        buttonPanel.add(nextButton);
        nextButton.addActionListener(this);
        nextButton.setActionCommand("Next");
        nextButton.setPreferredSize(BUTTON_SIZE);
        // 最初はNextボタンを無効にしておく
        nextButton.setEnabled(false);

        buttonPanel.add(Box.createRigidArea(new Dimension(5, 1)));
        cancelButton = new JButton("Cancel");
        buttonPanel.add(cancelButton);
        cancelButton.setActionCommand("Cancel");
        cancelButton.setPreferredSize(BUTTON_SIZE);
        cancelButton.addActionListener(this);
    }

    /**
     * Dispatches on the event source. Every branch that changes the card keeps cardNo equal to the
     * index of the visible card.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Backボタンが選択されたとき
        if (e.getSource() == backButton) {
            // 現在表示されているページの１つ前のページ表示をする
            cardLayout.previous(cardPanel);
            // After stepping back, cardNo names the visible card again. Back is disabled only at
            // page 0, and the Next label is reset because it may read Finish from the last page.
            cardNo -= 1;
            // 第１ページ目ならBackボタンを無効にする
            if (cardNo == FIRST_PAGE) {
                setBackButtonEnabled(false);
            }
            // 次へボタンを有効にする
            nextButton.setText(NEXT_LABEL);
            setNextButtonEnabled(true);
        }
        // Nextボタンが選択されたとき
        else if (e.getSource() == nextButton) {
            // Page 0: validate the chosen file, parse it into data and headers, then feed the next
            // pages. Any early return leaves the wizard on this page with an error shown.
            if (cardNo == FIRST_PAGE) {
                final File importFile = lookupPage0.getImportFile();

                // ファイルが選択されていなかったならば
                if (importFile == null) {
                    lookupPage0.setErrorMessage("File is empty.");
                    return;
                }
                if (!importFile.exists()) {
                    lookupPage0.setErrorMessage("The input file does not exist. Please confirm the file.");
                    return;
                }
                // Names containing .soft go to the SOFT reader, which shows its own error and
                // returns false on failure. All other files are read as tab-delimited text.
                if (isSoftFile(importFile)) {
                    if (!loadSoftFile(importFile)) {
                        return;
                    }
                }
                else {
                    try {
                        loadTabDelimitedFile(importFile);
                    }
                    catch (final IOException ioe) {
                        LOGGER.log(Level.WARNING, "The application cannot read this file.", ioe);
                        lookupPage0.setErrorMessage("The application cannot read " + importFile.getName());
                        return;
                    }
                }
                lookupPage1.setImportFileData(data, headers);

                // The target table's column names are collected into a set for the option page,
                // and repeated names collapse into one entry. Example: columns ID, Name, Name give
                // the set {ID, Name}.
                final DefaultTableModel model = lookupable.getExcerptedTableModel();
                Set<String> set = new HashSet<>();
                
                int ccnt = model.getColumnCount();
                for (int i = 0; i < ccnt; i++) {
                    set.add(model.getColumnName(i));
                }
                lookupPage1.setLookupableData(model);
                lookupPage2.setLookupableHeadersSet(set);
            }
            else if (cardNo == SECOND_PAGE) {
                // Page 1: the chosen key column of the import file and the header row index go to
                // the option page, together with the same data array.
                final int keyColumn = lookupPage1.getSelectedColumnIndexOfImportFile();
                final int headerRow = lookupPage1.getHeaderRowIndex();
                lookupPage2.setImportFileData(data, headerRow, keyColumn);
            }
            else if (cardNo == THIRD_PAGE) {
                // Last page: the overwrite question is asked only when the option page reports
                // shared column names; otherwise columns are replaced entirely. Cancelling the
                // question returns and keeps the wizard open.
                final OverwriteOption opt;
                if (lookupPage2.isContainsColumns()) {
                    OverwriteOption op = showOverwriteDialog();
                    if (op == null) return;
                    opt = op;
                } else {
                    opt = OverwriteOption.REPLACE_ENTIRELY;
                }
                // The mouse interceptor is shown before the worker starts. The return skips the
                // card advance below, so cardNo stays at the last page.
                FrameworkComponentUtilities.showMouseInterceptor(this);
                new ImportWorker(this, opt).execute();
                return;
            }

            // Reached only after pages 0 and 1 succeed. With three cards, getComponentCount()
            // equals cardNo + 1 only when cardNo becomes 2, so that is when the label turns to
            // Finish.
            cardLayout.next(cardPanel);
            cardNo += 1;
            setBackButtonEnabled(true);
            if (cardPanel.getComponentCount() == (cardNo + 1)) {
                nextButton.setText(FINISH_LABEL);
            }
        }
        else if (e.getSource() == cancelButton) {
            // ダイアログ自体を非表示にする
            setVisible(false);
            // After hiding, dispose releases the dialog's native resources.
            this.dispose();
        }

    }
    /**
     * 同じ列見出しがある場合の上書き方法を選択させます。
     * 
     * @return 選択された上書き方法。キャンセルされた場合はnull
     */
    private OverwriteOption showOverwriteDialog() {
        // The OK label is a global UIManager setting. The previous value is saved here and
        // restored in finally, even if the dialog throws, so other option panes keep their label.
        final Object val = UIManager.get("OptionPane.okButtonText");
        UIManager.put("OptionPane.okButtonText", "Continue");
        try {
            JOptionPane jop = new JOptionPane(
                    "There are same column headers in both tables.",
                    JOptionPane.WARNING_MESSAGE,
                    JOptionPane.OK_CANCEL_OPTION);
            // With wantsInput and selection values, the pane shows a chooser of the
            // OverwriteOption constants, labelled by their toString text, with the first one
            // preselected.
            jop.setWantsInput(true);
            OverwriteOption[] opts = OverwriteOption.values();
            jop.setSelectionValues(opts);
            jop.setInitialSelectionValue(opts[0]);
            jop.setComponentOrientation(lookupPage2.getComponentOrientation());

            JDialog dialog = jop.createDialog(lookupPage2, "Overwrite?");
            jop.selectInitialValue();
            // setVisible blocks until the modal dialog closes, so the input value is final when it
            // is read below.
            dialog.setVisible(true);
            dialog.dispose();

            Object m = jop.getInputValue();
            // UNINITIALIZED_VALUE means no choice was confirmed, for example Cancel or closing the
            // window, and it reaches the caller as null.
            if (m == JOptionPane.UNINITIALIZED_VALUE) {
                return null;
            }
            return (OverwriteOption)m;
        }
        finally {
            UIManager.put("OptionPane.okButtonText", val);
        }
    }
    /**
     * Backボタンを有効／無効にします。
     * 
     * @param flag
     */
    void setBackButtonEnabled(final boolean flag) {
        backButton.setEnabled(flag);
    }
    /**
     * Nextボタンを有効／無効にします。
     * 
     * @param flag
     */
    void setNextButtonEnabled(final boolean flag) {
        nextButton.setEnabled(flag);
    }
    /**
     * タブ区切りファイルを先頭からDISPLAY_THRESHOLD行まで読み込みます。
     * 
     * @param importFile
     * @throws IOException
     */
    private void loadTabDelimitedFile(File importFile) throws IOException {
        // Only the first DISPLAY_THRESHOLD lines are kept, and headers is sized to the widest kept
        // row. Example: rows of 3, 5 and 4 fields give a 5-element headers array whose entries
        // stay null; only its length is used later, for padding.
        try (
                BufferedReader br = new BufferedReader(new FileReader(importFile));
                ) {
            String line = null;
            String[] columns = null;

            List<String[]> dataList = new ArrayList<>();
            int headerSize = 0;
            // The line is read before cnt is tested, so in a longer file one line past the limit
            // is read and dropped. Kept rows are not padded and may differ in length.
            for (int cnt = 0; (line = br.readLine()) != null && cnt < DISPLAY_THRESHOLD; cnt++) {
                columns = splitTabFields(line);
                if (headerSize < columns.length) {
                    headerSize = columns.length;
                }
                dataList.add(columns);
            }
            // data holds every kept line, including any header line, because the header row is
            // chosen later on page 1.
            data = dataList.toArray(new String[0][0]);
            headers = new String[headerSize];
        }
    }
    /**
     * ファイルの見出し行より後の各行を、キー列の値ごとに指定列の値へまとめます。
     * 
     * @param importFile
     * @param keyColumn
     * @param keyColumnsOfLookup
     * @param headerRow
     * @return 指定列ごとのキーと値リストのマップ
     * @throws IOException
     */
    final List<Map<String, List<String>>> groupColumnsByKey(File importFile,
            int keyColumn,
            int[] keyColumnsOfLookup,
            int headerRow) throws IOException {

        // One map per requested column, in the same order as keyColumnsOfLookup; the loop variable
        // only counts.
        List<Map<String, List<String>>> mapList = new ArrayList<>(); 
        for (int c : keyColumnsOfLookup) {
            mapList.add(new HashMap<>());
        }

        // Re-reads the whole file rather than the capped data array, so rows beyond
        // DISPLAY_THRESHOLD are grouped too. headers must already be set by an earlier load.
        try (
                BufferedReader br = new BufferedReader(new FileReader(importFile));
                ) {
            String s = null;
            String[] fields = null;

            for (int cnt = 0; (s = br.readLine()) != null; cnt++) {
                if (cnt <= headerRow) continue;

                fields = splitTabFields(s);
                // splitTabFields drops trailing empty fields, so short rows are padded with empty
                // strings up to headers.length. Example: with 5 headers, the line a, b followed by
                // two tabs splits to [a, b] and becomes [a, b, "", "", ""].
                if (fields.length < headers.length) {
                    String[] allFields = new String[headers.length];
                    for (int i = 0, len = headers.length; i < len; i++) {
                        if (i < fields.length)
                            allFields[i] = fields[i];
                        else
                            allFields[i] = "";
                    }
                    fields = allFields;
                }

                // Each row adds its value from every requested column under its key, and rows
                // sharing a key append in file order. Example: key column 0 and keyColumnsOfLookup
                // {2, 3}, with rows k 1 x y and k 2 z w, give map0 {k=[x, z]} and map1 {k=[y, w]}.
                String k = fields[keyColumn];
                for (int i = 0, l = keyColumnsOfLookup.length; i < l; i++) {
                    Map<String, List<String>> map = mapList.get(i);
                    if (map.containsKey(k)) {
                        map.get(k).add(fields[keyColumnsOfLookup[i]]);
                    } else {
                        List<String> list = new ArrayList<>();
                        list.add(fields[keyColumnsOfLookup[i]]);
                        map.put(k, list);
                    }
                }
            }
            return mapList;
        }
    }
    /**
     * 行をタブで分割し、各フィールドをtrimします。
     * 
     * @param line
     * @return
     */
    private String[] splitTabFields(String line) {
        // String.split drops trailing empty strings, so a line ending in tabs yields fewer fields.
        // An empty line yields one empty field.
        String[] fields = line.split("\t");
        String[] trimmed = new String[fields.length];
        for (int j = 0, fieldCount = fields.length; j < fieldCount; j++) {
            trimmed[j] = fields[j].trim();
        }
        return trimmed;
    }
    /**
     * ファイル名に".soft"を含むかどうかを返します。
     * 
     * @param file
     * @return
     */
    final boolean isSoftFile(File file) {
        // A name matches if it contains .soft anywhere, so sample.soft.gz counts as SOFT;
        // loadSoftFile then handles its .gz suffix.
        return file.getName().indexOf(".soft") >= 0;
    }
    /**
     * SOFTファイル（.gzも可）からサンプル情報を読み込みます。
     * 
     * @param file
     * @return 読み込めた場合はtrue
     */
    private boolean loadSoftFile(File file) {
        // LinkedHashMap keeps samples and their attributes in file order, which becomes the row
        // and column order of data.
        Map<String, Map<String, String>> softInfoMap = new LinkedHashMap<>();
        Map<String, String> infoMap = null;
        BufferedReader br = null;
        try {
            // Paths ending in .gz are decompressed while reading; other paths are read directly.
            if (file.getPath().endsWith(".gz")) {
                final InputStream in = Files.newInputStream(file.toPath());
                try {
                    br = new BufferedReader(
                            new InputStreamReader(
                                    new GzipCompressorInputStream(in)));
                }
                catch (final IOException gze) {
                    // If the gzip stream cannot be opened, br is never assigned and the finally
                    // block cannot reach the raw stream, so it is closed here before rethrowing.
                    in.close();
                    throw gze;
                }
            } else {
                br = Files.newBufferedReader(file.toPath());
            }

            String line = null;
            while ((line = br.readLine()) != null) {
                // A ^SAMPLE line starts a new sample, keyed by the trimmed text after its first =.
                // The !Sample_ lines that follow fill that sample's map.
                if (line.startsWith("^SAMPLE")) {
                    String[] sampleID = line.split("=");
                    infoMap = new LinkedHashMap<>();
                    softInfoMap.put(sampleID[1].trim(), infoMap);
                }
                else if (line.startsWith("!Sample_")) {
                    // "! を除外
                    String[] infoLine = line.substring(1).split("=", 2);

                    // The split happens at the first = only, so values that contain = stay whole.
                    // A line without = is stored with an empty value. Example: !Sample_title = A=B
                    // gives key Sample_title and value A=B.
                    if (infoLine.length > 1) {
                        infoMap.put(infoLine[0].trim(), infoLine[1].trim());
                    }
                    else {
                        infoMap.put(infoLine[0].trim(), "");
                    }
                }
            }
        }
        catch (final IOException ioe) {
            LOGGER.log(Level.WARNING, "The application cannot read this file.", ioe);
            lookupPage0.setErrorMessage("The application cannot read " + file.getName());
            return false;
        }
        finally {
            IOUtils.close(br);
        }

        // infoMap stays null when no ^SAMPLE line was read, and that case is reported as an
        // unreadable file.
        if (infoMap == null) {
            LOGGER.warning("infoMap is null.");
            lookupPage0.setErrorMessage("The application cannot read " + file.getName());
            return false;
        }
        // Column names come from the last sample read, with ID put first. A sample lacking one of
        // those keys gets null in that cell. Example: two samples, the last having title and
        // source, give 3 rows of 3 columns, with row 0 holding ID, Sample_title and Sample_source.
        List<String> headerList = new ArrayList<>(infoMap.keySet());
        headerList.add(0, "ID");
        headers = new String[headerList.size()];
        // Row 0 of data holds the column names. headers is only sized here, and its entries stay
        // null.
        data = new String[softInfoMap.size() + 1][headerList.size()];

        data[0] = headerList.toArray(new String[0]);

        int row = 1;
        for (Map.Entry<String, Map<String, String>> e : softInfoMap.entrySet()) {
            data[row][0] = e.getKey();
            final Map<String, String> m = e.getValue();
            for (int i = 1, len = headerList.size(); i < len; i++) {
                data[row][i] = m.get(headerList.get(i));
            }
            row++;
        }
        return true;
    }
    /**
     * 読み込み済みデータの見出し行より後の各行を、キー列の値ごとに指定列の値へまとめます。
     * 
     * @param keyColumn
     * @param keyColumnsOfLookup
     * @param headerRow
     * @return 指定列ごとのキーと値リストのマップ
     */
    final List<Map<String, List<String>>> groupDataByKey(
            int keyColumn,
            int[] keyColumnsOfLookup,
            int headerRow) {
        // Does the same grouping as groupColumnsByKey, but over the loaded data array. Only rows
        // read at load time take part, and rows are not padded.
        List<Map<String, List<String>>> mapList = new ArrayList<>(); 
        Arrays.stream(keyColumnsOfLookup).forEach(c -> mapList.add(new HashMap<>()));

        // Starts after headerRow; with headerRow 0, row 0 is skipped, and for SOFT data that row
        // holds the column names.
        for (int i = headerRow + 1, len = data.length; i < len; i++) {
            String[] f = data[i];
            String k = f[keyColumn];
            for (int j = 0, l = keyColumnsOfLookup.length; j < l; j++) {
                Map<String, List<String>> map = mapList.get(j);
                if (map.containsKey(k)) {
                    map.get(k).add(f[keyColumnsOfLookup[j]]);
                } else {
                    List<String> list = new ArrayList<>();
                    list.add(f[keyColumnsOfLookup[j]]);
                    map.put(k, list);
                }
            }
        }
        return mapList;
    }
}
