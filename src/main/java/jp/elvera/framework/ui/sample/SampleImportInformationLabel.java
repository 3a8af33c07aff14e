/*
 * An opaque label that stands for one sample import XML string. A null or blank string gets only
 * an "unavailable" tooltip. Any other string gets an icon, centered alignment and a listener that
 * opens the information window on double-click.
 */
package jp.elvera.framework.ui.sample;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * サンプルインポート情報を表すラベルです。
 */
public class SampleImportInformationLabel extends JLabel {

  /**
   * インスタンスを生成します。
   *
   * @param value サンプルインポート情報のXML
   */
  public SampleImportInformationLabel(final String value) {
    super();
    // The label is opaque so that the background color set by the cell editor is actually painted.
    setOpaque(true);

    if ((value == null) || value.isBlank()) {
      setToolTipText("Information is unavailable.");
    } else {
      setIcon(UIManager.getIcon("subio.fileGeneralIcon"));
      setToolTipText("Sample Import Information");
      setHorizontalAlignment(SwingConstants.CENTER);
      addMouseListener(new SampleImportInformationMouseListener(this, value));
    }
  }
}
