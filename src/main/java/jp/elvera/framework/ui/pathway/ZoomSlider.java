/*
 * Integer slider from 1 to 10 starting at 1, labelled "x1" and "x1/10" at its ends, with a tick at
 * each value and snapping to the ticks. It keeps the detail view and the range model in package
 * fields and registers a ZoomSliderListener built with itself for its change events.
 */
package jp.elvera.framework.ui.pathway;

import java.awt.Component;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;

/**
 * <p>ステージの表示倍率を表示およびコントロールするためのスライダーです。</p>
 */
public class ZoomSlider extends JSlider {

    /**
     * Package-visible so the listener built with this slider can reach the view and the model.
     */
    final Component detailView;

    final ViewRangeModel model;


    /**
     * ズームスライダーを構築します。
     *
     * @param detailView 詳細表示コンポーネント
     * @param model ビューの表示範囲を表すモデル
     */
    public ZoomSlider(Component detailView, ViewRangeModel model) {
        super(1, 10, 1);

        this.detailView = detailView;
        this.model = model;


        // スライダーラベルの設定
        Dictionary<Integer, Component> labels = new Hashtable<>();
        labels.put(1, new JLabel("x1"));
        labels.put(10, new JLabel("x1/10"));
        this.setLabelTable(labels);
        this.setMajorTickSpacing(1);
        this.setPaintLabels(true);
        this.setPaintTicks(true);
        this.setPaintTrack(true);
        this.setSnapToTicks(true);

        // イベントリスナーの登録
        this.addChangeListener(new ZoomSliderListener(this));
    }
}
