package jp.elvera.framework.ui;

import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.io.TableWriter;

/**
 * Export/Save table contents in the background.
 */
final class TableTextExportWorker extends SwingWorker<Object, Void> {
	
	/**
	 * The exporter.
	 */
	final TableTextExporter exporter;
	
	/**
	 * Constructs and initializes a TableTextExportWorker.
	 * 
	 * @param exporter the exporter
	 */
	TableTextExportWorker(TableTextExporter exporter){
		Objects.requireNonNull(exporter);
		this.exporter = exporter;
	}
	
	/**
	 * Writes <code>exporter</code> table contents.
	 * 	 
	 * @throws IOException if there was an I/O error writing the data
	 */
	protected Void writeTable() throws IOException  {
		// FileWriter truncates the file first. If both table and model are null, an empty file is
		// still left behind.
		try(TableWriter writer = new TableWriter(new BufferedWriter(new FileWriter(this.exporter.file)))) {
			// When both are set, the table takes precedence over the model.
			if(this.exporter.table != null) {
				writer.write(this.exporter.table, this.exporter.withHeader);
			}
			else if(this.exporter.model != null){
				writer.write(this.exporter.model, this.exporter.withHeader);
			}
		}
		return null;
	}
	
	/**
	 * Handles the completion of the file writing and shows an error dialog if necessary.
	 */
	protected void done() {
		try {
			// get() rethrows anything thrown by writeTable, wrapped in ExecutionException.
			this.get();
			this.showCompletionMessage();
		} catch (InterruptedException | CancellationException e) {
			// An interrupted wait and a stop() are reported to the user as a cancellation.
			String msg = "Exporting \"" + this.exporter.file.getName() + "\" was canceled.";
			TableTextExporter.logger.log(Level.WARNING, msg, e);
			this.showErrorMessage(msg);
			return;
		} catch (ExecutionException e) {
			String msg = "The table could not be saved as \"" + this.exporter.file.getName() + "\".";
			// The cause is logged, because the ExecutionException itself only wraps it.
			TableTextExporter.logger.log(Level.SEVERE, msg, e.getCause());
			this.showErrorMessage(msg);
			return;
		}finally {
			// This runs on every path, only after any success or error dialog is dismissed, since
			// those dialogs block. A worker replaced by a newer export leaves its interceptor shown.
			if (this.exporter.worker == null || this.exporter.worker == this) {
				FrameworkComponentUtilities.hideMouseInterceptor();
			}
		}
	}
	
	 /**
     * Shows an error message dialog with a beep sound.
     * 
     * @param msg the message to show
     */
    private void showErrorMessage(String msg) {

        Toolkit.getDefaultToolkit().beep();
        JOptionPane
                .showMessageDialog(this.exporter.component, msg, "", JOptionPane.WARNING_MESSAGE);
    }
	
    /**
     * Shows an informational message about the completion of the save process.
     */
	private void showCompletionMessage() {
    	
    	new Audio().loadAndPlayAudio("Sound/complete.wav");
    	JOptionPane.showMessageDialog(
				this.exporter.component,
				"Saving \"" + this.exporter.file.getName() + "\" was finished successfully.", "", JOptionPane.INFORMATION_MESSAGE);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object doInBackground() throws IOException {
		
		// Writing happens off the event thread. Dialogs are shown only from done().
		return this.writeTable();
	}
}
