/*
 * Builds one row of the format information window: a two-cell grid with a right-aligned header
 * label and a value label. Both labels have 4-pixel empty padding on every side. The window
 * reference is kept, but this class does not use it further.
 */
package jp.elvera.framework.ui.sample;

import java.awt.GridLayout;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * フォーマット情報表示時のポップアップウインドウを構成する一行分のパネルです。
 */
class FormatInformationRowPanel extends JPanel {

  /**
   * 親のポップアップウインドウです。
   */
  final FormatInformationWindow window;

  /**
   * インスタンスを生成します。
   *
   * @param window ポップアップウインドウ
   * @param header ヘッダー文字列
   * @param value  値
   */
  FormatInformationRowPanel(final FormatInformationWindow window, final String header, final String value) {
    super();
    this.window = Objects.requireNonNull(window);
    // GridLayout(1, 2) gives both cells the same width, so the header and the value each take half
    // of the row.
    setLayout(new GridLayout(1, 2));
    final var headerLabel = new JLabel(header);
    headerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    headerLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    add(headerLabel);
    final var valueLabel = new JLabel(value);
    valueLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    add(valueLabel);
  }
}
