/*
 * Names the two modes a chooser can run in: opening an existing item or saving one.
 */
package jp.elvera.framework.ui;

enum ChooserMode {
	
	OPEN,
	
	SAVE
}
