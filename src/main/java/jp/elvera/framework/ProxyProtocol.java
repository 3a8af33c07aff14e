/*
 * Selects the probe URL and system property prefix for proxy configuration.
 */
package jp.elvera.framework;

/**
 * プロキシ設定を行うプロトコルを定義する。
 */
enum ProxyProtocol {

    HTTP, HTTPS
}
