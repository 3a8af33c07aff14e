package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import jp.elvera.framework.io.IOUtils;

import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.Validate;

/**
 * Contains utility methods concerning the Swing components.<br>
 * <h3>Icons</h3>
 * <ul>
 * <li>{@link #KEY_DATASET_ICON}</li>
 * <li>{@link #KEY_DATA_SET_DISABLED_ICON}</li>
 * <li>{@link #KEY_SAMPLE_GROUP_ICON}</li>
 * <li>{@link #KEY_SAMPLE_GROUP_DISABLED_ICON}</li>
 * <li>{@link #KEY_MEASUREMENT_LIST_ICON}</li>
 * <li>{@link #KEY_MEASUREMENT_LIST_DISABLED_ICON}</li>
 * <li>{@link #KEY_VALUED_MEASUREMENT_LIST_ICON}</li>
 * <li>{@link #KEY_VALUED_MEASUREMENT_LIST_DISABLED_ICON}</li>
 * <li>{@link #KEY_TREE_ICON}</li>
 * <li>{@link #KEY_TREE_DISABLED_ICON}</li>
 * <li>{@link #KEY_PROFILE_ICON}</li>
 * <li>{@link #KEY_PROFILE_DISABLED_ICON}</li>
 * <li>{@link #KEY_REGION_ICON}</li>
 * <li>{@link #KEY_REGION_DISABLED_ICON}</li>
 * <li>{@link #KEY_BIOLOGICAL_TABLE_ICON}</li>
 * <li>{@link #KEY_PATHWAY_ICON}</li>
 * <li>{@link #KEY_PATHWAY_DISABLED_ICON}</li>
 * <li>{@link #KEY_NEW_FOLDER_ICON}</li>
 * <li>{@link #KEY_NEW_FOLDER_DISABLED_ICON}</li>
 * <li>{@link #KEY_FIND_ICON}</li>
 * <li>{@link #KEY_FIND_DISABLED_ICON}</li>
 * <li>{@link #KEY_SELECT_COLUMNS_TAB_TRACK_ICON}</li>
 * <li>{@link #KEY_SELECT_COLUMNS_TAB_HANDLE_ICON}</li>
 * <li>{@link #KEY_SELECT_COLUMNS_OPENED_ICON}</li>
 * <li>{@link #KEY_SELECT_COLUMNS_CLOSED_ICON}</li>
 * <li>{@link #KEY_CHECK_SELECTED_ICON}</li>
 * <li>{@link #KEY_CHECK_SELECTED_DISABLED_ICON}</li>
 * <li>{@link #KEY_CLEAR_SELECTED_ICON}</li>
 * <li>{@link #KEY_CLEAR_SELECTED_DISABLED_ICON}</li>
 * <li>{@link #KEY_SELECT_ALL_ICON}</li>
 * <li>{@link #KEY_SELECT_ALL_DISABLED_ICON}</li>
 * <li>{@link #KEY_SAVE_ICON}</li>
 * <li>{@link #KEY_SAVE_DISABLED_ICON}</li>
 * <li>{@link #KEY_COPY_ICON}</li>
 * <li>{@link #KEY_COPY_DISABLED_ICON}</li>
 * <li>{@link #KEY_IMPORT_ICON}</li>
 * <li>{@link #KEY_IMPORT_DISABLED_ICON}</li>
 * <li>{@link #KEY_NEW_ICON}</li>
 * <li>{@link #KEY_NEW_DISABLED_ICON}</li>
 * <li>{@link #KEY_EDIT_ICON}</li>
 * <li>{@link #KEY_EDIT_DISABLED_ICON}</li>
 * <li>{@link #KEY_GRAB_CURSOR}</li>
 * <li>{@link #KEY_GRABBING_CURSOR}</li>
 * <li>{@link #KEY_INTERVALS_ICON}</li>
 * <li>{@link #KEY_ARROW_ICON}</li>
 * <li>{@link #KEY_ARROW_DISABLED_ICON}</li>
 * <li>{@link #KEY_SAVE_IMAGE_ICON}</li>
 * <li>{@link #KEY_EXPORT_ICON}</li>
 * <li>{@link #KEY_EXPORT_DISABLED_ICON}</li>
 * <li>{@link #KEY_SAVE_IMAGE_DISABLED_ICON}</li>
 * <li>{@link #KEY_DIVIDER_TRACK_ICON}</li>
 * <li>{@link #KEY_DIVIDER_TRACK_VERTICAL_ICON}</li>
 * <li>{@link #KEY_COUNT_VALUES_ICON}</li>
 * <li>{@link #KEY_COUNT_VALUES_DISABLED_ICON}</li>
 * <li>{@link #KEY_FILTER_SAMPLE_ICON}</li>
 * <li>{@link #KEY_FILTER_SAMPLE_DISABLED_ICON}</li>
 * <li>{@link #KEY_FILE_GENERAL_ICON}</li>
 * <li>{@link #KEY_VERTICAL_DISCLOSURE_EXPANDED_ICON}</li>
 * <li>{@link #KEY_VERTICAL_DISCLOSURE_COLLAPSED_ICON}</li>
 * <li>{@link #KEY_NEW_FOLDER_ICON}</li>
 * <li>{@link #KEY_NEW_FOLDER_DISABLED_ICON}</li>
 * <li>{@link #KEY_HELP_ICON}</li>
 * <li>{@link #KEY_HELP_LARGE_ICON}</li>
 * <li>{@link #KEY_SAVE_REGION_ICON}</li>
 * <li>{@link #KEY_SAVE_REGION_DISABLED_ICON}</li>
 * <li>{@link #KEY_CUT_ICON}</li>
 * <li>{@link #KEY_CUT_DISABLED_ICON}</li>
 * <li>{@link #KEY_CLEAR_ICON}</li>
 * <li>{@link #KEY_CLEAR_DISABLED_ICON}</li>
 * <li>{@link #KEY_REPEAT_ICON}</li>
 * <li>{@link #KEY_REPEAT_DISABLED_ICON}</li>
 * </ul>
 *
 */
public final class FrameworkComponentUtilities {

    private static final Logger logger = Logger.getLogger(FrameworkComponentUtilities.class.getName());

