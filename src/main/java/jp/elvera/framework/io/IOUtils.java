/*
 * Holds shared file-system constants: extensions, chooser descriptions, fixed file names and
 * folder paths, plus three small helpers. Some extensions carry a leading dot and some do not, so
 * callers must use the form each constant has. COMPRESS_EXTENSIONS gathers the four dotted archive
 * suffixes. The folder fields under FOLDER_PARENT are mutable statics built by string
 * concatenation once, at class initialization, so reassigning FOLDER_PARENT later does not move
 * the folders derived from it; each must be reassigned itself. All paths are relative and resolve
 * against the working directory, and getTemporaryDirectory reads FOLDER_TEMPORARY on every call.
 */
package jp.elvera.framework.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.Validate;

/**
 * ファイル入出力時に利用する各種定数を定義するユーティリティークラスです。
 */
public final class IOUtils {
    /** グローバル設定ファイル */
    public static final String FILE_GLOBAL_CONFIG = System.getProperty("jp.elvera.config.path", "config.xml");

    /** 生物学的テーブルファイルの拡張子 */
    public static final String EXTENSION_SUBIO_BIOLOGICAL_TABLE = ".txt";

    /** プラットフォームファイルの拡張子 */
    public static final String EXTENSION_SUBIO_PLATFORM = ".txt";

    /** フォーマットファイルの拡張子 */
    public static final String EXTENSION_SUBIO_FORMAT = ".sft";

    /** 正規化ブロックファイルの拡張子 */
    public static final String EXTENSION_SUBIO_NORMALIZE_BLOCK = ".snb";

    /** フィルター保存ファイルの拡張子 */
    public static final String EXTENSION_SUBIO_FILTER_SET = ".sfs";

    /** サンプルファイルアーカイブの拡張子 */
    public static final String EXTENSION_SUBIO_SAMPLES_ARCHIVE = "ssm";

    /** サンプルファイルアーカイブの説明 */
    public static final String DESCRIPTION_SUBIO_SAMPLES_ARCHIVE = "subio samples archive(*.ssm)";

    /** シリーズファイルアーカイブの拡張子 */
    public static final String EXTENSION_SUBIO_SERIES_ARCHIVE = "ssa";

    /** シリーズファイルアーカイブの説明 */
    public static final String DESCRIPTION_SUBIO_SERIES_ARCHIVE = "subio series archive(*.ssa)";

    /** 生物種ファイルアーカイブの拡張子 */
    public static final String EXTENSION_SUBIO_ORGANISM_ARCHIVE = "soa";

    /** 生物種ファイルアーカイブの説明 */
    public static final String DESCRIPTION_SUBIO_ORGANISM_ARCHIVE = "subio organism archive(*.soa)";

    /** サンプルのインフォメーションファイルの拡張子 */
    public static final String EXTENSION_SAMPLE_INFORMATION = ".info";

    /** サンプルのデータファイルの拡張子 */
    public static final String EXTENSION_SAMPLE_DATA = ".txt";

    /** タブ区切りファイルの拡張子 */
    public static final String EXTENSION_TAB_DELIMITED = "txt";

    /** タブ区切りファイルの説明 */
    public static final String DESCRIPTION_TAB_DELIMITED = "tab delimited file(*.txt)";

    /** 圧縮ファイルの拡張子 */
    public static final String EXTENSION_COMPRESS_ZIP = ".zip";

    /** ZIPファイルの説明*/
    public static final String DESCRIPTION_COMPRESS_ZIP = "compression archive(*.zip)";

    /** 圧縮ファイルの拡張子 */
    public static final String EXTENSION_COMPRESS_TAR = ".tar";

    /** 圧縮ファイルの拡張子 */
    public static final String EXTENSION_COMPRESS_GZ = ".gz";

    /** 圧縮ファイルの拡張子 */
    public static final String EXTENSION_COMPRESS_TGZ = ".tgz";

    /** GeoSOFTファイルの拡張子 */
    public static final String EXTENSION_GEO_SOFT = "soft";

    /** GeoSOFTファイルの説明 */
    public static final String DESCRIPTION_GEO_SOFT = "GEO SOFT formatted family file(*.soft)";

    /** GEOの圧縮ファイルの拡張子 */
    public static final String EXTENSION_GEO_GZ = "gz";

    /** JSONファイルの拡張子 */
    public static final String EXTENSION_JSON = "json";

    /** JSONファイルの説明 */
    public static final String DESCRIPTION_JSON = "JSON file(*.json)";

    /** GEOの圧縮ファイルの説明 */
    public static final String DESCRIPTION_GEO_GZ = "GEO SOFT formatted family archive(*.soft.gz)";

    /** 圧縮ファイルの拡張子一覧 */
    public static final String[] COMPRESS_EXTENSIONS = { EXTENSION_COMPRESS_ZIP, EXTENSION_COMPRESS_TAR,
            EXTENSION_COMPRESS_GZ, EXTENSION_COMPRESS_TGZ };

    /** BED形式ファイルの説明 */
    public static final String DESCRIPTION_BIOLOGICAL_BED_FORMAT = "browser extensible data(*.bed)";

    /** GFF形式ファイルの説明 */
    public static final String DESCRIPTION_BIOLOGICAL_GFF_FORMAT = "general feature format(*.gff)";

    /** VCF形式ファイルの説明 */
    public static final String DESCRIPTION_BIOLOGICAL_VCF_FORMAT = "variant call format(*.vcf)";

    /** テキスト形式ファイルの説明 */
    public static final String DESCRIPTION_BIOLOGICAL_CUSTOM_FORMAT = "custom defined format(*.txt)";

