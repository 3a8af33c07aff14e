/*
 * Lets the user save the scatter plot's main panel as a PNG file. saveImage returns at once when
 * the panel's first child is not showing. Otherwise it offers a PNG-only chooser with a name taken
 * from the selection model and prompts again after an invalid name. If writing fails, it removes
 * any file it just created and reports the error both in the log and in a dialog.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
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

final class SaveImageAction extends AbstractAction {
    final CorrelationScatterPlotPanel owner;

    SaveImageAction(CorrelationScatterPlotPanel owner) {
        super("Save Graph Image");
        this.owner = owner;
        // The tooltip repeats the action name.
        putValue(SHORT_DESCRIPTION, getValue(Action.NAME));
        putValue(SMALL_ICON, UIManager.getIcon("subio.saveImageIcon"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        saveImage(owner.mainPanel, null);

    }

    private void saveImage(Component component, File dir) {

        // Nothing is offered for saving unless the panel's first child is on screen.
        if (owner.mainPanel.getComponentCount() <= 0
                || !owner.mainPanel.getComponent(0).isShowing()) {
            return;
        }

        AdvancedFileChooser chooser = new AdvancedFileChooser();
        if (dir != null) {
            chooser.setCurrentDirectory(dir);
        }
        chooser.setAcceptAllFileFilterUsed(false);
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "PNG File(*.png)", "png");
        chooser.addChoosableFileFilter(filter);
        chooser.setExtensionFilterRequiredOnSaving(filter);

        // The suggested file name is the selection model's name followed by .png.
        chooser.setSelectedFile(new File(owner.selectionModel.getName() + ".png"));

        if (chooser.showSaveDialog(component) == JFileChooser.APPROVE_OPTION) {
            File output = chooser.getSelectedFile();
            boolean created = false;
            try {
                // createNewFile returns false for an existing file; that file is then overwritten
                // but is never deleted if the write fails.
                created = output.createNewFile();
            } catch (Exception e) {// possible wrong file name
                JOptionPane.showMessageDialog(SwingUtilities
                        .windowForComponent(owner),
                        "The file name is not valid.",
                        chooser.getDialogTitle(), JOptionPane.WARNING_MESSAGE);
                // Opens the chooser again in the same start directory, so the user can retry or
                // cancel.
                saveImage(component, dir);
                return;
            }

            try {
                RenderedImage img = (RenderedImage) owner.createMainPanelImage();
                ImageIO.write(img, "png", output);
            } catch (NullPointerException | IOException ex) { // no image, or a file that cannot be written
                // A file created above is removed again, so no empty file is left behind.
                if (created) {
                    output.delete();
                }
                showSaveError(output, ex);
            }
        }
    }

    /**
     * Logs the full path with the stack trace at WARNING, while the dialog shows only the file
     * name.
     */
    private void showSaveError(File file, Exception ex) {
        CorrelationScatterPlotPanel.LOGGER.log(Level.WARNING,
                "Failed to save file: " + file.getPath(), ex);
        JOptionPane.showMessageDialog(SwingUtilities
                .windowForComponent(owner),
                "The image could not be saved as \"" + file.getName() + "\".",
                "Error", JOptionPane.WARNING_MESSAGE);
    }

}
