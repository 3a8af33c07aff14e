/*
 * A document-modal dialog that pairs each sample group of a dataset with a region list. One row is
 * built per sample group, holding a droppable RegionLabel seeded from the caller's map. The labels
 * are kept in a group-to-label map, and getSampleGroupRegionMap reads the current pairs back from
 * them. A folder button fills the labels in order from a region list chosen in a second window.
 * Save sets a flag and hides the dialog, while Cancel only hides it. Callers check isSaved and
 * read the map before calling dispose, which sets the fields to null.
 */
package jp.elvera.framework.ui;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.ui.dnd.DnDGlassPane;

/**
 * Sample group - region list pairs settings window.
 * 
 */
public class SampleGroupRegionPairsWindow extends JDialog {

    private static final String title = "Sample Group - Region List Pairs";
    private IDataset dataset;
    /**
     * Read only while building the rows, to give each label its starting region. Later changes
     * live in the labels, not in this map.
     */
    private Map sampleGroupRegionMap;
    /**
     * Maps each sample group to its RegionLabel. Both the folder fill and getSampleGroupRegionMap
     * work through this map.
     */
    private Map sampleGroupRegionLabelMap;
    private boolean isSaved;

    /**
     * UIManager.getIcon returns null for a key that is not set, which leaves group labels without
     * an icon.
     */
    private static final Icon sampleGroupIcon = UIManager
            .getIcon("subio.sampleGroundIcon");

    /**
     * Create a new instance.
     * 
     * @param window a {@link JFrame} object set as the parent window of the pair settings.
     * @param dataset a dataset to which sample groups and region lists are associated.
     * @param sampleGroupRegionMap the initial sample group - region pairs.
     */
    public SampleGroupRegionPairsWindow(JFrame window, IDataset dataset, Map sampleGroupRegionMap) {
        super(window, title);

        // While the dialog is shown, windows in the same document are blocked. A call to
        // setVisible(true) does not return until the dialog is hidden.
        this.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        this.dataset = dataset;
        // Must exist before buildContent runs, because the row loop fills it.
        this.sampleGroupRegionLabelMap = new HashMap();
        this.sampleGroupRegionMap = sampleGroupRegionMap;
        this.isSaved = false;
        this.buildContent();
    }

