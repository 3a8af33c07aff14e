/*
 * Writes an Externalizable note to a path whose folders do not yet exist and reads it back into a
 * fresh instance. It checks that serialize creates the missing directories and that non-ASCII text
 * survives the round trip.
 */
package jp.elvera.framework.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistentExternalizableTest {

    /**
     * The text is written with writeUTF, which stores it as modified UTF-8 and limits the encoded
     * form to 65535 bytes.
     */
    public static class Note implements Externalizable {
        String text;

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeUTF(text);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException {
            text = in.readUTF();
        }
    }

    @TempDir
    Path dir;

    @Test
    void roundTripIntoNewFolders() {
        final File file = dir.resolve("a/b/note.bin").toFile();
        final Note note = new Note();
        note.text = "遺伝子";
        PersistentExternalizable.serialize(note, file);
        final Note read = new Note();
        // deserialize fills the instance it is given rather than returning a new one.
        PersistentExternalizable.deserialize(read, file);
        assertEquals("遺伝子", read.text);
    }
}
