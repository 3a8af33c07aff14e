/*
 * Tests a file drop handler on a text field by feeding the field's drop target hand-built
 * drag-enter and drop events that carry a file-list transferable, much as the desktop would. The
 * handler subclass accepts only names ending in ".txt". A dropped symbolic link is expected to
 * show up as its target's real path. After a ".csv" drop and a two-file drop, the field is still
 * expected to show that path. A plain string import is expected to replace the selected text as
 * ordinary text would.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractFileTransferHandlerTest {

    /**
     * Only the name is checked, so a link named ".txt" passes whatever its target is called.
     */
    static class TextFileTransferHandler extends AbstractFileTransferHandler {
        TextFileTransferHandler(JTextField field) {
            super(field);
        }

        @Override
        protected boolean accept(File file) {
            return file.getName().endsWith(".txt");
        }
    }

    /**
     * Offers only the Java file-list flavor, and getTransferData returns the files whatever flavor
     * is asked for.
     */
    static Transferable files(File... files) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
            public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
            public Object getTransferData(DataFlavor flavor) { return List.of(files); }
        };
    }

    /** Drops the transferable on the field through its drop target, as the desktop would. */
    static void drop(JComponent field, Transferable t) {
        // The field has a drop target only after setTransferHandler has run, so this must be
        // called after that.
        var context = field.getDropTarget().getDropTargetContext();
        int copy = DnDConstants.ACTION_COPY;
        // The overrides pass the flavor queries and the transferable through to t. acceptDrag and
        // rejectDrag do nothing, so these made-up events need no native drag session.
        field.getDropTarget().dragEnter(new DropTargetDragEvent(context, new Point(1, 1), copy, copy) {
            public boolean isDataFlavorSupported(DataFlavor f) { return t.isDataFlavorSupported(f); }
            public DataFlavor[] getCurrentDataFlavors() { return t.getTransferDataFlavors(); }
            public Transferable getTransferable() { return t; }
            public void acceptDrag(int action) { }
            public void rejectDrag() { }
        });
        // Same stubbing for the drop itself; dropComplete is also emptied, since no real drag
        // source waits for the result.
        field.getDropTarget().drop(new DropTargetDropEvent(context, new Point(1, 1), copy, copy) {
            public boolean isDataFlavorSupported(DataFlavor f) { return t.isDataFlavorSupported(f); }
            public DataFlavor[] getCurrentDataFlavors() { return t.getTransferDataFlavors(); }
            public Transferable getTransferable() { return t; }
            public void acceptDrop(int action) { }
            public void rejectDrop() { }
            public void dropComplete(boolean success) { }
        });
    }

    @Test
    void dropSetsRealPathOfAcceptedFileAndHandsTextOn(@TempDir Path dir) throws Exception {
        Path real = Files.writeString(dir.resolve("real.txt"), "x");
        Path link = Files.createSymbolicLink(dir.resolve("link.txt"), real);
        File csv = Files.writeString(dir.resolve("table.csv"), "x").toFile();
        // toRealPath resolves the link and any aliased parts of the temporary folder, giving the
        // exact text the handler is expected to set.
        String realPath = real.toRealPath().toString();
        // All component work runs on the event thread, and an assertion failure inside it comes
        // back through invokeAndWait.
        SwingUtilities.invokeAndWait(() -> {
            JTextField field = new JTextField();
            field.setTransferHandler(new TextFileTransferHandler(field));

            drop(field, files(link.toFile()));
            assertEquals(realPath, field.getText());
            drop(field, files(csv));
            drop(field, files(real.toFile(), real.toFile()));
            assertEquals(realPath, field.getText());

            // Selecting everything first means the imported string replaces the whole text instead
            // of being inserted at the caret.
            field.selectAll();
            field.getTransferHandler().importData(new TransferHandler.TransferSupport(field, new StringSelection("typed")));
            assertEquals("typed", field.getText());
        });
    }
}
