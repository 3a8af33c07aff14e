/*
 * Shows a document-modal dialog listing a sample file format's fields as labelled rows, one row
 * per field, followed by a close button. The constructor builds all content from the format model
 * once; showWindow then sizes, centres and displays it. Values are read at construction, so later
 * changes to the model do not appear in an open window.
 */
package jp.elvera.framework.ui.sample;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import jp.elvera.framework.model.ISampleFileFormat;

public class FormatInformationWindow extends JDialog {
    public FormatInformationWindow(Window owner, ISampleFileFormat formatModel) {
        // DOCUMENT_MODAL blocks input only to windows sharing the owner's document root while the
        // dialog is visible.
        super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
        buildContent(formatModel);
    }

    public void showWindow() {
        // pack runs before setLocationRelativeTo so centring uses the final size; null centres on
        // the screen, and because the dialog is modal, setVisible blocks until it closes.
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    private void buildContent(ISampleFileFormat formatModel) {
        setTitle("Format Info");

        Container contentPane = getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        //Format Name
        contentPane.add(new FormatInformationRow(this, "Format Name:", formatModel.getFormatName()));

        //Header Row
        contentPane.add(new FormatInformationRow(this, "Header Row:", String.valueOf(formatModel.getHeaderRow())));

        //Data Row
        contentPane.add(new FormatInformationRow(this, "Data Row:", String.valueOf(formatModel.getDataRow())));

        //Measurement ID
        contentPane.add(new FormatInformationRow(this, "Measurement ID:", formatModel.getMeasurementID()));

        //Ch1 Raw Signal
        contentPane.add(new FormatInformationRow(this, "Ch1 Raw Signal:", formatModel.getCh1RawSignal()));

        //Ch1 Reserved
        contentPane.add(new FormatInformationRow(this, "Ch1 Reserved:", formatModel.getCh1Reserved()));

        //Ch2 Raw Signal
        contentPane.add(new FormatInformationRow(this, "Ch2 Raw Signal:", formatModel.getCh2RawSignal()));

        //Ch2 Reserved
        contentPane.add(new FormatInformationRow(this, "Ch2 Reserved:", formatModel.getCh2Reserved()));

        //Chrom
        contentPane.add(new FormatInformationRow(this, "Chrom:", formatModel.getChrom()));

        //Chrom Start
        contentPane.add(new FormatInformationRow(this, "Chrom Start:", formatModel.getChromStart()));

        //Chrom End
        contentPane.add(new FormatInformationRow(this, "Chrom End:", formatModel.getChromEnd()));

        //Strand
        contentPane.add(new FormatInformationRow(this, "Strand:", formatModel.getStrand()));

        //GroupingSeparator
        formatModel.getGroupingSeparator();
        String separatorString = formatModel.getGroupingSeparator();
        // A single space would be invisible in the row, so it is shown as the word SPACE; other
        // values pass through unchanged.
        if (" ".equals(separatorString)) {
            separatorString = "SPACE";
        }
        contentPane.add(new FormatInformationRow(this, "Grouping Separator:", separatorString));

        //DecimalSeparator
        contentPane.add(new FormatInformationRow(this, "Decimal Separator:", formatModel.getDecimalSeparator()));

        JPanel buttonPane = new JPanel();
        contentPane.add(buttonPane);
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonPane.add(Box.createGlue());
        JButton closeButton = new JButton("close");
        buttonPane.add(closeButton);
        // Disposing closes the dialog, which also returns the blocked setVisible call in
        // showWindow.
        closeButton.addActionListener(e -> dispose());
    }




}
