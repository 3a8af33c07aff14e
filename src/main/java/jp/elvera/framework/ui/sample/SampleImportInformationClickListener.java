package jp.elvera.framework.ui.sample;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import jp.elvera.framework.model.SampleImportInformation;

class SampleImportInformationClickListener extends MouseAdapter {
    final String sampleName;
    final SampleImportInformationLabel label;

    SampleImportInformationClickListener(SampleImportInformationLabel label, final String sampleName){
        super();

        this.label = label;
        this.sampleName = sampleName;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (2 <= event.getClickCount()){
            // The dialog is owned by the window that contains the label. A new
            // SampleImportInformation is built from sampleName on every double-click.
            SampleImportInformationWindow popupWindow = new SampleImportInformationWindow(SwingUtilities.windowForComponent(label), new SampleImportInformation(sampleName));

            popupWindow.showWindow();
        }
    }
}
