/*
 * Opens a FormatInformationWindow when its label is double-clicked. Each qualifying click builds a
 * new FormatModel from the stored xml.
 */
package jp.elvera.framework.ui.sample;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import jp.elvera.framework.model.FormatModel;

class FormatInformationClickListener extends MouseAdapter{
    final String xml;
    final FormatInformationLabel label;

    FormatInformationClickListener(FormatInformationLabel label, String xml){
        super();

        this.label = label;
        this.xml = xml;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // Any click count of 2 or more qualifies, so single clicks are ignored.
        if (2 <= event.getClickCount()){
            FormatInformationWindow popupWindow = new FormatInformationWindow(SwingUtilities.windowForComponent(label), new FormatModel(xml));

            popupWindow.showWindow();
        }
    }
}
