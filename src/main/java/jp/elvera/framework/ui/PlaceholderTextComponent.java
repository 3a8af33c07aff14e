/*
 * A mixin for text components that paint a placeholder string. An implementing class must be a
 * JTextComponent, because paintPlaceholder casts this to read the insets. The placeholder colour
 * defaults to PLACEHOLDER_COLOR and can be overridden.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.text.JTextComponent;

/**
 * プレースホルダーをテキストコンポーネントで実現するためのインターフェース。
 */
interface PlaceholderTextComponent {

    Color PLACEHOLDER_COLOR = new Color(89, 89, 89);

    /**
     * プレースホルダー文字列を取得する。
     * 
     * @return プレースホルダー文字列
     */
    String getPlaceholder();

    /**
     * プレースホルダー文字列の色を返す。
     * 
     * @return プレースホルダー文字色
     */
    default Color getPlaceholderColor() {
        return PLACEHOLDER_COLOR;
    }

    /**
     * プレースホルダー文字列を描画する。
     * JTextComponentのペイントメソッド内で呼ぶ想定。
     * 文字列・文字色の指示だけをデフォルトメソッドとして提供している形。
     * 
     * @param g JTextComponentのペイントメソッドの引数Graphics
     */
    default void paintPlaceholder(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setPaint(getPlaceholderColor());
        Insets insets = ((JTextComponent) this).getInsets();
        // The text starts at the left inset, with its baseline at the top inset plus the font's
        // maximum ascent. The antialiasing hint set above stays on the passed Graphics for the
        // rest of that paint.
        g2d.drawString(getPlaceholder(), insets.left, insets.top + g2d.getFontMetrics().getMaxAscent());
    }

}
