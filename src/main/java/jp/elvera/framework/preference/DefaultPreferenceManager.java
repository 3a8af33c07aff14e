/*
 * Supplies one platform preference object whose colour-bar colours are looked up in UIManager on
 * every call, not cached, falling back to fixed RGB defaults when a key is unset.
 */
package jp.elvera.framework.preference;

import java.awt.Color;

import javax.swing.UIManager;

import jp.elvera.framework.PropertyChangeObservable;

/**
 * カラーバーの既定の色をプラットフォームの設定として持つプリファレンスマネージャです。
 *
 */
public class DefaultPreferenceManager implements IPreferenceManager {

    /**
     * Created once per manager, so every getPlatformPreference call returns the same instance.
     */
    private final IPlatformPreference platformPreference = new PlatformPreference();

    @Override
    public IPlatformPreference getPlatformPreference() {
        return this.platformPreference;
    }

    /**
     * FrameworkComponentUtilities.installDefaults() が UIManager に置くカラーバーの色を、無ければ同じ既定の色を返します。
     */
    private static class PlatformPreference extends PropertyChangeObservable implements IPlatformPreference {

        /**
         * A null from UIManager means the key is not installed, and the given default colour is
         * used instead.
         */
        private static Color getColor(String key, Color defaultColor) {
            final Color color = UIManager.getColor(key);
            return color != null ? color : defaultColor;
        }

        @Override
        public Color getLowerColor() {
            return getColor("subio.colorBarLowerColor", new Color(140, 145, 230));
        }

        @Override
        public Color getMiddleColor() {
            return getColor("subio.colorBarCenterColor", new Color(200, 200, 200));
        }

        @Override
        public Color getUpperColor() {
            return getColor("subio.colorBarUpperColor", new Color(240, 130, 115));
        }
    }
}
