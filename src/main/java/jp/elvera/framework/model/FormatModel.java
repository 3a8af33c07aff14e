package jp.elvera.framework.model;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Describes how a sample file is laid out: platform, header and data row numbers, column names by
 * role, coordinate base and number separators. It converts to and from an XML string, so a new
 * field needs handling in both getXmlString and parseXml.
 */
public class FormatModel implements ISampleFileFormat {
	// ----- Constants -----
	private static final Logger LOGGER = Logger.getLogger(FormatModel.class.getName());

	/** The ID for the Preprocessed RNA-Seq file format. */
	public static final String FORMAT_ID_PREPROCESSED_RNA_SEQ = "PREPROCESSED_RNA_SEQ";
	/** The ID for the GFF file format. */
	public static final String FORMAT_ID_GFF = "GFF";
	/** The ID for the BED file format. */
	public static final String FORMAT_ID_BED = "BED";
	/** The ID for the BAR file format. */
	public static final String FORMAT_ID_BAR = "BAR";
	/** The ID for the SAM/BAM file format. */
	public static final String FORMAT_ID_SAMBAM = "SAMBAM";
	/** The ID for the WIG file format. */
	public static final String FORMAT_ID_WIG = "WIG";
	/** The ID for the BigWig file format. */
	public static final String FORMAT_ID_BIGWIG = "BIGWIG";
	/** The ID for the GDC RNA-Seq file format. */
	public static final String FORMAT_ID_GDC_RNA_SEQ = "GDC_RNA_SEQ";
	/** The ID for the GDC methylation array file format. */
	public static final String FORMAT_ID_GDC_METHYLATION_ARRAY = "GDC_METHYLATION_ARRAY";

	/**
	 * These names are the XML vocabulary shared by parseXml and getXmlString. Renaming one makes
	 * XML written earlier unreadable for that element or attribute.
	 */
	private static final String XML_VERSION = "1.0";
	private static final String XML_STANDALONE = "no";
	private static final String XML_ENCODING = "UTF-8";
	private static final String PLATFORM_ELEMENT = "platform";
	private static final String ROW_ELEMENT = "row";
	private static final String COLUMN_ELEMENT = "column";
	private static final String BASE_ELEMENT = "base";
	private static final String DECIMAL_SEPARATOR_ELEMENT = "decimalSeparator";
	private static final String GROUPING_SEPARATOR_ELEMENT = "groupingSeparator";
	private static final String ATTR_ID = "id";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_VALUE = "value";

	/**
	 * Values of the type attribute that decide which field a row or column element fills.
	 */
	private static final String HEADER_ROW_TYPE = "headerRow";
	private static final String DATA_ROW_TYPE = "dataRow";
	private static final String MEASUREMENT_ID_TYPE = "measurementID";
	private static final String CH1_RAW_SIGNAL_TYPE = "ch1RawSignal";
	private static final String CH1_RESERVED_TYPE = "ch1Reserved";
	private static final String CH2_RAW_SIGNAL_TYPE = "ch2RawSignal";
	private static final String CH2_RESERVED_TYPE = "ch2Reserved";
	private static final String CHROM_TYPE = "chrom";
	private static final String CHROM_START_TYPE = "chromStart";
	private static final String CHROM_END_TYPE = "chromEnd";
	private static final String STRAND_TYPE = "strand";

	// ----- Attributes -----
	private String platformName;
	private String platformID;
	private String formatName;
	private String formatID = UNDEFINED;
	private int headerRow;
	private int dataRow;
	private String measurementID;
	private String ch1RawSignal;
	private String ch1Reserved;
	private String ch2RawSignal;
	private String ch2Reserved;
	private String chrom;
	private String chromStart;
	private String chromEnd;
	private String strand;
	private boolean zeroBase;
	/**
	 * These defaults remain when the XML has no separator elements or the default constructor is
	 * used.
	 */
	private String decimalSeparator = ".";
	private String groupingSeparator = ",";

	/** The constant for undefined item. */
	private static final String UNDEFINED = "undefined";

	// ----- Constructors -----
	/**
	 * Creates a new <code>FormatModel</code> object.
	 */
	public FormatModel() {
	}

	/**
	 * Creates a new <code>FormatModel</code> object from an XML string.
	 *
	 * @param xml
	 *            The XML string.
	 */
	public FormatModel(String xml) {
		this();
		// Runs after this(), so the field initialisers are already in place. Parsing overwrites
		// only the fields whose elements appear.
		this.parseXml(xml);
	}

	// ----- Methods -----

