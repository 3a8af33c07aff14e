/*
 * Swing panel that draws a scatter plot of sample groups against two configurable axes, with a
 * color legend, a toolbar and an axis control panel on the east side. The constructor builds the
 * toolbar and a SpringLayout main panel holding the color view, plot canvas and two axis bars,
 * restores each axis model from the properties configuration, and registers listeners. Data
 * arrives through setDatasetAndSampleGroups, setHorizontalRange/setVerticalRange and
 * selectionChanged, and the value maps are shared with a ScatterDataUpdater. Selection has two
 * stages: selectAtPoint and selectInRectangle fill a temporary preview set, and commitSelection
 * copies it to the confirmed set and publishes the IDs to the shared SampleGroupSelectionModel. A
 * listener on that same model syncs selections made by other panels.
 */
package jp.elvera.framework.ui.chart;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.event.SampleGroupSelectionListener;
import jp.elvera.framework.event.SampleGroupSelectionModel;
import jp.elvera.framework.model.AxisModel;
import jp.elvera.framework.model.Disposable;
import jp.elvera.framework.model.ICorrelationSelectionListener;
import jp.elvera.framework.model.ICorrelationSelectionModel;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.LinearAxisModel;
import jp.elvera.framework.model.LogAxisModel;
import jp.elvera.framework.model.RGBColorRange;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.ui.ScaleType;
import jp.elvera.framework.ui.SelectionMode;
import jp.elvera.framework.ui.ToolBarFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.PropertiesConfigurationLayout;
import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.SystemUtils;

/**
 * 相関を可視化するための散布図パネルです。
 * 
 */
