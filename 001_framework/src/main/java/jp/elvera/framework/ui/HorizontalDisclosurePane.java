/*
 * Builds a panel with a borderless toggle button in a west column over a tiled track image and, in
 * the center, a padded panel holding the caller's view, which is animated between zero width and
 * its preferred size. Button clicks go to a HorizontalToggleListener built with this pane. toggle,
 * collapse and expand share the expanded flag, the button's selected state and the two ZoomEffect
 * fields. Each of them returns without any change while either effect is running, so one animation
 * must end before another can start.
 */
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

import jp.elvera.framework.ui.effect.ZoomEffect;
import jp.elvera.framework.ui.event.DisclosureListener;

public class HorizontalDisclosurePane extends JComponent implements DisclosurePane {
    private static final long serialVersionUID = 2306191247745053037L;

    protected Image trackImage;
    protected JComponent view;
    protected final JToggleButton button;
    protected final JPanel mainPanel;
    private boolean expanded = true;

    /**
     * Each is replaced on every collapse or expand and is null until its first use;
     * isEffectRunning checks both of them.
     */
    protected ZoomEffect collapseEffect;
    protected ZoomEffect expandEffect;
    final JPanel buttonPanel;

    public HorizontalDisclosurePane(final Image selectedIcon, final Image icon, final Image trackImage, final Color backgroundColor, final JComponent view)
    {
        setLayout(new BorderLayout());

        this.setTrackImage(trackImage);

        buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setOpaque(false);
        add(buttonPanel, BorderLayout.WEST);

        button = new JToggleButton();
        buttonPanel.add(button, BorderLayout.NORTH);
        button.setFocusable(false);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        button.setIcon(new ImageIcon(icon));
        button.setSelectedIcon(new ImageIcon(selectedIcon));
        // The pane starts expanded, so pressing the button shows the selected icon; collapse and
        // expand switch the pressed icon to match the state.
        button.setPressedIcon(button.getSelectedIcon());
        button.setSelected(true);

        // 詳細部分のパネルを構築しておく。
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBackground(backgroundColor);
        add(mainPanel, BorderLayout.CENTER);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // setView rejects null, so a null view makes the constructor throw after both panels have
        // already been added.
        this.setView(view);

        // トグルボタンのリスナー
        button.addActionListener(new HorizontalToggleListener(this));
    }

    @Override
    public void collapse() {
        if (isEffectRunning()) {
            return;
        }

        // The flag and the button change before the animation starts, so isExpanded reports the
        // target state while the panel is still shrinking.
        expanded = false;
        button.setSelected(expanded);
        // With expanded false this picks the plain icon, so pressing the collapsed button shows
        // its resting image.
        button.setPressedIcon(expanded ? button.getSelectedIcon() : button.getIcon());

        // mainPanelの幅を0にして隠す
        collapseEffect = new ZoomEffect(mainPanel, new Dimension(0, mainPanel.getPreferredSize().height));
        collapseEffect.addEffectListener(new HorizontalCollapseListener(this));
        collapseEffect.start();
    }

    @Override
    public void expand() {
        if (isEffectRunning()) {
            return;
        }

        expanded = true;
        button.setSelected(expanded);
        button.setPressedIcon(expanded ? button.getSelectedIcon() : button.getIcon());

        // ComponentのpreferredSizeになるようにする
        expandEffect = new ZoomEffect(mainPanel, new Dimension(0, 0), mainPanel.getPreferredSize());
        expandEffect.addEffectListener(new HorizontalExpandListener(this));
        expandEffect.start();
    }

    @Override
    public void toggle() {
        if (isEffectRunning())
            return;

        if (expanded) {
            collapse();
        }
        else {
            expand();
        }
    }

    private boolean isEffectRunning() {
        return (expandEffect != null && expandEffect.isRunning())
                || (collapseEffect != null && collapseEffect.isRunning());
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void addDisclosureListener(final DisclosureListener listener) {
        // Listeners are stored in JComponent's inherited listener list under
        // DisclosureListener.class; adding the same listener twice stores it twice.
        listenerList.add(DisclosureListener.class, listener);
    }

    @Override
    public void removeDisclosureListener(final DisclosureListener listener) {
        listenerList.remove(DisclosureListener.class, listener);
    }

    public Image getTrackImage() {
        return trackImage;
    }

    public void setTrackImage(final Image image) {
        trackImage = image;
    }

    /**
     * The color belongs to mainPanel, so it fills the view area and not the button column.
     */
    public Color getBackgroundColor() {
        return mainPanel.getBackground();
    }

    public void setBackgroundColor(final Color backgroundColor) {
        mainPanel.setBackground(backgroundColor);
    }

    @Override
    public JComponent getView() {
        return view;
    }

    @Override
    public void setView(final JComponent view) {
        if (view == null) {
            throw new IllegalArgumentException("view must be non null");
        }
        if (this.view != null) {
            mainPanel.remove(this.view);
        }
        this.view = view;
        mainPanel.add(view, BorderLayout.CENTER);
    }

    @Override
    protected void paintComponent(final Graphics g) {
        if (trackImage == null) return;

        final int w = trackImage.getWidth(null);
        final int h = trackImage.getHeight(null);
        // The image is copied into an ARGB BufferedImage on each paint because TexturePaint
        // accepts only a BufferedImage.
        final BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        final Graphics gImg = img.getGraphics();
        gImg.drawImage(trackImage, 0, 0, null);
        gImg.dispose();

        // The anchor puts one tile so that its right edge meets the button's right edge, and the
        // texture repeats downward from y 0; for a button 20 wide and an 8x16 image, the strip
        // runs from x 12 to 20 and is tiled every 16 pixels over the full height.
        final Rectangle anchor = new Rectangle(button.getWidth() - w, 0, w, h);
        final TexturePaint paint = new TexturePaint(img, anchor);

        final Graphics2D g2 = (Graphics2D)g;
        g2.setPaint(paint);
        g2.fillRect(anchor.x, anchor.y, anchor.width, getHeight());
    }

    public void setInnerBorder(Border b)
    {
        mainPanel.setBorder(b);
    }

}
