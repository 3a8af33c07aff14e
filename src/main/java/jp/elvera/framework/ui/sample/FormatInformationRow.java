/*
 * Shows one name and content pair as a two-column row of labels for a FormatInformationWindow,
 * with the name right-aligned against the content.
 */
package jp.elvera.framework.ui.sample;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

class FormatInformationRow extends JPanel{

    final FormatInformationWindow owner;

    FormatInformationRow(FormatInformationWindow owner, String name, String content){
        super();

        this.owner = owner;

        // GridLayout(1, 2) gives both labels equal width, so the name column ends at the middle of
        // the row.
        setLayout(new GridLayout(1, 2));

        /* column to display name */
        JLabel titleLabel = new JLabel(name);
        titleLabel.setHorizontalAlignment(JLabel.RIGHT);
        // A 4-pixel empty border on every side of each label spaces the rows apart.
        titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        add(titleLabel);

        /* show content */
        JLabel contentLabel = new JLabel(content);
        contentLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        add(contentLabel);
    }
}
