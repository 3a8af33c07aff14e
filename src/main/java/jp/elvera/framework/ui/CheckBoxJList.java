/*
 * A JList that draws each row with CheckBoxListRenderer and handles clicks with
 * CheckBoxJListMouseListener, both given this list, before it takes the supplied model.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.util.HashSet;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * 要素ごとにチェックボックス付きのJListクラス。
 */
public class CheckBoxJList extends JList {

    private static final long serialVersionUID = 1L;

    static final Color listForeground;
    static final Color listBackground;

    static {
        UIDefaults defaults = UIManager.getLookAndFeel().getDefaults();
        listForeground = defaults.getColor("List.foreground");
        listBackground = defaults.getColor("List.background");
    }

    final HashSet<Integer> selectionCache = new HashSet<>();

    public CheckBoxJList(DefaultListModel listModel) {
        setCellRenderer(new CheckBoxListRenderer(this));
        addMouseListener(new CheckBoxJListMouseListener(this));
        setModel(listModel);
    }
}
