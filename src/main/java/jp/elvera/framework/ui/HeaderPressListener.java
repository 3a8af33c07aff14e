/*
 * On any mouse press it calls saveAndClose on the given ColumnHeaderMouseListener; the page
 * argument is only checked for null.
 */
package jp.elvera.framework.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * マウス押下時にカラムヘッダーのマウスリスナーの保存・終了処理を呼び出す。
 */
class HeaderPressListener extends MouseAdapter{
	final ColumnHeaderMouseListener clickHandler;

	/**
	 * コンストラクタ
	 */
	HeaderPressListener(LookupPage2 page, ColumnHeaderMouseListener clickHandler){
		super();

		this.clickHandler = clickHandler;
		Objects.requireNonNull(page);
	}


	/**
	 * マウス押下時に保存・終了処理を呼び出す。
	 * @param e マウスイベント
	 */
	@Override
	public void mousePressed(MouseEvent e){
		clickHandler.saveAndClose();
	}
}
