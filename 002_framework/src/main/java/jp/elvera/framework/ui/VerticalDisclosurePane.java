/*
 * Builds a panel with a header row and a body. The header holds a toggle button and a title label,
 * and the body, mainPanel, holds the caller's view. The body is animated between a stored size and
 * zero height. The constructor builds the header, then initializeComponents creates the label and
 * attaches one lazily created DisclosureHandler as the action and mouse listener. collapse records
 * the body size that expand later animates back to, and isAnimating makes collapse, expand and
 * toggle ignore calls while either effect runs. resetSize pins the pane's height to the expanded
 * layout or, when collapsed, refreshes the size that expand will restore.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;

import jp.elvera.framework.ui.effect.ZoomEffect;
import jp.elvera.framework.ui.event.DisclosureListener;

/**
 * 垂直方向に展開/格納を制御可能な JComponent
 * 
 */
public class VerticalDisclosurePane extends JComponent implements DisclosurePane {

	private static final long serialVersionUID = -74582951761593305L;
	
	/** ヘッダーコンポーネントの格納先 */
	protected JPanel headerPanel;
	
	/** 展開/縮小 ボタン */
	protected JToggleButton disclosureButton;
	
	/** ラベル */
	protected JLabel label;
	
	/** メインパネル */
	protected JPanel mainPanel;
	
	/** This pane's main view*/
	protected JComponent view;
	
	/** このパネルの展開/縮小状態を表す bool 値 */
	protected boolean expanded;
	
	/** このパネルのタイトルがクリックされた場合に展開/縮小が有効か設定する bool 値 */
	boolean titleIsClickable;

	/** メインパネルの最後のサイズ */
	private Dimension mainPanelLastSize;
	
	/** 圧縮エフェクターオブジェクト */
	private ZoomEffect collapseEffect;
	
	/** 拡張エフェクターオブジェクト */
	private ZoomEffect expandEffect;
	
	/** このコンポーネントに表示するタイトル文字列 */
	protected String text;
	
	/** 拡張時のアイコン */
	protected Icon expandedIcon;
	
	/** 縮小時のアイコン */
	protected Icon collapsedIcon;

	/** このパネルのイベントを担当する Handler オブジェクト */
	private DisclosureHandler handler;
	
	/** このパネルに所属する ActionListener オブジェクト */
	protected ActionListener actionListener;
	
	/** このパネルに所属する MouseInputListener オブジェクト */
	protected MouseInputListener mouseInputListener;

