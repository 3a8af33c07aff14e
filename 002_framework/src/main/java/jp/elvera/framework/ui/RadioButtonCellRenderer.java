/*
 * Renders cells of columns whose model column identifier is a JRadioButton as a centred label with
 * a painted radio-button icon above the button's text, and passes every other column to the
 * wrapped renderer unchanged. Each icon is made by painting a throwaway JRadioButton into an ARGB
 * image and clearing its background colour, then cached in one of two fields, for selected and
 * unselected. The table's model must be a NonEditableTableModel, since the column identifier is
 * fetched through its getColumn.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * ラジオボタンのカラムにラジオボタンのアイコン付きラベルを表示するためのセルレンダラー
 */
class RadioButtonCellRenderer extends DefaultTableCellRenderer{
	private Icon onIcon;
	private Icon offIcon;
	private final TableCellRenderer originalRenderer;

	public RadioButtonCellRenderer(TableCellRenderer originalRenderer){
		this.originalRenderer = originalRenderer;
	}

	/**
	 * Returns the icon for the given state and builds it only on first request, so the container's
	 * background is read once per state and later calls reuse that first result.
	 */
	private Icon getCachedIcon(Container container, boolean selected){
		Icon icon;
		if(selected){
			if(onIcon == null){
				onIcon = createIcon(container, selected);
			}
			icon = onIcon;
		} else{
			if(offIcon == null){
				offIcon = createIcon(container, selected);
			}
			icon = offIcon;
		}

		return icon;
	}

	private Icon createIcon(Container container, boolean selected){
		var pane = new CellRendererPane();

		var radio = new JRadioButton("", selected);
		radio.setBackground(container.getBackground());

		//レイアウト
		Dimension dim = radio.getPreferredSize();

		// Sized to the radio button's preferred size, with an alpha channel so the transparency
		// step can clear pixels.
		BufferedImage bufImage = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2 = bufImage.createGraphics();
		pane.paintComponent(g2, radio, container, 0, 0, dim.width, dim.height);

		//背景色を透明にする
		makeTransparent(bufImage, radio.getBackground());

		return new ImageIcon(bufImage);
	}

	private void makeTransparent(BufferedImage img, Color transColor){
		int w = img.getWidth();
		for(int x = 0; x < w; x++){
			int h = img.getHeight();
			for(int y = 0; y < h; y++){
				// Only pixels whose ARGB value equals the background exactly become 0, fully
				// transparent; pixels that merely come close keep their colour.
				if(img.getRGB(x, y) == transColor.getRGB()){
					img.setRGB(x, y, 0);
				}
			}
		}
	}

	/**
	 * セルの描写を行う。
	 * @return テーブルセルコンポーネント
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
		//カラムがJRadioButtonの場合は特殊処理を実施し、それ以外はoriginalRendererの結果をそのまま返す
		NonEditableTableModel model = (NonEditableTableModel)table.getModel();
		Object obj = model.getColumn(table.convertColumnIndexToModel(column));
		if(obj instanceof JRadioButton radioButton){
			//オリジナルのレンダラーで描写する
			Component comp =
					originalRenderer.getTableCellRendererComponent(table, radioButton.getText(),
							isSelected, hasFocus, row, column);

			if(comp instanceof JLabel label){
				// The icons are built against the table header, so the colour cleared from them is
				// the header's background.
				Icon icon = getCachedIcon(table.getTableHeader(), radioButton.isSelected());

				//アイコンを設定する
				label.setIcon(icon);

				//ラベルテキストを中央にする
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setHorizontalTextPosition(SwingConstants.CENTER);
				label.setVerticalTextPosition(SwingConstants.BOTTOM);
			}

			return comp;
		}

		//オリジナルのレンダラーで描写する
		return originalRenderer.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
	}
}
