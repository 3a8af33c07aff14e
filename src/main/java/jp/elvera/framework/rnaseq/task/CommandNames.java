/*
 * Returns the last segment of a path and treats backslashes as slashes, so C:\bin\wsl.exe gives
 * wsl.exe.
 */
package jp.elvera.framework.rnaseq.task;

final class CommandNames {
    private CommandNames() {}

    static String fileName(String path) {
        String portablePath = path.replace('\\', '/');
        return portablePath.substring(portablePath.lastIndexOf('/') + 1);
    }
}
