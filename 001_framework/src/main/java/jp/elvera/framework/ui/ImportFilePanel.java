/*
 * A wizard page for choosing the tab-delimited text file to import. Pressing Select File opens a
 * chooser with a .txt filter. An approved choice is written to the read-only path area and to
 * importFile, which getImportFile returns, and then the wizard's Next button is enabled.
 * Cancelling the chooser leaves the earlier choice and the button state as they were. The path
 * area also carries an ImportFileTransferHandler built with this panel, and setErrorMessage
 * reports problems in a modal warning dialog.
 */
package jp.elvera.framework.ui;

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
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * LookupWizardのインポートファイル選択画面。
 */
class ImportFilePanel extends JPanel implements ActionListener {

    static final Logger LOGGER = Logger.getLogger(ImportFilePanel.class.getName());

    // ページタイトル文字列
    static final String PAGE_TITLE = "Import a tab-delimited text file."; //$NON-NLS-1$

    /**
     * May be null; actionPerformed then skips enabling Next, so the panel also works without a
     * wizard.
     */
    final LookupWizard wizard;

    JTextArea displayFilePath;

    /**
     * Null until a file is approved in the chooser; getImportFile returns it as is.
     */
    File importFile;

    private JButton selectButton;

    private ErrorMessageArea displayErrMessage;

    ImportFilePanel(LookupWizard wizard) {
        // initLayout runs before wizard is assigned, so it must not read that field, which is
        // still null at this point.
        initLayout();
        this.wizard = wizard;
    }

    private void initLayout() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel pagePanel = new JPanel();
        this.add(pagePanel);
        pagePanel.setLayout(new BoxLayout(pagePanel, BoxLayout.X_AXIS));
        JLabel pageTitle = new JLabel(PAGE_TITLE);
        pagePanel.add(pageTitle);
        pagePanel.add(Box.createHorizontalGlue());

        this.add(Box.createVerticalStrut(10));

        // Input File
        JPanel inputPanel = new JPanel();
        this.add(inputPanel);
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.X_AXIS));
        inputPanel.add(new JLabel("Input File:")); //$NON-NLS-1$
        inputPanel.add(Box.createHorizontalStrut(5));
        displayFilePath = new JTextArea();
        displayFilePath.setEditable(false);
        displayFilePath.setLineWrap(true);
        displayFilePath.setTransferHandler(new ImportFileTransferHandler(this));
        JScrollPane bodyScroll = new JScrollPane(displayFilePath);
        // A fixed 30-pixel height with an unbounded maximum width lets the Y-axis BoxLayout
        // stretch the path row sideways but never make it taller.
        bodyScroll.setPreferredSize(new Dimension(bodyScroll.getPreferredSize().width, 30));
        bodyScroll.setMaximumSize(new Dimension(Short.MAX_VALUE, 30));
        inputPanel.add(bodyScroll);

        // Button
        JPanel buttonPanel = new JPanel();
        this.add(buttonPanel);
        buttonPanel.add(Box.createGlue());
        selectButton = new JButton();
        buttonPanel.add(selectButton);
        selectButton.setText("Select File"); //$NON-NLS-1$
        selectButton.addActionListener(this);
        buttonPanel.add(Box.createGlue());

        this.add(Box.createVerticalStrut(10));

        // エラーメッセージ欄
        JPanel messagePanel = new JPanel();
        this.add(messagePanel);
        displayErrMessage = new ErrorMessageArea();
        // Equal maximum and preferred sizes of 350x100 keep the message box at one size inside its
        // FlowLayout panel.
        displayErrMessage.setMaximumSize(new Dimension(350, 100));
        displayErrMessage.setPreferredSize(new Dimension(350, 100));
        messagePanel.add(displayErrMessage);
    }

    /**
     * メッセージボックスを表示する。
     *
     * @param message
     *            表示するメッセージ
     */
    void setErrorMessage(String message) {
        // Blocks until the dialog is closed; if getParent() is still null, JOptionPane falls back
        // to its default frame.
        JOptionPane.showMessageDialog(getParent(), message, "Warning", JOptionPane.WARNING_MESSAGE);
    }

    File getImportFile() {
        return importFile;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {

        // Only the Select File button is handled; events from any other source are ignored.
        if (ev.getSource() == selectButton) {
            AdvancedFileChooser fc = new AdvancedFileChooser();
            fc.addChoosableFileFilter(new FileNameExtensionFilter("tab delimited file(*.txt)", "txt")); //$NON-NLS-1$ //$NON-NLS-2$
            // The dialog is owned by the window that holds this panel.
            int selected = fc.showOpenDialog(SwingUtilities.getWindowAncestor(this));
            if (selected == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();

                // 拡張子が .txt 以外の場合でも、読込ませる。
                String fileName = file.getName();
                if (!fileName.endsWith(".txt")) { //$NON-NLS-1$
                    file = new File(file.getParentFile(), fileName);
                }

                // The display and importFile are set one after the other from the same file
                // object.
                displayFilePath.setText(file.getAbsolutePath());
                importFile = file;

                if (wizard != null) {
                    wizard.setNextButtonEnabled(true);
                }
            }
        }
    }

}
