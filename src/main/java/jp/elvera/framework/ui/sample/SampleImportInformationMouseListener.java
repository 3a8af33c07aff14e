/*
 * Opens a sample import information window when the owning label is double-clicked. Each such
 * click builds a new SampleImportInformation from the stored XML and a new window showing it. The
 * label is used only to find the window that owns it, which becomes the popup's owner.
 */
package jp.elvera.framework.ui.sample;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

import jp.elvera.framework.model.SampleImportInformation;

/**
 * サンプルインポート情報を表すラベル上のマウスリスナーです。
 */
class SampleImportInformationMouseListener extends MouseAdapter {

  /**
   * サンプルインポート情報を表すXMLです。
   */
  final String xml;

  /**
   * このリスナーを持つラベルです。
   */
  final SampleImportInformationLabel label;

  /**
   * インスタンスを生成します。
   *
   * @param label サンプルインポート情報を表すラベル
   * @param xml   サンプルインポート情報
   */
  SampleImportInformationMouseListener(final SampleImportInformationLabel label, final String xml) {
    super();
    this.xml = xml;
    this.label = Objects.requireNonNull(label);
  }

  @Override
  public void mouseClicked(final MouseEvent event) {
    // Any count of two or more is accepted. A triple click reports counts 2 and then 3, so it
    // opens a window for each.
    if (event.getClickCount() >= 2) {
      final var model = new SampleImportInformation(xml);
      final var popupWindow = new SampleImportInformationWindow(SwingUtilities.windowForComponent(label), model);
      popupWindow.showWindow();
    }
  }

}
