package jp.elvera.framework.ui;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.SwingWorker;

import org.apache.commons.lang3.StringUtils;

/**
 * All work happens in done(), on the event dispatch thread. The background step returns null.
 */
class ImportWorker extends SwingWorker {
	private final Lookupable.OverwriteOption	overwriteOption;
	final LookupWizard							wizard;

	public ImportWorker(final LookupWizard wizard, final Lookupable.OverwriteOption overwriteOption) {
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
		} finally {
		  FrameworkComponentUtilities.hideMouseInterceptor();
		  wizard.setVisible(false);
		  wizard.dispose();
		}
	}

	private void applyImportData() {
		final int importColumnIndex = wizard.lookupPage1.getSelectedColumnIndexOfImportFile();
		final int lookupColumnIndex = wizard.lookupPage1.getSelectedColumnIndexOfLookupable();
		Object[] lookupKeys = wizard.lookupable.getTableDataForLookup(lookupColumnIndex);
		final int[] indicesToImport = wizard.lookupPage2.getSelectedIndices();
		final String[] importedFileHeadersSelected = wizard.lookupPage2.getHeaders();
		final Object multipleOption = wizard.lookupPage2.getMultipleOption();
		final String multipleValuesSeparator = wizard.lookupPage2.getSeparator();
		final File importFile = wizard.lookupPage0.getImportFile();
		List<Map<String, List<String>>> data = null;
		final int rowIndexOfHeaders = wizard.lookupPage1.getHeaderRowIndex();
		// Either branch gives one key-to-values map per entry of indicesToImport. A read failure
		// leaves data null.
		if (wizard.isSoftFile(importFile)) {
			data = wizard.groupDataByKey(importColumnIndex, indicesToImport, rowIndexOfHeaders);
		} else {
			try {
				data = wizard.groupColumnsByKey(importFile, importColumnIndex, indicesToImport, rowIndexOfHeaders);
			} catch (final IOException e) {
				LookupWizard.LOGGER.log(Level.WARNING, "The application cannot read this file.", e);
			}
		}
		// With null data nothing is changed, and no compound edit is opened.
		if (data == null) {// ignore
			return;
		}
		// All inserted columns are grouped in one compound edit.
		wizard.lookupable.beginCompoundEdit();
		final String[] valueToImport = new String[lookupKeys.length];
		for (int i = 0, l = indicesToImport.length; i < l; i++) {
			final Map<String, List<String>> singleData = data.get(i);
			for (int j = 0, ll = lookupKeys.length; j < ll; j++) {
				final String key = (String) lookupKeys[j];
				// Rows with an empty key are skipped. The lookup uses the trimmed key.
				if (StringUtils.isEmpty(key)) {
					continue;
				}
				final List<String> cellData = singleData.get(key.trim());
				String value = null;
				if (cellData != null) {
					// A single value is taken as is. With several values, ALL_VALUES joins the
					// non-empty ones with the separator; for example ["a", "", "b"] with ";" gives
					// "a;b". FIRST_VALUE takes the first value, and IGNORE leaves null.
					if (cellData.size() == 1) {
						value = cellData.get(0);
					} else if (multipleOption == MultipleValueOption.ALL_VALUES) {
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
			wizard.lookupable.insertColumnData(importedFileHeadersSelected[indicesToImport[i]], valueToImport, overwriteOption);
			// Keys are fetched again after each insertion, so the next column is matched against
			// the table's current contents.
			lookupKeys = wizard.lookupable.getTableDataForLookup(lookupColumnIndex);
		}
		wizard.lookupable.endCompoundEdit();
	}

	@Override
	protected Object doInBackground() {
		return computeResult();
	}
}
