/*
 * An opaque label that stands for one format XML string. A null or blank string gets only an
 * "unavailable" tooltip. Any other string gets an icon, centered alignment and a listener that
 * opens the information window on double-click.
 */
package jp.elvera.framework.ui.sample;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * フォーマット情報を表すラベルです。
 */
public class FormatInformationLabel extends JLabel {

  /**
   * インスタンスを生成します。
   *
   * @param value フォーマットのXML
   */
  public FormatInformationLabel(final String value) {
    super();
    // The label is opaque so that the background color set by the cell editor is actually painted.
    setOpaque(true);

    if ((value == null) || value.isBlank()) {
      setToolTipText("Information is unavailable.");
    } else {
      setIcon(UIManager.getIcon("subio.fileGeneralIcon"));
      setToolTipText("Format Information");
      setHorizontalAlignment(SwingConstants.CENTER);
      addMouseListener(new FormatInformationMouseListener(this, value));
    }
  }
}
