/*
 * Three-page modal wizard that merges columns from a tab-delimited or SOFT file into a Lookupable
 * table. Next on page 0 reads the file into data and sizes headers, page 1 picks the header row
 * and key column, and Finish on page 2 starts a LookupTask. loadLookupData builds the
 * key-to-values maps from the file or from data. While the task runs, setLookupRunning locks the
 * buttons, ignores window closing and blocks the mouse, then restores the earlier state.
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
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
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

import jp.elvera.framework.rnaseq.PathUtils;

public class LookupWizard extends JDialog implements ActionListener {

  private static final Logger LOGGER = Logger.getLogger(LookupWizard.class.getName());
  private static final String LOOKUP_TITLE = "Lookup";
  private final Dimension BUTTON_SIZE = new Dimension(100, 25);

  private JButton backButton, nextButton, cancelButton;
  private CardLayout cardLayout;
  private JPanel cardPanel;
  /**
   * Index of the visible card. CardLayout does not report it, so actionPerformed changes it in
   * step with next() and previous().
   */
  private int cardNo = 0;

  private static final String BACK_LABEL = "< Back";
  private static final String NEXT_LABEL = "Next >";
  private static final String FINISH_LABEL = "Finish";

  private static final int PAGE_IMPORT = 0;
  private static final int PAGE_KEY_COLUMNS = 1;
  private static final int PAGE_IMPORT_OPTIONS = 2;

  /**
   * Most lines read from a plain text file for the preview pages. buildLookupMaps reads the whole
   * file again.
   */
  private final int DISPLAY_THRESHOLD = 1000;
  /**
   * Only its length is used, as the column count for padding short rows; its entries stay null.
   */
  private String[] headers;
  /**
   * Rows loaded on page 0: at most DISPLAY_THRESHOLD rows for text files, and the entire file for
   * SOFT files.
   */
  private String[][] data;

  ImportFilePanel lookupPage0;
  LookupPage1 lookupPage1;
  LookupPage2 lookupPage2;

  final Lookupable lookupable;

  /**
   * True while a LookupTask is executing. The fields below hold the button and close states to
   * restore when it ends.
   */
  private boolean lookupRunning;
  private boolean backEnabledBeforeLookup;
  private boolean nextEnabledBeforeLookup;
  private int closeOperationBeforeLookup;

  public LookupWizard(Window owner, Lookupable lookupable) {
    super(owner);
    this.lookupable = lookupable;
    buildUi();
  }

  private void buildUi() {
    setTitle(LOOKUP_TITLE);
    setModal(true);
    setLayout(new BorderLayout());

    cardPanel = new JPanel();
    add(cardPanel, BorderLayout.CENTER);
    cardLayout = new CardLayout();
    cardPanel.setLayout(cardLayout);
    lookupPage0 = new ImportFilePanel(this);
    lookupPage1 = new LookupPage1(this);
    lookupPage2 = new LookupPage2(this);
    cardPanel.add(lookupPage0, "Import a tab-delimited text file.");
    cardPanel.add(lookupPage1, "Select Key Columns");
    cardPanel.add(lookupPage2, "Import Options");

    JPanel buttonPanel = new JPanel();
    add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.setBackground(Color.lightGray);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    buttonPanel.add(Box.createGlue());
    backButton = new JButton(BACK_LABEL);
    buttonPanel.add(backButton);
    backButton.addActionListener(this);
    backButton.setActionCommand("Prev");
    backButton.setPreferredSize(BUTTON_SIZE);
    backButton.setEnabled(false);

    buttonPanel.add(Box.createRigidArea(new Dimension(5, 1)));
    nextButton = new JButton(NEXT_LABEL);
    buttonPanel.add(nextButton);
    nextButton.addActionListener(this);
    nextButton.setActionCommand("Next");
    nextButton.setPreferredSize(BUTTON_SIZE);
    nextButton.setEnabled(false);

    buttonPanel.add(Box.createRigidArea(new Dimension(5, 1)));
    cancelButton = new JButton("Cancel");
    buttonPanel.add(cancelButton);
    cancelButton.setActionCommand("Cancel");
    cancelButton.setPreferredSize(BUTTON_SIZE);
    cancelButton.addActionListener(this);
  }

  public void actionPerformed(ActionEvent e) {
    // All presses are dropped while a lookup runs.
    if (lookupRunning) {
      return;
    }

    if (e.getSource() == backButton) {
      cardLayout.previous(cardPanel);
      cardNo--;
      // Back from page 1 reaches the first page, where Back has nowhere to go.
      if (cardNo == PAGE_IMPORT) {
        setBackButtonEnabled(false);
      }
      nextButton.setText(NEXT_LABEL);
      setNextButtonEnabled(true);

    } else if (e.getSource() == nextButton) {
      // Each Next first validates and prepares the page being left. A failed step returns early,
      // so the wizard stays on the same page.
      if (cardNo == PAGE_IMPORT) {
        File file = lookupPage0.getImportFile();  // import
        if (file == null) {
          lookupPage0.setErrorMessage("File is empty.");
          return;
        }
        if (!file.exists()) {
          lookupPage0.setErrorMessage("The input file does not exist. Please confirm the file.");
          return;
        }

        if (this.isSoftFile(file)) {
          if (!this.loadSoftData(file)) {
            return;
          }
        } else {
          try {
            loadImportData(file);
          } catch (OutOfMemoryError err) {
            showLookupFailure(err);
            return;
          } catch (IOException err) {
            LOGGER.log(Level.WARNING, "The application cannot read this file.", err);
            lookupPage0.setErrorMessage("The application cannot read " + file.getName());
            return;
          }
        }

        lookupPage1.setImportFileData(data, headers);

        // The target table's column names are collected into a set so page 2 can compare the
        // file's headers against them.
        DefaultTableModel tableModel = lookupable.getExcerptedTableModel();
        Set<String> s = new HashSet<>();
        int cols = tableModel.getColumnCount();
        for (int j = 0; j < cols; ++j) {
          s.add(tableModel.getColumnName(j));
        }

        lookupPage1.setLookupableData(tableModel);
        lookupPage2.setLookupableHeadersSet(s);
      } else if (cardNo == PAGE_KEY_COLUMNS) {  // page1
        int importKeyColumn = lookupPage1.getSelectedColumnIndexOfImportFile();
        int headerRow = lookupPage1.getHeaderRowIndex();
        // The header row and key column chosen on page 1 tell page 2 which rows of data are
        // headers and which column is the key.
        lookupPage2.setImportFileData(data, headerRow, importKeyColumn);
      } else if (cardNo == PAGE_IMPORT_OPTIONS) {  // page2
        // When no headers clash, no question is asked and REPLACE_ENTIRELY is used. A null answer
        // means the user backed out, so the wizard stays on page 2.
        Lookupable.OverwriteOption owOpt = Lookupable.OverwriteOption.REPLACE_ENTIRELY;
        if (lookupPage2.isContainsColumns()) {
          Lookupable.OverwriteOption selectedOwOpt = askOverwriteOption();
          if (selectedOwOpt == null) {
            return;
          }
          owOpt = selectedOwOpt;
        }

        try {
          LookupTask lookupTask = new LookupTask(this, owOpt);
          // The running flag is set before execute, so the buttons are locked before the worker
          // starts. An OutOfMemoryError while creating or starting the task unlocks them again.
          setLookupRunning(true);
          lookupTask.execute();
        } catch (OutOfMemoryError err) {
          setLookupRunning(false);
          showLookupFailure(err);
        }
        return;
      }

      cardLayout.next(cardPanel);
      cardNo++;
      setBackButtonEnabled(true);
      // With three cards, reaching cardNo 2 makes 3 equal the count, so Next is relabelled Finish
      // on the last page.
      if (cardPanel.getComponentCount() == cardNo + 1) {
        nextButton.setText(FINISH_LABEL);
      }

    } else if (e.getSource() == cancelButton) {
      setVisible(false);
      dispose();
    }
  }

  private Lookupable.OverwriteOption askOverwriteOption() {
    // The OK label is a global UIManager default. It is set to Continue only for this dialog and
    // restored in finally, even if showing the dialog throws.
    Object defaultOkButtonText = UIManager.get("OptionPane.okButtonText");
    final String OK_BUTTON_TEXT = "Continue";
    UIManager.put("OptionPane.okButtonText", OK_BUTTON_TEXT);
    try {
      JOptionPane optionPane = new JOptionPane("There are same column headers in both tables.",
          JOptionPane.WARNING_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
      optionPane.setWantsInput(true);
      Lookupable.OverwriteOption[] selectionValues = Lookupable.OverwriteOption.values();
      optionPane.setSelectionValues(selectionValues);
      optionPane.setInitialSelectionValue(selectionValues[0]);
      optionPane.setComponentOrientation(lookupPage2.getComponentOrientation());
      JDialog dialog = optionPane.createDialog(lookupPage2, "Overwrite?");
      optionPane.selectInitialValue();
      dialog.setVisible(true);
      dialog.dispose();
      Object selectedValue = optionPane.getInputValue();
      // Cancelling or closing the dialog without committing a value leaves the input
      // uninitialized, and that is mapped to null for the caller.
      if (selectedValue == JOptionPane.UNINITIALIZED_VALUE) {
        selectedValue = null;
      }
      return (Lookupable.OverwriteOption) selectedValue;
    } finally {
      UIManager.put("OptionPane.okButtonText", defaultOkButtonText);
    }
  }

  void setBackButtonEnabled(boolean b) {
    backButton.setEnabled(b && !lookupRunning);
  }
  
  /**
   * While a lookup runs, the requested state is saved instead of applied, so
   * setLookupRunning(false) restores what the page last asked for.
   */
  void setNextButtonEnabled(boolean b) {
    if (lookupRunning) {
      nextEnabledBeforeLookup = b;
    }
    nextButton.setEnabled(b && !lookupRunning);
  }

  private void loadImportData(File f) throws IOException {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(PathUtils.createInputStream(f.toPath())))) {
      List<String[]> list = new ArrayList<>();
      String line;
      int i = 0, max = 0;
      // Stops after DISPLAY_THRESHOLD rows. The widest row sets the header count, so ragged files
      // still get a column for every cell.
      while ((line = reader.readLine()) != null && i < DISPLAY_THRESHOLD) {
        String[] ary = splitLine(line);
        if (max < ary.length) {
          max = ary.length;
        }
        list.add(ary);
        i++;
      }
      this.data = list.toArray(new String[0][0]);
      headers = new String[max];
    }
  }

  /**
   * Builds one map per target column. Each map takes a key to the values found in that column, in
   * file order, and a repeated key collects several values.
   */
  private List buildLookupMaps(File lookupFileF, int lookupKey, int[] lookupTargets, int headerRow) throws IOException {
    List maps = new ArrayList();  // List<Map<String, List<String>>>
    for (int j = 0; j < lookupTargets.length; ++j) {
      maps.add(new HashMap());
    }

    try (BufferedReader reader = new BufferedReader(new InputStreamReader(PathUtils.createInputStream(lookupFileF.toPath())))) {
      String line;
      int i = 0;
      while ((line = reader.readLine()) != null) {
        // Line indices start at 0, so headerRow 0 skips only the first line and treats every later
        // line as data.
        if (i > headerRow) {
          String[] ary = splitLine(line);
          // Pads short rows with empty strings up to the header count, because split drops
          // trailing empty cells. With four headers, "a\tb\t\t" splits to [a, b] and becomes [a,
          // b, "", ""].
          if (ary.length < headers.length) {
            String[] arext = new String[headers.length];
            for (int j = 0; j < headers.length; ++j) {
              if (j < ary.length) {
                arext[j] = ary[j];
              } else {
                arext[j] = "";
              }
            }
            ary = arext;
          }
          // Example: with lookupTargets {2, 3} and two rows keyed g1, map 0 ends as g1 -> [row 1
          // col 2, row 2 col 2], and map 1 holds the same for column 3.
          String key = ary[lookupKey];
          for (int k = 0; k < lookupTargets.length; ++k) {
            Map map = (Map) maps.get(k);
            if (map.containsKey(key)) {
              ((List) map.get(key)).add(ary[lookupTargets[k]]);
            } else {
              List list = new ArrayList();
              list.add(ary[lookupTargets[k]]);
              map.put(key, list);
            }
          }
        }
        ++i;
      }
    }

    return maps;
  }

  private String[] splitLine(String line) {
    // Every cell is trimmed of surrounding whitespace. A line with no tab yields a single cell.
    String[] split = line.split("\t");
    String[] array = new String[split.length];
    for (int j = 0; j < split.length; ++j) {
      array[j] = split[j].trim();
    }
    return array;
  }

  void setLookupRunning(boolean lookupRunning) {
    // A repeated call with the same value is ignored, so the saved states are not overwritten by
    // the disabled ones.
    if (this.lookupRunning == lookupRunning) {
      return;
    }

    this.lookupRunning = lookupRunning;
    if (lookupRunning) {
      backEnabledBeforeLookup = backButton.isEnabled();
      nextEnabledBeforeLookup = nextButton.isEnabled();
      closeOperationBeforeLookup = getDefaultCloseOperation();

      backButton.setEnabled(false);
      nextButton.setEnabled(false);
      cancelButton.setEnabled(false);
      // Window closing is ignored while the task runs, and the mouse interceptor blocks clicks on
      // the dialog.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      FrameworkComponentUtilities.showMouseInterceptor(this);
    } else {
      FrameworkComponentUtilities.hideMouseInterceptor();

      backButton.setEnabled(backEnabledBeforeLookup);
      nextButton.setEnabled(nextEnabledBeforeLookup);
      cancelButton.setEnabled(true);
      setDefaultCloseOperation(closeOperationBeforeLookup);
    }
  }

  List loadLookupData(File lookupFileF, int lookupKey, int[] lookupTargets, int headerRow) throws IOException {
    // For SOFT files the file argument is not read; the maps come from data, which page 0 loaded
    // in full. Other files are read again from disk.
    return isSoftFile(lookupFileF)
        ? buildLookupMapsFromData(lookupKey, lookupTargets, headerRow)
        : buildLookupMaps(lookupFileF, lookupKey, lookupTargets, headerRow);
  }

  void showLookupFailure(Throwable err) {
    LOGGER.log(Level.WARNING, "LookUp could not read the input file.", err);

    // Out-of-memory errors get advice to shrink the input. Any other error is reported as an
    // unreadable file.
    String message = err instanceof OutOfMemoryError ?
        "LookUp stopped because Java ran out of memory.\nNo table data was changed.\nUse a smaller input file or select fewer columns, then try again."
        : "LookUp could not read the input file.\nNo table data was changed.\nCheck that the file is complete and readable, then try again.";
    JOptionPane.showMessageDialog(this, message, LOOKUP_TITLE, JOptionPane.ERROR_MESSAGE);
  }

  private boolean isSoftFile(File f) {
    // Matches ".soft" anywhere in the name, case-sensitively: "x.soft.gz" counts, but "x.SOFT"
    // does not.
    return f.getName().indexOf(".soft") >= 0;
  }

  /**
   * On failure it reports the error and returns false, which keeps the wizard on page 0. On
   * success, headers take the width of the first row.
   */
  private boolean loadSoftData(File f) {
    try {
      data = SoftFileReader.readSoftFile(f);
      headers = new String[data[0].length];
      return true;
    } catch (OutOfMemoryError err) {
      showLookupFailure(err);
      return false;
    } catch (IOException err) {
      LOGGER.log(Level.WARNING, "The application cannot read this file.", err);
      lookupPage0.setErrorMessage("The application cannot read " + f.getName());
      return false;
    }
  }

  /**
   * Builds the same maps as buildLookupMaps, but from the in-memory data, starting at the row
   * after headerRow. Rows are not padded here.
   */
  private List buildLookupMapsFromData(int lookupKey, int[] lookupTargets, int headerRow) {
    List maps = new ArrayList();
    Arrays.stream(lookupTargets).forEach((col) -> {
      maps.add(new HashMap());
    });

    int dataRowNum = data.length;
    for (int row = headerRow + 1; row < dataRowNum; ++row) {
      String[] ary = data[row];
      String key = ary[lookupKey];
      for (int k = 0; k < lookupTargets.length; ++k) {
        Map map = (Map) maps.get(k);
        if (map.containsKey(key)) {
          ((List) map.get(key)).add(ary[lookupTargets[k]]);
        } else {
          List list = new ArrayList();
          list.add(ary[lookupTargets[k]]);
          map.put(key, list);
        }
      }
    }
    return maps;
  }
}
