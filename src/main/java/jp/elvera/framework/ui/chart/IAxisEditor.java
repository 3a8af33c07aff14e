package jp.elvera.framework.ui.chart;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;

import jp.elvera.framework.model.SignalAxisModel;

/**
 * 軸の設定を編集するダイアログ
 */
public interface IAxisEditor {

	SignalAxisModel getSelectedModel();

	void setSelectedModel(SignalAxisModel model);

	void addPreviewActionListener(ActionListener listener);

	void removePreviewActionListener(ActionListener listener);

	/**
	 * @return 0 for Save, 1 for Cancel or close, -1 otherwise
	 */
	int showDialog(Component component, Point where);

	int showDialog(Component component);

	/**
	 * @param where a SwingConstants side (NORTH, EAST, SOUTH or WEST) of the component
	 */
	int showDialog(Component component, int where);
}
