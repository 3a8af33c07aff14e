/*
 * A titled panel whose body can be folded away. A header row holds a toggle button and a text
 * label, and the main panel below it holds the view. collapse and expand animate the main panel's
 * size with ZoomEffect objects, and each effect receives a listener built with this pane.
 * collapse, expand and resetSize share the expanded flag and the remembered size
 * mainPanelLastSize. While either effect is running, isAnimating makes collapse, expand and toggle
 * return early. Disclosure listeners live in the JComponent listener list exposed as listenerList.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.MouseInputListener;

import jp.elvera.framework.ui.effect.ZoomEffect;
import jp.elvera.framework.ui.event.DisclosureListener;

/**
 * DisclosurePane
 */
public class VerticalDisclosurePane extends JComponent implements DisclosurePane {

    /**
     * @see java.io.Serializable
     */
    private static final long serialVersionUID = -74582951761593305L;

    protected JPanel headerPanel;

    /**
     * Selected means collapsed: toggle sets it to the opposite of expanded, and the selected icons
     * are the collapsed icon.
     */
    protected JToggleButton disclosureButton;

    protected JLabel label;

    protected JPanel mainPanel;

    /**
     * Null only while no view has been given, since setView ignores null.
     */
    protected JComponent view;

    /**
     * パネルが展開されているかどうかのフラグ
     */
    protected boolean expanded = true;

    /**
     * タイトルをクリック可能にするかどうかのフラグ
     */
    boolean titleIsClickable = true;

    /**
     * メインパネルの最後に表示していたサイズ
     */
    private Dimension mainPanelLastSize;

    /**
     * 折りたたみ・展開エフェクト。
     */
    private ZoomEffect collapseEffect;

    private ZoomEffect expandEffect;

    /**
     * 表示テキスト
     */
    protected String text;

    protected Icon expandedIcon;

    protected Icon collapsedIcon;

    /**
     * Created on first use by getHandler and reused from then on.
     */
    private DisclosureHandler handler;

    /**
     * JComponent's listener list, opened to the effect listeners of this package.
     */
    final EventListenerList listenerList = super.listenerList;

    protected ActionListener actionListener;

    protected MouseInputListener mouseInputListener;

    /**
     * コンストラクタ
     * 
     * @param text
     * @param infoComponent
     * @param titleClickable
     */
    public VerticalDisclosurePane(String text, JComponent infoComponent, boolean titleClickable) {
        // Runs before the icon lookups. UIManager.getIcon returns null for a key with no icon
        // entry, which leaves that button state without an icon.
        FrameworkComponentUtilities.installDefaults();
        expandedIcon = UIManager.getIcon("subio.disclosureExpandedIcon"); // NL-$NON-NLS-1$$
        collapsedIcon = UIManager.getIcon("subio.disclosureCollapsedIcon"); // NL-$NON-NLS-1$$

        setLayout(new BorderLayout());

        headerPanel = new JPanel(new BorderLayout());
        add(headerPanel, BorderLayout.NORTH);

        mainPanel = new JPanel(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        disclosureButton = new JToggleButton();
        headerPanel.add(disclosureButton, BorderLayout.WEST);

        // Unselected states show expandedIcon, while selected and disabled states show
        // collapsedIcon, so the icon follows the expanded flag through the button's selection.
        disclosureButton.setDisabledIcon(collapsedIcon);
        disclosureButton.setDisabledSelectedIcon(collapsedIcon);
        disclosureButton.setIcon(expandedIcon);
        disclosureButton.setPressedIcon(expandedIcon);
        disclosureButton.setRolloverIcon(expandedIcon);
        disclosureButton.setRolloverSelectedIcon(collapsedIcon);
        disclosureButton.setSelectedIcon(collapsedIcon);
        disclosureButton.setFocusable(false);
        disclosureButton.setBorderPainted(false);
        disclosureButton.setContentAreaFilled(false);
        disclosureButton.setHorizontalAlignment(SwingConstants.LEFT);
        disclosureButton.setMargin(new Insets(0, 0, 0, 0));
        disclosureButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));

        // text is assigned directly because label does not exist yet; initializeHeader later
        // copies it into the label through setText.
        this.text = text;
        setView(infoComponent);
        setTitleClickable(titleClickable);