    /** UI item key to use the data set icon. */
    public static final String KEY_DATASET_ICON = "subio.dataSetIcon";
    /** UI item key to use the disabled data set icon. */
    public static final String KEY_DATA_SET_DISABLED_ICON = "subio.dataSetDisabledIcon";
    /** UI item key to use the sample group icon. */
    public static final String KEY_SAMPLE_GROUP_ICON = "subio.sampleGroundIcon";
    /** UI item key to use the disabled sample group icon. */
    public static final String KEY_SAMPLE_GROUP_DISABLED_ICON = "subio.sampleGroupDisabledIcon";
    /** UI item key to use the measurement list icon. */
    public static final String KEY_MEASUREMENT_LIST_ICON = "subio.measurementListIcon";
    /** UI item key to use the disabled measurement list icon. */
    public static final String KEY_MEASUREMENT_LIST_DISABLED_ICON = "subio.measurementListDisabledIcon";
    /** UI item key to use the valued measurement list icon. */
    public static final String KEY_VALUED_MEASUREMENT_LIST_ICON = "subio.valuedMeasurementListIcon";
    /** UI item key to use the disabled valued measurement list icon. */
    public static final String KEY_VALUED_MEASUREMENT_LIST_DISABLED_ICON = "subio.valuedMeasurementListDisabledIcon";
    /** UI item key to use the tree icon. */
    public static final String KEY_TREE_ICON = "subio.treeIcon";
    /** UI item key to use the disabled tree icon. */
    public static final String KEY_TREE_DISABLED_ICON = "subio.treeDisabledIcon";
    /** UI item key to use the tree 2D icon. */
    public static final String KEY_TREE2D_ICON = "subio.tree2DIcon";
    /** UI item key to use the disabled tree 2D icon. */
    public static final String KEY_TREE2D_DISABLED_ICON = "subio.tree2DDisabledIcon";
    /** UI item key to use the profile icon. */
    public static final String KEY_PROFILE_ICON = "subio.profileIcon";
    /** UI item key to use the disabled profile icon. */
    public static final String KEY_PROFILE_DISABLED_ICON = "subio.profileDisabledIcon";
    /** UI item key to use the region icon. */
    public static final String KEY_REGION_ICON = "subio.regionIcon";
    /** UI item key to use the disabled region icon. */
    public static final String KEY_REGION_DISABLED_ICON = "subio.regionDisabledIcon";
    /** UI item key to use the valued region icon. */
    public static final String KEY_VALUED_REGION_ICON = "subio.valuedRegionIcon";
    /** UI item key to use the disabled valued region icon. */
    public static final String KEY_VALUED_REGION_DISABLED_ICON = "subio.valuedRegionDisabledIcon";
    /** UI item key to use the biological table icon. */
    public static final String KEY_BIOLOGICAL_TABLE_ICON = "subio.biologicalTableIcon";
    /** UI item key to use the pathway icon. */
    public static final String KEY_PATHWAY_ICON = "subio.pathwayIcon";
    /** UI item key to use the disabled pathway icon. */
    public static final String KEY_PATHWAY_DISABLED_ICON = "subio.pathwayDisabledIcon";
    /** UI item key to use the new folder icon. */
    public static final String KEY_NEW_FOLDER_ICON = "subio.newFolderIcon";
    /** UI item key to use the disabled new folder icon. */
    public static final String KEY_NEW_FOLDER_DISABLED_ICON = "subio.newFolderDisabledIcon";
    /** UI item key to use the find icon. */
    public static final String KEY_FIND_ICON = "subio.findIcon";
    /** UI item key to use the disabled find icon. */
    public static final String KEY_FIND_DISABLED_ICON = "subio.findDisabledIcon";
    /** UI item key to use the select columns tab handle track icon. */
    public static final String KEY_SELECT_COLUMNS_TAB_TRACK_ICON = "subio.selectColumnTabTrackIcon";
    /** UI item key to use the select columns tab handle icon. */
    public static final String KEY_SELECT_COLUMNS_TAB_HANDLE_ICON = "subio.selectColumnTabHandleIcon";
    /**
     * UI item key to use the background for selecting columns in
     * a tab pane.
     */
    public static final String KEY_SELECT_COLUMNS_TAB_BACKGROUND = "subio.selectColumnTabBackground";
    /**
     * UI item key to use the select columns icon when a
     * panel is opened.
     */
    public static final String KEY_SELECT_COLUMNS_OPENED_ICON = "subio.selectColumnsOpenedIcon";
    /**
     * UI item key to use the select columns icon when a
     * panel is closed.
     */
    public static final String KEY_SELECT_COLUMNS_CLOSED_ICON = "subio.selectColumnsClosedIcon";
    /** UI item key to use the check selected icon. */
    public static final String KEY_CHECK_SELECTED_ICON = "subio.checkSelectedIcon";
    /** UI item key to use the disabled check selected disabled icon. */
    public static final String KEY_CHECK_SELECTED_DISABLED_ICON = "subio.checkSelectedDisabledIcon";
    /** UI item key to use the clear selected icon. */
    public static final String KEY_CLEAR_SELECTED_ICON = "subio.clearSelectedIcon";
    /** UI item key to use the clear selected disabled icon. */
    public static final String KEY_CLEAR_SELECTED_DISABLED_ICON = "subio.clearSelectedDisabledIcon";
    /** UI item key to use the select all icon. */
    public static final String KEY_SELECT_ALL_ICON = "subio.selectAllIcon";
    /** UI item key to use the select all disabled icon. */
    public static final String KEY_SELECT_ALL_DISABLED_ICON = "subio.selectAllDisabledIcon";
    /** UI item key to use the save icon. */
    public static final String KEY_SAVE_ICON = "subio.saveIcon";
    /** UI item key to use the disabled save icon. */
    public static final String KEY_SAVE_DISABLED_ICON = "subio.saveDisabledIcon";
    /** UI item key to use the copy icon. */
    public static final String KEY_COPY_ICON = "subio.copyIcon";
    /** UI item key to use the disabled copy icon. */
    public static final String KEY_COPY_DISABLED_ICON = "subio.copyDisabledIcon";
    /** UI item key to use the import icon. */
    public static final String KEY_IMPORT_ICON = "subio.importIcon";
    /** UI item key to use the disabled import icon. */
    public static final String KEY_IMPORT_DISABLED_ICON = "subio.importDisabledIcon";
    /** UI item key to use the export icon. */
    public static final String KEY_EXPORT_ICON = "subio.exportIcon";
    /** UI item key to use the disabled export icon. */
    public static final String KEY_EXPORT_DISABLED_ICON = "subio.exportDisabledIcon";
    /** UI item key to use the new icon. */
    public static final String KEY_NEW_ICON = "subio.newIcon";
    /** UI item key to use the disabled new icon. */
    public static final String KEY_NEW_DISABLED_ICON = "subio.newDisabledIcon";
    /** UI item key to use the edit icon. */
    public static final String KEY_EDIT_ICON = "subio.editIcon";
    /** UI item key to use the disabled edit icon. */
    public static final String KEY_EDIT_DISABLED_ICON = "subio.editDisabledIcon";
    /** UI item key to use the grab cursor. */
    public static final String KEY_GRAB_CURSOR = "subio.grabCursor";
    /** UI item key to use the grabbing cursor. */
    public static final String KEY_GRABBING_CURSOR = "subio.grabbingCursor";
    /** UI item key to use the create intervals icon. */
    public static final String KEY_INTERVALS_ICON = "subio.createIntervalsIcon";
    /** UI item key to use the arrow icon. */
    public static final String KEY_ARROW_ICON = "subio.arrowIcon";
    /** UI item key to use the disabled arrow icon. */
    public static final String KEY_ARROW_DISABLED_ICON = "subio.arrowDisabledIcon";
    /** UI item key to use the save image icon. */
    public static final String KEY_SAVE_IMAGE_ICON = "subio.saveImageIcon";
    /** UI item key to use the disabled save image icon. */
    public static final String KEY_SAVE_IMAGE_DISABLED_ICON = "subio.saveImageDisabledIcon";
    /** UI item key to use the horizontal slider handle track icon. */
    public static final String KEY_DIVIDER_TRACK_ICON = "subio.dividerHandleIcon";
    /**
     * UI item key to use the vertical slider handle track
     * icon.
     */
    public static final String KEY_DIVIDER_TRACK_VERTICAL_ICON = "subio.dividerHandleVerticalIcon";
    /** UI item key to use the selected editable cell border. */
    public static final String KEY_SELECTED_EDITABLE_CELL_BORDER = "subio.selectedEditableCellBorder";
    /** UI item key to use the row header record color. */
    public static final String KEY_TABLE_ROW_HEADER_COLOR = "subio.tableRowHeaderRecordColor";
    /** UI item key to use the row data record color. */
    public static final String KEY_TABLE_ROW_DATA_COLOR = "subio.tableRowDataRecordColor";
    /**
     * UI item key to use the column measurement ID color.
     */
    public static final String KEY_TABLE_COLUMN_MEASUREMENT_ID_COLOR = "subio.tableColumnMeasurementIDColor";
    /** UI item key to use the uneditable column color. */
    public static final String KEY_UNEDITABLE_COLUMN_COLOR = "subio.uneditableColumnColor";
    /** UI item key to use the color bar lower color. */
    public static final String KEY_COLOR_BAR_LOWER_COLOR = "subio.colorBarLowerColor";
    /** UI item key to use the color bar upper color. */
    public static final String KEY_COLOR_BAR_UPPER_COLOR = "subio.colorBarUpperColor";
    /** UI item key to use the color bar center color. */
    public static final String KEY_COLOR_BAR_CENTER_COLOR = "subio.colorBarCenterColor";
    /** UI item key to use the chart selected item color. */
    public static final String KEY_CHART_SELECTED_ITEM_COLOR = "subio.chartSelectedItemColor";
    /** UI item key to use the chart active item color. */
    public static final String KEY_CHART_ACTIVE_ITEM_COLOR = "subio.chartActiveItemColor";
    /**
     * UI item key to use the chart selection bounds fill
     * color.
     */
    public static final String KEY_CHART_SELECTION_BOUNDS_FILL_COLOR = "subio.chartSelectionBoundsFillColor";
    /**
     * UI item key to use the chart selection bounds border
     * color.
     */
    public static final String KEY_CHART_SELECTION_BOUNDS_BORDER_COLOR = "subio.chartSelectionBoundsBorderColor";
    /** UI item key to use the vertical expanded icon. */
    public static final String KEY_VERTICAL_DISCLOSURE_EXPANDED_ICON = "subio.disclosureExpandedIcon";
    /** UI item key to use the vertical collapsed icon. */
    public static final String KEY_VERTICAL_DISCLOSURE_COLLAPSED_ICON = "subio.disclosureCollapsedIcon";
    /** UI item key to use the count values icon. */
    public static final String KEY_COUNT_VALUES_ICON = "subio.countValuesIcon";
    /** UI item key to use the disabled count values icon. */
    public static final String KEY_COUNT_VALUES_DISABLED_ICON = "subio.countValuesDisabledIcon";
    /** UI item key to use the filter sample icon. */
    public static final String KEY_FILTER_SAMPLE_ICON = "subio.filterSampleIcon";
    /** UI item key to use the disabled filter sample icon. */
    public static final String KEY_FILTER_SAMPLE_DISABLED_ICON = "subio.filterSampleDisabledIcon";
    /** UI item key to use the file general icon. */
    public static final String KEY_FILE_GENERAL_ICON = "subio.fileGeneralIcon";
    /** UI item key to use the help icon. */
    public static final String KEY_HELP_ICON = "subio.helpIcon";
    /** UI item key to use the large help icon. */
    public static final String KEY_HELP_LARGE_ICON = "subio.helpLargeIcon";
    /** UI item key to use the save region icon. */
    public static final String KEY_SAVE_REGION_ICON = "subio.saveRegionIcon";
    /** UI item key to use the disabled save region icon. */
    public static final String KEY_SAVE_REGION_DISABLED_ICON = "subio.saveRegionDisabledIcon";
    /** UI item key to use the cut icon. */
    public static final String KEY_CUT_ICON = "subio.cutIcon";
    /** UI item key to use the disabled cut icon. */
    public static final String KEY_CUT_DISABLED_ICON = "subio.cutDisabledIcon";
    /** UI item key to use the paste icon. */
    public static final String KEY_PASTE_ICON = "subio.pasteIcon";
    /** UI item key to use the disabled paste icon. */
    public static final String KEY_PASTE_DISABLED_ICON = "subio.pasteDisabledIcon";
    /** UI item key to use the clear icon. */
    public static final String KEY_CLEAR_ICON = "subio.clearIcon";
    /** UI item key to use the clear disabled icon. */
    public static final String KEY_CLEAR_DISABLED_ICON = "subio.clearDisabledIcon";
    /** UI item key to use the repeat icon. */
    public static final String KEY_REPEAT_ICON = "subio.repeatIcon";
    /** UI item key to use the repeat disabled icon. */
    public static final String KEY_REPEAT_DISABLED_ICON = "subio.repeatDisabledIcon";
    /** UI item key to use the lookup icon. */
    public static final String KEY_LOOKUP_ICON = "subio.lookupIcon";
    /** UI item key to use the lookup disabled icon. */
    public static final String KEY_LOOKUP_DISABLED_ICON = "subio.lookupDisabledIcon";
    /** UI item key to use the add column icon. */
    public static final String KEY_ADD_COLUMN_ICON = "subio.addColumnIcon";
    /** UI item key to use the add column disabled icon. */
    public static final String KEY_ADD_COLUMN_DISABLED_ICON = "subio.addColumnDisabledIcon";
    /** UI item key to use the delete column icon. */
    public static final String KEY_DELETE_COLUMN_ICON = "subio.deleteColumnIcon";
    /** UI item key to use the delete column disabled icon. */
    public static final String KEY_DELETE_COLUMN_DISABLED_ICON = "subio.deleteColumnDisabledIcon";

