/*
 * Shows a list of SelectableColumnModel entries, wrapped by DnDUtils.draggableList, under a
 * toolbar holding the check-selected and clear-selection actions. One ColumnSelectorListener
 * receives mouse, selection and list-data events from the list. The component reports changes to
 * registered ChangeListeners through fireChangeEvent. setColumns swaps in a new model and
 * announces it, and getColumnList reads the current entries back in order.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.ui.dnd.DnDUtils;

/**
 * テーブルの列を選択するためのコンポーネントクラス。
 * 列の仕様は{@link jp.elvera.framework.model.SelectableColumnModel}で作成する。
 */
public class ColumnSelector extends JComponent {

    private static final Logger LOGGER = Logger.getLogger(ColumnSelector.class.getName());
    final Action checkSelectedAction;
    final Action clearSelectionAction;
    final JList columnList;
    /**
     * One handler instance serves as the mouse, selection and list-data listener, so setColumns
     * can detach it from the old model by reference.
     */
    private final ColumnSelectorListener listHandler = new ColumnSelectorListener(this);

    public ColumnSelector() {
        super();

        setLayout(new BorderLayout());

        JToolBar toolbar = ToolBarFactory.createToolBar();
        this.add(toolbar, BorderLayout.NORTH);
        toolbar.setFloatable(false);

        checkSelectedAction = new CheckSelectedAction(this);
        final JButton checkButton = toolbar.add(checkSelectedAction);
        checkButton.setHideActionText(true);
        checkButton.setDisabledIcon(UIManager.getIcon("subio.checkSelectedDisabledIcon"));
        checkButton.putClientProperty("JButton.segmentPosition", "first");
        checkButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));

        clearSelectionAction = new ClearSelectionAction(this);
        final JButton clearButton = toolbar.add(clearSelectionAction);
        clearButton.setHideActionText(true);
        clearButton.setDisabledIcon(UIManager.getIcon("subio.clearSelectedDisabledIcon"));
        clearButton.putClientProperty("JButton.segmentPosition", "last");
        clearButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));

        columnList = DnDUtils.draggableList(new JList());
        this.add(new JScrollPane(columnList), BorderLayout.CENTER);

        columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        columnList.setCellRenderer(new SelectableListCellRenderer());
        columnList.addMouseListener(listHandler);
        columnList.getSelectionModel().addListSelectionListener(listHandler);

        // 初期化
        setColumns(null);
    }

    /**
     * Detaches the shared listener from the old model and copies the array, in order, into a new
     * model; null gives an empty list. The listener is attached only after the copy, so filling
     * raises no events, and one change is then fired by hand.
     */
    public void setColumns(SelectableColumnModel[] columns) {
        final ListModel oldModel = columnList.getModel();
        if (null != oldModel) {
            oldModel.removeListDataListener(listHandler);
        }
        DefaultListModel newModel = new DefaultListModel();
        if( Objects.nonNull(columns)){
            Arrays.stream(columns).forEach(newModel::addElement);
        }
        columnList.setModel(newModel);
        newModel.addListDataListener(listHandler);
        // モデルからイベントは発行されない。変更通知する。
        fireChangeEvent();
    }

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    /**
     * Copies the current model in display order, skipping anything that is not a
     * SelectableColumnModel, and returns an unmodifiable snapshot that later edits to the list do
     * not change.
     */
    public List getColumnList() {
        final List<SelectableColumnModel> columns = new ArrayList<>();
        ListModel model = columnList.getModel();
        for (int i = 0, l = model.getSize(); i < l; i += 1) {
            var obj = model.getElementAt(i);
            if (obj instanceof SelectableColumnModel) {
                columns.add((SelectableColumnModel) obj);
            }
        }
        return Collections.unmodifiableList(columns);
    }

    /**
     * チェック状態の変更を通知する。
     */
    final void fireSelectionChanged() {
        fireChangeEvent();
    }

    final void fireChangeEvent() {
        ChangeEvent changeEvent = null;
        final Object[] listeners = listenerList.getListenerList();
        // listenerList stores class/listener pairs, so stepping back two at a time visits
        // listeners newest first. After adding A then B, the array is [ChangeListener, A,
        // ChangeListener, B]; B is notified at i=2 and A at i=0, and both share one ChangeEvent
        // that is created only if a listener exists.
        for (int i = listeners.length - 2; 0 <= i; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }
}
