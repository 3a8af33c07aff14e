/*
 * Registers the plug-in jar files in the plugins folder with a plug-in manager, in sorted order.
 * The activation server is called for each jar first, and any jar whose activation fails is logged
 * as a warning and not registered.
 */
package jp.elvera.framework.license;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.framework.exception.ActivationFailedException;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.plugin.DefaultPluginManager;

/**
 * プラグインフォルダの jar ファイルを読み、アクティベーションされたプラグインだけをプラグインマネージャに登録します。
 *
 */
public class PluginReader {

    private static final Logger logger = Logger.getLogger(PluginReader.class.getName());

    private final ActivationServer activationServer = new ActivationServer();

    /**
     * プラグインを登録します。アクティベーションに失敗したプラグインはログに残して登録しません。
     *
     * @param pluginManager 登録先のプラグインマネージャ
     */
    public void registerPlugins(DefaultPluginManager pluginManager) {

        final File[] pluginFiles = new File(IOUtils.FOLDER_PLUGINS).listFiles(
                (dir, name) -> name.toLowerCase().endsWith(".jar"));
        // listFiles returns null when the folder is absent or cannot be read, and then nothing is
        // registered.
        if (pluginFiles == null) {
            return;
        }
        // Sorting by path fixes the registration order, which listFiles leaves unspecified.
        Arrays.sort(pluginFiles);

        for (File pluginFile : pluginFiles) {
            try {
                this.activationServer.activate(pluginFile.getName());
                pluginManager.register(pluginFile);
            } catch (ActivationFailedException e) {
                logger.log(Level.WARNING, "Plug-in not activated: " + pluginFile.getName(), e);
            }
        }
    }
}
