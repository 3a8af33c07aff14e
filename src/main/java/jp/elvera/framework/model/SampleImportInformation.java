/*
 * Holds the settings for importing a sample file and converts them to and from a small XML
 * document. The string constructor parses a root element whose FileType, Option1, Option2 and
 * Option3 children fill the fields. getXmlString builds those same four children under an
 * ImportInformation root. In between, plain getters and setters read and change the fields. Each
 * group flag (the two cutoff flags, reduceWay and useReferenceTrack) decides whether its dependent
 * values are written, so a caller that changes values must also set the matching flag or way for
 * them to be saved.
 */
package jp.elvera.framework.model;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.elvera.framework.FrameworkUtilities;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SampleImportInformation {
	
	/**
	 * Read from the Type attribute of FileType and written back unchanged; a missing attribute
	 * reads as the empty string, which is what DOM getAttribute returns when no value is present.
	 */
	private String sampleFileFormat;
	/**
	 * Kept as the raw SameID text; no allowed values are checked here.
	 */
	private String sameIdTreat;
	
	/**
	 * In each cutoff pair, the flag turns true when the matching element appears while parsing,
	 * and getXmlString writes the value only while the flag is true.
	 */
	private boolean useGreaterCutoff;
	private float greaterCutoff;
	
	private boolean useLessCutoff;
	private float lessCutoff;
	
	/**
	 * Stays ORIGINAL unless an Intervals or Bins element is parsed or the setter changes it;
	 * getXmlString chooses Intervals, Bins or nothing under Option2 from this value.
	 */
	private ReduceNumberWay reduceWay = ReduceNumberWay.ORIGINAL;
	
	/**
	 * These three are written only when reduceWay is INTERVALS.
	 */
	private int maxGap;
	private int minSize;
	private boolean considerStrand;
	
	/**
	 * The span, bin strand and length weighting are written only when reduceWay is BINS.
	 */
	private int bin;
	/**
	 * A Boolean so it can hold three states: null for undecided, true for Consider and false for
	 * Ignore.
	 */
	private Boolean considerBinStrand;
	private boolean weightingByLength;
	
	/**
	 * Set true when a ReferenceTrack element is parsed; getXmlString writes the four values below
	 * only while this field is true, while isUseReferenceTrack also demands a non-null
	 * referenceTrack.
	 */
	private boolean useReferenceTrack;
	private String filterKind;
	private String referenceTrack;
	private int distance;
	private int fringe;
	
	/**
	 * Parsed from every element under Option2, but written only inside an Intervals or Bins
	 * element.
	 */
	private boolean convertToAbsoluteValues;
	
	/**
	 * Element names used both when parsing and when writing, so changing one changes the stored
	 * format in both directions.
	 */
	private static final String FILE_TYPE_TAG = "FileType";
	private static final String OPTION1_TAG = "Option1";
	private static final String OPTION2_TAG = "Option2";
	private static final String OPTION3_TAG = "Option3";
	
	private static final String SAME_ID_TREAT_TAG = "SameIDTreat";
	private static final String GREATER_CUTOFF_TAG = "GreaterCutoff";
	private static final String LESS_CUTOFF_TAG = "LessCutoff";
	private static final String INTERVALS_TAG = "Intervals";
	private static final String BINS_TAG = "Bins";
	
	private static final String REFERENCE_TRACK_TAG = "ReferenceTrack";
	
	/**
	 * Attribute names are matched case-sensitively by DOM, so the lower-case start of the last
	 * name is part of the format.
	 */
	private static final String TYPE_ATTR = "Type";
	private static final String SAME_ID_ATTR = "SameID";
	private static final String CUTOFF_ATTR = "Cutoff";
	private static final String MAXIMUM_GAP_ATTR = "MaximumGap";
	private static final String MINIMUM_SIZE_ATTR = "MinimumSize";
	private static final String STRAND_ATTR = "Strand";
	private static final String SPAN_ATTR = "Span";
	private static final String BIN_STRAND_ATTR = "BinStrand";
	private static final String WEIGHTING_BY_LENGTH_ATTR = "WeightingByLength";
	private static final String FILTER_KIND_ATTR = "FilterKind";
	private static final String REFERENCE_TRACK_ATTR = "ReferenceTrack";
	private static final String FRINGE_ATTR = "Fringe";
	private static final String DISTANCE_ATTR = "Distance";
	private static final String CONVERT_TO_ABSOLUTE_VALUES_ATTR = "convertToAbsoluteValues";
	
	/**
	 * Settings for the XML declaration that getXmlString writes.
	 */
	private static final String XML_VERSION = "1.0";
	private static final String STANDALONE_NO = "no";
	private static  final String ENCODING_UTF_8 = "UTF-8";
	
	public SampleImportInformation() {
		// do nothing
	}
	
	/**
	 * Parses importInfo as UTF-8 XML, ignoring the root's name, non-element nodes and unknown
	 * tags. Any failure, including a null argument, malformed XML or an unsupported parser
	 * feature, is rethrown wrapped in a RuntimeException. Fields that no element sets keep their
	 * defaults.
	 */
	public SampleImportInformation(String importInfo) {
		this();
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// reject DOCTYPE declarations so that no external entities are resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The bytes are UTF-8, the same encoding getXmlString declares in its output.
			Document doc = db.parse(new ByteArrayInputStream(importInfo.getBytes("UTF-8")));
			Element root = doc.getDocumentElement();
			NodeList nodes = root.getChildNodes();
			int length = nodes.getLength();
			// A later element with the same tag overwrites an earlier one, because each case
			// assigns fields directly.
			for (int i = 0; i < length; i++) {
				Node rootChild = nodes.item(i);
				if (rootChild.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element rootChildElem = (Element) rootChild;
				
				switch (rootChild.getNodeName()) {
				case FILE_TYPE_TAG:
					this.sampleFileFormat = rootChildElem.getAttribute(TYPE_ATTR);
					break;
					
				case OPTION1_TAG:
					NodeList opt1ChildNodes = rootChildElem.getChildNodes();
					int opt1ChildNodesLength = opt1ChildNodes.getLength();
					for (int j = 0; j < opt1ChildNodesLength; j++) {
						Node opt1ChildNode = opt1ChildNodes.item(j);
						if (opt1ChildNode.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						Element opt1ChildElem = (Element) opt1ChildNode;
						
						switch (opt1ChildNode.getNodeName()) {
						case SAME_ID_TREAT_TAG:
							this.sameIdTreat = opt1ChildElem.getAttribute(SAME_ID_ATTR);
							break;
							
						case GREATER_CUTOFF_TAG:
							// The flag is set on the element's presence alone, before its Cutoff
							// value is parsed.
							this.useGreaterCutoff = true;
							this.greaterCutoff = FrameworkUtilities.parseFloat(opt1ChildElem.getAttribute(CUTOFF_ATTR));
							break;
							
						case LESS_CUTOFF_TAG:
							this.useLessCutoff = true;
							this.lessCutoff = FrameworkUtilities.parseFloat(opt1ChildElem.getAttribute(CUTOFF_ATTR));
							break;
							
						default:
							break;
						}
					}
					break;
					
				case OPTION2_TAG:
					NodeList opt2ChildNodes = rootChildElem.getChildNodes();
					int opt2ChildNodesLength = opt2ChildNodes.getLength();
					for (int j = 0; j < opt2ChildNodesLength; j++) {
						Node opt2ChildNode = opt2ChildNodes.item(j);
						if (opt2ChildNode.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						Element opt2ChildElem = (Element) opt2ChildNode;
						String name = opt2ChildNode.getNodeName();
						// If both Intervals and Bins appear, the one later in document order sets
						// reduceWay, and the values of both are still stored.
						if (name.equals(INTERVALS_TAG)) {
							this.reduceWay = ReduceNumberWay.INTERVALS;
							this.maxGap = FrameworkUtilities.parseIntAsGenomicLocation(opt2ChildElem.getAttribute(MAXIMUM_GAP_ATTR));
							this.minSize = FrameworkUtilities.parseIntAsGenomicLocation(opt2ChildElem.getAttribute(MINIMUM_SIZE_ATTR));
							// Only the exact text Consider counts as true; Ignore, any other text
							// or a missing attribute gives false.
							this.considerStrand = "Consider".equals(opt2ChildElem.getAttribute(STRAND_ATTR));
						}
						if (name.equals(BINS_TAG)) {
							this.reduceWay = ReduceNumberWay.BINS;
							this.bin = FrameworkUtilities.parseIntAsGenomicLocation(opt2ChildElem.getAttribute(SPAN_ATTR));
							String considerBinStr = opt2ChildElem.getAttribute(BIN_STRAND_ATTR);
							if (StringUtils.isEmpty(considerBinStr)) {
								// BinStrand may be missing; leave it undecided
								this.considerBinStrand = null;
							} else {
								this.considerBinStrand = "Consider".equals(considerBinStr);	
							}
							this.weightingByLength = FrameworkUtilities.parseBoolean(opt2ChildElem.getAttribute(WEIGHTING_BY_LENGTH_ATTR));
						}
						// This runs for every element child, not only Intervals or Bins, so the
						// last element under Option2 decides the value.
						this.convertToAbsoluteValues = FrameworkUtilities.parseBoolean(
								opt2ChildElem.getAttribute(CONVERT_TO_ABSOLUTE_VALUES_ATTR));
					}
					break;
	
				case OPTION3_TAG:
					NodeList opt3ChildNodes = rootChildElem.getChildNodes();
					int opt3ChildNodesLength = opt3ChildNodes.getLength();
					for (int j = 0; j < opt3ChildNodesLength; j++) {
						Node opt3ChildNode = opt3ChildNodes.item(j);
						if (opt3ChildNode.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						Element opt3ChildElem = (Element) opt3ChildNode;
						
						// Other elements are skipped. A missing FilterKind or ReferenceTrack
						// attribute becomes an empty string, which isUseReferenceTrack treats as
						// present.
						if (opt3ChildNode.getNodeName().equals(REFERENCE_TRACK_TAG)) {
							this.useReferenceTrack = true;
							this.filterKind = opt3ChildElem.getAttribute(FILTER_KIND_ATTR);
							this.referenceTrack = opt3ChildElem.getAttribute(REFERENCE_TRACK_ATTR );
							this.distance = FrameworkUtilities.parseIntAsGenomicLocation(opt3ChildElem.getAttribute(DISTANCE_ATTR));
							this.fringe = FrameworkUtilities.parseIntAsGenomicLocation(opt3ChildElem.getAttribute(FRINGE_ATTR));
						}
					}
					break;						
					
				default:
					break;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public String getSampleFileFormat() {
		return this.sampleFileFormat;
	}
	
	public void setSampleFileFormat(String format) {
		this.sampleFileFormat = format;
	}
	
	public String getSameIDTreat() {
		return this.sameIdTreat;
	}

	
	public void setSameIDTreat(String sameIDTreat) {
		this.sameIdTreat = sameIDTreat;
	}
	
	public boolean isUseGreaterCutoff() {
		return this.useGreaterCutoff;
	}
	
	public void setUseGreaterCutoff(boolean value) {
		this.useGreaterCutoff = value;
	}
	
	public float getGreaterCutoff() {
		return this.greaterCutoff;
	}
	
	public void setGreaterCutoff(float value) {
		this.greaterCutoff = value;
	}
	
	public boolean isUseLessCutoff() {
		return this.useLessCutoff;
	}
	
	public void setUseLessCutoff(boolean value) {
		this.useLessCutoff = value;
	}
	
	public float getLessCutoff() {
		return this.lessCutoff;
	}
	
	public void setLessCutoff(float value) {
		this.lessCutoff = value;
	}
	
	public ReduceNumberWay getReduceWay() {
		return this.reduceWay;
	}
	
	public void setReduceWay(ReduceNumberWay way) {
		this.reduceWay = way;
	}
	
	public int getMaxGap() {
		return this.maxGap;
	}
	
	public void setMaxGap(int value) {
		this.maxGap = value;
	}
	
	public int getMinSize() {
		return this.minSize;
	}
	
	public void setMinSize(int value) {
		this.minSize = value;
	}
	
	/**
	 * Returns the primitive field boxed, so unlike getConsiderBinStrand it is never null.
	 */
	public Boolean isConsiderStrand() {
		return this.considerStrand;
	}
	
	/**
	 * The argument is unboxed into a primitive field, so passing null throws NullPointerException.
	 */
	public void setConsiderStrand(Boolean value) {
		this.considerStrand = value;
	}

	public int getBin() {
		return this.bin;
	}
	
	public void setBin(int value) {
		this.bin = value;
	}
	
	/**
	 * Returns null while the bin strand is undecided.
	 */
	public Boolean getConsiderBinStrand() {
		return this.considerBinStrand;
	}
	
	public void setConsiderBinStrand(Boolean considerBinStrand) {
		this.considerBinStrand = considerBinStrand;
	}
	
	public boolean isWeightingByLength() {
		return this.weightingByLength;
	}
	
	public void setWeightingByLength(boolean value) {
		this.weightingByLength = value;
	}
	
	public boolean isUseReferenceTrack() {
		// True only when the flag is set and a reference track name exists; a null referenceTrack
		// gives false even with the flag set.
		return this.useReferenceTrack && (referenceTrack != null);
	}
	
	public void setUseReferenceTrack(boolean value) {
		this.useReferenceTrack = value;
	}
	
	public String getFilterKind() {
		return filterKind;
	}

	public void setFilterKind(String filterKind) {
		this.filterKind = filterKind;
	}

	public String getReferenceTrack() {
		return referenceTrack;
	}

	public void setReferenceTrack(String referenceTrack) {
		this.referenceTrack = referenceTrack;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getFringe() {
		return fringe;
	}

	public void setFringe(int fringe) {
		this.fringe = fringe;
	}

	public boolean isConvertToAbsoluteValuesSelected() {
		return convertToAbsoluteValues;
	}

	public void setConvertToAbsoluteValues(boolean convertToAbsoluteValues) {
		this.convertToAbsoluteValues = convertToAbsoluteValues;
	}

	/**
	 * Builds the XML from the fields in the order FileType, Option1, Option2, Option3. All four
	 * sections are always present, though some may be empty, and any failure is rethrown wrapped
	 * in a RuntimeException.
	 */
	public String getXmlString() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// This builder only creates an empty document and parses nothing.
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();
			Element root = doc.createElement("ImportInformation");
			doc.appendChild(root);
			
			Element fileTypeElem = doc.createElement(FILE_TYPE_TAG);
			fileTypeElem.setAttribute(TYPE_ATTR, getSampleFileFormat());
			root.appendChild(fileTypeElem);

			Element option1Elem = doc.createElement(OPTION1_TAG);
			Element sameIDTreatElem = doc.createElement(SAME_ID_TREAT_TAG);
			sameIDTreatElem.setAttribute(SAME_ID_ATTR, this.sameIdTreat);
			option1Elem.appendChild(sameIDTreatElem);
			// Cutoffs are written with String.valueOf, so for example 2.5f becomes the text 2.5.
			if (this.useGreaterCutoff) {
				Element greaterElem = doc.createElement(GREATER_CUTOFF_TAG);
				greaterElem.setAttribute(CUTOFF_ATTR, String.valueOf(this.greaterCutoff));
				option1Elem.appendChild(greaterElem);
			}
			if (this.useLessCutoff) {
				Element lessElem = doc.createElement(LESS_CUTOFF_TAG);
				lessElem.setAttribute(CUTOFF_ATTR, String.valueOf(this.lessCutoff));
				option1Elem.appendChild(lessElem);
			}
			root.appendChild(option1Elem);
			
			Element option2Elem = doc.createElement(OPTION2_TAG);
			// Any other way, such as the default ORIGINAL, leaves Option2 empty, and an empty
			// Option2 parses back to the default ORIGINAL.
			switch (this.reduceWay) {
			case INTERVALS:
				Element intervalsElem = doc.createElement(INTERVALS_TAG);
				intervalsElem.setAttribute(MAXIMUM_GAP_ATTR, String.valueOf(maxGap));
				intervalsElem.setAttribute(MINIMUM_SIZE_ATTR, String.valueOf(this.minSize));
				// The strand is written as Consider or Ignore; only Consider parses back to true.
				intervalsElem.setAttribute(STRAND_ATTR, (this.isConsiderStrand() ? "Consider" : "Ignore"));
				intervalsElem.setAttribute(CONVERT_TO_ABSOLUTE_VALUES_ATTR, String.valueOf(this.isConvertToAbsoluteValuesSelected()));
				option2Elem.appendChild(intervalsElem);
				break;
								
			case BINS:
				Element binsElem = doc.createElement(BINS_TAG);
				binsElem.setAttribute(SPAN_ATTR, String.valueOf(this.bin));
				binsElem.setAttribute(WEIGHTING_BY_LENGTH_ATTR, String.valueOf(this.weightingByLength));
				// An undecided (null) strand is left out, so it reads back as undecided.
				if (this.considerBinStrand != null) {
					binsElem.setAttribute(BIN_STRAND_ATTR, (this.considerBinStrand ? "Consider" : "Ignore"));
				}
				binsElem.setAttribute(CONVERT_TO_ABSOLUTE_VALUES_ATTR, String.valueOf(this.isConvertToAbsoluteValuesSelected()));
				option2Elem.appendChild(binsElem);
				break;
				
			default:
				break;
			}
			root.appendChild(option2Elem);

			Element option3Elem = doc.createElement(OPTION3_TAG);
			// Tests the field directly rather than isUseReferenceTrack, which also checks
			// referenceTrack.
			if (useReferenceTrack) {
				Element refElem = doc.createElement(REFERENCE_TRACK_TAG);
				refElem.setAttribute(FILTER_KIND_ATTR, filterKind);
				refElem.setAttribute(REFERENCE_TRACK_ATTR, referenceTrack);
				refElem.setAttribute(FRINGE_ATTR, String.valueOf(fringe));
				refElem.setAttribute(DISTANCE_ATTR, String.valueOf(distance));
				option3Elem.appendChild(refElem);
			}
			root.appendChild(option3Elem);
			
            StringWriter sw = new StringWriter();
            // No indentation is requested, so no whitespace is added between elements.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.VERSION, XML_VERSION);
            transformer.setOutputProperty(OutputKeys.ENCODING, ENCODING_UTF_8);
            // These properties fix the declaration as version 1.0, encoding UTF-8 and standalone
            // no; the returned value is a Java string, so it carries no bytes in that encoding.
            transformer.setOutputProperty(OutputKeys.STANDALONE, STANDALONE_NO);
            transformer.transform(new DOMSource(doc), new StreamResult(sw));
            return sw.toString();	
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}
}
