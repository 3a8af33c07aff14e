/*
 * A TransferHandler for text components: when exactly one file accepted by the subclass's accept
 * method is dropped, it replaces the component's text with that file's real path. String data, and
 * every drag, export, clipboard and older-style import call, go to the handler the component had
 * when this one was built, or to TransferHandler's own behaviour if there was none. The
 * constructor only reads that existing handler and does not install this one on the component.
 */
package jp.elvera.framework.ui;

import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.Validate;

/**
 * ファイルをドロップすると、ファイルのパスをコンポーネントに設定するハンドラ。
 */
public abstract class AbstractFileTransferHandler extends TransferHandler {
    // transferHandlerがnullの場合は継承元の処理を利用する。
    // transferHandlerがnullではない場合、すでに登録されているtransferHandlerがある。
    // その場合は、委譲する実装にする。
    protected final TransferHandler delegate;

    /**
     * Decides whether the single dropped file is taken; returning false fails the drop and leaves
     * the text as it was.
     */
    protected abstract boolean accept(File file);

    public AbstractFileTransferHandler(JTextComponent component) {
        Validate.notNull(component, "component is null.");
        delegate = component.getTransferHandler();
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // ファイルフレーバーのドロップ、または文字列フレーバーの場合に許可する。
        if (support.isDrop() && support.isDataFlavorSupported(DataFlavor.javaFileListFlavor) || support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }

        try {
            // File lists are checked before strings, so a transfer that offers both is handled as
            // a file list.
            if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                // セットされているファイルリストを取得する。 
                @SuppressWarnings("unchecked")
                List<File> list = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                // ファイルが1個のみの場合だけ受け入れる。
                if (1 != list.size()) {
                    return false;
                }
                // 仕様に一致するファイルだけ受け入れる。
                File file = list.get(0);
                // accept runs before the path is resolved. toRealPath below throws IOException for
                // a file that no longer exists, and the catch turns that into false without
                // touching the text.
                if (!accept(file)) {
                    return false;
                }

                // コンポーネントのテキストを変更してimportDataが成功したことを通知する。
                JTextComponent component = (JTextComponent) support.getComponent();
                // シンボリックリンクを解決した実パスを設定する。
                component.setText(file.toPath().toRealPath().toString());
                // 文字列先頭を表示する。
                component.setCaretPosition(0);
                return true;
            } else if (support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                // 文字列は既存のハンドラに委譲する。
                if (null == this.delegate) {
                    // With no original handler, strings get TransferHandler's default import.
                    return super.importData(support);
                }
                return this.delegate.importData(support);
            }

            return false;
        } catch (UnsupportedFlavorException | IOException ex) {
            // An unreadable transfer or a missing file reports failure instead of throwing out of
            // the drag-and-drop handling.
            return false;
        }
    }

    /**
     * This method and each override below use the captured handler when there was one, else
     * TransferHandler's own behaviour. As a result, dragging out, copying and the older
     * canImport/importData overloads behave as they did before this handler was added.
     */
    @Override
    public void setDragImage(Image img) {
        if (null == delegate) {
            super.setDragImage(img);
        } else {
            delegate.setDragImage(img);
        }
    }

    @Override
    public Image getDragImage() {
        if (null == delegate) {
            return super.getDragImage();
        } else {
            return delegate.getDragImage();
        }
    }

    @Override
    public void setDragImageOffset(Point p) {
        if (null == delegate) {
            super.setDragImageOffset(p);
        } else {
            delegate.setDragImageOffset(p);
        }
    }

    @Override
    public Point getDragImageOffset() {
        if (null == delegate) {
            return super.getDragImageOffset();
        } else {
            return delegate.getDragImageOffset();
        }
    }

    @Override
    public void exportAsDrag(JComponent comp, InputEvent e, int action) {
        if (null == delegate) {
            super.exportAsDrag(comp, e, action);
        } else {
            delegate.exportAsDrag(comp, e, action);
        }
    }

    @Override
    public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
        if (null == delegate) {
            super.exportToClipboard(comp, clip, action);
        } else {
            delegate.exportToClipboard(comp, clip, action);
        }
    }

    @Override
    public boolean importData(JComponent comp, Transferable t) {
        if (null == delegate) {
            return super.importData(comp, t);
        } else {
            return delegate.importData(comp, t);
        }
    }

    @Override
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        if (null == delegate) {
            return super.canImport(comp, transferFlavors);
        } else {
            return delegate.canImport(comp, transferFlavors);
        }
    }

    @Override
    public int getSourceActions(JComponent c) {
        if (null == delegate) {
            return super.getSourceActions(c);
        } else {
            return delegate.getSourceActions(c);
        }
    }

    @Override
    public Icon getVisualRepresentation(Transferable t) {
        if (null == delegate) {
            return super.getVisualRepresentation(t);
        } else {
            return delegate.getVisualRepresentation(t);
        }
    }

}