        // Builds the label and installs the listeners on the button and header panel created
        // above.
        initialize();
    }

    public VerticalDisclosurePane(String text, JComponent infoComponent) {
        this(text, infoComponent, true);
    }

    public VerticalDisclosurePane(JComponent infoComponent) {
        this("", infoComponent); // NL-$NON-NLS-1$$
    }

    public VerticalDisclosurePane() {
        // setView ignores the null view, so this pane starts with an empty main panel.
        this("", null); // NL-$NON-NLS-1$$
    }

    @Override
    public void collapse() {
        // already animating
        if (isAnimating()) {
            return;
        }

        // The flag flips before the animation starts, so isExpanded reports the target state while
        // the effect runs.
        expanded = false;
        mainPanelLastSize = mainPanel.getSize();
        // Example: a 300x150 main panel is remembered as 300x151, and the effect shrinks it to
        // 300x0. expand later grows it back to the remembered size.
        mainPanelLastSize.height++;
        collapseEffect = new ZoomEffect(mainPanel, new Dimension(mainPanelLastSize.width, 0));
        collapseEffect.addEffectListener(new DisclosureCollapseListener(this));
        collapseEffect.start();
    }

    @Override
    public void expand() {
        // expanded becomes false only in collapse, which sets mainPanelLastSize, so the size used
        // below is never null.
        if (isAnimating() || expanded) {
            return;
        }

        expanded = true;
        // Grows from zero height at the remembered width up to the remembered size.
        expandEffect = new ZoomEffect(mainPanel, new Dimension(mainPanelLastSize.width, 0), mainPanelLastSize);
        expandEffect.addEffectListener(new DisclosureExpandListener(this));
        expandEffect.start();
    }

    @Override
    public void toggle() {
        // already animating
        if (isAnimating()) {
            return;
        }

        if (expanded) {
            collapse();
        } else {
            expand();
        }

        // After collapse the button becomes selected and shows collapsedIcon; after expand it is
        // cleared.
        disclosureButton.setSelected(!expanded);
    }

    private boolean isAnimating() {
        // A null effect means that direction has never run; a finished effect no longer counts.
        return (expandEffect != null && expandEffect.isRunning()) || (collapseEffect != null && collapseEffect.isRunning());
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void addDisclosureListener(DisclosureListener l) {
        listenerList.add(DisclosureListener.class, l);
    }

    @Override
    public void removeDisclosureListener(DisclosureListener l) {
        listenerList.remove(DisclosureListener.class, l);
    }

    @Override
    public JComponent getView() {
        return view;
    }

    @Override
    public void setView(JComponent view) {
        // A null argument keeps the current view in place.
        if (view == null) {
            return;
        }
        // The old view is removed first so that it does not stay a child of the main panel.
        if (this.view != null) {
            mainPanel.remove(this.view);
        }
        this.view = view;
        mainPanel.add(view, BorderLayout.CENTER);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // Needs the label that initializeHeader creates, so calling this earlier fails with a
        // NullPointerException.
        label.setText(text);
    }

    public boolean isTitleClickable() {
        return titleIsClickable;
    }

    public void setTitleClickable(boolean titleClickable) {
        // Only stores the flag; within this class, only isTitleClickable reads it.
        this.titleIsClickable = titleClickable;
    }

    private void initialize() {
        initializeHeader();
        initializeMain();
        installListeners();
    }

    protected void initializeHeader() {
        label = new JLabel();
        headerPanel.add(label, BorderLayout.CENTER);
        label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setText(text);
    }

    /**
     * An empty hook for subclasses, called after the header is built and before the listeners are
     * installed.
     */
    protected void initializeMain() {}

    /**
     * The button gets an ActionListener, while the header panel gets the MouseInputListener only
     * as a MouseListener, so no motion listener is registered here.
     */
    protected void installListeners() {
        actionListener = createActionListener();
        disclosureButton.addActionListener(actionListener);

        mouseInputListener = createMouseInputListener();
        headerPanel.addMouseListener(mouseInputListener);
    }

    /**
     * One DisclosureHandler serves both createActionListener and createMouseInputListener unless a
     * subclass overrides them.
     */
    private DisclosureHandler getHandler() {
        if (handler == null) {
            handler = new DisclosureHandler(this);
        }
        return handler;
    }

    protected ActionListener createActionListener() {
        return getHandler();
    }

    protected MouseInputListener createMouseInputListener() {
        return getHandler();
    }

    public void resetSize() {
        if (expanded) {
            Insets insets = getInsets();
            // Example: a header of 30, a main preferred height of 120 and insets of 2 at top and
            // bottom fix the height at 154, while each width stays as it was.
            int height = headerPanel.getHeight() + mainPanel.getPreferredSize().height + insets.top + insets.bottom;
            setMaximumSize(new Dimension(getMaximumSize().width, height));
            setMinimumSize(new Dimension(getMinimumSize().width, height));
            setPreferredSize(new Dimension(getPreferredSize().width, height));
        } else {
            // While collapsed, only the remembered size changes, so the next expand grows to the
            // main panel's current preferred size.
            mainPanelLastSize = mainPanel.getPreferredSize();
        }
        revalidate();
    }
}
