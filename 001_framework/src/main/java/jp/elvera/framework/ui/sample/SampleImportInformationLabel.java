package jp.elvera.framework.ui.sample;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class SampleImportInformationLabel extends JLabel {
    public SampleImportInformationLabel(final String xml) {
        super();

        // Without opaque, a JLabel does not paint its background, and the colors set by the
        // renderer and editor would not show.
        setOpaque(true);

        setIcon(UIManager.getIcon("subio.fileGeneralIcon"));

        setToolTipText("Sample Import Information");

        //アイコンの位置
        setHorizontalAlignment(JLabel.CENTER);

        // A double-click on this label opens the import details parsed from xml.
        addMouseListener(new SampleImportInformationClickListener(this, xml));

    }
}
