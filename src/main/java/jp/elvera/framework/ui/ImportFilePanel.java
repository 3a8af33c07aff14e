/*
 * A wizard page where the user picks a tab-delimited import file, either with the Select File
 * button or by dropping a file onto the path area. Both paths show the file's absolute path, store
 * it in importFile for getImportFile, and enable the wizard's Next button when there is a wizard.
 * Drops go through ImportFileTransferHandler, which writes the same package-visible fields as
 * actionPerformed.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * インポートファイル選択パネル
 */
class ImportFilePanel extends JPanel implements ActionListener{
	/** ログ出力クラス */
	final static Logger logger = Logger.getLogger(ImportFilePanel.class.getName());
	/** ページタイトル */
	final static String PAGE_TITLE = "Import a tab-delimited text file.";

	/** 親Wizard */
	final LookupWizard wizard;

	/** ファイル情報テキストエリア */
	JTextArea displayFilePath;

	/** ファイル選択ボタン */
	private JButton selectButton;

	/** エラーメッセージ表示エリア */
	private ErrorMessageArea displayErrMessage;

	/** Inputファイル */
	File importFile;

	/**
	 * コンストラクタ
	 * @param wizard 親Wizard
	 */
	ImportFilePanel(LookupWizard wizard){
		// The layout is built before the wizard is stored; this works because buildLayout and the
		// transfer handler it creates only keep a reference to this panel and do not read the
		// wizard.
		buildLayout();

		this.wizard = wizard;
	}

	/**
	 * レイアウト初期化
	 */
	private void buildLayout(){
		//全体レイアウトは縦積み
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		//タイトル
		JPanel topPanel = new JPanel();
		add(topPanel);
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		topPanel.add(new JLabel(PAGE_TITLE));
		topPanel.add(Box.createHorizontalGlue());
		add(Box.createVerticalStrut(10));

		//入力ファイル
		JPanel editFilePanel = new JPanel();
		add(editFilePanel);
		editFilePanel.setLayout(new BoxLayout(editFilePanel, BoxLayout.X_AXIS));

		editFilePanel.add(new JLabel("Input File:"));
		editFilePanel.add(Box.createHorizontalStrut(5));

		//ファイルパステキストエリア
		displayFilePath = new JTextArea();
		displayFilePath.setEditable(false);
		displayFilePath.setLineWrap(true);
		// A file dropped onto the path area is handled by ImportFileTransferHandler, which updates
		// this panel's path text, importFile and Next button.
		displayFilePath.setTransferHandler(new ImportFileTransferHandler(this));

		//テキストエリアをスクロールペインに入れる
		JScrollPane spFilePath = new JScrollPane(displayFilePath);
		// Fixes the path box at 30 pixels high; a maximum width of Short.MAX_VALUE lets BoxLayout
		// stretch it across the row.
		spFilePath.setPreferredSize(new Dimension(spFilePath.getPreferredSize().width, 30));
		spFilePath.setMaximumSize(new Dimension(Short.MAX_VALUE, 30));

		JPanel fileFieldPanel = new JPanel(new BorderLayout(0, 5));
		fileFieldPanel.add(spFilePath, BorderLayout.CENTER);
		JLabel lbFormatInfo = new JLabel("<html>Supported formats: Tab-delimited text (.txt, .tsv)<br>(including gzip-compressed .gz files).</html>");
		fileFieldPanel.add(lbFormatInfo, BorderLayout.SOUTH);
		// Maximum height is the 30-pixel path box plus the format label's height plus the
		// BorderLayout gap of 5; with a 32-pixel label that is 67.
		fileFieldPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, 30 + lbFormatInfo.getPreferredSize().height + 5));
		editFilePanel.add(fileFieldPanel);

		//ファイル選択ボタン
		JPanel buttonPanel = new JPanel();
		add(buttonPanel);
		buttonPanel.add(Box.createGlue());
		selectButton = new JButton();
		buttonPanel.add(selectButton);
		selectButton.setText("Select File");
		selectButton.addActionListener(this);
		buttonPanel.add(Box.createGlue());
		add(Box.createVerticalStrut(10));

		//エラーメッセージ
		JPanel errorPanel = new JPanel();
		add(errorPanel);
		displayErrMessage = new ErrorMessageArea();
		// Maximum and preferred size are both 350 by 100, so the message area stays that size.
		displayErrMessage.setMaximumSize(new Dimension(350, 100));
		displayErrMessage.setPreferredSize(new Dimension(350, 100));
		errorPanel.add(displayErrMessage);
	}

	/**
	 * エラーメッセージをダイアログとして表示する。
	 * @param msg エラーメッセージ
	 */
	void setErrorMessage(String msg){
		// A modal dialog over the parent container titled Warning; the call returns only after the
		// user closes it.
		JOptionPane.showMessageDialog(getParent(), msg, "Warning", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * 入力ファイルを返す。
	 * @return 入力ファイル
	 */
	File getImportFile(){
		return importFile;
	}

	/**
	 * ファイル選択ダイアログを起動し、選択されたファイルを入力ファイルとする。
	 * @param e アクションイベント
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == selectButton){
			//ファイル選択ダイアログを表示する
			var dlg = new AdvancedFileChooser();
			// Adds the .txt, .tsv and .gz filter to the chooser's list of filters.
			dlg.addChoosableFileFilter(createInputFileFilter());

			if(dlg.showOpenDialog(SwingUtilities.getWindowAncestor(this)) == JFileChooser.APPROVE_OPTION){
				//選択されたファイルを取得する
				File file = dlg.getSelectedFile();
				String fileName = file.getName();
				if(!fileName.endsWith(".txt")){
					file = new File(file.getParentFile(), fileName);
				}

				//ファイルパステキストエリアにファイルパスを設定する
				displayFilePath.setText(file.getAbsolutePath());
				importFile = file;

				//Nextボタンを有効化する
				if(wizard != null){
					// When there is no wizard the file is still recorded and shown, but no button
					// changes.
					wizard.setNextButtonEnabled(true);
				}
			}
		}
	}

	/**
	 * インポートファイルファイルフィルタを作成する。
	 * @return ファイルフィルタ
	 */
	static FileFilter createInputFileFilter(){
		// The filter matches the part after the last dot, ignoring case, so data.tsv.gz is
		// accepted through gz.
		return new FileNameExtensionFilter("Tab-delimited files (*.txt, *.tsv, *.gz)", "txt", "tsv", "gz");
	}
}
