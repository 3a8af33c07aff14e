/*
 * Applies a lookup import when the wizard finishes. doInBackground returns null at once, and the
 * work runs in done() on the event thread. applyImportData reads the choices from the wizard pages
 * and loads key-to-values maps from the import file. It then writes one column per chosen header
 * into the lookupable table within one compound edit. On success the wizard is unlocked and
 * closed; on failure it stays open with an error shown.
 */
package jp.elvera.framework.ui;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.SwingWorker;

import org.apache.commons.lang3.StringUtils;

class LookupTask extends SwingWorker {
	private final Lookupable.OverwriteOption	overwriteOption;
	final LookupWizard							wizard;

	public LookupTask(final LookupWizard wizard, final Lookupable.OverwriteOption overwriteOption) {
		this.wizard = wizard;
		this.overwriteOption = overwriteOption;
	}

	protected Void computeResult() {
		return null;
	}

	@Override
	protected void done() {
		try {
		  applyImportData();
		} catch (final IOException | OutOfMemoryError e) {
		  // The file could not be read, so nothing was changed: the wizard is unlocked and stays
		  // open for another try.
		  wizard.setLookupRunning(false);
		  wizard.showLookupFailure(e);
		  return;
		}
		// Unlocking also turns the mouse interceptor off.
		wizard.setLookupRunning(false);
		wizard.setVisible(false);
		wizard.dispose();
	}

	private void applyImportData() throws IOException {
		final int importColumnIndex = wizard.lookupPage1.getSelectedColumnIndexOfImportFile();
		final int lookupColumnIndex = wizard.lookupPage1.getSelectedColumnIndexOfLookupable();
		Object[] lookupKeys = wizard.lookupable.getTableDataForLookup(lookupColumnIndex);
		final int[] indicesToImport = wizard.lookupPage2.getSelectedIndices();
		final String[] importedFileHeadersSelected = wizard.lookupPage2.getHeaders();
		final Object multipleOption = wizard.lookupPage2.getMultipleOption();
		final String multipleValuesSeparator = wizard.lookupPage2.getSeparator();
		final File importFile = wizard.lookupPage0.getImportFile();
		final int rowIndexOfHeaders = wizard.lookupPage1.getHeaderRowIndex();
		// One key-to-values map per entry of indicesToImport. A read failure throws before any
		// compound edit is opened.
		@SuppressWarnings("unchecked")
		final List<Map<String, List<String>>> data = wizard.loadLookupData(importFile, importColumnIndex, indicesToImport, rowIndexOfHeaders);
		wizard.lookupable.beginCompoundEdit();
		// Index j holds the value for lookupKeys[j].
		final String[] valueToImport = new String[lookupKeys.length];
		for (int i = 0, l = indicesToImport.length; i < l; i++) {
			final Map<String, List<String>> singleData = data.get(i);
			for (int j = 0, ll = lookupKeys.length; j < ll; j++) {
				final String key = (String) lookupKeys[j];
				// Rows with an empty key are skipped. Other keys are trimmed before lookup, so "
				// a1 " is looked up as "a1".
				if (StringUtils.isEmpty(key)) {
					continue;
				}
				final List<String> cellData = singleData.get(key.trim());
				String value = null;
				if (cellData != null) {
					// A single value is used as it is, whatever the option. Several values are
					// resolved by multipleOption, and an unmatched key or an unlisted option gives
					// null.
					if (cellData.size() == 1) {
						value = cellData.get(0);
					} else if (multipleOption == MultipleValueOption.ALL_VALUES) {
						// Joins the non-empty parts with the separator: ["x", "", "y"] with ";"
						// gives "x;y".
						final StringBuilder vals = new StringBuilder();
						for (int k = 0, lll = cellData.size(); k < lll; k++) {
							final String valuePart = cellData.get(k);
							if (StringUtils.isEmpty(valuePart)) {
								continue;
							}
							if (vals.length() > 0) {
								vals.append(multipleValuesSeparator);
							}
							vals.append(valuePart);
						}
						value = vals.toString();
					} else if (multipleOption == MultipleValueOption.FIRST_VALUE) {
						value = cellData.get(0);
					} else if (multipleOption == MultipleValueOption.IGNORE) {
						value = null;
					}
				}
				valueToImport[j] = value;
			}
			// The header name is taken by the column's position in the import file, not by i.
			wizard.lookupable.insertColumnData(importedFileHeadersSelected[indicesToImport[i]], valueToImport, overwriteOption);
			// Keys are read again after each insert, so the next column is matched against the
			// table as it stands then.
			lookupKeys = wizard.lookupable.getTableDataForLookup(lookupColumnIndex);
		}
		wizard.lookupable.endCompoundEdit();
	}

	@Override
	protected Object doInBackground() {
		return computeResult();
	}
}