public class CorrelationScatterPlotPanel extends JPanel implements Disposable,
    ICorrelationSelectionListener {

  static final Logger LOGGER = Logger.getLogger(CorrelationScatterPlotPanel.class.getName());

  /**
   * Groups thousands and shows up to three fraction digits, dropping trailing zeros; in an English
   * locale 12345.6 formats as 12,345.6.
   */
  static final DecimalFormat COUNT_FORMAT = new DecimalFormat("###,###.###");

  private static final float SPACING_SMALL = 5.0f;
  private static final float SPACING_LARGE = 7.5f;
  private static final float LABEL_SPACING = 7;

  /**
   * Each key names both a flag and a sub-configuration: e.g. prefix.horizontalAxisModel.log is the
   * active-mode flag, while prefix.horizontalAxisModel.log.minUsed is a log-mode setting.
   */
  private static final String LOG_KEY = "log";
  private static final String LINEAR_KEY = "linear";

  static final Color AXIS_COLOR = new Color(115, 115, 115);
  static final Color TICK_COLOR = new Color(168, 168, 168);

  /**
   * Root of every key read and written here; prefix p gives keys such as
   * p.verticalAxisModel.linear.scopeMax.
   */
  private final String configPrefix;
  private final PropertiesConfiguration config;

  // 選択されたサンプルグループのセット（確定済み）
  final Set<ISampleGroup> selectedSampleGroupSet = new HashSet<>();

  // 一時的な選択（ドラッグ中のプレビュー用）
  private final Set<ISampleGroup> temporarySelectedSampleGroupSet = new HashSet<>();
  /**
   * Translucent fill (alpha 100) and a more opaque border (alpha 200) for the rubber-band
   * rectangle that paint draws over the panel.
   */
  private static final Color SELECTION_FILL_COLOR = new Color(240, 30, 220, 100);
  private static final Color SELECTION_BORDER_COLOR = new Color(240, 30, 220, 200);

  // 選択マーカーの色（プラットフォームに依存した色）
  final Color SELECTED_COLOR = (Color) javax.swing.UIManager.get("Table.selectionBackground");

  // 選択範囲矩形
  Rectangle selectionBounds;

  // 選択イベントの発行元がこのパネル自身かどうかを示す
  boolean mySelection;

  // リスナー（dispose で解除するために保持）
  private SampleGroupSelectionListener sampleGroupSelectionListener;

  /**
   * Index 0 names the numeric color bar card and index 1 the categorical legend card;
   * createColorViewPanel and updateColorView must use the same indices.
   */
  private final String[] CARD_NAMES = new String[] { "numerical", "categorical" };

  final JPanel colorViewPanel;

  private CategoricalColorPanel categoricalColorPanel;
  private CardLayout colorViewPanelCardLayout;
  private ColorBar colorBar;
  final AxisModelHolder controlPanel;

  /**
   * Null until setDatasetAndSampleGroups runs; while null, the color view is not updated and
   * selections from other panels are ignored.
   */
  IDataset dataset;

  /**
   * Fixed-size list backed by the array given to setDatasetAndSampleGroups; dispose sets it to
   * null.
   */
  List sampleGroupList;

  final AxisBar horizontalAxisBar;

  // 水平軸の値のマップ
  final Map<ISampleGroup, Float> horizontalValueMap = new HashMap<>();

  private final SpringLayout layout;

  /**
   * Marker centre of each sample group in plot-canvas coordinates; the select methods hit-test
   * against these after converting mouse positions from this panel's coordinates.
   */
  final Map<ISampleGroup, Point2D.Float> locationMap = new HashMap<>();

  final JPanel mainPanel;

  final ScatterPlotCanvas plotPanel;

  private final AxisBar verticalAxisBar;

  // 垂直軸の値のマップ
  final Map<ISampleGroup, Float> verticalValueMap = new HashMap<>();

  /**
   * Holds the current horizontal and vertical axis models; the axis getters and both apply methods
   * read and replace them through it.
   */
  private final ScatterDataUpdater scatterPanelCoordinate;

  final ColorByParameterWindow colorByParameterWindow;

  /**
   * Correlation of the current selection, or 0 when selectionChanged received null.
   */
  float correlation;

  /**
   * Data range and smallest positive value per axis, kept so that a newly applied axis model can
   * be refitted; applyAxisRange reads them whenever the model has minUsed set, so the range
   * setters should run first.
   */
  private Range verticalRange;

  private Range horizontalRange;

  private float verticalPositiveMin;

  private float horizontalPositiveMin;

  ICorrelationSelectionModel selectionModel;

  /**
   * Same pattern as COUNT_FORMAT, but the static block forces at least three fraction digits, so 2
   * formats as 2.000 and 1234.5 as 1,234.500.
   */
  static final DecimalFormat PRECISE_FORMAT = new DecimalFormat("###,###.###");

  static {
    // 精密な値用のフォーマッタ
    PRECISE_FORMAT.setMinimumFractionDigits(3);
  }

  /**
   * 指定されたパラメータで CorrelationScatterPlotPanel を生成します。
   * 
   * @param aConfigurationPrefix
   *          Configuration object prefix
   * @param aConfiguration
   *          configuration object to restore state
   */
  public CorrelationScatterPlotPanel(final String aConfigurationPrefix,
      final PropertiesConfiguration aConfiguration) {
    super();
    configPrefix = aConfigurationPrefix;
    config = aConfiguration;
    setOpaque(true);
    setBackground(Color.WHITE);
    setLayout(new BorderLayout());
    add(createToolBar(), BorderLayout.NORTH);
    layout = new SpringLayout();
    mainPanel = new JPanel(layout);
    add(mainPanel, BorderLayout.CENTER);
    mainPanel.setOpaque(true);
    mainPanel.setBackground(Color.WHITE);
    mainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    // Also creates colorViewPanelCardLayout, colorBar and categoricalColorPanel, which
    // updateColorView and applyColorRange use later.
    colorViewPanel = createColorViewPanel();
    plotPanel = new ScatterPlotCanvas(this);
    // Both axis models come from the configuration before the updater and bars are built, so all
    // of them start with these same two instances.
    final SignalAxisModel horizontalSignalAxisModel = createAxisModel(true);
    final SignalAxisModel verticalSignalAxisModel = createAxisModel(false);
    // scatterPanelCoordinateを初期化
    scatterPanelCoordinate = new ScatterDataUpdater(this, horizontalSignalAxisModel,
        verticalSignalAxisModel, horizontalValueMap, verticalValueMap);
    horizontalAxisBar = new AxisBar(horizontalSignalAxisModel,
        SwingConstants.HORIZONTAL);
    horizontalAxisBar.setOpaque(false);
    verticalAxisBar = new AxisBar(verticalSignalAxisModel, SwingConstants.VERTICAL);
    verticalAxisBar.setOpaque(false);
    // Adding order does not decide position; layoutComponents sets the SpringLayout constraints on
    // each layout pass.
    mainPanel.add(colorViewPanel);
    mainPanel.add(plotPanel);
    mainPanel.add(horizontalAxisBar);
    mainPanel.add(verticalAxisBar);
    controlPanel = new AxisModelHolder(this);
    // Fixes the preferred width at 160 px; the height passed is the holder's current height, which
    // is 0 before it has ever been laid out.
    controlPanel.setPreferredSize(new Dimension(160, controlPanel.getHeight()));
    add(controlPanel, BorderLayout.EAST);
    horizontalAxisBar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    horizontalAxisBar.setToolTipText("Double-click to change horizontal axis settings.");
    horizontalAxisBar.setBackground(Color.WHITE);
    verticalAxisBar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    verticalAxisBar.setToolTipText("Double-click to change vertical axis settings.");
    verticalAxisBar.setBackground(Color.WHITE);
    // Not yet added to any window here, so getWindowAncestor returns null and the window is
    // created without an owner frame.
    colorByParameterWindow = new ColorByParameterWindow(
        (JFrame) SwingUtilities.getWindowAncestor(this), null);
    addListeners();
    // No dataset is set yet, so this only hands null to the color window and returns.
    updateColorView();
  }

  /**
   * Builds a CardLayout panel with a numeric card (a color bar starting with a linear 0 white to
   * 100 black range until applyColorRange replaces it) and a categorical card; updateColorView
   * chooses which card shows.
   */
  private JPanel createColorViewPanel() {
    final JPanel cardPanel = new JPanel();
    colorViewPanelCardLayout = new CardLayout();
    cardPanel.setLayout(colorViewPanelCardLayout);
    cardPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    cardPanel.setToolTipText("Double-click to change color settings.");
    cardPanel.setOpaque(false);
    final JPanel colorPanel = new JPanel();
    colorPanel.setLayout(new BorderLayout());
    cardPanel.add(colorPanel, CARD_NAMES[0]);
    colorPanel.setOpaque(false);
    final RGBColorRange range = new RGBColorRange(0.0f, Color.white, 100.0f,
        Color.black, ScaleType.LINEAR, 50.0f, Color.gray);
    colorBar = new ColorBar(range);
    colorPanel.add(colorBar, BorderLayout.CENTER);
    colorBar.setPreferredSize(new Dimension(50, 25));
    colorPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 0));
    categoricalColorPanel = new CategoricalColorPanel(true);
    categoricalColorPanel.setOpaque(false);
    cardPanel.add(categoricalColorPanel, CARD_NAMES[1]);
    return cardPanel;
  }

  /**
   * Renders only the main panel (plot, axes and color view, without toolbar or control panel) into
   * an image of its current size, disposing the Graphics even if painting throws. createImage
   * returns null when the component is not displayable, so call this only while the panel is on
   * screen.
   */
  final Image createMainPanelImage() {
    final Image img = createImage(mainPanel.getWidth(), mainPanel.getHeight());
    final Graphics imgGraphics = img.getGraphics();
    try {
      mainPanel.paint(imgGraphics);
    } finally {
      imgGraphics.dispose();
    }
    return img;
  }

  final SignalAxisModel getHorizontalAxisModel() {
    return scatterPanelCoordinate.getHorizontalModel();
  }

  final SignalAxisModel getVerticalAxisModel() {
    return scatterPanelCoordinate.getVerticalModel();
  }

  private void addListeners() {
    LOGGER.finer("in");
    // One AxisBarMouseListener serves both axis bars.
    final AxisBarMouseListener axisListener = new AxisBarMouseListener(this);
    horizontalAxisBar.addMouseListener(axisListener);
    verticalAxisBar.addMouseListener(axisListener);
    final ColorParameterMouseListener colorListener = new ColorParameterMouseListener(
        this);
    colorViewPanel.addMouseListener(colorListener);
    // Plot mouse handling is installed on this panel rather than the canvas, so points arrive in
    // this panel's coordinates and the select methods convert them.
    final PlotMouseHandler ma = new PlotMouseHandler(this);
    addMouseListener(ma);
    addMouseMotionListener(ma);
    addComponentListener(new PanelResizeListener(this));

    // サンプルグループ選択リスナーを追加
    sampleGroupSelectionListener = model -> {
      // Returns when mySelection marks the event as this panel's own, or when there is no dataset
      // to resolve IDs against.
      if (mySelection || dataset == null) {
        return;
      }
      // 他のパネルからの選択の場合、表示を同期
      temporarySelectedSampleGroupSet.clear();
      selectedSampleGroupSet.clear();
      final List selectedIds = model.getSelectList();
      if (CollectionUtils.isNotEmpty(selectedIds)) {
        for (final Iterator it = selectedIds.iterator(); it.hasNext();) {
          final String id = (String) it.next();
          final ISampleGroup sampleGroup = dataset.getSampleGroup(id);
          if (sampleGroup != null) {
            selectedSampleGroupSet.add(sampleGroup);
          }
        }
      }
      refreshPlot();
    };
    // The listener reference is stored in a field so that dispose can remove it again.
    SampleGroupSelectionModel.INSTANCE.addListener(sampleGroupSelectionListener);
  }

  final void updateColorView() {
    if (colorByParameterWindow == null) {
      LOGGER.warning("Color by Parameter window is null");
      return;
    }
    // The dataset, possibly null, goes to the window first, so the window is kept in step even
    // when nothing else changes.
    colorByParameterWindow.setDataset(dataset);
    if (dataset == null) {
      LOGGER.fine("dataset is null.");
      return;
    }
    // Numeric parameters show the color bar with the window's range; otherwise the categorical
    // card shows the selected parameter's values.
    if (colorByParameterWindow.isNumerical()) {
      applyColorRange(colorByParameterWindow.getColorRange());
      colorViewPanelCardLayout.show(colorViewPanel, CARD_NAMES[0]);
    } else {
      // In categorical mode with no parameter selected, the cards are left exactly as they were.
      if (colorByParameterWindow.getSelectedParameter() == null) {
        return;
      }
      categoricalColorPanel
          .setCategoricalParameterValues(colorByParameterWindow.getSelectedParameter()
              .getValues());
      colorViewPanelCardLayout.show(colorViewPanel, CARD_NAMES[1]);
    }
  }

  private void applyColorRange(final RGBColorRange range) {
    colorBar.setModel(range);
  }

  /**
   * Constraints are rebuilt on each layout of this panel, before the border layout sizes the main
   * panel, so the axis-bar insets are current when the main panel lays out its children.
   */
  @Override
  public void doLayout() {
    layoutComponents();
    super.doLayout();
  }

  /**
   * Refits the new model to the stored data range, swaps it into the updater and the axis bar,
   * fires a horizontalAxisModel property change with the old and new models, and redraws.
   */
  void applyHorizontalAxisModel(final SignalAxisModel model) {
    final SignalAxisModel oldModel = scatterPanelCoordinate.getHorizontalModel();
    // Fitting happens before the swap so that the bar and plot never receive the model with its
    // previous bounds.
    applyAxisRange(model, horizontalRange, horizontalPositiveMin);
    scatterPanelCoordinate.setHorizontalModel(model);
    horizontalAxisBar.setModel(model);
    firePropertyChange("horizontalAxisModel", oldModel, model);
    refreshPlot();
  }

  /**
   * Mirror of applyHorizontalAxisModel for the vertical axis, firing verticalAxisModel.
   */
  void applyVerticalAxisModel(final SignalAxisModel model) {
    final SignalAxisModel oldModel = getVerticalAxisModel();
    applyAxisRange(model, verticalRange, verticalPositiveMin);
    scatterPanelCoordinate.setVerticalModel(model);
    verticalAxisBar.setModel(model);
    firePropertyChange("verticalAxisModel", oldModel, model);
    refreshPlot();
  }

  /**
   * Overwrites bounds only when minUsed is set. A log model gets positiveMin up to the data
   * maximum, because a log axis cannot start at zero or below; a linear one gets the full range.
   * E.g. range -2..50 with positiveMin 0.1 gives 0.1..50 on log and -2..50 on linear. The casts
   * require the range to hold Float values.
   */
  private void applyAxisRange(final SignalAxisModel model, final Range range,
      final float positiveMin) {
    if (model.isMinUsed()) {
      if (model.isLog()) {
        model.setMinMax(
            Range.between(Float.valueOf(positiveMin), (Float) range.getMaximum()));
      } else {
        model.setMinMax(Range.between((Float) range.getMinimum(),
            (Float) range.getMaximum()));
      }
    }
  }

  private void layoutComponents() {
    final Insets axisInsets = horizontalAxisBar.getAxisInsets();
    final Insets verticalAxisInsets = verticalAxisBar.getAxisInsets();
    // Removing first means every pass starts from fresh constraints rather than adding to those of
    // the previous pass.
    layout.removeLayoutComponent(colorViewPanel);
    layout.removeLayoutComponent(plotPanel);
    layout.removeLayoutComponent(horizontalAxisBar);
    layout.removeLayoutComponent(verticalAxisBar);
    // vertical axis
    layout.putConstraint(SpringLayout.NORTH, verticalAxisBar, 0, SpringLayout.NORTH,
        mainPanel);
    layout.putConstraint(SpringLayout.WEST, verticalAxisBar, 0, SpringLayout.WEST,
        mainPanel);
    // The vertical bar overhangs the horizontal bar's top by its bottom inset, and the plot starts
    // at its top inset, so the vertical scale spans exactly the plot's height.
    layout.putConstraint(SpringLayout.SOUTH, verticalAxisBar, verticalAxisInsets.bottom,
        SpringLayout.NORTH, horizontalAxisBar);
    // plot panel
    layout.putConstraint(SpringLayout.NORTH, plotPanel, verticalAxisInsets.top,
        SpringLayout.NORTH, mainPanel);
    layout.putConstraint(SpringLayout.WEST, plotPanel, 0, SpringLayout.EAST,
        verticalAxisBar);
    layout.putConstraint(SpringLayout.SOUTH, plotPanel, 0, SpringLayout.NORTH,
        horizontalAxisBar);
    layout.putConstraint(SpringLayout.EAST, plotPanel, 0, SpringLayout.WEST,
        colorViewPanel);
    // horizontal axis
    layout.putConstraint(SpringLayout.SOUTH, horizontalAxisBar, 0, SpringLayout.SOUTH,
        mainPanel);
    // The horizontal bar reaches past the plot by its left and right insets; e.g. a left inset of
    // 20 puts its west edge 20 px left of the plot, whose west edge is the vertical bar's east
    // edge.
    layout.putConstraint(SpringLayout.WEST, horizontalAxisBar, -axisInsets.left,
        SpringLayout.EAST, verticalAxisBar);
    layout.putConstraint(SpringLayout.EAST, horizontalAxisBar, axisInsets.right,
        SpringLayout.WEST, colorViewPanel);
    // color view panel
    layout.putConstraint(SpringLayout.EAST, colorViewPanel, -5, SpringLayout.EAST,
        mainPanel);
    layout.putConstraint(SpringLayout.NORTH, colorViewPanel, verticalAxisInsets.top,
        SpringLayout.NORTH, verticalAxisBar);
    layout.putConstraint(SpringLayout.SOUTH, colorViewPanel, 0, SpringLayout.NORTH,
        horizontalAxisBar);
  }

  /**
   * Creates an initialized <code>AxisModel</code> instance.
   * 
   * @param horizontal
   *          horizontal axis model is created when true is specified
   * @return an instance of <code>SignalAxisModel</code>
   */
  private SignalAxisModel createAxisModel(final boolean horizontal) {
    // With configPrefix p and horizontal true, this gives p.horizontalAxisModel; the log flag is
    // read from p.horizontalAxisModel.log and defaults to false.
    final String prefix = String.format("%1$s.%2$sAxisModel", configPrefix,
        horizontal ? "horizontal" : "vertical");
    final Configuration axisModelConfig = config.subset(prefix);
    final boolean isLog = axisModelConfig.getBoolean(LOG_KEY, false);
    LogAxisModel logAxisModel = null;
    LinearAxisModel linearAxisModel = null;
    // Both a log and a linear model are built, each from its own sub-configuration, and
    // SignalAxisModel receives both together with the flag saying which one is active.
    for (final String modelType : new String[] { LOG_KEY, LINEAR_KEY }) {
      final Configuration modeConfig = axisModelConfig.subset(modelType);
      final boolean maxUsed = modeConfig.getBoolean("maxUsed", true);
      final boolean minUsed = modeConfig.getBoolean("minUsed", true);
      final boolean minorTicksEnabled = true;
      // Starting bounds -1..1 are not read from the configuration; applyAxisRange or the updater's
      // applyRange replace them once data ranges are known.
      float axisMax = 1.0f;
      float axisMin = -1.0f;
      final float scopeMin = modeConfig.getFloat("scopeMin", Float.NaN);
      final float scopeMax = modeConfig.getFloat("scopeMax", Float.NaN);
      if (LOG_KEY.equals(modelType)) {
        final LogAxisModel.Builder builder = new LogAxisModel.Builder(
            Range.between(axisMin, axisMax)).minUsed(minUsed).maxUsed(maxUsed)
                .minorTicksEnabled(minorTicksEnabled);
        // A scope is set only when both scopeMin and scopeMax are stored; NaN, the default for a
        // missing key, on either side leaves the builder's default.
        if (!(Float.isNaN(scopeMin) || Float.isNaN(scopeMax))) {
          builder.scope(Range.between(scopeMin, scopeMax));
        }
        logAxisModel = builder.build();
      } else {
        final LinearAxisModel.Builder builder = new LinearAxisModel.Builder(
            Range.between(axisMin, axisMax)).maxUsed(maxUsed).minUsed(minUsed)
                .minorTicksEnabled(minorTicksEnabled);
        if (!(Float.isNaN(scopeMin) || Float.isNaN(scopeMax))) {
          builder.scope(Range.between(scopeMin, scopeMax));
        }
        linearAxisModel = builder.build();
      }
    }
    return new SignalAxisModel(linearAxisModel, logAxisModel, isLog, "");
  }

  /**
   * Writes under the same keys that createAxisModel reads: the log flag, then maxUsed, minUsed,
   * scopeMin and scopeMax for each of the log and linear models, so a saved configuration restores
   * the same settings.
   */
  void saveAxisModel(final SignalAxisModel axisModel,
      final boolean horizontalAxisModel) {
    final String prefix = String.format("%1$s.%2$sAxisModel", configPrefix,
        horizontalAxisModel ? "horizontal" : "vertical");
    final Configuration axisModelConfig = config.subset(prefix);
    axisModelConfig.setProperty(LOG_KEY, axisModel.isLog());
    for (final String key : new String[] { LOG_KEY, LINEAR_KEY }) {
      final AxisModel model;
      if (LOG_KEY.equals(key)) {
        model = axisModel.getLogModel();
      } else {
        model = axisModel.getLinearModel();
      }
      final Configuration modelConfig = axisModelConfig.subset(key);
      modelConfig.setProperty("maxUsed", model.isMaxUsed());
      modelConfig.setProperty("minUsed", model.isMinUsed());
      modelConfig.setProperty("scopeMin", model.getScopeMin());
      modelConfig.setProperty("scopeMax", model.getScopeMax());
    }
    // Adds a heading comment and one blank line before the prefix.log key when the properties are
    // written out.
    final PropertiesConfigurationLayout layout = config.getLayout();
    layout.setComment(prefix + "." + LOG_KEY, prefix + " axis settings");
    layout.setBlancLinesBefore(prefix + "." + LOG_KEY, 1);
  }

  final void refreshPlot() {
    // Does nothing until both the updater and the canvas exist.
    if (scatterPanelCoordinate == null || plotPanel == null) {
      return;
    }
    // Dropping the image cache makes the canvas rebuild its picture instead of repainting an old
    // one.
    plotPanel.invalidateImageCache();
    plotPanel.repaint();
  }

  void setArrowMode(final boolean enabled) {
    plotPanel.setArrowMode(enabled);
  }

  /**
   * set dataset.
   * 
   * @param aDataset
   *          dataset instance
   * @param aSampleGroupArray
   *          sample groups
   */
  public void setDatasetAndSampleGroups(final IDataset aDataset,
      final ISampleGroup[] aSampleGroupArray) {
    dataset = aDataset;
    // Arrays.asList needs a non-null array; both selection sets are cleared because their groups
    // belong to the previous dataset.
    sampleGroupList = Arrays.asList(aSampleGroupArray);
    selectedSampleGroupSet.clear();
    temporarySelectedSampleGroupSet.clear();
    updateColorView();
  }

  /**
   * ICorrelationSelectionListener を実装します。 相関の選択が変更された時に呼び出されます。
   * 
   * @param model
   *          ICorrelationSelectionModel
   */
  @Override
  public void selectionChanged(final ICorrelationSelectionModel model) {
    // A non-null model supplies both axis titles and the correlation and makes the updater reload
    // values; null clears the titles, zeroes the correlation and resets the updater. In both cases
    // the canvas cache is dropped and the canvas repainted.
    selectionModel = model;
    if (selectionModel != null) {
      verticalAxisBar.getModel().setTitle(selectionModel.getVerticalLabel());
      horizontalAxisBar.getModel().setTitle(selectionModel.getHorizontalLabel());
      correlation = model.getCorrelation();
      controlPanel.repaint();
      scatterPanelCoordinate.updateFromSelectionModel();
    } else {
      verticalAxisBar.getModel().setTitle("");
      horizontalAxisBar.getModel().setTitle("");
      correlation = 0.0f;
      scatterPanelCoordinate.resetAll();
    }
    plotPanel.invalidateImageCache();
    plotPanel.repaint();
  }

  /**
   * Save-image and arrow-mode buttons are marked as the first and last segments of one group; on
   * Windows they get 2 px vertical and 4 px horizontal margins, elsewhere none.
   */
  private JToolBar createToolBar() {
    final JToolBar toolBar = ToolBarFactory.createToolBar("segmentedTextured");
    toolBar.setFloatable(false);
    Insets margin = new Insets(0, 0, 0, 0);
    if (SystemUtils.IS_OS_WINDOWS) {
      margin = new Insets(2, 4, 2, 4);
    }

    final JButton saveImageBtn = new JButton(new SaveImageAction(this));
    saveImageBtn.putClientProperty("JButton.segmentPosition", "first");
    saveImageBtn.setHideActionText(true);
    saveImageBtn.setMargin(margin);
    toolBar.add(saveImageBtn);
    final JToggleButton arrowModeBtn = new JToggleButton(new ArrowModeAction(this));
    arrowModeBtn.setDisabledIcon(UIManager.getIcon("subio.arrowDisabledIcon"));
    arrowModeBtn.putClientProperty("JButton.segmentPosition", "last");
    arrowModeBtn.setHideActionText(true);
    arrowModeBtn.setMargin(margin);
    toolBar.add(arrowModeBtn);
    return toolBar;
  }

  /**
   * 水平軸の範囲を設定します。
   * 
   * @param newHorizontalRange
   *          新しい水平軸の範囲
   * @param newHorizontalPositiveMin
   *          水平軸の正の最小値
   */
  public void setHorizontalRange(final Range newHorizontalRange,
      final float newHorizontalPositiveMin) {
    // Stores the range and its positive minimum for later applyAxisRange calls, then has the
    // updater apply them to the current horizontal model at once.
    horizontalRange = newHorizontalRange;
    horizontalPositiveMin = newHorizontalPositiveMin;
    scatterPanelCoordinate.applyRange(getHorizontalAxisModel(), horizontalRange,
        horizontalPositiveMin);
  }

  /**
   * 垂直軸の範囲を設定します。
   * 
   * @param newVerticalRange
   *          新しい垂直軸の範囲
   * @param newVerticalPositiveMin
   *          垂直軸の正の最小値
   */
  public void setVerticalRange(final Range newVerticalRange,
      final float newVerticalPositiveMin) {
    // Same as setHorizontalRange, for the vertical axis.
    verticalRange = newVerticalRange;
    verticalPositiveMin = newVerticalPositiveMin;
    scatterPanelCoordinate.applyRange(getVerticalAxisModel(), verticalRange,
        verticalPositiveMin);
  }

  /**
   * Checks if a point is within a marker.
   * 
   * @param markerPoint
   *          the center point of the marker
   * @param clickPoint
   *          the click point
   * @return true if the click point is within the marker
   */
  private boolean isPointInMarker(final Point2D.Float markerPoint,
      final Point clickPoint) {
    // マーカーの半径（6px）
    final float r = 6.0f;
    // The hit area is a circle of radius 6 around the marker centre; a marker at (100,100) is hit
    // by a click at (104,104), about 5.7 px away, but not by one at (105,105), about 7.1 px away.
    final Ellipse2D marker = new Ellipse2D.Float(markerPoint.x - r, markerPoint.y - r,
        r * 2, r * 2);
    return marker.contains(clickPoint);
  }

  /**
   * 最終的な選択をコミットします。
   */
  final void commitSelection() {
    // The previewed temporary set becomes the confirmed selection before the IDs are published.
    selectedSampleGroupSet.clear();
    selectedSampleGroupSet.addAll(temporarySelectedSampleGroupSet);

    // 選択されたサンプルグループのIDセットを作成して選択リストに同期
    final Set idSet = new HashSet();
    for (final Iterator it = selectedSampleGroupSet.iterator(); it.hasNext();) {
      final ISampleGroup sg = (ISampleGroup) it.next();
      idSet.add(sg.getID());
    }
    SampleGroupSelectionModel.INSTANCE.select(idSet);
  }

  /**
   * 選択モードに基づいて一時的な選択セットを更新します。
   * 
   * @param selectionMode
   *          選択モード
   * @param newSelection
   *          新しい選択
   */
  private void updateTemporarySelection(final SelectionMode selectionMode,
      final Set newSelection) {
    // Starts from the confirmed set. ADD and REPLACE add the hit groups, INVERT toggles each one,
    // and any other mode leaves the preview equal to the confirmed set. E.g. confirmed {A,B} with
    // hits {B,C}: ADD gives {A,B,C} and INVERT gives {A,C}; REPLACE gives {B,C} because its
    // callers clear the confirmed set first.
    temporarySelectedSampleGroupSet.clear();
    temporarySelectedSampleGroupSet.addAll(selectedSampleGroupSet);
    if (selectionMode == SelectionMode.ADD
        || selectionMode == SelectionMode.REPLACE) {
      temporarySelectedSampleGroupSet.addAll(newSelection);
    } else if (selectionMode == SelectionMode.INVERT) {
      for (final Iterator it = newSelection.iterator(); it.hasNext();) {
        final ISampleGroup sg = (ISampleGroup) it.next();
        if (temporarySelectedSampleGroupSet.contains(sg)) {
          temporarySelectedSampleGroupSet.remove(sg);
        } else {
          temporarySelectedSampleGroupSet.add(sg);
        }
      }
    }
  }

  /**
   * 指定されたポイントにあるマーカーを選択します。
   * 
   * @param p
   *          クリックされたポイント
   * @param selectionMode
   *          選択モード
   */
  void selectAtPoint(final Point p, final SelectionMode selectionMode) {
    if (!isShowing()) {
      return;
    }
    if (p == null) {
      return;
    }

    // REPLACE clears the confirmed set at once, before any commit, so the preview built below
    // starts out empty.
    if (selectionMode == SelectionMode.REPLACE) {
      selectedSampleGroupSet.clear();
    }

    final Set newSelection = new HashSet();
    // The point arrives in this panel's coordinates and is converted to match locationMap; every
    // marker under it is taken, so overlapping markers are all selected.
    final Point plotPoint = SwingUtilities.convertPoint(this, p, plotPanel);

    // クリックされたポイントに含まれるマーカーを見つける
    for (final Iterator it = locationMap.entrySet().iterator(); it.hasNext();) {
      final Map.Entry entry = (Map.Entry) it.next();
      final Point2D.Float markerPoint = (Point2D.Float) entry.getValue();
      if (isPointInMarker(markerPoint, plotPoint)) {
        newSelection.add((ISampleGroup) entry.getKey());
      }
    }

    // モードに基づいて一時的な選択を更新
    updateTemporarySelection(selectionMode, newSelection);
  }

  /**
   * 矩形内のポイントを選択します。
   * 
   * @param selectionMode
   *          選択モード
   */
  void selectInRectangle(final SelectionMode selectionMode) {
    if (!isShowing()) {
      return;
    }

    if (selectionMode == SelectionMode.REPLACE) {
      selectedSampleGroupSet.clear();
    }

    final Set newSelection = new HashSet();

    // Without a rectangle the preview is left unchanged, even though REPLACE has already cleared
    // the confirmed set.
    if (selectionBounds != null) {
      // 選択範囲矩形を座標変換
      final Rectangle plotRect = SwingUtilities.convertRectangle(this, selectionBounds,
          plotPanel);

      // 矩形内のマーカーを見つける
      for (final Iterator it = locationMap.entrySet().iterator(); it.hasNext();) {
        final Map.Entry entry = (Map.Entry) it.next();
        final Point2D p = (Point2D) entry.getValue();
        // A marker counts only if its centre lies inside the rectangle; a marker that is only
        // partly covered is left out.
        if (plotRect.contains(p)) {
          newSelection.add((ISampleGroup) entry.getKey());
        }
      }

      // モードに基づいて一時的な選択を更新
      updateTemporarySelection(selectionMode, newSelection);
    }
  }

  /**
   * パネルを描画します。
   * 
   * @param g
   *          描画コンテキスト
   */
  @Override
  public void paint(final Graphics g) {
    // Children are painted first so that the rubber band appears on top of them.
    super.paint(g);

    // 可視でない場合は何もしない
    if (!isShowing()) {
      return;
    }

    // 矩形選択が存在する場合、選択範囲を描画
    if (selectionBounds != null) {
      // The band is drawn in this panel's coordinates, then the preview selection is drawn
      // directly onto the canvas through its own Graphics, outside the canvas's normal repaint.
      final Graphics2D g2 = (Graphics2D) g;
      g2.setPaint(SELECTION_FILL_COLOR);
      g2.fill(selectionBounds);
      g2.setPaint(SELECTION_BORDER_COLOR);
      g2.draw(selectionBounds);

      // 選択されたサンプルグループを描画
      final Graphics2D g2d = (Graphics2D) plotPanel.getGraphics();
      try {
        plotPanel.paintSelectedSamples(g2d, temporarySelectedSampleGroupSet);
      } finally {
        g2d.dispose();
      }

      // 描画後に選択範囲をクリア
      selectionBounds = null;
    }
  }

  /**
   * Removes the shared-model listener and empties the data maps; because the listener field is
   * nulled, a second call does not touch the model.
   */
  @Override
  public void dispose() {
    // リスナーを解放
    if (sampleGroupSelectionListener != null) {
      SampleGroupSelectionModel.INSTANCE.removeListener(sampleGroupSelectionListener);
    }
    sampleGroupSelectionListener = null;
    locationMap.clear();
    horizontalValueMap.clear();
    verticalValueMap.clear();
    sampleGroupList = null;
  }

}
