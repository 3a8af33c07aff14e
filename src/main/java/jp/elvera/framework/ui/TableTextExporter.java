package jp.elvera.framework.ui;

import java.awt.Component;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.Validate;

/**
 * The class that exports table to a file.
 *
 */
public class TableTextExporter {

    @SuppressWarnings("unused")
    static final Logger logger =
        Logger.getLogger(TableTextExporter.class.getName());

    /** The file to export text data of the table. */
    final File file;

    /** The Component to display the MouseInterceptor. */
    final Component component;

    /** The model of the table. */
    final TableModel model;

    /** The table. */
    final JTable table;

    /** Whether it has to export a header row as the first row. */
    final boolean withHeader;

    /** The worker which is performing the export. */
    SwingWorker worker;

    /**
     * Starts a new text exporter with a designated text file, table cells,
     * the Component to display the MouseInterceptor and whether it has to
     * export a header row as the first row.
     *
     * @param file          the file to export text data of the table.
     * @param model         the model of the table.
     * @param withHeader    whether it has to export a header row as the first row.
     * @param component     the Component to display the MouseInterceptor.
     */
    public TableTextExporter(final File file, final TableModel model,
            final boolean withHeader,
            final Component component) {
        // Validate.notNull throws NullPointerException for a null file. A directory or an invalid
        // file name throws IllegalArgumentException.
        Validate.notNull(file, "file is null");
        Validate.isTrue(!file.isDirectory(), "file is a directory", file);
        Validate.isTrue(AdvancedFileChooser.isValidPathComponentName(
                file.getName()), "file name is not valid", file.getName());
        this.file = file;
        this.model = model;
        // Exactly one of model and table is set. This constructor leaves table null, and model is
        // not checked for null.
        this.table = null;
        this.withHeader = withHeader;
        this.component = component;
    }

    /**
     * Starts a new text exporter with a designated text file, table cells and
     * the Component to display the MouseInterceptor.
     *
     * @param file      the file to export text data of the table.
     * @param model     the model of the table.
     * @param component the Component to display the MouseInterceptor.
     */
    public TableTextExporter(final File file, final TableModel model,
            final Component component) {
        // The header row is exported by default.
        this(file, model, true, component);
    }

    /**
     * Starts a new text exporter with a designated text file, table, whether it has to
     * export a header row as the first row and the Component to display the MouseInterceptor.
     *
     * @param file          the file to export text data of the table.
     * @param table         the table.
     * @param withHeader    whether it has to export a header row as the first row.
     * @param component     the Component to display the MouseInterceptor.
     */
    public TableTextExporter(final File file, final JTable table,
            final boolean withHeader,
            final Component component) {
        Validate.notNull(file, "file is null");
        Validate.isTrue(!file.isDirectory(), "file is a directory", file);
        Validate.isTrue(AdvancedFileChooser.isValidPathComponentName(
                file.getName()), "file name is not valid", file.getName());
        this.file = file;
        // This constructor leaves model null, and table is not checked for null.
        this.model = null;
        this.table = table;
        this.withHeader = withHeader;
        this.component = component;
    }

    /**
     * Starts a new text exporter with a designated text file, table and
     * the Component to display the MouseInterceptor.
     *
     * @param file      the file to export text data of the table.
     * @param table     the table.
     * @param component the Component to display the MouseInterceptor.
     */
    public TableTextExporter(final File file, final JTable table,
            final Component component) {
        // The header row is exported by default.
        this(file, table, true, component);
    }

    /**
     * Start exporting the table to the text file.
     */
    public void start() {
        // Any running export is cancelled first, so each exporter has at most one worker.
        stop();
        if (component != null) {
            // The mouse interceptor is shown only when a component was given.
            FrameworkComponentUtilities.showMouseInterceptor(component);
        }
        worker = new TableTextExportWorker(this);
        worker.execute();
    }

    /**
     * Abort the table exporting.
     */
    public void stop() {
        if (worker != null) {
            // cancel(true) may interrupt a running worker. A worker cancelled before it started
            // never runs done(), so it is run here. Calling stop() with no worker does nothing.
            final boolean pending = worker.getState() == SwingWorker.StateValue.PENDING;
            if (worker.cancel(true) && pending) {
                SwingUtilities.invokeLater(((TableTextExportWorker) worker)::done);
            }
        }
        worker = null;
    }
}
