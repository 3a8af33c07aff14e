/*
 * Button listener that switches its HorizontalDisclosurePane between expanded and collapsed on
 * each action; the pane must not be null and is fixed at construction.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * 展開・折りたたみボタンクリック時に展開・折りたたみを行うリスナー
 */
class ToggleActionListener implements ActionListener{
	final HorizontalDisclosurePane pane;

	/**
	 * コンストラクタ
	 */
	ToggleActionListener(HorizontalDisclosurePane pane){
		Objects.requireNonNull(pane);

		this.pane = pane;
	}


	/**
	 * 展開・折りたたみボタンアクション時に展開・折りたたみを行う。
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		pane.toggle();
	}
}
