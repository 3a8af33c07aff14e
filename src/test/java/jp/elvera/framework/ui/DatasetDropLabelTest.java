/*
 * Starts the platform with its plugin folder set to a temporary folder and a plain JFrame as the
 * main window. It selects a series host whose getDataset returns a test dataset only for key "D1",
 * then drags tree rows onto a dataset label and a measurement-list label. Of the five drags, only
 * the dataset onto the dataset label and ml1 onto the list label are expected to take, and each
 * fires one property change. Setting both to null is expected to clear their icons and text.
 */
package jp.elvera.framework.ui;

import static jp.elvera.framework.ui.RegionLabelTest.drag;
import static jp.elvera.framework.ui.RegionLabelTest.frame;
import static jp.elvera.framework.ui.RegionLabelTest.row;
import static jp.elvera.framework.ui.VerticalDisclosurePaneTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.beans.PropertyChangeEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.IStore;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.ui.dnd.DnDUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatasetDropLabelTest {

    @Test
    void datasetAndMeasurementListNodesAreDroppedFromTheSeriesTree(@TempDir Path plugins) throws Exception {
        // Set before startup() so the platform starts with the temporary plugin folder.
        IOUtils.FOLDER_PLUGINS = plugins.toString();
        SubioPlatform.getInstance().setMainFrameClass(JFrame.class);
        SubioPlatform.getInstance().startup();
        IDataset dataset = new SampleGroupRegionPairsWindowTest.Dataset();
        SeriesItemChooserTest.Host series = new SeriesItemChooserTest.Host() {
            // Every key except "D1" resolves to null.
            @Override public IDataset getDataset(String key) { return "D1".equals(key) ? dataset : null; }
        };
        IStore manager = SubioPlatform.getInstance().getSeriesManager();
        manager.setSelectedElement(series);
        IMeasurementList ml1 = series.getMeasurementList("ML1");

        // getRowCount is read again on each pass, and expanding row i adds its children after it.
        // So the loop also reaches nested rows, giving the row numbers used below.
        JTree tree = DnDUtils.draggableTree(new JTree(series.root));
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        DatasetDropLabel datasetLabel = new DatasetDropLabel();
        MeasurementListDropLabel listLabel = new MeasurementListDropLabel();
        List<PropertyChangeEvent> events = new ArrayList<>();
        datasetLabel.addPropertyChangeListener(DatasetDropLabel.DATASET_PROPERTY, events::add);
        listLabel.addPropertyChangeListener(MeasurementListDropLabel.MEASUREMENT_LIST_PROPERTY, events::add);
        // One frame holds the tree and both labels, so drags travel between real components.
        frame(tree, datasetLabel, listLabel);

        // Rows: 4 ml1, 6 p1, 8 D1 (a dataset). Each label takes only its own kind.
        drag(tree, row(tree, 4), datasetLabel);
        drag(tree, row(tree, 8), listLabel);
        drag(tree, row(tree, 8), datasetLabel);
        drag(tree, row(tree, 6), listLabel);
        drag(tree, row(tree, 4), listLabel);
        // Waits for both drops to take effect.
        await(() -> datasetLabel.getDataset() == dataset && listLabel.getMeasurementList() == ml1);
        assertEquals("D1", datasetLabel.getText());
        assertEquals("ml1", listLabel.getText());
        assertSame(UIManager.getIcon("subio.measurementListIcon"), listLabel.getIcon());
        // Exactly two events, dataset then ml1, so none of the three mismatched drags fired a
        // change.
        assertEquals(List.of(dataset, ml1), events.stream().map(PropertyChangeEvent::getNewValue).toList());

        // Set to null, both clear.
        SwingUtilities.invokeAndWait(() -> {
            datasetLabel.setDataset(null);
            listLabel.setMeasurementList(null);
        });
        assertNull(datasetLabel.getIcon());
        assertNull(listLabel.getIcon());
        assertNull(datasetLabel.getText());
        assertNull(listLabel.getText());
    }
}
