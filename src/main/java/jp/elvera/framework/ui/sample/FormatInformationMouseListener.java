/*
 * Opens a format information window when the owning label is double-clicked. Each such click
 * builds a new FormatModel from the stored XML and a new window for it. The label is used only to
 * find the window that owns it, which becomes the popup's owner.
 */
package jp.elvera.framework.ui.sample;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

import jp.elvera.framework.model.FormatModel;

/**
 * フォーマット情報を表すラベル上のマウスリスナーです。
 */
class FormatInformationMouseListener extends MouseAdapter {

  /**
   * フォーマットの情報を表すXMLです。
   */
  final String xml;

  /**
   * このリスナーを持つラベルです。
   */
  final FormatInformationLabel label;

  /**
   * インスタンスを生成します。
   *
   * @param label フォーマット情報を表すラベル
   * @param xml   フォーマットの情報を表すXML
   */
  FormatInformationMouseListener(final FormatInformationLabel label, final String xml) {
    super();
    this.xml = xml;
    this.label = Objects.requireNonNull(label);
  }

  @Override
  public void mouseClicked(final MouseEvent event) {
    // Any count of two or more is accepted. A triple click reports counts 2 and then 3, so it
    // opens a window for each.
    if (event.getClickCount() >= 2) {
      final var model = new FormatModel(xml);
      final var popupWindow = new FormatInformationWindow(SwingUtilities.windowForComponent(label), model);
      popupWindow.showWindow();
    }
  }

}
