/*
 * A text area that draws a placeholder over itself while it holds no text, in a settable color
 * that falls back to the shared PLACEHOLDER_COLOR default. The placeholder is drawn by
 * paintPlaceholder, after the normal component painting.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JTextArea;

/**
 * Text Areaクラス
 * 
 *
 */
@SuppressWarnings("serial")
public class PlaceholderTextArea 
    extends JTextArea implements PlaceholderTextComponent {
    /** プレースホルダー */
    private String placeholder;
    /** プレースホルダーの文字の色 */
    private Color placeholderColor;

    /**
     * Constructor
     * 
     * @param placeholder
     */
    public PlaceholderTextArea(String placeholder) {
        super();
        this.placeholder = placeholder;
    }
    /**
     * placeholderを返します。
     * 
     * @return
     */
    @Override
    public String getPlaceholder() {
        return placeholder;
    }
    /**
     * placeholderの文字の色を返します。未設定の場合は既定の色を返します。
     */
    @Override
    public Color getPlaceholderColor() {
        // A null color, which is also what setPlaceholderColor(null) stores, returns the default.
        if (placeholderColor == null)
            return PLACEHOLDER_COLOR;
        return placeholderColor;
    }
    /**
     * placeholderの文字の色を設定します。
     * 
     * @param placeholderColor
     */
    public void setPlaceholderColor(Color placeholderColor) {
        final Color oldValue = this.placeholderColor;
        this.placeholderColor = placeholderColor;
        // Fires placeholderColor with the stored value, so a null is reported even though the
        // getter returns the default.
        firePropertyChange("placeholderColor", oldValue, this.placeholderColor);
    }
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Drawn only while the text is empty, and after super paints the component, so the
        // placeholder sits on top.
        if (this.getText().isEmpty()) {
            paintPlaceholder(g);
        }
    }
}
