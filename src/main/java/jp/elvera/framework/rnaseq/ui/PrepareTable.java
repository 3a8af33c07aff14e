package jp.elvera.framework.rnaseq.ui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.SortedMap;

import javax.swing.JCheckBox;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.framework.ui.IconCheckBox;

/**
 * This class represents the table to contain sample name, fastq files and checkbox for processing.
 */
public class PrepareTable extends DefaultTable {

  public static final int SAMPLE_COLUMN_INDEX = 0;
  public static final int FILES_COLUMN_INDEX = 1;
  /**
   * Index 3 is the "Check All" column. Index 2 (Size) has no constant.
   */
  public static final int PROCESS_COLUMN_INDEX = 3;
  /**
   * Static, so every PrepareTable shares this header check box, and each table's listener
   * overwrites its state.
   */
  static final IconCheckBox selectAllBox = new IconCheckBox();
  /**
   * The order must match the rows built by groupToTableData: name, Path[], Long[], Boolean.
   */
  public static final String[] COLUMN_NAMES = {"Sample", "FASTQ File", "Size", "Check All"};
  private static final String processLabel = "Process";
  private final TableModelListener tableModelListener;

  /**
   * Constructs an editor to read raw data to process this pipeline.
   *
   * @param model the table model to set.
   */
  public PrepareTable(TableModel model) {
    super(model);
    // Sorting stays off, so view rows and model rows keep the same order for the model-index reads
    // below.
    setAutoCreateRowSorter(false);
    // Renderers and editors are chosen by column class. The model must report String, Path[],
    // Long[] and Boolean for the four columns.
    setDefaultRenderer(String.class, new EditIconRenderer());
    setDefaultEditor(String.class, new SampleNameCellEditor(this));
    setDefaultRenderer(Path[].class, new FilePathsRenderer());
    setDefaultRenderer(Long[].class, new FileSizeRenderer());
    setDefaultRenderer(Boolean.class, new CheckBoxRenderer());
    setDefaultEditor(Boolean.class, new CheckBoxCellEditor(new JCheckBox(processLabel)));
    setRowSorter(null);

    // Sets the listener for the all select header.
    JTableHeader tableHeader = getTableHeader();
    tableHeader.setDefaultRenderer(new IconRendererWrapper(tableHeader.getDefaultRenderer()));
    tableHeader.addMouseListener(new ProcessSelectHeaderListener(this));
    tableHeader.addMouseMotionListener(new HeaderCursorListener(this));

    // A listener is added to the table model so that the check box for the all select is changed
    // when each checkbox of the process is checked.
    tableModelListener = e -> refreshProcessSelectionHeader();
    // Attached here because tableModelListener is still null while super(model) runs.
    getModel().addTableModelListener(tableModelListener);
  }

  /**
   * Sets the header check box from the process check boxes of the selectable rows.
   */
  protected void refreshProcessSelectionHeader() {
    int[] count = countProcessSelection();
    int rowCount = count[0];
    int selectedRowCount = count[1];
    // With no selectable rows the header box is disabled and ends up unchecked.
    selectAllBox.setEnabled(0 < rowCount);
    // Examples: 0 of 5 checked clears the header box, 5 of 5 checks it, and 2 of 5 checks it and
    // shows it as indeterminate.
    selectAllBox.setIndeterminate(false);
    if (selectedRowCount == 0) {
      selectAllBox.setSelected(false);
    } else if (selectedRowCount == rowCount) {
      selectAllBox.setSelected(true);
    } else {
      selectAllBox.setSelected(true);
      selectAllBox.setIndeterminate(true);
    }
    getTableHeader().repaint();
  }

  /**
   * Returns the number of selectable rows and the number of them whose process box is checked.
   *
   * @return {selectable rows, checked selectable rows}
   */
  protected int[] countProcessSelection() {
    int[] count = new int[2];
    for (int row = 0; row < getRowCount(); row++) {
      if (isProcessSelectable(row)) {
        count[0]++;
        if (Boolean.TRUE.equals(getModel().getValueAt(convertRowIndexToModel(row), PROCESS_COLUMN_INDEX))) {
          count[1]++;
        }
      }
    }
    return count;
  }

  /**
   * Returns whether the process check box of the view row can be changed.
   *
   * @param row the view row index.
   * @return {@code true} if the model lets the process cell be edited.
   */
  protected boolean isProcessSelectable(int row) {
    return getModel().isCellEditable(convertRowIndexToModel(row), PROCESS_COLUMN_INDEX);
  }

  /**
   * Returns the table model data from the grouped paths by sample name.
   *
   * @param groupedPaths the grouped paths whose key is sample name and whose value is FASTQ file paths.
   * @return the table model data to set.
   */
  public static Object[][] groupToTableData(SortedMap<String, List<Path>> groupedPaths) {
    // One row per entry, in the map's key order, with processing on by default. For example {"A":
    // [a1, a2]} becomes ["A", Path[2], Long[2], true].
    return groupedPaths.entrySet()
                       .stream()
                       .map(entry -> new Object[]{entry.getKey(), entry.getValue().toArray(Path[]::new), entry.getValue()
                                                                                                               .stream()
                                                                                                               .map(path -> {
                                                                                                                 try {
                                                                                                                   return Files.size(path);
                                                                                                                 } catch (IOException e) {
                                                                                                                   // A file whose size cannot be read shows 0 instead
                                                                                                                   // of failing the whole conversion.
                                                                                                                   return 0L;
                                                                                                                 }
                                                                                                               })
                                                                                                               .toArray(Long[]::new), true})
                       .toArray(Object[][]::new);
  }

  /**
   * Returns the grouped paths by sample name from the table model.
   *
   * @param tableModel the table model to put the FASTQ file paths table.
   * @return the samples and FASTQ files.
   */
  public static LinkedHashMap<String, List<Path>> tableModelToGroup(TableModel tableModel) {
    // A LinkedHashMap keeps table row order. Unchecked rows are skipped, and a repeated sample
    // name keeps only the later row's files.
    LinkedHashMap<String, List<Path>> groupedPaths = new LinkedHashMap<String, List<Path>>();
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      boolean isTarget = (boolean) tableModel.getValueAt(i, PROCESS_COLUMN_INDEX);
      if (!isTarget) {
        continue;
      }
      // A null sample name becomes the string "null".
      String sampleName = Objects.toString(tableModel.getValueAt(i, SAMPLE_COLUMN_INDEX));
      // The list is fixed-size and backed by the array stored in the model.
      List<Path> fastqFiles = Arrays.asList((Path[]) tableModel.getValueAt(i, FILES_COLUMN_INDEX));
      groupedPaths.put(sampleName, fastqFiles);
    }
    return groupedPaths;
  }

  @Override
  public void setModel(TableModel dataModel) {
    // getModel() still returns the old model here. The listener must be moved before
    // super.setModel replaces it, or the old model keeps driving the header box.
    TableModel model = getModel();
    if (model != null) {
      model.removeTableModelListener(tableModelListener);
    }
    if (dataModel != null) {
      dataModel.addTableModelListener(tableModelListener);
    }
    super.setModel(dataModel);
  }

  /**
   * Returns the instance of the initial data model to contain table model data.
   *
   * @return the data model.
   */
  public static DefaultTableModel createEmptyModel() {
    return new SampleTableModel(new Object[][]{}, COLUMN_NAMES);
  }
}
