/*
 * Shows one name and content pair as a two-column row of labels inside a
 * SampleImportInformationWindow, which stacks these rows vertically.
 */
package jp.elvera.framework.ui.sample;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

class SampleImportInformationRow extends JPanel{

    final SampleImportInformationWindow owner;

    SampleImportInformationRow(SampleImportInformationWindow owner, String name, String content){
        super();

        this.owner = owner;

        // Equal-width columns from GridLayout(1, 2) keep the right-aligned names lined up across
        // all stacked rows.
        setLayout(new GridLayout(1, 2));

        /* column to display name */
        JLabel titleLabel = new JLabel(name);
        titleLabel.setHorizontalAlignment(JLabel.RIGHT);
        // A 4-pixel empty border pads each label on all sides.
        titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        add(titleLabel);

        /* show content */
        JLabel contentLabel = new JLabel(content);
        contentLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        add(contentLabel);
    }
}