    /** Hotspot offset of cursor images. */
    private static final int HOTSPOT_OFFSET = 16;

    /** Selected editable cell border width in cell table. */
    public static final int SELECTED_EDITABLE_CELL_BORDER_WIDTH = 2;

    /**
     * Becomes true only after the last key below is put, so an exception part way through leaves
     * it false and the next call runs again; icons already set are then skipped.
     */
    private static boolean defaultsInstalled = false;

    /**
     * Cache SoftReference to a JFileChooser. We don't
     * want it to stay around forever.
     */
    public static SoftReference fileChooserReference = null;

    /** Horizontal ellipsis. */
    public static final String ELLIPSIS = new String(Character.toChars(0x2026));

    /** Up pointing arrow. */
    public static final String BLACK_UP_POINTING_TRIANGLE = new String(Character.toChars(0x25B2));

    /** Down pointing arrow. */
    public static final String BLACK_DOWN_POINTING_TRIANGLE = new String(Character.toChars(0x25BC));

    /** Online training page URL. */
    public static final String ONLINE_TRAINING_URL = "https://www.platform.example/services/training?ref=pl#online-training";

    /** Glass pane component. */
    private static Component glassPane;

    /** Saved cursor. */
    private static Cursor savedCursor;

    /** Wait cursor shown while the mouse is intercepted. */
    private static final Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