    /**
     * Create the content.
     */
    private void buildContent() {

        // Set the glass pane for DnD
        this.setGlassPane(DnDGlassPane.getGlassPane());
        this.setAlwaysOnTop(true);

        // Set the layout of the frame.
        final Container contentPane = this.getContentPane();
        ((JComponent) contentPane).setBorder(BorderFactory.createEmptyBorder(10, 10,
                10, 10));
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        // Add a panel showing currently selected dataset.
        final JPanel datasetPanel = new JPanel();
        datasetPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 5, 0));
        contentPane.add(datasetPanel);
        datasetPanel.setLayout(new BoxLayout(datasetPanel, BoxLayout.X_AXIS));

        final JLabel label = new JLabel("DataSet: ");
        datasetPanel.add(label);

        final JLabel datasetLabel = new JLabel(this.dataset.getName());
        datasetLabel.setIcon(UIManager.getIcon("subio.dataSetIcon"));
        datasetPanel.add(datasetLabel);

        datasetPanel.add(Box.createHorizontalGlue());

        // Add a panel representing region-samplegroup pairs.
        final JPanel rlspairPanel = new JPanel();
        final GridBagLayout layout = new GridBagLayout();
        rlspairPanel.setLayout(layout);

        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(5, 5, 5, 5);

        /*
         * Header label: Sample Group
         */
        final JLabel sampleLabel = new JLabel("Sample Group");
        // Row 0 holds the headers, and each group takes the next row: column 0 for its name,
        // column 1 for its region. For example, with three groups the pairs take rows 1 to 3 and
        // the filler lands in row 4.
        int x = 0, y = 0;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.anchor = GridBagConstraints.NORTHEAST;
        layout.setConstraints(sampleLabel, constraints);
        rlspairPanel.add(sampleLabel);

        /*
         * Header label: Region List
         */
        final JLabel regionLabel = new JLabel("Region List");
        x++;
        constraints.gridx = x;
        // GridBagLayout gives a column the largest weight among its cells. So column 1 keeps all
        // spare width even though later cells reset weightx to 0.
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        layout.setConstraints(regionLabel, constraints);
        rlspairPanel.add(regionLabel);

        /*
         * ISampleGroup labels and region labels
         */
        constraints.weightx = 0;
        final ISampleGroup[] sampleGroups = this.dataset.getSampleGroups();
        for (ISampleGroup group : sampleGroups) {
            // Add a sample group label.
            x = 0;
            final JLabel sampleGroupLabel = new JLabel(group.getName() + ":");
            sampleGroupLabel.setIcon(sampleGroupIcon);
            y++;
            constraints.gridx = x;
            constraints.gridy = y;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.EAST;
            layout.setConstraints(sampleGroupLabel, constraints);
            rlspairPanel.add(sampleGroupLabel);
            // Add a region label.
            final IRegion region = (IRegion) sampleGroupRegionMap.get(group);
            final RegionLabel groupRegionLabel = new RegionLabel(region);
            groupRegionLabel.setPlaceholder("Drop a Region List.");
            x++;
            constraints.gridx = x;
            // HORIZONTAL fill stretches the region label across the wide column, giving it a
            // larger drop area. The group label uses NONE and stays at its natural size.
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.WEST;
            layout.setConstraints(groupRegionLabel, constraints);
            rlspairPanel.add(groupRegionLabel);
            // Lookups later use the groups returned by getSampleGroups, so finding a label depends
            // on those groups' equals and hashCode.
            this.sampleGroupRegionLabelMap.put(group, groupRegionLabel);
        }
        // Add a filler label.
        final JLabel fillerLabel = new JLabel(" ");
        // With zero preferred size, weighty 1 and BOTH fill, the filler takes up all spare
        // vertical space. This keeps the pair rows packed at the top.
        fillerLabel.setPreferredSize(new Dimension(0, 0));
        y++;
        constraints.gridx = 0;
        constraints.gridy = y;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        layout.setConstraints(fillerLabel, constraints);
        rlspairPanel.add(fillerLabel);

        final JScrollPane scrollPane = new JScrollPane(rlspairPanel);
        FrameworkComponentUtilities.updateScrollBarUnitIncrement(scrollPane);
        contentPane.add(scrollPane);

        // Auto-Setting panel
        final JPanel autoSetPanel = new JPanel();
        contentPane.add(autoSetPanel);
        autoSetPanel.setLayout(new BoxLayout(autoSetPanel, BoxLayout.X_AXIS));
        autoSetPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        autoSetPanel.add(Box.createHorizontalGlue());

        // RegionFolderButton
        final JButton regionFolderButton = new JButton(
                "Set Region Lists by A Folder...");
        autoSetPanel.add(regionFolderButton);
        regionFolderButton.addActionListener((ActionEvent e) -> {
            SetByRegionFolderWindow setWindow = new SetByRegionFolderWindow(
                    SampleGroupRegionPairsWindow.this);
            setWindow.pack();
            setWindow.setLocationRelativeTo(null);
            setWindow.setVisible(true);

            // Pairs by position: group i gets region i. For example, with four groups and two
            // regions, groups 0 and 1 are updated and groups 2 and 3 keep their labels. Extra
            // regions are ignored.
            if (setWindow.isSet()) {
                ISampleGroup[] sgArray = dataset.getSampleGroups();
                List regionList = setWindow.getRegionList();
                int sgNum = sgArray.length;
                int rlNum = regionList.size();

                for (int i = 0; i < sgNum; i++) {
                    if (i >= rlNum) {
                        break;
                    }
                    RegionLabel rl = (RegionLabel) sampleGroupRegionLabelMap
                            .get(sgArray[i]);
                    rl.setRegion((IRegion) regionList.get(i));
                }
            }

            // The folder window is disposed whether or not anything was set.
            setWindow.dispose();
        });

        // Create a panel and two buttons are added.
        final JPanel buttonPanel = new JPanel();
        contentPane.add(buttonPanel);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        buttonPanel.add(Box.createHorizontalGlue());

        /*
         * Save button
         */
        final JButton okButton = new JButton("Save");
        buttonPanel.add(okButton);
        okButton.addActionListener((ActionEvent e) -> {
            // The flag is set before hiding, so the caller sees true once setVisible on this modal
            // dialog returns.
            SampleGroupRegionPairsWindow.this.isSaved = true;
            SampleGroupRegionPairsWindow.this.setVisible(false);
        });

        /*
         * Cancel button
         */
        final JButton cancelButton = new JButton("Cancel");
        buttonPanel.add(cancelButton);
        cancelButton.addActionListener((ActionEvent e) -> {
            // Cancel leaves isSaved as it was, but label changes are kept. Only the flag tells the
            // caller to ignore them.
            SampleGroupRegionPairsWindow.this.setVisible(false);
        });
    }

    /**
     * Get map of sample group and region pairs.
     * 
     * @return Map which sample group is key and region list is value.
     */
    public Map getSampleGroupRegionMap() {
        // Builds a new map from the labels each time. A group whose label holds no region maps to
        // null.
        final Map map = new HashMap();

        final ISampleGroup[] sampleGroups = this.dataset.getSampleGroups();

        // Needs the label map, so this must run before dispose clears it.
        for (ISampleGroup group : sampleGroups) {
            final RegionLabel assignedRegion = (RegionLabel) this.sampleGroupRegionLabelMap
                    .get(group);
            map.put(group, assignedRegion.getRegion());
        }

        return map;
    }

    /**
     * Whether the save button was pressed or not.
     * 
     * @return true or false.
     */
    public boolean isSaved() {
        return this.isSaved;
    }

    /**
     * Close the window.
     */
    @Override
    public void dispose() {
        // After this, getSampleGroupRegionMap can no longer be used, because the label map is
        // null.
        this.dataset = null;
        this.sampleGroupRegionMap = null;
        this.sampleGroupRegionLabelMap = null;

        // Dispose the window.
        super.dispose();
    }
}
