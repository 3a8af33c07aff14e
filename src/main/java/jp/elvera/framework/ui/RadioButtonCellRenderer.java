/*
 * Renders columns of a table whose model is a RadioButtonTableModel. When the model's identifier
 * for the column is a JRadioButton, the wrapped renderer draws the button's text and a radio icon
 * is placed centred above it. Other columns go straight to the wrapped renderer. The on and off
 * icons are each painted once from a real JRadioButton into an image, and pixels matching the
 * background are made transparent before the result is cached.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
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

class RadioButtonCellRenderer extends DefaultTableCellRenderer {

    private Icon onIcon;

    private Icon offIcon;

    private final TableCellRenderer originalRenderer;

    /**
     * コンストラクタ
     *
     * @param originalRenderer レンダラー
     */
    public RadioButtonCellRenderer(TableCellRenderer originalRenderer) {
        this.originalRenderer = originalRenderer;
    }

    /**
     * 選択有りOn制御に応じたアイコンを取得する。
     *
     * @param container コンテナ
     * @param selectOn 選択有り制御フラグ
     * @return アイコン
     */
    private Icon getIcon(Container container, boolean selectOn) {
        // Each icon is built on first request and cached. The container is used only then, so a
        // later background change does not reach an icon already made.
        if (selectOn) {
            if (onIcon == null) {
                onIcon = createIcon(container, selectOn);
            }
            return onIcon;
        }

        if (offIcon == null) {
            offIcon = createIcon(container, selectOn);
        }
        return offIcon;
    }

    /**
     * アイコンを作成する。
     *
     * @param container コンテナ
     * @param selectOn 選択有り制御フラグ
     * @return アイコン
     */
    private Icon createIcon(Container container, boolean selectOn) {
        CellRendererPane renderer = new CellRendererPane();
        JRadioButton button = new JRadioButton("", selectOn); //$NON-NLS-1$
        button.setBackground(container.getBackground());
        Dimension size = button.getPreferredSize();
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        // CellRendererPane paints the button into the image without placing it in a visible
        // component tree; the image matches the button's preferred size.
        renderer.paintComponent(image.createGraphics(), button, container, 0, 0, size.width, size.height);

        makeBackgroundTransparent(image, button.getBackground());
        return new ImageIcon(image);
    }

    /**
     * 背景透明化
     *
     * @param image 対象画像
     * @param bgColor 背景色
     */
    private void makeBackgroundTransparent(BufferedImage image, Color bgColor) {
        for (int i = 0; i < image.getWidth(); i++) {
            for (int j = 0; j < image.getHeight(); j++) {
                // Only pixels whose full ARGB value equals the background exactly are cleared to
                // 0, which is fully transparent. Blended edge pixels keep their colour.
                if (image.getRGB(i, j) == bgColor.getRGB()) {
                    image.setRGB(i, j, 0);
                }
            }
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row,
            int column) {
        // Needs a RadioButtonTableModel, or the cast fails. The view column is converted first, so
        // the lookup still works after columns are reordered.
        Object element = ((RadioButtonTableModel) table.getModel()).getColumn(table.convertColumnIndexToModel(column));
        if (element instanceof JRadioButton) {
            JRadioButton button = (JRadioButton) element;

            // For a radio column the cell's own value is not shown; the button's text is passed in
            // its place.
            Component rendererComponent = originalRenderer.getTableCellRendererComponent(table, button.getText(), isSelected,
                    hasFocus, row, column);

            // The icon is added only when the renderer returns a JLabel; any other component is
            // returned unchanged.
            if (rendererComponent instanceof JLabel) {
                JLabel comp = (JLabel) rendererComponent;
                comp.setIcon(getIcon(table.getTableHeader(), button.isSelected()));
                comp.setHorizontalAlignment(SwingConstants.CENTER);
                comp.setHorizontalTextPosition(SwingConstants.CENTER);
                comp.setVerticalTextPosition(SwingConstants.BOTTOM);
            }

            return rendererComponent;
        }
        return originalRenderer.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);

    }

}
