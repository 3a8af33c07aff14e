/*
 * Paints the colours of an IColorRange model as a gradient strip, laid out vertically or
 * horizontally. The constructor checks the axis, then registers one listener on the model that
 * repaints and revalidates on any property change. setModel moves that same listener from the old
 * model to the new one, so only the current model triggers repaints. paintComponent clips to the
 * area inside the insets and fills the background only when opaque. It then draws either a single
 * gradient, or two gradients that meet at the anchor colour in the middle.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;

import jp.elvera.framework.model.HSBColorRange;
import jp.elvera.framework.model.IColorRange;

/**
 * カラーレンジの帯を表示するコンポーネント
 */
public class ColorBar extends javax.swing.JComponent {
    
    /**
     * May become null through setModel(null); painting then stops after the background.
     */
    protected IColorRange model;
    /**
     * Holds only X_AXIS or Y_AXIS, because both the constructor and setAxis reject any other
     * value.
     */
    protected int axis;
    /**
     * Kept as a field so that setModel can remove exactly this listener from the model it
     * replaces.
     */
    protected PropertyChangeListener propertyChangeListener;

    private static final long serialVersionUID = -2961646393917632990L;
    public static final int X_AXIS = 0;
    public static final int Y_AXIS = 1;
    
    /**
     * Constructs the <code>ColorBar</code> on selected axis with specified model.
     */
    public ColorBar(IColorRange rangeModel, int axis) {
        // The model is stored before the axis check, but a null rangeModel still fails below when
        // the listener is added.
        this.model = rangeModel;

        if (axis == X_AXIS || axis == Y_AXIS) {
            this.axis = axis;
        } else {
            throw new IllegalArgumentException();
        }

        // Transparent by default, so paintComponent skips the background fill unless
        // setOpaque(true) is called later.
        super.setOpaque(false);
        
        propertyChangeListener = event -> {
                repaint();
                revalidate();
            };
        
        model.addPropertyChangeListener(propertyChangeListener);
        setMinimumSize(new Dimension(25, 25));
    }

    /**
     * Construct <code>ColorBar</code> on the Y-axis.
     */
    public ColorBar(IColorRange rangeModel) {
        this(rangeModel, Y_AXIS);
    }
    
    /**
     * Construct <code>ColorBar</code> on the Y-axis with default model (Blue - Red).
     */
    public ColorBar() {
        // The default range spans the values 0 to 100 between the two given colours, on the Y
        // axis.
        this(new HSBColorRange(0, new Color(140, 145, 230), 100, new Color(240, 130, 115)));
    }
    
    public IColorRange getModel() {
        return model;
    }

    /**
     * Null is accepted: the listener is only detached from the old model, and painting then draws
     * no gradient.
     */
    public void setModel(IColorRange newModel) {
        IColorRange oldModel = this.model;
        
        // existing model -> clear
        if (oldModel != null) {
            oldModel.removePropertyChangeListener(propertyChangeListener);
        }
        
        this.model = newModel;
        
        if (newModel != null) {
            newModel.addPropertyChangeListener(propertyChangeListener);
        }
        
        repaint();
        revalidate();
    }

    /**
     * Returns current axis.
     */
    public int getAxis() {
        return this.axis;
    }

    /**
     * Sets new axis.
     */
    public void setAxis(int newAxis) {
        // An invalid axis throws before the field changes, so the previous axis stays in effect.
        if (newAxis == X_AXIS || newAxis == Y_AXIS) {
            this.axis = newAxis;
            repaint();
            return;
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    @Override
    protected void paintComponent(Graphics g1) {
        // Draws on a copy, so the antialias hint and clip do not leak to the caller's Graphics;
        // the copy is disposed on both exit paths.
        Graphics2D g = (Graphics2D) g1.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // get dimension
        int width = this.getWidth();
        int height = this.getHeight();

        // calculate bounds without insets
        Insets insets = this.getInsets();
        // Only the clip excludes the insets; drawing still starts at 0,0, so the gradient spans
        // the whole component and the border area is just cut off.
        g.setClip(insets.left, insets.top, width - insets.left - insets.right, height - insets.top - insets.bottom);

        // paint background
        if (isOpaque()) {
            g.setPaint(getBackground());
            g.fillRect(0, 0, width, height);
        }

        // no model -> do nothing
        if (model == null) {
            g.dispose();
            return;
        }
        
        Color anchorColor = model.getAnchorColor();
      
        // On the Y axis the upper colour is at the top; on the X axis the lower colour is at the
        // left.
        if (axis == Y_AXIS) {

            if (anchorColor == null) {
                // draw gradient bars from top to lower
                g.setPaint(new GradientPaint(0, 0, model.getUpperColor(), 0, height, model.getLowerColor()));
                // Filling width-1 by height-1 leaves the last column and row of pixels unpainted.
                g.fillRect(0, 0, width-1, height-1);
            }
            else {
                // draw gradient bars from top to lower
                float y = height / 2;
                g.setPaint(new GradientPaint(0, 0, model.getUpperColor(), 0, y, model.getAnchorColor()));
                g.fill(new Rectangle2D.Float(0, 0, width, y));
                
                g.setPaint(new GradientPaint(0, y, model.getAnchorColor(), 0, height, model.getLowerColor()));
                g.fill(new Rectangle2D.Float(0, y, width, height - y));
            }
        }
      
        else {

            if (anchorColor == null) {
                // draw gradient bars from left to right
                g.setPaint(new GradientPaint(0, 0, model.getLowerColor(), width, 0, model.getUpperColor()));
                g.fillRect(0, 0, width-1, height-1);
            }
            else {
                // draw gradient bars from left to right
                float x = width / 2;
                g.setPaint(new GradientPaint(0, 0, model.getLowerColor(), x, 0, model.getAnchorColor()));
                g.fill(new Rectangle2D.Float(0, 0, x, height));
                
                g.setPaint(new GradientPaint(x, 0, model.getAnchorColor(), width, 0, model.getUpperColor()));
                g.fill(new Rectangle2D.Float(x, 0, width - x, height));
            }
        }

        g.dispose();
    }

}
