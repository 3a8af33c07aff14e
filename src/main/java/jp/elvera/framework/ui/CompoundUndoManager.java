package jp.elvera.framework.ui;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * 複数の編集をひとつのアンドゥ単位にまとめるアンドゥマネージャ.
 */
public class CompoundUndoManager extends UndoManager {

	/** The edit being gathered, or null outside a begin/end pair. */
	private CompoundEdit compoundEdit;

	/** Nesting depth: only the outermost end closes the compound edit. */
	private int depth;

	/**
	 * 複合編集開始.
	 */
	public synchronized void beginCompoundEdit() {
		if (depth++ == 0) {
			compoundEdit = new CompoundEdit();
		}
	}

	/**
	 * 複合編集終了. An end without a begin does nothing.
	 */
	public synchronized void endCompoundEdit() {
		if (depth == 0 || --depth > 0) {
			return;
		}
		final CompoundEdit edit = compoundEdit;
		compoundEdit = null;
		edit.end();
		// An empty compound edit is dropped, so it does not clear the redo history.
		if (edit.isSignificant()) {
			super.addEdit(edit);
		}
	}

	@Override
	public synchronized boolean addEdit(final UndoableEdit anEdit) {
		if (compoundEdit != null) {
			return compoundEdit.addEdit(anEdit);
		}
		return super.addEdit(anEdit);
	}
}
