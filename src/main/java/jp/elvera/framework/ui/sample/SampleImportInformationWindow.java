/*
 * Shows the settings held in a SampleImportInformation as a document-modal dialog of label rows.
 * The constructor builds the whole content once, and showWindow then packs, centres and shows it.
 * Rows run top to bottom: file format and same-ID handling first, then three sections under
 * etched-line headers whose rows depend on which options are on, and finally a close button.
 */
package jp.elvera.framework.ui.sample;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import jp.elvera.framework.model.SampleImportInformation;

public class SampleImportInformationWindow extends JDialog {
    public SampleImportInformationWindow(Window mainWindow, SampleImportInformation sampleImportInformation){
        // DOCUMENT_MODAL blocks input to the owner's document hierarchy while the dialog is shown,
        // but not to unrelated top-level windows.
        super(mainWindow, Dialog.ModalityType.DOCUMENT_MODAL);

        buildContent(sampleImportInformation);
    }

    private void buildContent(SampleImportInformation sampleImportInformation){
        setTitle("Sample Import Information");

        Container cp = getContentPane();
        // A vertical BoxLayout stacks children in the order they are added, so the order of the
        // cp.add calls is the display order.
        BoxLayout boxLayout = new BoxLayout(cp, BoxLayout.Y_AXIS);
        cp.setLayout(boxLayout);

        /* File Format */
        SampleImportInformationRow row = new SampleImportInformationRow(this, "File Format:", sampleImportInformation.getSampleFileFormat());
        cp.add(row);

        /* Import Signals For Same IDs */
        row = new SampleImportInformationRow(this, " Import Signals For Same IDs:", sampleImportInformation.getSameIDTreat());
        cp.add(row);

        /* Option 1 */
        Box headerOption1 = createSectionHeader("Option 1:");
        cp.add(headerOption1);

        // Rows appear only for enabled cutoffs, so with neither cutoff set the Option 1 header
        // stands alone.
        if (sampleImportInformation.isUseGreaterCutoff()){
            row = new SampleImportInformationRow(this, " Greater Cutoff:", String.valueOf(sampleImportInformation.getGreaterCutoff()));
            cp.add(row);
        }

        if (sampleImportInformation.isUseLessCutoff()){
            row = new SampleImportInformationRow(this, " Less Cutoff:", String.valueOf(sampleImportInformation.getLessCutoff()));
            cp.add(row);
        }

        /* Option 2 */
        Box headerOption2 = createSectionHeader("Option 2:");
        cp.add(headerOption2);

        // All four reference-track rows depend on this one flag; when it is off, Option 2 shows
        // only its header.
        if (sampleImportInformation.isUseReferenceTrack()){
            row = new SampleImportInformationRow(this, " Filter:", sampleImportInformation.getFilterKind());
            cp.add(row);

            row = new SampleImportInformationRow(this, " Reference Track:", sampleImportInformation.getReferenceTrack());
            cp.add(row);

            row = new SampleImportInformationRow(this, " Distance:", String.valueOf(sampleImportInformation.getDistance()));
            cp.add(row);

            row = new SampleImportInformationRow(this, " Fringe:", String.valueOf(sampleImportInformation.getFringe()));
            cp.add(row);
        }

        /* Option 3 */
        Box headerOption3 = createSectionHeader("Option 3:");
        cp.add(headerOption3);

        row = new SampleImportInformationRow(this, " Import:", sampleImportInformation.getReduceWay().toString());
        cp.add(row);

        // Only INTERVALS and BINS add rows, so any other constant leaves just the Import row under
        // Option 3.
        switch (sampleImportInformation.getReduceWay()){
            case INTERVALS:
                row = new SampleImportInformationRow(this, " Maximum Gap:", String.valueOf(sampleImportInformation.getMaxGap()));
                cp.add(row);

                row = new SampleImportInformationRow(this, " Minimum Size:", String.valueOf(sampleImportInformation.getMinSize()));
                cp.add(row);

                String strand = sampleImportInformation.isConsiderStrand() ? "Consider" : "Ignore";
                row = new SampleImportInformationRow(this, " Strand:", strand);
                cp.add(row);

                if (sampleImportInformation.isConvertToAbsoluteValuesSelected()){
                    row = new SampleImportInformationRow(this, " Score:", "Convert to absolute values");
                    cp.add(row);
                }

                break;

            case BINS:
                row = new SampleImportInformationRow(this, " Bin:", String.valueOf(sampleImportInformation.getBin()));
                cp.add(row);

                // A null value means no strand row is shown, while true becomes Consider and false
                // becomes Ignore.
                Boolean considerBinStrand = sampleImportInformation.getConsiderBinStrand();
                if (considerBinStrand != null) {
                    String binStrand = considerBinStrand ? "Consider" : "Ignore";
                    row = new SampleImportInformationRow(this, " Strand:", binStrand);
                    cp.add(row);
                }

                if (sampleImportInformation.isConvertToAbsoluteValuesSelected()){
                    row = new SampleImportInformationRow(this, " Score:", "Convert to absolute values");
                    cp.add(row);
                }

                // When absolute conversion and length weighting are both on, this row gets an
                // empty name, so the two lines read as one Score entry with two values.
                if (sampleImportInformation.isWeightingByLength()){
                    String name = " Score:";
                    if (sampleImportInformation.isConvertToAbsoluteValuesSelected()) {
                        name = "";
                    }
                    row = new SampleImportInformationRow(this, name, "Weighting by length");
                    cp.add(row);
                }

                break;
        }

        // close button
        JPanel buttonPane = new JPanel();
        cp.add(buttonPane);
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 5,5,5));
        // Glue ahead of the button takes the spare width and pushes the close button to the right
        // edge.
        buttonPane.add(Box.createGlue());

        JButton closeButton = new JButton("close");
        buttonPane.add(closeButton);
        // Closing disposes the dialog, releasing its resources rather than only hiding it.
        closeButton.addActionListener(actionEvent -> dispose());
    }

    public void showWindow() {
        // Packing runs first so that centring uses the final size, and the null argument centres
        // the dialog on the screen rather than on its owner.
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Builds a section header from a 20-pixel etched line, the name label, and an etched line that
     * stretches across the remaining width.
     */
    private Box createSectionHeader(String name){
        Box headerOption = Box.createHorizontalBox();

        Box leadingLine = Box.createHorizontalBox();
        leadingLine.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        // Setting both the preferred and the maximum size fixes the leading line at 20 by 2
        // pixels, so it never grows.
        leadingLine.setPreferredSize(new Dimension(20, 2));
        leadingLine.setMaximumSize(new Dimension(20, 2));
        headerOption.add(leadingLine);

        JLabel nameLabel = new JLabel(name);
        headerOption.add(nameLabel);

        Box trailingLine = Box.createHorizontalBox();
        trailingLine.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        // A maximum width of Short.MAX_VALUE lets the horizontal box give all spare width to this
        // line, while its height stays at 2.
        trailingLine.setMaximumSize(new Dimension(Short.MAX_VALUE, 2));
        headerOption.add(trailingLine);

        return headerOption;
    }
}
