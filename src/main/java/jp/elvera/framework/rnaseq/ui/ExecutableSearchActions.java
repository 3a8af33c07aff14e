package jp.elvera.framework.rnaseq.ui;

import java.util.List;

import javax.swing.JOptionPane;

import jp.elvera.framework.ui.YappyTextField;

/** 見つかった実行ファイルの候補からユーザーに 1 つ選ばせる。 */
final class ExecutableSearchActions {

	private ExecutableSearchActions() {
	}

	/**
	 * The current path is preselected when it is a candidate, otherwise the first one.
	 *
	 * @return the chosen path, or null when the dialog is cancelled
	 */
	static String chooseExecutable(YappyTextField field, String current, List<String> candidates) {
		return (String) JOptionPane.showInputDialog(field, "Choose the executable:", "Find",
				JOptionPane.QUESTION_MESSAGE, null, candidates.toArray(),
				candidates.contains(current) ? current : candidates.getFirst());
	}
}
