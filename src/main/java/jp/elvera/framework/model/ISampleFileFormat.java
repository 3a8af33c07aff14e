package jp.elvera.framework.model;

/**
 * <code>ISampleFileFormat</code> is an interface for the sample file format.
 *
 */
public interface ISampleFileFormat {
	/**
	 * Gets the XML string of the file format.
	 *
	 * @return The XML string of the file format.
	 */
	String getXmlString();

	/**
	 * Gets the platform name.
	 *
	 * @return The platform name.
	 */
	String getPlatformName();

	/**
	 * Gets the platform ID.
	 *
	 * @return The platform ID.
	 */
	String getPlatformID();

	/**
	 * Gets the file format name.
	 *
	 * @return The file format name.
	 */
	String getFormatName();

	/**
	 * Gets the file format ID.
	 *
	 * @return The file format ID.
	 */
	String getFormatID();

	/**
	 * Gets the header row.
	 *
	 * @return The header row.
	 */
	int getHeaderRow();

	/**
	 * Gets the data row.
	 *
	 * @return The data row.
	 */
	int getDataRow();

	/**
	 * Gets the Measurement ID column name.
	 *
	 * @return The Measurement ID column name.
	 */
	String getMeasurementID();

	/**
	 * Gets the Channel1 raw signal column name.
	 *
	 * @return The Channel1 raw signal column name.
	 */
	String getCh1RawSignal();

	/**
	 * Gets the Channel1 reserved column name.
	 *
	 * @return The Channel1 reserved column name.
	 */
	String getCh1Reserved();

	/**
	 * Gets the Channel2 raw signal column name.
	 *
	 * @return The Channel2 raw signal column name.
	 */
	String getCh2RawSignal();

	/**
	 * Gets the Channel2 reserved column name.
	 *
	 * @return The Channel2 reserved column name.
	 */
	String getCh2Reserved();

	/**
	 * Gets the chromosome column name.
	 *
	 * @return The chromosome column name.
	 */
	String getChrom();

	/**
	 * Gets the chromosome start column name.
	 *
	 * @return The chromosome start column name.
	 */
	String getChromStart();

	/**
	 * Gets the chromosome end column name.
	 *
	 * @return The chromosome end column name.
	 */
	String getChromEnd();

	/**
	 * Gets the strand column name.
	 *
	 * @return The strand column name.
	 */
	String getStrand();

	/**
	 * Gets the base.
	 *
	 * @return <code>true</code> if the base is "0-base"; <code>false</code> if
	 *         the base is "1-base".
	 */
	boolean isZeroBase();

	/**
	 * Gets the decimal separator.
	 *
	 * @return The decimal separator.
	 */
	String getDecimalSeparator();

	/**
	 * Gets the grouping separator.
	 *
	 * @return The grouping separator.
	 */
	String getGroupingSeparator();

	/**
	 * Checks if the Channel1 raw signal column name is set.
	 *
	 * @return <code>true</code> if the Channel1 raw signal column name is set.
	 */
	boolean hasCh1RawSignal();

	/**
	 * Checks if the Channel1 reserved column name is set.
	 *
	 * @return <code>true</code> if the Channel1 reserved column name is set.
	 */
	boolean hasCh1Reserved();

	/**
	 * Checks if the Channel2 raw signal column name is set.
	 *
	 * @return <code>true</code> if the Channel2 raw signal column name is set.
	 */
	boolean hasCh2RawSignal();

	/**
	 * Checks if the Channel2 reserved column name is set.
	 *
	 * @return <code>true</code> if the Channel2 reserved column name is set.
	 */
	boolean hasCh2Reserved();

	/**
	 * Gets the column names. The elements of the array are not <code>null</code>.
	 *
	 * @return The column names.
	 */
	String[] columns();

	/**
	 * Checks if flags can be created for the file format.
	 *
	 * @return <code>true</code> if flags can be created.
	 */
	boolean canCreateFlags();
}