    /** {@link MouseListener}. */
    private static MouseListener mouseInterceptor;

    /** Visibility of mouse interceptor. */
    private static boolean interceptorVisible;

    /**
     * Installs {@link UIManager} default icons.
     */
    public static void installDefaults() {

        // Installs only once.
        if (defaultsInstalled) {
            // Icons, cursors and the cell border are put only when their key is still unset, so
            // values placed in UIManager before this call win; the plain colors and the configured
            // colors are always overwritten.
            return;
        }

        // Dataset icon
        putDefaultIcon(KEY_DATASET_ICON, "icons/DataTable_hvr.png");
        putDefaultIcon(KEY_DATA_SET_DISABLED_ICON, "icons/DataTable_ina.png");

        // Sample group icon
        putDefaultIcon(KEY_SAMPLE_GROUP_ICON, "icons/Sample_hvr.png");
        putDefaultIcon(KEY_SAMPLE_GROUP_DISABLED_ICON, "icons/Sample_ina.png");

        // Measurement list icon
        putDefaultIcon(KEY_MEASUREMENT_LIST_ICON, "icons/MeasurementList_hvr.png");
        putDefaultIcon(KEY_MEASUREMENT_LIST_DISABLED_ICON, "icons/MeasurementList_ina.png");

        // Valued measurement list icon
        putDefaultIcon(KEY_VALUED_MEASUREMENT_LIST_ICON, "icons/MeasurementListWithResult_hvr.png");
        putDefaultIcon(KEY_VALUED_MEASUREMENT_LIST_DISABLED_ICON, "icons/MeasurementListWithResult_ina.png");

        // Tree icon
        putDefaultIcon(KEY_TREE_ICON, "icons/Tree_hvr.png");
        putDefaultIcon(KEY_TREE_DISABLED_ICON, "icons/Tree_ina.png");

        // Tree 2D icon
        putDefaultIcon(KEY_TREE2D_ICON, "icons/Tree_hvr.png");
        // The 2D tree keys reuse the plain tree images, so both keys show the same picture unless
        // set beforehand.
        putDefaultIcon(KEY_TREE2D_DISABLED_ICON, "icons/Tree_ina.png");

        // Profile icon
        putDefaultIcon(KEY_PROFILE_ICON, "icons/Profile_hvr.png");
        putDefaultIcon(KEY_PROFILE_DISABLED_ICON, "icons/Profile_ina.png");

        // Region icon
        putDefaultIcon(KEY_REGION_ICON, "icons/Region_hvr.png");
        putDefaultIcon(KEY_REGION_DISABLED_ICON, "icons/Region_ina.png");

        // Valued region icon
        putDefaultIcon(KEY_VALUED_REGION_ICON, "icons/RegionWithResult_hvr.png");
        putDefaultIcon(KEY_VALUED_REGION_DISABLED_ICON, "icons/RegionWithResult_ina.png");

        // Biological table icon
        putDefaultIcon(KEY_BIOLOGICAL_TABLE_ICON, "icons/BiologicalTable_hvr.png");

        // Pathway icon
        putDefaultIcon(KEY_PATHWAY_ICON, "icons/Pathway_hvr.png");
        putDefaultIcon(KEY_PATHWAY_DISABLED_ICON, "icons/Pathway_ina.png");

        // New folder icon
        putDefaultIcon(KEY_NEW_FOLDER_ICON, "icons/Add_New_Folder_hvr.png");
        putDefaultIcon(KEY_NEW_FOLDER_DISABLED_ICON, "icons/Add_New_Folder_ina.png");

        // Find icon
        putDefaultIcon(KEY_FIND_ICON, "icons/Find_hvr.png");
        putDefaultIcon(KEY_FIND_DISABLED_ICON, "icons/Find_ina.png");

        // Select columns tab pane handle icons
        putDefaultIcon(KEY_SELECT_COLUMNS_TAB_HANDLE_ICON, "icons/tab_select_columns.png");
        putDefaultIcon(KEY_SELECT_COLUMNS_TAB_TRACK_ICON, "icons/tab_select_columns_bar.png");

        // Select columns tab pane background color
        UIManager.put(KEY_SELECT_COLUMNS_TAB_BACKGROUND, new Color(0xD7, 0xE5, 0xDB));

        // Select columns tab pane opened icon
        putDefaultIcon(KEY_SELECT_COLUMNS_OPENED_ICON, "icons/tab_select_columns_opened.png");
        // Select columns tab pane closed icon
        putDefaultIcon(KEY_SELECT_COLUMNS_CLOSED_ICON, "icons/tab_select_columns_closed.png");

        // Check selected icon
        putDefaultIcon(KEY_CHECK_SELECTED_ICON, "icons/Check_Selected_hvr.png");
        putDefaultIcon(KEY_CHECK_SELECTED_DISABLED_ICON, "icons/Check_Selected_ina.png");

        // Clear selected icon
        putDefaultIcon(KEY_CLEAR_SELECTED_ICON, "icons/Clear_Selected_hvr.png");
        putDefaultIcon(KEY_CLEAR_SELECTED_DISABLED_ICON, "icons/Clear_Selected_ina.png");

        // Select all icon
        putDefaultIcon(KEY_SELECT_ALL_ICON, "icons/SelectAll_hvr.png");
        putDefaultIcon(KEY_SELECT_ALL_DISABLED_ICON, "icons/SelectAll_ina.png");

        // Save icon
        putDefaultIcon(KEY_SAVE_ICON, "icons/Save_text_hvr.png");
        putDefaultIcon(KEY_SAVE_DISABLED_ICON, "icons/Save_text_ina.png");

        // Copy icon
        putDefaultIcon(KEY_COPY_ICON, "icons/Copy_hvr.png");
        putDefaultIcon(KEY_COPY_DISABLED_ICON, "icons/Copy_ina.png");

        // Import icon
        putDefaultIcon(KEY_IMPORT_ICON, "icons/Import_hvr.png");
        putDefaultIcon(KEY_IMPORT_DISABLED_ICON, "icons/Import_ina.png");

        // Export icon
        putDefaultIcon(KEY_EXPORT_ICON, "icons/Export_hvr.png");
        putDefaultIcon(KEY_EXPORT_DISABLED_ICON, "icons/Export_ina.png");

        // New icon
        putDefaultIcon(KEY_NEW_ICON, "icons/New_hvr.png");
        putDefaultIcon(KEY_NEW_DISABLED_ICON, "icons/New_ina.png");

        // Edit icon
        putDefaultIcon(KEY_EDIT_ICON, "icons/Edit_Platform_hvr.png");
        putDefaultIcon(KEY_EDIT_DISABLED_ICON, "icons/Edit_Platform_ina.png");

        // Grab cursor
        if (isKeyUnset(KEY_GRAB_CURSOR)) {
            // Cursor hotspots sit 16 pixels right and 16 pixels down from the image's top-left
            // corner; the key doubles as the cursor name.
            UIManager.put(KEY_GRAB_CURSOR, Toolkit.getDefaultToolkit().createCustomCursor(createImage("icons/Pointer_palm.png"), new Point(HOTSPOT_OFFSET, HOTSPOT_OFFSET), KEY_GRAB_CURSOR));
        }
        // Grabbing cursor
        if (isKeyUnset(KEY_GRABBING_CURSOR)) {
            UIManager.put(KEY_GRABBING_CURSOR, Toolkit.getDefaultToolkit().createCustomCursor(createImage("icons/Pointer_grab.png"), new Point(HOTSPOT_OFFSET, HOTSPOT_OFFSET), KEY_GRABBING_CURSOR));
        }
        // Create intervals icon
        putDefaultIcon(KEY_INTERVALS_ICON, "icons/Intervals.png");

        // Arrow icon
        putDefaultIcon(KEY_ARROW_ICON, "icons/Arrow_hvr.png");
        putDefaultIcon(KEY_ARROW_DISABLED_ICON, "icons/Arrow_ina.png");

        // Save image icon
        putDefaultIcon(KEY_SAVE_IMAGE_ICON, "icons/Save_Image_hvr.png");
        putDefaultIcon(KEY_SAVE_IMAGE_DISABLED_ICON, "icons/Save_Image_ina.png");

        // Horizontal slider handle track icon
        putDefaultIcon(KEY_DIVIDER_TRACK_ICON, "icons/bar_gray.png");
        // Vertical slider handle track icon
        putDefaultIcon(KEY_DIVIDER_TRACK_VERTICAL_ICON, "icons/Bar_vertical_gray.png");

        // Count values icon
        putDefaultIcon(KEY_COUNT_VALUES_ICON, "icons/Count_Values_hvr.png");
        putDefaultIcon(KEY_COUNT_VALUES_DISABLED_ICON, "icons/Count_Values_ina.png");

        // Filter samples icon
        putDefaultIcon(KEY_FILTER_SAMPLE_ICON, "icons/Filter_Samples_hvr.png");
        putDefaultIcon(KEY_FILTER_SAMPLE_DISABLED_ICON, "icons/Filter_Samples_ina.png");

        // General icon
        putDefaultIcon(KEY_FILE_GENERAL_ICON, "icons/file_general.png");

        // Vertical disclosure icons
        putDefaultIcon(KEY_VERTICAL_DISCLOSURE_EXPANDED_ICON, "icons/Disclosure_expanded.png");
        putDefaultIcon(KEY_VERTICAL_DISCLOSURE_COLLAPSED_ICON, "icons/Disclosure_collapsed.png");

        // Help icon
        putDefaultIcon(KEY_HELP_ICON, "icons/Help_hvr.png");
        // Large help icon
        putDefaultIcon(KEY_HELP_LARGE_ICON, "icons/HelpLarge_hvr.png");

        // Save region icon
        putDefaultIcon(KEY_SAVE_REGION_ICON, "icons/Save_Region_hvr.png");
        putDefaultIcon(KEY_SAVE_REGION_DISABLED_ICON, "icons/Save_Region_ina.png");

        // Cut icon
        putDefaultIcon(KEY_CUT_ICON, "icons/Cut_hvr.png");
        putDefaultIcon(KEY_CUT_DISABLED_ICON, "icons/Cut_ina.png");

        // Paste icon
        putDefaultIcon(KEY_PASTE_ICON, "icons/Paste_hvr.png");
        putDefaultIcon(KEY_PASTE_DISABLED_ICON, "icons/Paste_ina.png");

        // Clear icon
        putDefaultIcon(KEY_CLEAR_ICON, "icons/Clear_hvr.png");
        putDefaultIcon(KEY_CLEAR_DISABLED_ICON, "icons/Clear_ina.png");

        // Repeat icon
        putDefaultIcon(KEY_REPEAT_ICON, "icons/Repeat_hvr.png");
        putDefaultIcon(KEY_REPEAT_DISABLED_ICON, "icons/Repeat_ina.png");

        // Lookup icon
        putDefaultIcon(KEY_LOOKUP_ICON, "icons/Lookup_hvr.png");
        putDefaultIcon(KEY_LOOKUP_DISABLED_ICON, "icons/Lookup_ina.png");

        // Add column icon
        putDefaultIcon(KEY_ADD_COLUMN_ICON, "icons/Add_Columns_hvr.png");
        putDefaultIcon(KEY_ADD_COLUMN_DISABLED_ICON, "icons/Add_Columns_ina.png");

        // Delete column icon
        putDefaultIcon(KEY_DELETE_COLUMN_ICON, "icons/Delete_Columns_hvr.png");
        putDefaultIcon(KEY_DELETE_COLUMN_DISABLED_ICON, "icons/Delete_Columns_ina.png");

        // Selected editable cell border
        if (isKeyUnset(KEY_SELECTED_EDITABLE_CELL_BORDER)) {
            // The border color carries alpha 0xB4, so the cell content shows faintly through the
            // 2-pixel line.
            UIManager.put(KEY_SELECTED_EDITABLE_CELL_BORDER, BorderFactory.createLineBorder(new Color(0x42, 0x85, 0xF4, 0xB4), SELECTED_EDITABLE_CELL_BORDER_WIDTH));
        }
        // Row header record color
        UIManager.put(KEY_TABLE_ROW_HEADER_COLOR, new Color(0xEB, 0xE1, 0x9B));
        // Row data record color
        UIManager.put(KEY_TABLE_ROW_DATA_COLOR, new Color(0xF8, 0xC1, 0xB9));
        // Column MeasurementID color
        UIManager.put(KEY_TABLE_COLUMN_MEASUREMENT_ID_COLOR, new Color(0xB4, 0xDC, 0xFA));
        // Uneditable column color
        UIManager.put(KEY_UNEDITABLE_COLUMN_COLOR, new Color(0xF5, 0xF5, 0xF5));

        // Color bar and chart colors below are read from the global configuration file, one
        // integer attribute per channel; any missing attribute takes the default given beside it.
        final Configurations configs = new Configurations();
        XMLConfiguration config;

        try {
            config = configs.xml(IOUtils.FILE_GLOBAL_CONFIG);

        } catch (final ConfigurationException e) {
            // A configuration file that fails to load is logged, not rethrown; the empty
            // configuration then yields every built-in default below.
            logger.log(Level.WARNING, "Failed to load configuration: " + IOUtils.FILE_GLOBAL_CONFIG, e);
            // Fall back to an empty configuration so that the built-in defaults are used.
            config = new XMLConfiguration();
        }
        // Color bar default colors
        UIManager.put(KEY_COLOR_BAR_LOWER_COLOR,
                      new Color(
                              config.getInt("color-bar.lower-color[@red]", 140),
                              config.getInt("color-bar.lower-color[@green]", 145),
                              config.getInt("color-bar.lower-color[@blue]", 230),
                              config.getInt("color-bar.lower-color[@alpha]", 255)

                      )

        );
        UIManager.put(KEY_COLOR_BAR_UPPER_COLOR,
                      new Color(
                              config.getInt("color-bar.upper-color[@red]", 240),
                              config.getInt("color-bar.upper-color[@green]", 130),
                              config.getInt("color-bar.upper-color[@blue]", 115),
                              config.getInt("color-bar.upper-color[@alpha]", 255)

                      )

        );
        UIManager.put(KEY_COLOR_BAR_CENTER_COLOR,
                      new Color(
                              config.getInt("color-bar.center-color[@red]", 200),
                              config.getInt("color-bar.center-color[@green]", 200),
                              config.getInt("color-bar.center-color[@blue]", 200),
                              config.getInt("color-bar.center-color[@alpha]", 255)

                      )

        );
        UIManager.put(KEY_CHART_SELECTED_ITEM_COLOR,
                      new Color(
                              config.getInt("chart.selected-item-color[@red]", 0),
                              config.getInt("chart.selected-item-color[@green]", 0),
                              config.getInt("chart.selected-item-color[@blue]", 0),
                              config.getInt("chart.selected-item-color[@alpha]", 255)

                      )

        );
        UIManager.put(KEY_CHART_ACTIVE_ITEM_COLOR,
                      new Color(
                              config.getInt("chart.active-item-color[@red]", 150),
                              config.getInt("chart.active-item-color[@green]", 0),
                              config.getInt("chart.active-item-color[@blue]", 0),
                              config.getInt("chart.active-item-color[@alpha]", 255)

                      )

        );
        // The fill default alpha is 100 and the border alpha below is 200, so the selection area
        // is drawn more transparent than its outline with the same red, green and blue.
        UIManager.put(KEY_CHART_SELECTION_BOUNDS_FILL_COLOR,
                      new Color(
                              config.getInt("chart.selection-bounds-fill-color[@red]", 240),
                              config.getInt("chart.selection-bounds-fill-color[@green]", 30),
                              config.getInt("chart.selection-bounds-fill-color[@blue]", 220),
                              config.getInt("chart.selection-bounds-fill-color[@alpha]", 100)

                      )

        );
        UIManager.put(KEY_CHART_SELECTION_BOUNDS_BORDER_COLOR,
                      new Color(
                              config.getInt("chart.selection-bounds-border-color[@red]", 240),
                              config.getInt("chart.selection-bounds-border-color[@green]", 30),
                              config.getInt("chart.selection-bounds-border-color[@blue]", 220),
                              config.getInt("chart.selection-bounds-border-color[@alpha]", 200)

                      )

        );

        // From here, all defaults are installed.
        defaultsInstalled = true;
    }

