/*
 * Accepts file-list drops onto the import path area and records the dropped file in the owning
 * ImportFilePanel, updating its path text and enabling the wizard's Next button as the Select File
 * button does. Paste, and drops of anything other than a file list, are refused by canImport.
 */
package jp.elvera.framework.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

import javax.swing.TransferHandler;

/**
 * インポートファイルのドラッグアンドドロップ操作をサポートするクラス
 */
class ImportFileTransferHandler extends TransferHandler{
	final ImportFilePanel panel;

	ImportFileTransferHandler(ImportFilePanel panel){
		super();

		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	/**
	 * 操作が可能か否かを返す。
	 * @param support ファイル転送サポートクラス
	 * @return ファイルの操作が可能であれば「true」
	 */
	@Override
	public boolean canImport(TransferHandler.TransferSupport support){
		if(!support.isDrop()){
			return false;
		}
		if(!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
			return false;
		}

		// Asks Swing to show the drop location while the drag is over the component.
		support.setShowDropLocation(true);
		return true;
	}

	/**
	 * 入力ファイルをドロップする。
	 * @param support ファイル転送サポートクラス
	 */
	@Override
	public boolean importData(TransferHandler.TransferSupport support){
		if(!canImport(support)){
			return false;
		}

		try{
			Transferable transferable = support.getTransferable();
			List<File> files = (List<File>)transferable.getTransferData(DataFlavor.javaFileListFlavor);

			//ファイルをセットする
			for(File file : files){
				panel.displayFilePath.setText(file.getAbsolutePath());
				panel.importFile = file;

				//Nextボタンを有効化する
				if(panel.wizard != null){
					panel.wizard.setNextButtonEnabled(true);
				}
			}

			return true;
		} catch(UnsupportedFlavorException ex){
			//異常終了
			ImportFilePanel.logger.log(Level.WARNING, "UnsupportedFlavorException", ex);
		} catch(IOException ex){
			//異常終了
			ImportFilePanel.logger.log(Level.WARNING, "IOException", ex);
		}

		// Reached only when reading the transfer data failed and was logged; that happens before
		// the loop, so the panel is unchanged.
		return false;
	}
}
