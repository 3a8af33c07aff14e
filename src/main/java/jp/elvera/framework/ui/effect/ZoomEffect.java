package jp.elvera.framework.ui.effect;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Resizes a component step by step from one size to another.
 */
public class ZoomEffect extends Effect {

    private final JComponent target;

    private final Dimension from;

    private final Dimension to;

    /**
     * Zooms from the target's current size.
     */
    public ZoomEffect(final JComponent target, final Dimension to) {
        this(target, target.getSize(), to);
    }

    public ZoomEffect(final JComponent target, final Dimension from, final Dimension to) {
        this.target = target;
        this.from = new Dimension(from);
        this.to = new Dimension(to);
    }

    /**
     * Sets the target's size only: its preferred size is left alone, so a later effect can still
     * read the size the target wants.
     */
    @Override
    protected void compute(final float fraction) {
        target.setSize(Math.round(from.width + (to.width - from.width) * fraction),
                Math.round(from.height + (to.height - from.height) * fraction));
    }
}
