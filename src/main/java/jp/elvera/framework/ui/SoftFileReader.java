package jp.elvera.framework.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.elvera.framework.rnaseq.PathUtils;

/**
 * SOFT(.soft/.soft.gz) file reader
 *
 */
final class SoftFileReader {

	/**
	 * No instantiation
	 */
	private SoftFileReader() {
	}

	/**
	 * Parses a SOFT file and returns its contents as a 2D array.
	 * 
	 * @param file the source file
	 * @return 2D array contents
	 * @throws IOException if the file cannot be read or holds no sample
	 */
	static String[][] readSoftFile(File file) throws IOException {

		// From the !Sample_... lines that belong to each sample (^SAMPLE),
		// retrieves the value after the = symbol and outputs a 2D array with the ID and the Sample_... keys as column titles.
		// Values of repeated keys are joined with "///".
		
		try {
			Map<String, Map<String, String>> samples = new LinkedHashMap<>();
			Set<String> sampleKeys = new LinkedHashSet<>();
			
			Map<String, String> lastSample = null;
			
			// A ".gz" file is decompressed and read as UTF-8. Other files are read by
			// Files.newBufferedReader, which also uses UTF-8.
			try(BufferedReader reader = file.getName().endsWith(".gz") ? 
					new BufferedReader(new InputStreamReader(PathUtils.createInputStream(file.toPath()), StandardCharsets.UTF_8))
					: Files.newBufferedReader(file.toPath())) {
				
				String line;
				while((line = reader.readLine()) != null) {
					
					// Any "^" line ends the current sample, so "!Sample_" lines under ^PLATFORM or
					// ^SERIES are not attached to it.
					if(line.startsWith("^")) {
						lastSample = null;
						String[] sampleDetail = line.split("=",2);
						// A ^SAMPLE line with no "=" or an empty ID starts no sample.
						if(!sampleDetail[0].trim().equals("^SAMPLE") || sampleDetail.length <= 1 || sampleDetail[1].trim().isEmpty()) {
							continue;
						}
						Map<String, String> sampleData = new LinkedHashMap<>();
						lastSample =  sampleData;
						// A repeated sample ID replaces the earlier data but keeps the earlier row
						// position.
						samples.put(sampleDetail[1].trim(), sampleData);
						continue;
					}
					
					if(lastSample == null || !line.startsWith("!Sample_")) {
						continue;
					}
					
					// substring(1) drops the "!", so the key is e.g. "Sample_title". A line with
					// no "=" stores an empty value.
					String[] keyAndValue = line.substring(1).split("=", 2);
					String key = keyAndValue[0].trim();
					String value = keyAndValue.length > 1 ? keyAndValue[1].trim() : "";
					
					sampleKeys.add(key);
					// Example: "!Sample_char = a" followed by "!Sample_char = b" gives "a///b".
					lastSample.merge(key, value, (v1,v2) -> v1 + "///" + v2);
				}
			}
			
			if(samples.isEmpty()) {
				throw new IOException("No samples found in SOFT file: " + file.getName());
			}
			
			List<String> sortedKeys = new ArrayList<>(sampleKeys);
			sortedKeys.add(0, "ID");
			
			// One header row plus one row per sample. A sample lacking a key gets null in that
			// cell. Example: two samples and keys {Sample_title} give a 3x2 array whose header row
			// is ["ID","Sample_title"].
			String[][] tableData = new String[samples.size() + 1][sortedKeys.size()];
			tableData[0] = sortedKeys.toArray(new String[0]);
			
			int i = 1;
			for(var entry : samples.entrySet()) {
				tableData[i][0] = entry.getKey();
				
				for(int j = 1; j < sortedKeys.size(); j++) {
					tableData[i][j] = entry.getValue().get(sortedKeys.get(j));
				}
				
				i++;
			}
			
			return tableData;
		}catch(Throwable t) {
			// Rethrows the original exception unwrapped, including a checked IOException such as
			// "No samples found".
			throw rethrow(t);
		}
	}

	/**
	 * Rethrows the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
