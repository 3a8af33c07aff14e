/*
 * A fixed two-entry map from phrases to link templates; LinkedHashMap makes iteration follow the
 * order the entries are put.
 */
package jp.elvera.framework.rnaseq;

import java.util.LinkedHashMap;

/**
 * WSL導入メッセージ中の語句と、その語句を埋め込む書式 ({@code %s}) の対応表です。
 * キーは正規表現として扱われ、空白は改行 ({@code <br/>}) にも一致します。
 */
final class WslMessageReplacements extends LinkedHashMap<String, String> {

	WslMessageReplacements() {
		put("Windows Subsystem for Linux", "<a href=\"https://learn.microsoft.com/windows/wsl/install\">%s</a>");
		put("install Ubuntu", "<a href=\"https://ubuntu.com/wsl\">%s</a>");
	}
}
