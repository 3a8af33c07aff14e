package jp.elvera.framework.ui;

/**
 * for choose open/save mode
 */
enum ChooserMode {
    /** Open mode */
    OPEN,
    /** Save mode */
    SAVE
}
