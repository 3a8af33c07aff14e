/*
 * A table column whose selected flag, set at construction, can be changed later; its id and name
 * are passed to ColumnModel.
 */
package jp.elvera.framework.model;

/**
 * 選択状態を持つ表の列を表します。
 *
 */
public class SelectableColumnModel extends ColumnModel {

    private boolean selected;

    public SelectableColumnModel(String id, String name, boolean selected) {
        super(id, name);
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
