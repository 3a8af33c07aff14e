/*
 * Renders cells of columns whose ColumnTableModel identifier is a JCheckBox as a centred label
 * with a painted checkbox icon above the text, and passes every other column to the wrapped
 * renderer unchanged. Each icon is made by painting a throwaway JCheckBox into an ARGB image and
 * clearing its background colour, and is cached for one of three states: checked, unchecked
 * enabled and unchecked disabled. Labels whose text is in the page's lookupableHeadersSet are
 * drawn in red.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Objects;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * チェックボックスのカラムにチェックボックスのアイコン付きラベルを表示するためのセルレンダラー
 */
class LookupCheckBoxCellRenderer extends DefaultTableCellRenderer{
	private Icon onIcon;
	private Icon offIcon;
	private Icon offDisabledIcon;
	private final TableCellRenderer originalRenderer;
	final LookupPage2 page;
	public LookupCheckBoxCellRenderer(LookupPage2 page, TableCellRenderer originalRenderer){
		super();

		Objects.requireNonNull(page);
		this.page = page;

		this.originalRenderer = originalRenderer;
	}

	/**
	 * Checked icons share one cache slot whatever the enabled flag, so the first checked request
	 * decides whether that icon looks enabled; the container's background is read only when an
	 * icon is first built.
	 */
	private Icon getCachedIcon(Container container, boolean selected, boolean enabled){
		Icon icon;
		if(selected){
			if(onIcon == null){
				onIcon = createIcon(container, selected, enabled);
			}
			icon = onIcon;
		} else{
			if(enabled){
				if(offIcon == null){
					offIcon = createIcon(container, selected, enabled);
				}
				icon = offIcon;
			} else{
				if(offDisabledIcon == null){
					offDisabledIcon = createIcon(container, selected, enabled);
				}
				icon = offDisabledIcon;
			}
		}

		return icon;
	}

	private Icon createIcon(Container container, boolean selected, boolean enabled){
		var pane = new CellRendererPane();

		var check = new JCheckBox("", selected);
		check.setEnabled(enabled);
		check.setBackground(container.getBackground());

		//レイアウト
		Dimension dim = check.getPreferredSize();

		BufferedImage bufImage = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2 = bufImage.createGraphics();
		// CellRendererPane paints the checkbox into the image without showing it on screen, using
		// the container as the parent for the call.
		pane.paintComponent(g2, check, container, 0, 0, dim.width, dim.height);
		g2.dispose();

		//背景色を透明にする
		makeTransparent(bufImage, check.getBackground());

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
	 * セルの描画を行う。
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
		//カラムがJCheckBoxの場合は特殊処理を実施し、それ以外はoriginalRendererの結果をそのまま返す
		ColumnTableModel model = (ColumnTableModel)table.getModel();
		Object obj = model.getColumn(table.convertColumnIndexToModel(column));
		if(obj instanceof JCheckBox checkBox){
			//オリジナルのレンダラーで描写する
			Component comp =
					originalRenderer.getTableCellRendererComponent(table, checkBox.getText(),
							isSelected, hasFocus, row, column);

			if(comp instanceof JLabel label){
				Icon icon = getCachedIcon(table.getTableHeader(), checkBox.isSelected(), checkBox.isEnabled());

				//アイコンを設定する
				label.setIcon(icon);
				// Setting the same icon as the disabled icon makes a disabled label show the
				// cached image itself instead of a greyed copy Swing would derive from the normal
				// icon.
				label.setDisabledIcon(icon);
				// The label's enabled state follows the checkbox's, so a disabled column's text is
				// drawn in the disabled style.
				label.setEnabled(checkBox.isEnabled());

				//ラベルテキストを中央にする
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setHorizontalTextPosition(SwingConstants.CENTER);
				label.setVerticalTextPosition(SwingConstants.BOTTOM);

				//ルックアップ可能ヘッダーセットに格納されていれば赤にする
				if(page.lookupableHeadersSet.contains(label.getText())){
					label.setForeground(Color.RED);
				}
			}

			return comp;
		}

		//オリジナルのレンダラーで描写する
		return originalRenderer.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
	}
}
