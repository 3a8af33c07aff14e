/*
 * Two kinds of series dialog: one for opening, one for saving.
 */
package jp.elvera.framework.ui;

enum SeriesDialogType {
    OPEN, SAVE
}