    /**
     * Puts the icon only when the key has no value yet, so an earlier value is never replaced.
     */
    private static void putDefaultIcon(final Object key, final String iconPath) {
        if (isKeyUnset(key)) {
            UIManager.put(key, createIcon(iconPath));
        }
    }

    private static boolean isKeyUnset(final Object key) {
        // Checks whether the key has no value in UIManager yet.
        return Objects.isNull(UIManager.get(key));
    }

    /**
     * The resource must exist; a missing path gives a null URL that ImageIcon cannot load.
     */
    private static Icon createIcon(final String path) {
        return new ImageIcon(getResourceUrl(path));
    }

    /**
     * Paths are resolved from the class loader root, so they take no leading slash, e.g.
     * "icons/Find_hvr.png"; a missing resource returns null.
     */
    private static URL getResourceUrl(final String path) {
        return FrameworkComponentUtilities.class.getClassLoader().getResource(path);
    }

    /**
     * Creates Image from path.
     *
     * @param path  path
     *
     * @return  {@link Image}, <b>not null</b>
     */
    public static Image createImage(final String path) {
        // The image may load lazily; the toolkit returns an Image object before its pixels are
        // read.
        return Toolkit.getDefaultToolkit().getImage(getResourceUrl(path));
    }

    /**
     * Creates border for default button.
     *
     * @return  {@link Border}
     */
    public static Border createDefaultButtonBorder() {
        // Gives 5 pixels of padding on every side of the default button.
        return BorderFactory.createEmptyBorder(5, 5, 5, 5);
    }

