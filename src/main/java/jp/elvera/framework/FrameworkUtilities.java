/*
 * Static helpers that turn text into float, int and boolean values, treating blank text as zero,
 * and pick a name not already in use.
 */
package jp.elvera.framework;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * フレームワーク全体で使う小さな変換と名前付けの処理を集めたクラスです。
 *
 */
public final class FrameworkUtilities {

    private FrameworkUtilities() {
    }

    /**
     * 文字列を float に変換します。空の文字列は 0 になります。
     */
    public static float parseFloat(String text) {
        return StringUtils.isBlank(text) ? 0f : Float.parseFloat(text.trim());
    }

    /**
     * ゲノム上の位置を表す文字列 ("1,000" のような桁区切りを含むもの) を int に変換します。空の文字列は 0 になります。
     */
    public static int parseIntAsGenomicLocation(String text) {
        // Commas are stripped before parsing, so "1,234,567" gives 1234567. Any other non-digit
        // text throws NumberFormatException.
        return StringUtils.isBlank(text) ? 0 : Integer.parseInt(StringUtils.remove(text.trim(), ','));
    }

    /**
     * 文字列を boolean に変換します。"true" (大文字小文字を問わない) のみ true です。
     */
    public static boolean parseBoolean(String text) {
        return Boolean.parseBoolean(StringUtils.trim(text));
    }

    /**
     * 既存の名前と重ならない名前を返します。base が使われていれば "base 2"、"base 3" … の順に試します。
     */
    public static String getUniqueName(String base, String[] existingNames) {
        // Example: base "Group" with "Group" and "Group 2" taken tries "Group", then "Group 2",
        // and returns "Group 3".
        final Set<String> names = new HashSet<>(Arrays.asList(existingNames));
        String name = base;
        for (int i = 2; names.contains(name); i++) {
            name = base + " " + i;
        }
        return name;
    }
}