	/**
	 * Sets the format properties from the XML string. Note that if the XML
	 * string is not well-formed, the format ID stays &quot;undefined&quot;.
	 *
	 * @param xml
	 *            The XML string.
	 */
	private void parseXml(String xml) {
		// Creates a document builder factory.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// Only a SAXParseException is tolerated, and it is only logged. Any other failure escapes
		// as a RuntimeException, including a null xml, an unsupported parser feature or a
		// non-numeric row value. Fields assigned before a failing element keep their new values.
		try {
			// Disables external entities.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// These settings must be made on the factory before newDocumentBuilder, because the
			// builder takes its configuration when it is created.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			// Creates a document builder.
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Parses the XML string.
			InputStream stream = new ByteArrayInputStream(xml.getBytes(XML_ENCODING));
			Document doc = builder.parse(stream);
			// Gets the root element.
			Element root = doc.getDocumentElement();
			// Under DOM an absent attribute reads as an empty string, not null. A well-formed root
			// without an id sets the format ID to "", and it stays "undefined" only when parsing
			// fails before this point.
			this.formatID = root.getAttribute(ATTR_ID);
			this.formatName = root.getAttribute(ATTR_NAME);
			// Gets the child nodes.
			NodeList nodes = root.getChildNodes();
			int len = nodes.getLength();
			// Only direct children of the root are read, in document order. The root's own tag
			// name is not checked, unknown elements are skipped, and a repeated element overwrites
			// the earlier value.
			for (int i = 0; i < len; i++) {
				Node n = nodes.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) n;
					switch (n.getNodeName()) {
					case PLATFORM_ELEMENT:
						this.platformID = elem.getAttribute(ATTR_ID);
						this.platformName = elem.getAttribute(ATTR_NAME);
						break;
					case ROW_ELEMENT:
						String type_row = elem.getAttribute(ATTR_TYPE);
						// The value is parsed before the type is checked. A row element of any
						// type with a missing or non-numeric value therefore aborts the rest of
						// the parse.
						int value = Integer.parseInt(elem.getAttribute(ATTR_VALUE));
						if (HEADER_ROW_TYPE.equals(type_row)) {
							this.headerRow = value;
						} else if (DATA_ROW_TYPE.equals(type_row)) {
							this.dataRow = value;
						}
						break;
					case COLUMN_ELEMENT:
						String type_col = elem.getAttribute(ATTR_TYPE);
						String name = elem.getAttribute(ATTR_NAME);
						// Unknown column types are ignored. A column element without a name
						// attribute sets its field to "", which the has methods treat as unset but
						// columns() still returns.
						if (MEASUREMENT_ID_TYPE.equals(type_col)) {
							this.measurementID = name;
						} else if (CH1_RAW_SIGNAL_TYPE.equals(type_col)) {
							this.ch1RawSignal = name;
						} else if (CH1_RESERVED_TYPE.equals(type_col)) {
							this.ch1Reserved = name;
						} else if (CH2_RAW_SIGNAL_TYPE.equals(type_col)) {
							this.ch2RawSignal = name;
						} else if (CH2_RESERVED_TYPE.equals(type_col)) {
							this.ch2Reserved = name;
						} else if (CHROM_TYPE.equals(type_col)) {
							this.chrom = name;
						} else if (CHROM_START_TYPE.equals(type_col)) {
							this.chromStart = name;
						} else if (CHROM_END_TYPE.equals(type_col)) {
							this.chromEnd = name;
						} else if (STRAND_TYPE.equals(type_col)) {
							this.strand = name;
						}
						break;
					case BASE_ELEMENT:
						// Only "true", in any case, gives true. A missing or other value gives
						// false, meaning 1-base.
						this.zeroBase = Boolean.parseBoolean(elem.getAttribute(ATTR_VALUE));
						break;
					case GROUPING_SEPARATOR_ELEMENT:
						// A separator element without a value attribute replaces the default with
						// "".
						this.groupingSeparator = elem.getAttribute(ATTR_VALUE);
						break;
					case DECIMAL_SEPARATOR_ELEMENT:
						this.decimalSeparator = elem.getAttribute(ATTR_VALUE);
						break;
					}
				}
			}
		} catch (SAXParseException e) {
			// Not well-formed format. Only logs a warning.
			LOGGER.log(Level.WARNING, "XML parsing failed.", e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Gets the XML string of the file format.
	 *
	 * @return The XML string.
	 */
	@Override
	public String getXmlString() {
		// Creates a document builder factory.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Creates a document builder.
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Creates a blank document.
			Document doc = builder.newDocument();
			// Adds a root element.
			Element root = doc.createElement("format");
			doc.appendChild(root);
			root.setAttribute(ATTR_NAME, this.formatName);
			root.setAttribute(ATTR_ID, this.formatID);
			// Adds the PLATFORM element.
			Element platform = doc.createElement(PLATFORM_ELEMENT);
			platform.setAttribute(ATTR_NAME, this.platformName);
			platform.setAttribute(ATTR_ID, this.platformID);
			root.appendChild(platform);
			// Adds the ROW elements.
			Element headerRow = doc.createElement(ROW_ELEMENT);
			headerRow.setAttribute(ATTR_TYPE, HEADER_ROW_TYPE);
			headerRow.setAttribute(ATTR_VALUE, String.valueOf(this.headerRow));
			root.appendChild(headerRow);
			Element dataRow = doc.createElement(ROW_ELEMENT);
			dataRow.setAttribute(ATTR_TYPE, DATA_ROW_TYPE);
			dataRow.setAttribute(ATTR_VALUE, String.valueOf(this.dataRow));
			root.appendChild(dataRow);
			// Adds the COLUMN elements.
			String[] types = new String[] { MEASUREMENT_ID_TYPE, CH1_RAW_SIGNAL_TYPE, CH1_RESERVED_TYPE,
					CH2_RAW_SIGNAL_TYPE, CH2_RESERVED_TYPE, CHROM_TYPE, CHROM_START_TYPE, CHROM_END_TYPE, STRAND_TYPE };
			// types and names are parallel arrays: entry i of one pairs with entry i of the other.
			// A new column role needs both arrays at the same index, plus a branch in parseXml and
			// an entry in columns().
			String[] names = new String[] { this.measurementID, this.ch1RawSignal, this.ch1Reserved, this.ch2RawSignal,
					this.ch2Reserved, this.chrom, this.chromStart, this.chromEnd, this.strand };
			// All nine columns are written even when unset, so the output always has the same list
			// of elements.
			for (int i = 0, len = types.length; i < len; i++) {
				Element col = doc.createElement(COLUMN_ELEMENT);
				col.setAttribute(ATTR_TYPE, types[i]);
				col.setAttribute(ATTR_NAME, names[i]);
				root.appendChild(col);
			}
			// Adds the BASE element.
			Element base = doc.createElement(BASE_ELEMENT);
			base.setAttribute(ATTR_VALUE, String.valueOf(this.zeroBase));
			root.appendChild(base);
			// Adds the Grouping Separator element.
			Element group = doc.createElement(GROUPING_SEPARATOR_ELEMENT);
			group.setAttribute(ATTR_VALUE, this.groupingSeparator);
			root.appendChild(group);
			// Adds the Decimal Separator element.
			Element decimal = doc.createElement(DECIMAL_SEPARATOR_ELEMENT);
			decimal.setAttribute(ATTR_VALUE, this.decimalSeparator);
			root.appendChild(decimal);
			// Generates the XML string and returns it.
			StringWriter strWriter = new StringWriter();
			// A StringWriter holds characters, so the encoding property only sets the declaration
			// text. parseXml encodes the string as UTF-8, which matches that declaration.
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.setOutputProperty(OutputKeys.VERSION, XML_VERSION);
			xformer.setOutputProperty(OutputKeys.ENCODING, XML_ENCODING);
			xformer.setOutputProperty(OutputKeys.STANDALONE, XML_STANDALONE);
			xformer.transform(new DOMSource(doc), new StreamResult(strWriter));
			return strWriter.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ----- Getter Methods -----
	/**
	 * Gets the platform name.
	 *
	 * @return The platform name.
	 */
	@Override
	public String getPlatformName() {
		return this.platformName;
	}

	/**
	 * Sets the platform name.
	 *
	 * @param platformName
	 *            The platform name to set.
	 */
	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	/**
	 * Gets the platform ID.
	 *
	 * @return The platform ID.
	 */
	@Override
	public String getPlatformID() {
		return this.platformID;
	}

	/**
	 * Sets the platform ID.
	 *
	 * @param platformID
	 *            The platform ID to set.
	 */
	public void setPlatformID(String platformID) {
		this.platformID = platformID;
	}

	/**
	 * Gets the file format name.
	 *
	 * @return The file format name.
	 */
	@Override
	public String getFormatName() {
		return this.formatName;
	}

	/**
	 * Sets the file format name.
	 *
	 * @param formatName
	 *            The file format name to set.
	 */
	public void setFormatName(String formatName) {
		this.formatName = formatName;
	}

	/**
	 * Gets the file format ID.
	 *
	 * @return The file format ID.
	 */
	@Override
	public String getFormatID() {
		return this.formatID;
	}

	/**
	 * Sets the file format ID.
	 *
	 * @param formatID
	 *            The file format ID to set.
	 */
	public void setFormatID(String formatID) {
		this.formatID = formatID;
	}

	/**
	 * Gets the header row.
	 *
	 * @return The header row.
	 */
	@Override
	public int getHeaderRow() {
		return this.headerRow;
	}

	/**
	 * Sets the header row.
	 *
	 * @param headerRow
	 *            The header row to set.
	 */
	public void setHeaderRow(int headerRow) {
		this.headerRow = headerRow;
	}

	/**
	 * Gets the data row.
	 *
	 * @return The data row.
	 */
	@Override
	public int getDataRow() {
		return this.dataRow;
	}

	/**
	 * Sets the data row.
	 *
	 * @param dataRow
	 *            The data row to set.
	 */
	public void setDataRow(int dataRow) {
		this.dataRow = dataRow;
	}

	/**
	 * Gets the Measurement ID column name.
	 *
	 * @return The Measurement ID column name.
	 */
	@Override
	public String getMeasurementID() {
		return this.measurementID;
	}

	/**
	 * Sets the Measurement ID column name.
	 *
	 * @param measurementID
	 *            The Measurement ID column name to set.
	 */
	public void setMeasurementID(String measurementID) {
		this.measurementID = measurementID;
	}

	/**
	 * Gets the Channel1 raw signal column name.
	 *
	 * @return The Channel1 raw signal column name.
	 */
	@Override
	public String getCh1RawSignal() {
		return this.ch1RawSignal;
	}

	/**
	 * Sets the Channel1 raw signal column name.
	 *
	 * @param ch1RawSignal
	 *            The Channel1 raw signal column name to set.
	 */
	public void setCh1RawSignal(String ch1RawSignal) {
		this.ch1RawSignal = ch1RawSignal;
	}

	/**
	 * Gets the Channel1 reserved column name.
	 *
	 * @return The Channel1 reserved column name.
	 */
	@Override
	public String getCh1Reserved() {
		return this.ch1Reserved;
	}

	/**
	 * Sets the Channel1 reserved column name.
	 *
	 * @param ch1Reserved
	 *            The Channel1 reserved column name to set.
	 */
	public void setCh1Reserved(String ch1Reserved) {
		this.ch1Reserved = ch1Reserved;
	}

	/**
	 * Gets the Channel2 raw signal column name.
	 *
	 * @return The Channel2 raw signal column name.
	 */
	@Override
	public String getCh2RawSignal() {
		return this.ch2RawSignal;
	}

	/**
	 * Sets the Channel2 raw signal column name.
	 *
	 * @param ch2RawSignal
	 *            The Channel2 raw signal column name to set.
	 */
	public void setCh2RawSignal(String ch2RawSignal) {
		this.ch2RawSignal = ch2RawSignal;
	}

	/**
	 * Gets the Channel2 reserved column name.
	 *
	 * @return The Channel2 reserved column name.
	 */
	@Override
	public String getCh2Reserved() {
		return this.ch2Reserved;
	}

	/**
	 * Sets the Channel2 reserved column name.
	 *
	 * @param ch2Reserved
	 *            The Channel2 reserved column name to set.
	 */
	public void setCh2Reserved(String ch2Reserved) {
		this.ch2Reserved = ch2Reserved;
	}

	/**
	 * Gets the chromosome column name.
	 *
	 * @return The chromosome column name.
	 */
	@Override
	public String getChrom() {
		return this.chrom;
	}

	/**
	 * Sets the chromosome column name.
	 *
	 * @param chrom
	 *            The chromosome column name to set.
	 */
	public void setChrom(String chrom) {
		this.chrom = chrom;
	}

	/**
	 * Gets the chromosome start column name.
	 *
	 * @return The chromosome start column name.
	 */
	@Override
	public String getChromStart() {
		return this.chromStart;
	}

	/**
	 * Sets the chromosome start column name.
	 *
	 * @param chromStart
	 *            The chromosome start column name to set.
	 */
	public void setChromStart(String chromStart) {
		this.chromStart = chromStart;
	}

	/**
	 * Gets the chromosome end column name.
	 *
	 * @return The chromosome end column name.
	 */
	@Override
	public String getChromEnd() {
		return this.chromEnd;
	}

	/**
	 * Sets the chromosome end column name.
	 *
	 * @param chromEnd
	 *            The chromosome end column name to set.
	 */
	public void setChromEnd(String chromEnd) {
		this.chromEnd = chromEnd;
	}

	/**
	 * Gets the strand column name.
	 *
	 * @return The strand column name.
	 */
	@Override
	public String getStrand() {
		return this.strand;
	}

	/**
	 * Sets the strand column name.
	 *
	 * @param strand
	 *            The strand column name to set.
	 */
	public void setStrand(String strand) {
		this.strand = strand;
	}

	/**
	 * Sets the 0-base.
	 *
	 * @param zeroBase
	 *            The 0-base to set.
	 */
	public void setZeroBase(boolean zeroBase) {
		this.zeroBase = zeroBase;
	}

	/**
	 * Gets the base.
	 *
	 * @return <code>true</code> if the base is &quot;0-base&quot;;
	 *         <code>false</code> if the base is &quot;1-base&quot;.
	 */
	@Override
	public boolean isZeroBase() {
		return this.zeroBase;
	}

	/**
	 * Sets the decimal separator.
	 *
	 * @param decimalSeparator
	 *            The decimal separator to set.
	 */
	public void setDecimalSeparator(String decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	/**
	 * Gets the decimal separator.
	 *
	 * @return The decimal separator.
	 */
	@Override
	public String getDecimalSeparator() {
		return this.decimalSeparator;
	}

	/**
	 * Sets the grouping separator.
	 *
	 * @param groupingSeparator
	 *            The grouping separator to set.
	 */
	public void setGroupingSeparator(String groupingSeparator) {
		this.groupingSeparator = groupingSeparator;
	}

	/**
	 * Gets the grouping separator.
	 *
	 * @return The grouping separator.
	 */
	@Override
	public String getGroupingSeparator() {
		return this.groupingSeparator;
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Returns null when no format name has been set.
		return this.formatName;
	}

	// ----- Utility Methods -----
	/**
	 * @see jp.elvera.framework.model.ISampleFileFormat#hasCh1RawSignal()
	 */
	@Override
	public boolean hasCh1RawSignal() {
		// Both null and "" count as unset.
		return !StringUtils.isEmpty(this.ch1RawSignal);
	}

	/**
	 * @see jp.elvera.framework.model.ISampleFileFormat#hasCh1Reserved()
	 */
	@Override
	public boolean hasCh1Reserved() {
		return !StringUtils.isEmpty(this.ch1Reserved);
	}

	/**
	 * @see jp.elvera.framework.model.ISampleFileFormat#hasCh2RawSignal()
	 */
	@Override
	public boolean hasCh2RawSignal() {
		return !StringUtils.isEmpty(this.ch2RawSignal);
	}

	/**
	 * @see jp.elvera.framework.model.ISampleFileFormat#hasCh2Reserved()
	 */
	@Override
	public boolean hasCh2Reserved() {
		return !StringUtils.isEmpty(this.ch2Reserved);
	}

	/**
	 * @see jp.elvera.framework.model.ISampleFileFormat#columns()
	 */
	@Override
	public String[] columns() {
		// The order here sets the order of the returned names. The list is copied into an
		// ArrayList because Arrays.asList is fixed-size, and removeAll on it would throw.
		List<String> list = new ArrayList<>(Arrays.asList(this.measurementID, this.ch1RawSignal, this.ch1Reserved,
				this.ch2RawSignal, this.ch2Reserved, this.chrom, this.chromStart, this.chromEnd, this.strand));
		// Removes every null, not only the first. Empty strings stay in the result.
		list.removeAll(Collections.singleton(null));
		return list.toArray(new String[0]);
	}

	/**
	 * @see jp.elvera.framework.model.ISampleFileFormat#canCreateFlags()
	 */
	@Override
	public boolean canCreateFlags() {
		// Flags are allowed for every format ID outside this list, including "undefined", custom
		// IDs and null.
		return Stream.of(FORMAT_ID_PREPROCESSED_RNA_SEQ, FORMAT_ID_GFF, FORMAT_ID_BED, FORMAT_ID_BAR, FORMAT_ID_SAMBAM,
				FORMAT_ID_WIG, FORMAT_ID_BIGWIG, FORMAT_ID_GDC_RNA_SEQ, FORMAT_ID_GDC_METHYLATION_ARRAY)
				.noneMatch(id -> Objects.equals(id, this.formatID));
	}
}
