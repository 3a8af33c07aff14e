/*
 * An etched-border label that shows a gray placeholder whenever its text is empty. setText and
 * setPlaceholder each decide whether the placeholder or the real text is shown, and they clear the
 * icon when the placeholder appears.
 */
package jp.elvera.framework.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.apache.commons.lang3.StringUtils;

/**
 * Labelクラス
 * 
 *
 */
@SuppressWarnings("serial")
public class PlaceholderLabel extends JLabel {
    /** placeholderの文字の色 */
    private static final Color PLACEHOLDER_COLOR = new Color(0x92, 0x92, 0x92);

    /** プレースホルダー */
    private String placeholder;
    /**
     * Constructor
     */
    public PlaceholderLabel() {
        super();
        initLabel();
    }

    /**
     * 初期化
     */
    private void initLabel() {
        setBorder(BorderFactory.createEtchedBorder());
        placeholder = null;
    }

    /**
     * placeholderを返します。
     * 
     * @return
     */
    public String getPlaceholder() {
        return placeholder;
    }

    /**
     * placeholderを設定します。
     * 
     * @param placeholder
     */
    public void setPlaceholder(String placeholder) {
        String oldPlaceholder = this.placeholder;
        this.placeholder = placeholder;
        // The new placeholder replaces the displayed text only when nothing, or the old
        // placeholder, is shown. Example: with Drop here displayed, setPlaceholder("Drop list")
        // shows Drop list, while real text abc would stay.
        if (StringUtils.isEmpty(getText()) || StringUtils.equals(getText(), oldPlaceholder)) {
            super.setText(placeholder);
            setForeground(PLACEHOLDER_COLOR);
            super.setIcon(null);
        }
    }
    @Override
    public void setText(String text) {
        // Null or empty text shows the placeholder instead. This path uses Color.gray, which is
        // slightly darker than the PLACEHOLDER_COLOR that setPlaceholder uses.
        if (StringUtils.isEmpty(text)) {
            super.setText(placeholder);
            super.setIcon(null);
            setForeground(Color.gray);
        }
        else {
            super.setText(text);
            setForeground(Color.BLACK);
        }
    }
}
