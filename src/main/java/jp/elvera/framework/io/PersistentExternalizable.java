/*
 * Saves an Externalizable object to a file and restores it by running the object's own
 * writeExternal or readExternal against an object stream over a buffered file stream. A file read
 * by deserialize must have been written through the same kind of object stream, and readExternal
 * has to read fields in the order writeExternal wrote them. Both methods log I/O failures and
 * rethrow them as unchecked RuntimeExceptions.
 */
package jp.elvera.framework.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;

/**
 * 永続的に呼び出しが可能な Externalizableです。
 */
public class PersistentExternalizable {

    /** ロガー */
    private static final Logger logger = Logger.getLogger(PersistentExternalizable.class.getName());

    /**
     * 引数で指定されたオブジェクトをファイルにシリアライズします。
     *
     * @param externalizable 書き込むオブジェクト
     * @param file シリアライズ化されたデータを保存するファイル
     */
    public static void serialize(final Externalizable externalizable, final File file) {
        logger.fine("start serialize");

        // A null file fails here with commons-lang's NullPointerException, before any folder or
        // stream is touched.
        Validate.notNull(file, "destination is null", new Object[0]);
        final File parentFolder = file.getParentFile();
        // Missing parent folders are created so the FileOutputStream below can open a file in a
        // new location. A bare file name has no parent and is written to the working directory.
        if (parentFolder != null && !parentFolder.exists())
            parentFolder.mkdirs();

        // ファイルを所有者に対して読み書き可能にする
        file.setReadable(true, true);
        file.setWritable(true, true);

        // 書込
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            // The ObjectOutputStream constructor already writes the stream header, which the
            // ObjectInputStream in deserialize checks when it opens.
            objectOutputStream = new ObjectOutputStream(bufferedOutputStream);
            externalizable.writeExternal(objectOutputStream);
            objectOutputStream.flush();
            bufferedOutputStream.flush();
        } catch (final IOException ex) {
            logger.log(Level.SEVERE, "serialize error.", ex);
            throw new RuntimeException(ex);
        } finally {
            // リソースの後始末
            PersistentExternalizable.closeQuietly(objectOutputStream);
            // Closing runs outermost first. Closing the object stream already closes the streams
            // beneath it, so the later calls act on closed streams. Each call is null-safe in case
            // a constructor failed partway.
            PersistentExternalizable.closeQuietly(bufferedOutputStream);
            PersistentExternalizable.closeQuietly(fileOutputStream);
        }
        logger.fine("end serialize");
    }

    /**
     * 引数で指定されたファイルより、デシリアライズします。
     *
     * @param externalizable 読み込み先のオブジェクト
     * @param file デシリアライズ化するファイル
     */
    public static void deserialize(final Externalizable externalizable, final File file) {
        Validate.notNull(externalizable, "ex is null or empty", new Object[0]);
        Validate.notNull(file, "file is null or empty", new Object[0]);

        // ファイルチェック
        logger.fine("file name = " + file.getPath());
        // A missing file is reported as an IllegalArgumentException carrying the absolute path,
        // rather than as a wrapped FileNotFoundException.
        if (!file.exists()) {
            final IllegalArgumentException ex = new IllegalArgumentException(
                    file.getAbsolutePath() + " is not found.");
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }

        // ファイルを所有者に対して読み書き可能にする
        file.setReadable(true, true);
        file.setWritable(true, true);

        // 読み込み
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {

            fileInputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            objectInputStream = new ObjectInputStream(bufferedInputStream);
            // The caller supplies an already constructed object whose state readExternal fills in;
            // nothing new is returned.
            externalizable.readExternal(objectInputStream);

        } catch (IOException | ClassNotFoundException ex) {
            logger.log(Level.SEVERE, "deserialize error.", ex);
            throw new RuntimeException(ex);
        } finally {
            // リソースの後始末
            PersistentExternalizable.closeQuietly(objectInputStream);
            PersistentExternalizable.closeQuietly(bufferedInputStream);
            PersistentExternalizable.closeQuietly(fileInputStream);
        }
    }

    /**
     * 静かに閉じます。
     *
     * @param closeable closeable
     */
    private static void closeQuietly(final Closeable closeable) {
        try {
            // Close failures are printed to standard error and not rethrown, so they cannot
            // replace an exception already propagating from the try block.
            if (closeable != null)
                closeable.close();
        } catch (final IOException ex) {
            // ignore
            ex.printStackTrace();
        }
    }
}
