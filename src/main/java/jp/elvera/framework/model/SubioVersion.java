package jp.elvera.framework.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 
 * バージョン情報を表すクラスです。本クラスはイミュータブルです。
 * 
 *
 */
public class SubioVersion {

    /**
     * 安定性。
     * 
     *
     */
    public enum Stability {
        /**
         * alpha。アルファ版。
         */
        ALPHA("alpha"),
        /**
         * beta。ベータ版。
         */
        BETA("beta"),
        /**
         * stable。安定版。
         */
        STABLE("");

        private final String name;

        private Stability(String name) {
            this.name = name;
        }

        /**
         * 名前を返します。
         * 
         * @return 名前
         */
        public String toString() {
            return this.name;
        }

        /**
         * 文字列からインスタンスを生成します。
         * 
         * @param s 文字列
         * @return インスタンス
         */
        public static Stability fromString(String s) {
            // No name at all (null), like an empty one, means stable.
            if (s == null) return STABLE;
            for (Stability entry : Stability.values()) {
                // Matching ignores case, so "BETA" gives BETA; STABLE is matched by an empty name.
                if (entry.name.equalsIgnoreCase(s)) return entry;
            }
            throw new IllegalArgumentException("Unknown name for stability: " + s);
        }
    }

    private final int majorVersion;
    private final int minorVersion;
    private final int buildNumber;
    private final Stability stability;

    /**
     * コンストラクタ。
     * 
     * @param major majorバージョン (0以上;<code>major &gt;= 0</code>)
     * @param minor minorバージョン (0以上;<code>minor &gt;= 0</code>)
     * @param buildNumber ビルド番号 (0以上;<code>buildNumber &gt;= 0</code>)
     * @param stability 安定性
     * @throws IllegalArgumentException major, minor, buildNumber のいずれかが負の整数の場合
     */
    public SubioVersion(int major, int minor, int buildNumber, Stability stability) {
        // A negative part throws IllegalArgumentException; stability is not checked.
        Validate.isTrue(0 <= major, "majorVersion must be >= 0.", major);
        Validate.isTrue(0 <= minor, "minorVersion must be >= 0.", minor);
        Validate.isTrue(0 <= buildNumber, "buildNumber must be >= 0.", buildNumber);
        this.majorVersion = major;
        this.minorVersion = minor;
        this.buildNumber = buildNumber;
        this.stability = stability;
    }

    /**
     * majorバージョンを返します。
     * 
     * @return majorバージョン
     */
    public int getMajorVersion() {
        return majorVersion;
    }

    /**
     * minorバージョンを返します。
     * 
     * @return minorバージョン
     */
    public int getMinorVersion() {
        return minorVersion;
    }

    /**
     * ビルド番号を返します。
     * 
     * @return ビルド番号
     */
    public int getBuildNumber() {
        return buildNumber;
    }

    /**
     * 安定性を返します。
     * 
     * @return 安定性
     */
    public Stability getStability() {
        return stability;
    }

    /**
     * 比較を行います。
     * 
     * @param o 比較対象のバージョン
     * @return このバージョンが対象のバージョンに対して等しい場合は0、対象より小さい場合は -1、大きい場合は1
     */
    public int compareTo(SubioVersion o) {
        // A null argument sorts below every version.
        if (o == null) return 1;
        // Stability is not compared, so "1.2.3 beta" and "1.2.3" compare as 0 while equals returns
        // false for them.
        int result = Integer.compare(this.majorVersion, o.getMajorVersion());
        if (result != 0) return result;
        result = Integer.compare(this.minorVersion, o.getMinorVersion());
        if (result != 0) return result;
        result = Integer.compare(this.buildNumber, o.getBuildNumber());
        if (result != 0) return result;
        return result;
    }

    /**
     * 文字列からバージョンを返します。
     * 
     * @param s 文字列
     * @return バージョン (フォーマットが不正な場合はnull)
     */
    public static SubioVersion fromString(String s) {
        // Each number is 0 or starts with 1-9, so "1.0.3" is read but "1.01.3" gives null; a
        // suffix must follow a single space.
        Pattern p = Pattern.compile("\\A(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.(0|[1-9]\\d*)( alpha| beta|)?\\z", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(s);
        // Numbers beyond int range still match the pattern, and parseInt then throws
        // NumberFormatException instead of returning null.
        if (m.find()) return new SubioVersion(Integer.parseInt(m.group(1)), Integer.parseInt(m
                .group(2)), Integer.parseInt(m.group(3)), Stability.fromString(m.group(4).trim()));
        return null;
    }

    /**
     * バージョンを文字列として取得します。
     * 
     * @return 文字列
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.majorVersion);
        sb.append(".");
        sb.append(this.minorVersion);
        sb.append(".");
        sb.append(this.buildNumber);
        // A stable version prints with no suffix, e.g. "1.2.3"; others print as "1.2.3 beta",
        // which fromString reads back.
        if (this.stability != Stability.STABLE) {
            sb.append(" ");
            sb.append(this.stability);
        }
        return sb.toString();
    }

    /**
     * 対象オブジェクトとの比較を行います。
     * 
     * @param obj 比較対象
     * @return 対象オブジェクトと等しい場合はtrue
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        boolean result = false;
        // isAssignableFrom also accepts subclasses of SubioVersion.
        if (obj != null && SubioVersion.class.isAssignableFrom(obj.getClass())) {
            SubioVersion v = (SubioVersion) obj;
            result = new EqualsBuilder().append(this.getMajorVersion(), v.getMajorVersion())
                    .append(this.getMinorVersion(), v.getMinorVersion()).append(
                            this.getBuildNumber(), v.getBuildNumber()).append(this.getStability(),
                            v.getStability()).isEquals();
        }
        return result;
    }

    /**
     * ハッシュコードを取得します。
     * 
     * @return ハッシュコード
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Uses the same four fields as equals, so equal versions share a hash code.
        return new HashCodeBuilder(17, 37).append(this.getMajorVersion()).append(
                this.getMinorVersion()).append(this.getBuildNumber()).append(this.getStability())
                .toHashCode();
    }

}