    /** BED形式ファイルの拡張子 */
    public static final String EXTENSION_BIOLOGICAL_BED_FORMAT = "bed";

    /** GFF形式ファイルの拡張子 */
    public static final String EXTENSION_BIOLOGICAL_GFF_FORMAT = "gff";

    /** VCF形式ファイルの拡張子 */
    public static final String EXTENSION_BIOLOGICAL_VCF_FORMAT = "vcf";

    /** テキスト形式ファイルの拡張子 */
    public static final String EXTENSION_BIOLOGICAL_CUSTOM_FORMAT = "txt";

    /** シグナルファイルの拡張子 */
    public static final String EXTENSION_SIGNALS = "signals";

    /** フラッグファイルの拡張子 */
    public static String EXTENSION_FLAGS = "flags";

    /** 経路図ファイルの拡張子 */
    public static final String EXTENSION_SUBIO_PATHWAY = "spw";

    /** 経路図ファイルの説明文 */
    public static final String DESCRIPTION_SUBIO_PATHWAY = "subio pathway file(*.spw)";

    /** 系列の設定ファイル */
    public static final String FILE_SERIES_SETTINGS = "series.settings";

    /** Web検索結果のファイル名 */
    public static final String FILE_WEB_SEARCH = "search.json";

    /** ファイル保存のベースパス */
    public static String FOLDER_PARENT = "Files";

    /** プラットフォームファイルを保存するフォルダ名 */
    public static String FOLDER_PLATFORM = FOLDER_PARENT + "//PL//";

    /** サンプルを保存するフォルダ名 */
    public static String FOLDER_SAMPLE = FOLDER_PARENT + "//SM//";

    /** シリーズを保存するフォルダ名 */
    public static String FOLDER_SERIES = FOLDER_PARENT + "//SE//";

    /** サンプルファイルを保存するフォルダ名 */
    public static final String FOLDER_SAMPLE_FILES = "//Files";

    /** サンプルイメージファイルを保存するフォルダ名 */
    public static final String FOLDER_SAMPLE_IMAGES = "//Images";

    /** ダウンロードファイルを保存するフォルダ名 */
    public static String FOLDER_DOWNLOAD = FOLDER_PARENT + "//Download//";

    /** テンポラリーフォルダ */
    public static String FOLDER_TEMPORARY = FOLDER_PARENT + "//Temp//";

    /** 生物学的テーブルファイルを保存するフォルダ名 */
    public static String FOLDER_BIOLOGICAL_TABLE = FOLDER_PARENT + "//BT//";

    /** リージョンファイルを保存するフォルダ名 */
    public static String FOLDER_REGION = FOLDER_PARENT + "//RG//";

    /** アクティベーションキーを格納しているフォルダ */
    public static String FOLDER_ACTIVATION_KEYS = "activationkeys";

    /** プラグインを格納しているフォルダ */
    public static String FOLDER_PLUGINS = "plugins";

    /** ログを格納しているフォルダ */
    public static String FOLDER_LOGS = "";

    /** 測定リストを格納しているフォルダ */
    public static String FOLDER_MEASUREMENT_LIST = "MeasurementList";

    /** ツリーを格納しているフォルダ */
    public static String FOLDER_TREE = "Tree";

    /** プロファイルを格納しているフォルダ */
    public static String FOLDER_PROFILE = "Profile";

    /** パスウェイを格納しているフォルダ */
    public static String FOLDER_PATHWAY = "Pathway";

    /** 文字列を分割するセパレータ */
    public static final String STRING_SEPARATOR = "///";

    /**
     * コンポーネントを閉じます。
     * @param closeable コンポーネント
     */
    public static void close(final Closeable closeable) {
        // A null argument is a no-op, so callers can pass a stream that may never have been
        // opened, for example from a finally block.
        if (closeable != null)
            try {
                // Only IOException is swallowed; unchecked exceptions thrown by close still reach
                // the caller.
                closeable.close();
            } catch (final IOException ex) {
                // ignore
            }
    }

    /**
     * テンポラリーフォルダを返します。
     * @return テンポラリーフォルダ
     */
    public static File getTemporaryDirectory() {
        // With the defaults this is the relative path Files//Temp//, which java.io.File normalizes
        // to Files/Temp under the working directory.
        final File file = new File(FOLDER_TEMPORARY);
        // mkdirs creates any missing parents and returns false both when the folder already exists
        // and when creation fails. The return value is not read, so the same File is returned
        // either way.
        file.mkdirs();
        return file;
    }

    /**
     * ファイル名に使えない文字を置換します。
     * @param fileName ファイル名
     * @param replacement 置換に使う文字列
     * @return エスケープ後文字列
     */
    public static String escapeFilename(final String fileName, final String replacement) {
        // These are the contents of a regex character class: ASCII letters, digits, dot,
        // underscore, and a hyphen escaped so it is literal rather than a range.
        final String allowedCharactor = "a-zA-Z0-9._\\-";
        // The replacement must be one or more allowed characters, otherwise Validate throws
        // IllegalArgumentException. This rejects an empty replacement and keeps the result made of
        // allowed characters only.
        Validate.matchesPattern(replacement, String.format("[%s]+", allowedCharactor));
        // Each disallowed character is replaced on its own, not as a run. With "_", "my file?.txt"
        // becomes "my_file_.txt", and three Japanese characters plus ".txt" become "___.txt". A
        // multi-character replacement is inserted once per replaced character.
        return fileName.replaceAll(String.format("[^%s]", allowedCharactor), replacement);
    }
}
