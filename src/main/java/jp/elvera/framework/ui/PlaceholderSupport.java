/*
 * Mixin for text components: implementers supply the placeholder text, may override its colour,
 * and call paintPlaceholder from their own painting to draw it anti-aliased inside the component's
 * insets.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.text.JTextComponent;

/**
 * プレースホルダーを表示するための機能を提供するインターフェース
 */
interface PlaceholderSupport {
	/** 既定のプレースホルダー色 */
	final static Color defaultPlaceholderColor = new Color(89, 89, 89);


	/**
	 * プレースホルダーのテキストを取得する
	 * @return プレースホルダーのテキスト
	 */
	public String getPlaceholder();

	/**
	 * プレースホルダーの色を取得する
	 * @return プレースホルダーの色
	 */
	public default Color getPlaceholderColor(){
		return defaultPlaceholderColor;
	}

	/**
	 * プレースホルダーを描画する
	 * @param g グラフィックスコンテキスト
	 */
	public default void paintPlaceholder(Graphics g){
		//アンチエイリアスを設定する
		Graphics2D g2a = (Graphics2D)g;
		g2a.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		//プレースホルダーの文字色を設定する
		g2a.setPaint(getPlaceholderColor());

		//インセットを考慮した位置に描画する
		Insets ins = ((JTextComponent)this).getInsets();
		// The implementer must be a JTextComponent for the insets cast; the baseline sits at the
		// top inset plus the font's maximum ascent, e.g. 2 + 13 = 15.
		g2a.drawString(getPlaceholder(), ins.left, g2a.getFontMetrics().getMaxAscent() + ins.top);
	}
}
