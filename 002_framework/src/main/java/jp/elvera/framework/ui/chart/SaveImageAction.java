/*
 * Saves the scatter plot panel's graph image as a PNG file. actionPerformed calls saveImage, which
 * returns at once unless the main panel's first child is showing. It then offers a PNG-only save
 * dialog prefilled with the selection model's name, creates the chosen file and writes
 * getGraphImage through ImageIO. An invalid name reopens the dialog. A failed write removes a file
 * this call created, then logs the error and tells the user through reportSaveError.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Objects;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.ui.AdvancedFileChooser;

@SuppressWarnings("serial")
final class SaveImageAction extends AbstractAction {
	final CorrelationScatterPlotPanel panel;

	SaveImageAction(CorrelationScatterPlotPanel panel) {
		super("Save Graph Image");
        Objects.requireNonNull(panel);
		this.panel = panel;
		// The tooltip repeats the action name.
		putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME)
				);
		putValue(Action.SMALL_ICON, UIManager.getIcon("subio.saveImageIcon")
				);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.saveImage(this.panel.mainPanel, null);
	}

	/**
	 * グラフの画像を PNG ファイルに保存する.
	 *
	 * @param component   親コンポーネント
	 * @param currentDir  初期ディレクトリ (null 可)
	 */
	private void saveImage(Component component, File currentDir) {
		// With nothing showing in the main panel, no dialog opens and nothing is written.
		if (this.panel.mainPanel.getComponentCount() == 0
				|| !this.panel.mainPanel.getComponent(0).isShowing()) {
			return;
		}

		AdvancedFileChooser fileDlg = new AdvancedFileChooser();
		if (currentDir != null) {
			fileDlg.setCurrentDirectory(currentDir);
		}

		// Only the PNG filter is offered.
		fileDlg.setAcceptAllFileFilterUsed(false);

		FileNameExtensionFilter pngExtFilter = new FileNameExtensionFilter(
				"PNG File(*.png)", "png");
		fileDlg.addChoosableFileFilter(pngExtFilter);
		fileDlg.setExtensionFilterRequiredOnSaving(pngExtFilter);

		// Suggested file name is the selection model's name plus ".png".
		fileDlg.setSelectedFile(new File(this.panel.selectionModel.getName() + ".png"));

		if (fileDlg.showSaveDialog(component) == JFileChooser.APPROVE_OPTION) {
			File file = fileDlg.getSelectedFile();
			// Records whether this call made the file; createNewFile returns false for an existing
			// one, which is then overwritten in place.
			boolean created = false;
			try {
				created = file.createNewFile();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this.panel),
						"The file name is not valid.",
						fileDlg.getDialogTitle(), JOptionPane.WARNING_MESSAGE);
				// Recursion reopens the dialog with the same start directory until the user picks
				// a creatable name or cancels. From actionPerformed, currentDir is null and no
				// start directory is set.
				saveImage(component, currentDir);
				return;
			}

			try {
				// A null image, a path that cannot be opened or any other I/O error is shown to the
				// user, and a file created above is removed again.
				ImageIO.write((RenderedImage) this.panel.getGraphImage(), "png", file);
			} catch (IllegalArgumentException | NullPointerException | FileNotFoundException ex) {
				// Only a file this call created is deleted; a file that existed before is left as
				// is.
				if (created) {
					file.delete();
				}
				reportSaveError(file, ex);
			} catch (IOException ex) {
				if (created) {
					file.delete();
				}
				reportSaveError(file, ex);
			}
		}
	}

	/**
	 * Logs the full exception with the path at WARNING level and shows the user only the file
	 * name.
	 */
	private void reportSaveError(File file, Exception ex) {
		CorrelationScatterPlotPanel.logger.log(Level.WARNING,
				"Failed to save file: " + file.getPath(), ex);
				JOptionPane
				.showMessageDialog(
						SwingUtilities.windowForComponent(this.panel),
						"The image could not be saved as \""
								+ file.getName() + "\".",
								"Error", JOptionPane.WARNING_MESSAGE);
	}
}