	/**
	 * このコンポーネントのインスタンスを作成します。
	 * @param text タイトル文字列
	 * @param view このパネルの表示対象となる JComponent
	 * @param titleIsClickable タイトルがクリック可能か
	 */
	public VerticalDisclosurePane(String text, JComponent view, boolean titleIsClickable) {
		super();
		expanded = true;
		this.titleIsClickable = true;
		// Runs before the UIManager lookups below, which read the two disclosure icon keys.
		FrameworkComponentUtilities.installDefaults();
		
		expandedIcon = UIManager.getIcon("subio.disclosureExpandedIcon");
		collapsedIcon = UIManager.getIcon("subio.disclosureCollapsedIcon");
		
		setLayout(new BorderLayout());
		
		headerPanel = new JPanel(new BorderLayout());
		add(headerPanel, BorderLayout.NORTH);
		
		mainPanel = new JPanel(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
		
		disclosureButton = new JToggleButton();
		headerPanel.add(disclosureButton, BorderLayout.WEST);
		
		// Unselected states show the expanded icon and selected states the collapsed one, so a
		// selected button means a collapsed pane; disabled states always show the collapsed icon.
		disclosureButton.setDisabledIcon(collapsedIcon);
		disclosureButton.setDisabledSelectedIcon(collapsedIcon);
		disclosureButton.setIcon(expandedIcon);
		disclosureButton.setPressedIcon(expandedIcon);
		disclosureButton.setRolloverIcon(expandedIcon);
		disclosureButton.setRolloverSelectedIcon(collapsedIcon);
		disclosureButton.setSelectedIcon(collapsedIcon);
		disclosureButton.setFocusable(false);
		disclosureButton.setBorderPainted(false);
		disclosureButton.setContentAreaFilled(false);
		disclosureButton.setHorizontalAlignment(SwingConstants.LEFT);
		disclosureButton.setMargin(new Insets(0,0,0,0));
		disclosureButton.setBorder(BorderFactory.createEmptyBorder(5,5,5,0));
		
		this.text = text;
		// setView ignores null, so the no-argument constructor leaves view null and mainPanel
		// empty.
		setView(view);
		setTitleClickable(titleIsClickable);

		// Must run after text is assigned, because initializeHeader copies text into the newly
		// created label.
		initializeComponents();
	}
	
	/**
	 * このコンポーネントのインスタンスを作成します。
	 * @param text タイトル文字列
	 * @param view このパネルの表示対象となる JComponent
	 */
	public VerticalDisclosurePane(String text, JComponent view) {
		this(text, view, true);
	}
	
	/**
	 * このコンポーネントのインスタンスを作成します。
	 * @param view このパネルの表示対象となる JComponent
	 */
	public VerticalDisclosurePane(JComponent view) {
		this("", view);
	}
	
	/**
	 * このコンポーネントのインスタンスを作成します。
	 */
	public VerticalDisclosurePane() {
		this("", null);
	}
	
	/**
	 * このパネルのインターフェース機能、DisclosurePane の機能を実装します
	 */
	@Override
	public void collapse() {
		// Returns while either effect runs, so a second animation never starts on top of the
		// first.
		if (isAnimating())
			return;
		expanded = false;
		// Store the panels height
		mainPanelLastSize = mainPanel.getSize();
		// Saves the current body size with its height one larger; expand uses this as its end
		// size.
		mainPanelLastSize.height += 1;
		
		collapseEffect = new ZoomEffect(mainPanel, new Dimension(mainPanelLastSize.width, 0));
		collapseEffect.addEffectListener(new CollapseEffectListener2(this));
		collapseEffect.start();
		
	}
	
	/**
	 * このパネルのインターフェース機能、DisclosurePane の機能を実装します
	 */
	@Override
	public void expand() {
		// Also returns when already expanded; expanded only becomes false in collapse, which sets
		// mainPanelLastSize, so expand never reads it unset.
		if (isAnimating() || expanded)
			return;
		expanded = true;
		
		// Animates from the stored width at zero height to the size saved by collapse or by a
		// collapsed resetSize.
		expandEffect = new ZoomEffect(mainPanel, new Dimension(mainPanelLastSize.width, 0),
                mainPanelLastSize);
		expandEffect.addEffectListener(new ExpandEffectListener2(this));
		expandEffect.start();
		
	}
	
	/**
	 * このパネルのインターフェース機能、DisclosurePane の機能を実装します。
	 */
	@Override
	public void toggle() {
		if (isAnimating()) return;
		if (expanded) {
			collapse();
		}
		else {
			expand();
		}
		// Runs after the state change, so the button ends up selected exactly when the pane is
		// collapsed; while animating, toggle returns early and leaves the button unchanged.
		disclosureButton.setSelected(!expanded);
	}
	
	/**
	 * アニメーション中か確認する内部メソッド
	 * @return アニメーション中なら true
	 */
	private boolean isAnimating() {
		// Either effect counts, and each effect stays null until the first collapse or expand
		// creates it.
		return (expandEffect != null && expandEffect.isRunning())
                || (collapseEffect != null && collapseEffect.isRunning());
	}
	
	/**
	 * このパネルのインターフェース機能、DisclosurePane の機能を実装します
	 */
	@Override
	public boolean isExpanded() {
		return expanded;
	}
	
	/**
	 * このパネルのインターフェース機能、DisclosurePane の機能を実装します
	 */
	@Override
	public void addDisclosureListener(DisclosureListener l) {
        // Disclosure listeners share JComponent's listenerList, keyed by the DisclosureListener
        // class.
        listenerList.add(DisclosureListener.class, l);
    }
	
	/**
	 * このパネルのインターフェース機能、DisclosurePane の機能を実装します
	 */
	@Override
	public void removeDisclosureListener(DisclosureListener l) {
        listenerList.remove(DisclosureListener.class,l);
    }
	
    /**
	 * 表示対象の JComponent オブジェクトを取得します
	 * @return 表示対象の JComponent オブジェクト
	 */
	@Override
	public JComponent getView() {
		return view;
	}
	
	/**
	 * 表示対象の JComponent を設定します
	 * @param view 表示する JComponent オブジェクト
	 */
	@Override
	public void setView(JComponent view) {
		// A null argument is ignored and the current view stays in place.
		if (view == null)
			return;
		if (this.view != null)
			mainPanel.remove(this.view);
		this.view = view;
		mainPanel.add(view, BorderLayout.CENTER);
	}

	/**
	 * タイトル文字列を取得します
	 * @return タイトル文字列
	 */
	public String getText() {
		return text;
	}

	/**
	 * タイトル文字列を設定します
	 * @param text タイトル文字列
	 */
	public void setText(String text) {
		this.text = text;
		// label is only created in initializeHeader, so this call needs construction to have
		// reached that step.
		label.setText(text);
	}

	/**
	 * このパネルのタイトルがクリックされた場合に展開/縮小が有効か設定する bool 値を取得します
	 * @return タイトルがクリック可能なら true
	 */
	public boolean isTitleClickable() {
		return titleIsClickable;
	}

	/**
	 * タイトルがクリックされた場合に展開/縮小が有効か bool 値を設定します
	 * @param titleIsClickable タイトルがクリック可能なら true
	 */
	public void setTitleClickable(boolean titleIsClickable) {
		this.titleIsClickable = titleIsClickable;
	}
	
	/**
	 * 各種プロパティーを初期化します
	 */
	private void initializeComponents() {
		initializeHeader();
		initializeMain();
		// These protected steps run from the constructor, so a subclass override executes before
		// the subclass's own field initializers.
		installListeners();
	}
	
	/**
	 * ヘッダー部分のプロパティーを初期化します
	 */
	protected void initializeHeader() {
		label = new JLabel();
		headerPanel.add(label, BorderLayout.CENTER);
		
		label.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		setText(text);
	}
	
	/**
	 * メイン部分の初期化をします。
	 */
	protected void initializeMain() {
		
	}
	
	/**
	 * イベントリスナーを各コンポーネントにインストールします
	 */
	protected void installListeners() {
		actionListener = createActionListener();
		disclosureButton.addActionListener(actionListener);
		
		mouseInputListener = createMouseInputListener();
		// The mouse listener is added to headerPanel only, not to the whole pane.
		headerPanel.addMouseListener(mouseInputListener);
	}
	
	private DisclosureHandler getHandler() {
        // Created once, so the action and mouse listeners are the same DisclosureHandler unless a
        // subclass overrides the create methods.
        if (handler == null) {
            handler = new DisclosureHandler(this);
        }
        return handler;
    }

	protected ActionListener createActionListener() {
		return getHandler();
	}
	
	protected MouseInputListener createMouseInputListener() {
		return getHandler();
	}
	
	/**
	 * 拡張、縮小に応じてサイズ変更します
	 */
	public void resetSize() {
		if (expanded) {
			Insets insets = getInsets();
			// Example: a header height of 30, a main preferred height of 100 and insets of 2 and 2
			// give dy = 134.
			int dy = headerPanel.getHeight() + mainPanel.getPreferredSize().height + insets.top + insets.bottom;
			
			// Only heights are pinned; each width keeps its current value.
			setMaximumSize(new Dimension(getMaximumSize().width, dy));
			setMinimumSize(new Dimension(getMinimumSize().width, dy));
			setPreferredSize(new Dimension(getPreferredSize().width, dy));
		} else {
			// While collapsed, the next expand animates to this preferred size instead of the size
			// saved at collapse.
			mainPanelLastSize = mainPanel.getPreferredSize();
		}
		revalidate();
	}
}