    /**
     * Shows mouse interceptor component.
     *
     * @param component  component
     */
    public static void showMouseInterceptor(final Component component) {
        // If the interceptor has been already visible.
        if (interceptorVisible) {
            // Only one interceptor is tracked at a time through static fields; a second call while
            // one is shown does nothing, even for another window.
            return;
        }

        // Runs while interceptorVisible is still false here, so it returns at once.
        hideMouseInterceptor();
        final Window rootWindow = SwingUtilities.windowForComponent(component);
        // A component that is itself a root pane container uses its own glass pane; any other
        // component uses the glass pane of its enclosing window, which must then be a
        // RootPaneContainer such as JFrame or JDialog.
        if (component instanceof RootPaneContainer) {
            glassPane = ((RootPaneContainer) component).getGlassPane();
        } else if (rootWindow != null) {
            glassPane = ((RootPaneContainer) rootWindow).getGlassPane();
        }

        // With no window and no glass pane found, nothing is changed and interceptorVisible stays
        // false, so a later call can try again.
        if (glassPane == null) {
            return;
        }
        // One blocker instance is created lazily and reused, so the listener removed in
        // hideMouseInterceptor is the same one that was added.
        if (mouseInterceptor == null) {
            mouseInterceptor = new GlassPaneMouseBlocker();
        }
        // A visible glass pane with a mouse listener receives the mouse events, so clicks do not
        // reach the components beneath it.
        glassPane.addMouseListener(mouseInterceptor);

        glassPane.setVisible(true);
        // The previous glass pane cursor is saved before the wait cursor is set so that
        // hideMouseInterceptor can restore it.
        savedCursor = glassPane.getCursor();
        glassPane.setCursor(waitCursor);
        interceptorVisible = true;
    }

