package jp.elvera.framework.io;

import io.reactivex.Completable;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.mutable.MutableObject;

/**
 * Writes {@link TableModel} to a given {@link Writer}.
 */
public class TableWriter extends Writer {

  private static final Logger LOGGER = Logger.getLogger(TableWriter.class.getName());

  private static final String TAB = "\t";

  private static final String LINE_SEPARATOR =
      System.lineSeparator();

  private static final String EMPTY = "";

  private static final String QUOTE = "\"";

  private Writer out;

  private final Clipboard clipboard;

  /**
   * Creates a new table writer on a given writer.
   * 
   * @param out The writer.
   */
  public TableWriter(Writer out) {
    Validate.notNull(out, "out is null");
    this.out = out;
    // Exactly one of out and clipboard is set. The write methods pick the stream when out is
    // non-null, otherwise the clipboard.
    clipboard = null;
  }

  /**
   * Creates a new table copy-and-paste (clipboard) writer.
   * 
   * @param clipboard The clip board.
   */
  public TableWriter(Clipboard clipboard) {
    Validate.notNull(clipboard, "clip is null");
    this.clipboard = clipboard;
    out = null;
  }

  /**
   * Writes a table model.
   * 
   * @param model The table model.
   */
  public void write(TableModel model, boolean output_header) throws IOException {
    // must synchronized with out
    synchronized (lock) {
      ensureOpen();

      if (out != null)
        writeTable(new TableSource(model), output_header);
      else
        copyToClipboard(new TableSource(model), output_header);
    }
  }

  /**
   * Writes a table model.
   * 
   * @param model The table model.
   */
  public void write(TableModel model) throws IOException {
    write(model, true);
  }

  /**
   * Writes a table.
   * 
   * @param table The table.
   */
  public void write(JTable table, boolean output_header) throws IOException {
    // must synchronized with out
    synchronized (lock) {
      ensureOpen();

      if (out != null)
        writeTable(new TableSource(table), output_header);
      else
        copyToClipboard(new TableSource(table), output_header);
    }
  }

  /**
   * Writes a table.
   * 
   * @param table The table.
   */
  public void write(JTable table) throws IOException {
    write(table, true);
  }

  @Override
  public void write(char[] cbuf, int off, int len) {
    // Only whole tables can be written; character writes and flush are unsupported.
    throw new NotImplementedException("Not implemented");
  }

  @Override
  public void flush() {
    throw new NotImplementedException("Not implemented");
  }

  @Override
  public void close() throws IOException {
    // must synchronized with out
    synchronized (lock) {
      // already closed.
      if (out == null)
        return;

      // out is nulled so a second close() returns early. A clipboard writer has no out, so closing
      // it does nothing.
      out.close();
      out = null;
    }
  }

  private void ensureOpen() throws IOException {
    // A clipboard writer never counts as closed.
    if (clipboard == null && out == null) {
      throw new IOException("Stream closed");
    }
  }

  private void writeTable(TableSource model, boolean output_header) throws IOException {
    try {
      BufferedWriter writer = new BufferedWriter(out);
      int cc = model.getColumnCount();

      // First write header if specified
      if (output_header) {
        // Output is tab-separated with one line per row. Cell text is written as is.
        for (int i = 0; i < model.getColumnCount(); i++) {
          if (i != 0)
            writer.write(TAB);
          writer.write(model.getColumnName(i));
        }
        writer.write(LINE_SEPARATOR);
      }

      // Write data
      int rc = model.getRowCount();
      for (int row = 0; row < rc; row++) {
        for (int column = 0; column < cc; column++) {
          if (column != 0) {
            writer.write(TAB);
          }
          writer.write(model.getCellText(row, column));
        }
        writer.write(LINE_SEPARATOR);
      }
      writer.flush();
    } catch (IOException e) {
      LOGGER.log(Level.SEVERE, "Failed to write TableModel", e);
      throw e;
    }
  }

  private void copyToClipboard(TableSource model, boolean output_header) {
    StringBuilder stringBuilder = new StringBuilder();
    int cc = model.getColumnCount();

    // First write header if specified
    if (output_header) {
      for (int i = 0; i < model.getColumnCount(); i++) {
        if (i != 0)
          stringBuilder.append(TAB);
        stringBuilder.append(model.getColumnName(i));
      }
      stringBuilder.append(LINE_SEPARATOR);
    }

    // Write data
    int rc = model.getRowCount();
    for (int row = 0; row < rc; row++) {
      for (int column = 0; column < cc; column++) {
        if (column != 0) {
          stringBuilder.append(TAB);
        }
        // Double quotes are removed from clipboard cells only; for example a"b becomes ab.
        stringBuilder.append(model.getCellText(row, column).replaceAll(QUOTE, EMPTY));
      }
      stringBuilder.append(LINE_SEPARATOR);
    }

    // The clipboard may be busy; retry a few times before giving up.
    MutableObject<Throwable> e = new MutableObject<>();
    Completable.create(emitter -> {
      StringSelection stringSelection = new StringSelection(stringBuilder.toString());
      try {
        // setContents throws IllegalStateException when the clipboard is unavailable.
        clipboard.setContents(stringSelection, stringSelection);
        emitter.onComplete();
      } catch (IllegalStateException e2) {
        emitter.onError(e2);
      }
    }).retry((i, throwable) -> {
      // i is the retry count starting at 1. The first failure sleeps 20 ms and retries; the second
      // failure stops, so there are at most two attempts.
      if (i < 2) {
        Thread.sleep(20);
        return true;
      } else
        return false;
    }).subscribe(() -> {
    }, e::setValue);

    // The failure is rethrown wrapped, although this method declares no exception.
    if (e.getValue() != null)
      throw sneakyThrow(new TableWriter$ClipboardException(e.getValue()));
  }

  /** Rethrows an exception without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
