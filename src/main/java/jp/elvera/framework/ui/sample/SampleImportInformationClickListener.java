package jp.elvera.framework.ui.sample;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import jp.elvera.framework.model.SampleImportInformation;

class SampleImportInformationClickListener extends MouseAdapter {
    final String xml;
    final SampleImportInformationLabel label;

    SampleImportInformationClickListener(SampleImportInformationLabel label, final String xml){
        super();

        this.label = label;
        this.xml = xml;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (2 <= event.getClickCount()){
            // The dialog is owned by the window that contains the label. A new
            // SampleImportInformation is built from xml on every double-click.
            SampleImportInformationWindow popupWindow = new SampleImportInformationWindow(SwingUtilities.windowForComponent(label), new SampleImportInformation(xml));

            popupWindow.showWindow();
        }
    }
}
