package jp.elvera.framework.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

/**
 * The container to overlay {@link HorizontalDisclosurePane} with JComponent.
 *
 */
public class HorizontalDisclosureOverlay extends JLayeredPane {
    private static final long serialVersionUID = 1L;

    /**
     * JComponent for displaying component.
     */
    private final JComponent content;

    /**
     * HorizontalDisclosurePane instance.
     */
    private final HorizontalDisclosurePane disclosure;

    /**
     * {@code true} if the animation is running.
     */
    private boolean animating;

    /**
     * The snapshot image for the content.
     */
    private BufferedImage contentSnapshot;

    /**
     * Constructs overlay with the specified JComponent and {@link HorizontalDisclosurePane}.
     *
     * @param content The JComponent for displaying content.
     * @param disclosure The HorizontalDisclosurePane instance.
     */
    public HorizontalDisclosureOverlay(JComponent content, HorizontalDisclosurePane disclosure) {
        this.content = content;
        this.disclosure = disclosure;

        add(content, JLayeredPane.DEFAULT_LAYER);
        add(disclosure, JLayeredPane.PALETTE_LAYER);

        disclosure.addDisclosureListener(new OverlayDisclosureListener(this));
    }

    /**
     * Begins animation.
     */
    final void beginAnimation() {
        // A zero-sized content gets no snapshot, and paintChildren then draws only the disclosure.
        if((0 < content.getWidth()) && (0 < content.getHeight())) {
            contentSnapshot =
                    new BufferedImage(content.getWidth(), content.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics graphics = contentSnapshot.getGraphics();
            try {
                // Walk up the hierarchy until background is guaranteed to be painted
                Component cmp = content;
                // TYPE_INT_RGB has no alpha, so the first opaque ancestor's background fills the
                // image first. Without this, the transparent parts of a non-opaque content would
                // snapshot as black.
                while((cmp instanceof JComponent) && !((JComponent)cmp).isOpaque()
                        && (null != cmp.getParent())) {
                    cmp = cmp.getParent();
                }

                graphics.setColor(cmp.getBackground());
                graphics.fillRect(0, 0, contentSnapshot.getWidth(), contentSnapshot.getHeight());
                content.printAll(graphics);
            } finally {
                graphics.dispose();
            }
        }

        animating = true;
        // The view stays hidden for the whole animation until endAnimation re-enables it.
        disclosure.setViewPaintingEnabled(false);
    }

    /**
     * Ends animation.
     */
    final void endAnimation() {
        animating = false;
        // The snapshot is dropped so its image memory is released after each animation.
        contentSnapshot = null;
        disclosure.setViewPaintingEnabled(true);
        repaint();
    }

    @Override
    protected boolean isPaintingOrigin() {
        // Child repaints start here, so the snapshot replacement in paintChildren also applies to
        // them.
        return true;
    }

    @Override
    protected void paintChildren(Graphics graphics) {
        // Only special painting when animating
        if(!animating) {
            super.paintChildren(graphics);
            return;
        }

        // Paint the snapshot of the content
        if(null != contentSnapshot) {
            // During animation the live content is not painted; the static snapshot stands in for
            // it.
            graphics.drawImage(contentSnapshot, content.getX(), content.getY(), null);
        }

        // Paint the disclosure with a Graphics clipped to its bounds
        Graphics g = graphics.create(disclosure.getX(), disclosure.getY(), disclosure.getWidth(),
                disclosure.getHeight());
        try {
            disclosure.paint(g);
        } finally {
            g.dispose();
        }
    }

    @Override
    public void doLayout() {
        Insets insets = getInsets();
        int w = Math.max(0, getWidth() - insets.left - insets.right);
        int h = Math.max(0, getHeight() - insets.top - insets.bottom);

        int collapsedWidth = disclosure.getCollapsedWidth();
        collapsedWidth = Math.min(w, collapsedWidth);

        // Content keeps only the strip left of the collapsed width, and the expanded disclosure
        // overlaps it from the right. Example: w=500, collapsed 20, preferred 200 gives content
        // width 480 and the disclosure at x=300 with width 200.
        content.setBounds(insets.left, insets.top, Math.max(0, w - collapsedWidth), h);
        int disclosureWidth = Math.min(w, Math.max(collapsedWidth, disclosure.getPreferredSize().width));
        disclosure.setBounds(insets.left + w - disclosureWidth, insets.top, disclosureWidth, h);
    }

    @Override
    public Dimension getPreferredSize() {
        return addDisclosureWidth(content.getPreferredSize());
    }

    @Override
    public Dimension getMinimumSize() {
        return addDisclosureWidth(content.getMinimumSize());
    }

    /**
     * Add the space for disclosure panel to {@code size}.
     *
     * @param size The size of component.
     * @return The adjusted Dimension instance.
     */
    private Dimension addDisclosureWidth(Dimension size) {
        Insets ins = getInsets();

        return new Dimension(size.width + disclosure.getCollapsedWidth() + ins.left + ins.right,
                size.height + ins.top + ins.bottom);
    }

    @Override
    public boolean isValidateRoot() {
        return true;
    }

    @Override
    public boolean isOptimizedDrawingEnabled() {
        // The layers overlap, so Swing must not assume that children never paint over each other.
        return false;
    }

}