    /**
     * Hides mouse interceptor component.
     */
    public static void hideMouseInterceptor() {
        // If the interceptor has been invisible.
        if (!interceptorVisible) {
            return;
        }

        // Restores the cursor, detaches the blocker and hides the pane, then drops the references
        // so the window is not kept reachable by this class.
        if (glassPane != null) {
            glassPane.setCursor(savedCursor);
            glassPane.removeMouseListener(mouseInterceptor);
            glassPane.setVisible(false);
            savedCursor = null;
            glassPane = null;
        }
        interceptorVisible = false;
    }

    /**
     * Checks whether menu shortcut is down or not.
     *
     * @param event  event
     *
     * @return  true, if menu shortcut is down
     */
    public static boolean isShortcutModifier(final InputEvent event) {
        // The menu shortcut mask is Ctrl on Windows and Linux and Command on macOS; a null event
        // gives false.
        return event != null &&
               0 < (Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() & event.getModifiersEx());
    }

    /**
     * Makes the dialog closable with the escape key.
     *
     * @param dialog {@link JDialog} to make closable with an escape key,
     *           <b>not null</b>
     */
    public static void makeClosableWithEscapeKey(final JDialog dialog) {
        Validate.notNull(dialog, "dialog is null");

        // Class.toString starts with "class ", so the action key is that text plus ".Escape";
        // calling this again on the same dialog replaces the binding instead of adding one.
        final String closeKey = FrameworkComponentUtilities.class + ".Escape";
        final JRootPane rp = dialog.getRootPane();
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus; the stroke fires on
        // key release, not on press.
        rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), closeKey);
        rp.getActionMap().put(closeKey, new CloseWindowAction(dialog));
    }

    /**
     * Makes the frame closable with the escape key.
     *
     * @param frame {@link JFrame} to set closable with an escape key,
     *           <b>not null</b>
     */
    public static void makeClosableWithEscapeKey(final JFrame frame) {
        Validate.notNull(frame, "frame is null");

        // Same binding as for dialogs: Escape, on release, anywhere in the focused frame, runs
        // CloseWindowAction on this frame.
        final String closeKey = FrameworkComponentUtilities.class + ".Escape";
        final JRootPane rp = frame.getRootPane();
        rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), closeKey);
        rp.getActionMap().put(closeKey, new CloseWindowAction(frame));
    }

    /**
     * Creates HTML message pane.
     *
     * @param html  HTML message (not &lt;HTML&gt; ... &lt;/HTML&gt;, only contents in this tag.)
     *
     * @return  {@link JEditorPane}
     */
    public static JEditorPane createHtmlMessage(final String html) {
        // The default font is read before the content type is switched so that its family and size
        // can be copied into the body style.
        final JEditorPane textPane = new JEditorPane();
        // for copying style
        final Font font = textPane.getFont();
        // Make it so, that when the document is read into the pane
        // it is interpreted as HTML
        textPane.setContentType("text/html"); //$NON-NLS-1$
        // enable font
        textPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        // With W3C length units the "px" font size in the body style is taken as CSS pixels, e.g.
        // a 12-point Dialog font becomes "font-family: Dialog; font-size: 12px;".
        textPane.putClientProperty("JEditorPane.w3cLengthUnits", Boolean.TRUE); //$NON-NLS-1$
        // listener for click on link
        textPane.addHyperlinkListener(new OpenBrowserHyperlinkListener());
        // apply the style
        textPane.setText(String.join("",
                                     String.format("<html><body style=\"font-family: %1$s; font-size: %2$spx;\">", font.getFamily(), font.getSize()),
                                     html,
                                     "</body></html>"));
        textPane.setEditable(false);
        // Non-opaque, so the message takes the background of the container it is placed in.
        textPane.setOpaque(false);
        return textPane;
    }

    /**
     * Creates a text pane that contains 'Take a training course' link.
     *
     * @return  link to the online training
     */
    public static JEditorPane createTrainingLinkPane() {
        final JEditorPane textPane = createHtmlMessage(String.format("<a href=\"%1$s\">Take a training course.</a>",
                                                                     ONLINE_TRAINING_URL));
        // Maximum width is 110 pixels on Windows and 140 elsewhere; the height stays the preferred
        // height of the rendered link.
        textPane.setMaximumSize(new Dimension(SystemUtils.IS_OS_WINDOWS ? 110 : 140, textPane.getPreferredSize().height));
        return textPane;
    }

    /**
     * Returns the string bounds.
     *
     * @param str  string
     * @param g   graphics
     *
     * @return  bounds
     */
    public static Rectangle2D getStringBounds(final String str, final Graphics2D g) {
        // Measures with the current font of g, so call adjustFontSize or setFont before measuring.
        return g.getFont().getStringBounds(str, g.getFontRenderContext());
    }

    /**
     * Omits string for a size specified in the pixel and returns it.
     *
     * @param str  string to omit
     * @param g2d  {@link Graphics2D}
     * @param width  width
     *
     * @return  omitted string
     */
    public static String getOmittedString(final String str, final Graphics2D g2d, final double width) {
        // A string that already fits is returned unchanged; a width below the ellipsis width gives
        // "", and a width equal to it gives the ellipsis alone.
        if (getStringBounds(str, g2d).getWidth() <= width) {
            return str;
        }
        final double omitLength = getStringBounds(ELLIPSIS, g2d).getWidth();
        if (width < omitLength) {
            return "";
        }

        if (width == omitLength) {
            return ELLIPSIS;
        }

        // Keeps the longest candidate that still fits in the width.
        String fitting = "";
        final int strLength = str.length();
        // The first candidate, at i = 0, is the ellipsis alone, which always fits here because the
        // width is already known to exceed the ellipsis width.
        for (int i = 0; i < strLength; i++) {
            // Candidates keep the same number of characters from both ends around the ellipsis,
            // e.g. "abcdef" at i = 2 gives "ab…ef"; each longer candidate is kept only while its
            // width still fits.
            final String candidate = str.substring(0, i) + ELLIPSIS + str.substring(strLength - i, strLength);
            // The loop stops at the first candidate that is too wide and returns the previous one,
            // so the result is the widest middle-elided string that fits.
            if (width < getStringBounds(candidate, g2d).getWidth()) {
                return fitting;
            }
            fitting = candidate;
        }
        return "";
    }

    /**
     * Adjusts font size from specified string by showing the string
     * in the available height. Graphics has to have Font created.
     *
     * @param g  {@link Graphics2D}
     * @param str  string to show in the available height
     * @param availableHeight  available height
     */
    public static void adjustFontSize(final Graphics2D g, final String str, final double availableHeight) {
        // The font of g is reduced one point per pass until the string height fits
        // availableHeight, e.g. 12, 11, 10, and the reduced font stays set on g for the caller;
        // the size is never increased.
        boolean isEnlarged = true;
        final float initialFontSize = g.getFont().getSize();
        float fontSize = initialFontSize;
        while (isEnlarged) {
            if (availableHeight < getStringBounds(str, g).getHeight()) {
                final float prevSize = fontSize;
                fontSize--;
                g.setFont(g.getFont().deriveFont(fontSize));
                // Stops when the font size can no longer be reduced.
                if (prevSize == g.getFont().getSize()) {
                    isEnlarged = false;
                }
            } else {
                isEnlarged = false;
            }
        }
    }

    /**
     * Updates scroll bar unit increment.
     *
     * @param scrollPane scrollPane for scrolling
     */
    public static void updateScrollBarUnitIncrement(final JScrollPane scrollPane) {
        // Scroll bars move 16 pixels per arrow click or wheel notch in both directions.
        scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
    }

    /**
     * Gets an icon for file.
     *
     * @param file  file
     *
     * @return  icon
     *
     * @see javax.swing.JFileChooser
     */
    public static Icon getIcon(final File file) {
        // The chooser is built on first use only; creating a JFileChooser is costly, and it is
        // needed here just to look up platform file icons.
        if (fileChooserReference == null) {
            fileChooserReference = new SoftReference(new JFileChooser());
        }
        // The soft reference can be cleared by the garbage collector between calls, so a null
        // chooser is recreated and cached again.
        JFileChooser chooser = (JFileChooser) fileChooserReference.get();
        if (chooser == null) {
            chooser = new JFileChooser();
            fileChooserReference = new SoftReference(chooser);
        }

        return chooser.getIcon(file);
    }

    /**
     * Opens a file using the default application. If the file cannot be
     * opened, its parent directory is opened instead.
     *
     * @param file The file to open, <b>not null</b>, must exist.
     * @throws IllegalArgumentException If neither the file nor its parent
     *             directory can be opened.
     */
    public static void open(File file) {
        // Preconditions: the file is not null and exists at call time, otherwise
        // IllegalArgumentException before any desktop call.
        Validate.notNull(file, "file is null");
        Validate.isTrue(file.exists(), "file does not exist");

        // If the file.getCanonicalFile() fails, IOException is thrown.
        try {
            // The path is made canonical first so that it is absolute; a relative name such as
            // "report.txt" would otherwise give a null parent and the fallback below could never
            // reach a directory.
            file = file.getCanonicalFile();
        } catch (final SecurityException | IOException e) {
            final String msg = "Failed to open " + file;
            logger.log(Level.WARNING, msg, e);
            throw new IllegalArgumentException(msg, e);
        }
        // IllegalArgumentException and UnsupportedOperationException from the desktop are logged
        // and rethrown unchanged, with no parent fallback; only an IOException triggers the
        // fallback.
        try {
            Desktop.getDesktop().open(file);
        } catch (final IllegalArgumentException | UnsupportedOperationException e) {
            logger.log(Level.WARNING, "Failed to open " + file, e);
            throw e;
        } catch (final IOException e) {
            // When the desktop cannot open the file, the parent directory is opened instead,
            // recursively; each step moves one level up, so the recursion ends at the root, whose
            // parent is null and which then throws.
            final String msg = "Failed to open " + file;
            logger.log(Level.WARNING, msg, e);
            final File parent = file.getParentFile();
            if (parent == null || !parent.exists()) {
                throw new IllegalArgumentException(msg, e);
            }
            // If the file itself cannot be opened, try to open the parent
            // directory.
            open(file.getParentFile());
        } catch (final SecurityException e) {
            final String msg = "Failed to open " + file;
            logger.log(Level.WARNING, msg, e);
            throw new IllegalArgumentException(msg, e);
        }
    }

    /**
     * Creates and returns tutorial web page.
     *
     * @param url URL of web page.
     * @return Simple JEditorPane.
     */
    public static JEditorPane createOpenTutorialLink(final String url) {
        String revisedLink;
        // Adds "ref=pl" only when the URL lacks it, joining with "&" after an existing query, e.g.
        // "a/b?x=1" becomes "a/b?x=1&ref=pl" and "a/b" becomes "a/b?ref=pl".
        if (StringUtils.contains(url, "ref=pl")) {
            revisedLink = url;
        } else {
            if (StringUtils.contains(url, "?")) {
                revisedLink = url + "&ref=pl";
            } else {
                revisedLink = url + "?ref=pl";
            }
        }

        final JEditorPane tutorialEditorPane = createHtmlMessage(String.format("<a href=\"%s\">How to use</a>", revisedLink));
        // Minimum, maximum and preferred size are all pinned to the initial preferred size so
        // layouts neither stretch nor shrink the link.
        final Dimension size = tutorialEditorPane.getPreferredSize();
        tutorialEditorPane.setMaximumSize(size);
        tutorialEditorPane.setMinimumSize(size);
        tutorialEditorPane.setPreferredSize(size);
        tutorialEditorPane.setSize(size);
        return tutorialEditorPane;
    }
}
