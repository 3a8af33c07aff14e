package jp.elvera.framework.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 登録されたプラグインの jar ファイルを保持するプラグインマネージャです。
 *
 */
public class DefaultPluginManager implements IPluginManager {

    private final List<File> plugins = new ArrayList<>();

    /**
     * プラグインを登録します。
     *
     * @param pluginFile プラグインの jar ファイル
     */
    public void register(File pluginFile) {
        this.plugins.add(pluginFile);
    }

    /**
     * 登録されたプラグインを返します。
     *
     * @return 登録順のプラグインの jar ファイル
     */
    public List<File> getPlugins() {
        return Collections.unmodifiableList(this.plugins);
    }
}
