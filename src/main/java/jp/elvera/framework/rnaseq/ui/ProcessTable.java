package jp.elvera.framework.rnaseq.ui;

import java.util.logging.Logger;

import javax.swing.table.TableModel;

import jp.elvera.framework.rnaseq.status.AlignmentStatus;
import jp.elvera.framework.rnaseq.status.PostAlignmentStatus;
import jp.elvera.framework.rnaseq.status.PreAlignmentStatus;
import jp.elvera.framework.ui.DefaultTable;

/**
 * This class represents the table to contain sample name and the pre-alignment, alignment and post-alignment statuses.
 */
public class ProcessTable extends DefaultTable {

  static final Logger logger = Logger.getLogger(ProcessTable.class.getName());
  public static final int SAMPLE_COLUMN_INDEX = 0;
  public static final int PRE_ALIGNMENT_COLUMN_INDEX = 1;
  public static final int ALIGNMENT_COLUMN_INDEX = 2;
  public static final int POST_ALIGNMENT_COLUMN_INDEX = 3;

  /**
   * Constructs an instance of the table to contain sample name and the pre-alignment, alignment and post-alignment statuses.
   *
   * @param model the table model to set.
   */
  public ProcessTable(TableModel model) {
    super(model);

    // One listener instance handles both clicks and mouse movement.
    ReportLinkListener mouseListener = new ReportLinkListener();
    addMouseListener(mouseListener);
    addMouseMotionListener(mouseListener);

    setAutoCreateRowSorter(false);
    // With both row and column selection off, no cell can be selected.
    setColumnSelectionAllowed(false);

    // Set the cell renderer.
    setDefaultRenderer(PreAlignmentStatus.class, new PreAlignmentStatusRenderer());
    setDefaultRenderer(AlignmentStatus.class, new AlignmentStatusRenderer());
    setDefaultRenderer(PostAlignmentStatus.class, new PostAlignmentStatusRenderer());

    // Disables a row sorter.
    setRowSorter(null);
    setRowSelectionAllowed(false);
  }
}
