package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;

import jp.elvera.framework.ui.effect.ZoomEffect;
import jp.elvera.framework.ui.event.DisclosureListener;

/**
 * Disclosure pane.
 *
 */
public class HorizontalDisclosurePane extends JComponent implements DisclosurePane {

    private static final long serialVersionUID = 2306191247745053037L;

    /**
     * Image resource for track view.
     */
    protected Image trackImage;

    /**
     * The content view for this pane.
     */
    protected JComponent view;

    /**
     * The toggle button to operate expansion and/or collapse.
     */
    protected final JToggleButton button;

    /**
     * The main content.
     */
    protected final JPanel mainPanel;

    /**
     * The toggle button container.
     */
    final JPanel buttonPanel;

    /**
     * A flag which inside the pane is visible or not.
     */
    private boolean expanded = true;

    /**
     * Whether the view inside the main panel is painted.
     */
    boolean viewPaintingEnabled = true;

    /**
     * The animation effect used when collapsing.
     */
    protected ZoomEffect collapseEffect;

    /**
     * The animation effect used when expanding.
     */
    protected ZoomEffect expandEffect;

    /**
     * JComponent's listener list, opened to the effect listeners of this package.
     */
    final EventListenerList listenerList = super.listenerList;

    /**
     * Constructs disclosure pane with specified resources.
     *
     * @param expandIconImage The image for expand button view.
     * @param collapseIconImage The image for collapse button view.
     * @param trackImage The image for track view which sits around boundary of between content view and button.
     * @param hoverColor Not used by this pane.
     * @param view The content view can be displayed in this pane.
     */
    public HorizontalDisclosurePane(Image expandIconImage, Image collapseIconImage, Image trackImage,
            Color hoverColor, JComponent view) {
        setLayout(new BorderLayout());
        setTrackImage(trackImage);

        buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setOpaque(false);
        // getCollapsedWidth is the preferred width of this WEST panel, so only the button remains
        // visible when collapsed.
        add(buttonPanel, BorderLayout.WEST);

        // Preparing button
        button = new JToggleButton();
        buttonPanel.add(button, BorderLayout.NORTH);
        button.setFocusable(false);

        // Apply decorators.
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        button.setIcon(new ImageIcon(collapseIconImage));
        button.setSelectedIcon(new ImageIcon(expandIconImage));
        // The pressed icon is reset in collapse and expand so that pressing shows the state the
        // pane is in.
        button.setPressedIcon(button.getSelectedIcon());

        // Selected means expanded, matching the initial expanded = true.
        button.setSelected(true);

        mainPanel = new ConditionalPaintPanel(this, new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        setView(view);

        button.addActionListener(new ToggleActionListener(this));
    }

    @Override
    public void collapse() {
        // A request that arrives during either animation is dropped, not queued.
        if(isAnimating()) {
            return;
        }

        expanded = false;
        button.setSelected(expanded);
        button.setPressedIcon(expanded ? button.getSelectedIcon() : button.getIcon());

        // The main panel shrinks to zero width but keeps its height, so the pane closes sideways.
        collapseEffect = new ZoomEffect(mainPanel,
                new Dimension(0, mainPanel.getPreferredSize().height));
        collapseEffect.addEffectListener(new CollapseEffectListener(this));

        collapseEffect.start();
    }

    @Override
    public void expand() {
        if(isAnimating()) {
            return;
        }

        expanded = true;
        button.setSelected(expanded);
        button.setPressedIcon(expanded ? button.getSelectedIcon() : button.getIcon());

        // The main panel grows from nothing to its preferred size.
        expandEffect = new ZoomEffect(mainPanel, new Dimension(0, 0),
                mainPanel.getPreferredSize());
        expandEffect.addEffectListener(new ExpandEffectListener(this));

        expandEffect.start();
    }

    @Override
    public void toggle() {
        if(isAnimating()) {
            return;
        }

        if(expanded) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * Judge if some animations are running or not.
     *
     * @return {@code true} if some animations are running, otherwise {@code false}.
     */
    private boolean isAnimating() {
        return ((expandEffect != null) && expandEffect.isRunning())
                || ((collapseEffect != null) && collapseEffect.isRunning());
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void addDisclosureListener(DisclosureListener listener) {
        listenerList.add(DisclosureListener.class, listener);
    }

    @Override
    public void removeDisclosureListener(DisclosureListener listener) {
        listenerList.remove(DisclosureListener.class, listener);
    }

    /**
     * @return The image for track view.
     */
    public Image getTrackImage() {
        return trackImage;
    }

    /**
     * The width of this when fully collapsed.
     *
     * @return The collapsed width.
     */
    public int getCollapsedWidth() {
        return buttonPanel.getPreferredSize().width;
    }

    /**
     * Enables view painting or not.
     *
     * @param viewPaintingEnabled {@code true} if painting, otherwise {@code false}.
     */
    public void setViewPaintingEnabled(boolean viewPaintingEnabled) {
        this.viewPaintingEnabled = viewPaintingEnabled;
        mainPanel.repaint();
    }

    /**
     * Sets the image for track view.
     *
     * @param trackImage The track image.
     */
    public void setTrackImage(Image trackImage) {
        this.trackImage = trackImage;
    }

    /**
     * @return The background color.
     */
    public Color getBackgroundColor() {
        return mainPanel.getBackground();
    }

    /**
     * Set background color for content.
     *
     * @param backgroundColor The background color.
     */
    public void setBackgroundColor(Color backgroundColor) {
        mainPanel.setBackground(backgroundColor);
    }

    /**
     * @return The view content.
     */
    @Override
    public JComponent getView() {
        return view;
    }

    /**
     * Set specified content view.
     *
     * @param view The view which contained by this pane.
     * @throws IllegalArgumentException If the specified view is null.
     */
    @Override
    public void setView(JComponent view) {
        if(null == view) {
            throw new IllegalArgumentException("view must be non null"); // NOI18N
        }
        if(null != this.view) {
            mainPanel.remove(this.view);
        }
        this.view = view;
        mainPanel.add(view, BorderLayout.CENTER);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        if(null == trackImage) {
            return;
        }

        // Assumes a loaded image. BufferedImage rejects sizes of zero or less.
        int imageWidth = trackImage.getWidth(null);
        int imageHeight = trackImage.getHeight(null);

        // A fresh ARGB copy is made on every paint, because TexturePaint needs a BufferedImage.
        BufferedImage bufferedImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics imageGraphics = bufferedImage.getGraphics();
        imageGraphics.drawImage(trackImage, 0, 0, null);
        imageGraphics.dispose();

        // The texture is anchored so the image's right edge meets the button's right edge. With a
        // 24-pixel button and an 8x16 image it covers x 16 to 24 and repeats every 16 pixels
        // downward.
        Rectangle textureRect = new Rectangle(button.getWidth() - imageWidth, 0, imageWidth, imageHeight);

        TexturePaint texture = new TexturePaint(bufferedImage, textureRect);
        Graphics2D compositeGraphics = (Graphics2D)graphics;
        compositeGraphics.setPaint(texture);
        // Only one image width is filled, but over the full height, so the track runs the length
        // of the pane.
        compositeGraphics.fillRect(textureRect.x, textureRect.y, textureRect.width,
                getHeight());
    }

    public void setInnerBorder(Border border) {
        mainPanel.setBorder(border);
    }
}
