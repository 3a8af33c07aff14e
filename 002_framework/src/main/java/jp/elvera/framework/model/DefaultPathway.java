/*
 * Holds a pathway: a map of elements keyed by string, an element size setting, and a background
 * image kept as encoded bytes plus the name of their format. The decoded image is cached through a
 * SoftReference, and getBackgroundImage decodes imageData again with ImageIO whenever that cache
 * is empty or has been cleared. The copy constructor takes the bytes directly from another
 * DefaultPathway, but for any other IPathway it encodes that source's image itself. writeExternal
 * and readExternal use one fixed field order: version, optional ID, optional name, format name,
 * image length and bytes, element size, then key and element pairs up to the end of the stream.
 */
package jp.elvera.framework.model;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;
import java.lang.ref.SoftReference;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class DefaultPathway extends AbstractSeriesElement implements IPathway {
	
	public static final String	BACKGROUND_IMAGE_PROPERTY	= "backgroundImage";
	public static final String	ELEMENT_SIZE_PROPERTY		= "elementSize";
	
	/** current format version */
	private static final int FORMAT_VERSION = 1;
	
	private final Map<String, IPathwayElement>	elementMap	= new PathwayElementMap();
	private SizeVariant			elementSize					= SizeVariant.SMALL;
	/**
	 * Encoded image bytes in the format named by imageFormatName; null means there is no
	 * background image and is written to the stream as length 0.
	 */
	private byte[]				imageData;
	/**
	 * The setter checks the name against ImageIO's writer formats, but this initial value is not
	 * checked.
	 */
	private String				imageFormatName				= "png";
	/**
	 * Cache of the decoded image that the garbage collector may clear; getBackgroundImage then
	 * rebuilds it from imageData.
	 */
	private SoftReference		backgroundImageReference;
	
	/**
	 * Creates a new pathway.
	 */
	public DefaultPathway() {
	}
	
	/**
	 * Creates a new pathway with the given identifier.
	 */
	public DefaultPathway(final String id) {
		this(id, null);
	}
	
	/**
	 * Creates a new pathway with the given identifier and name.
	 * @param id pathway ID
	 * @param name pathway name
	 */
	public DefaultPathway(final String id, final String name) {
		setID(id);
		setName(name);
	}
	
	/**
	 * Creates a new DefaultPathway copying the pathway data.
	 * @param pathway pathway
	 */
	public DefaultPathway(final IPathway pathway) {
		this(pathway.getID(), pathway.getName());
		setElementSize(pathway.getElementSize());
		for (final Map.Entry<String, IPathwayElement> entry : pathway.getElementMap().entrySet()) {
			final IPathwayElement e = entry.getValue();
			// Each element gets a new DefaultPathwayElement with a cloned Point, so moving an
			// element in the copy leaves the source's location unchanged.
			elementMap.put(entry.getKey(), new DefaultPathwayElement(e.getID(), (Point) e.getLocation().clone()));
		}
		setSeries(pathway.getSeries());
		if (pathway instanceof DefaultPathway) {
			final DefaultPathway defaultPathway = (DefaultPathway) pathway;
			// setImageData stores the reference it is given, so both pathways share the same byte
			// array.
			setImageData(defaultPathway.getImageData());
			setImageFormatName(defaultPathway.getImageFormatName());
		} else {
			// For other sources the image is encoded into imageData, so it can be rebuilt after
			// collection and is included when serialized.
			final Image image = pathway.getBackgroundImage();
			backgroundImageReference = new SoftReference(image);
			try {
				// encodeImage uses getImageFormatName, which at this point is still the default
				// png.
				setImageData(encodeImage(image));
			} catch (final IOException e) {
				// On failure no bytes are kept, so the image lives only in the soft cache, and
				// once that is cleared getBackgroundImage returns null.
				setImageData(null);
			}
		}
	}
	
	@Override
	public Image getBackgroundImage() {
		if (backgroundImageReference != null) {
			final Image image = (Image) backgroundImageReference.get();
			if (image != null) return image;
		}
		if (imageData == null) return null;
		try {
			final Image image = decodeImage(imageData);
			// ImageIO.read returns null when no reader recognises the bytes; that result is not
			// cached, so the next call decodes again.
			if (image == null) {
				return null;
			}
			backgroundImageReference = new SoftReference(image);
			return image;
		} catch (final IOException e) {
			return null;
		}
	}
	
	@Override
	public Map getElementMap() {
		return elementMap;
	}
	
	@Override
	public SizeVariant getElementSize() {
		return elementSize;
	}
	
	public void setElementSize(final SizeVariant mode) {
		// A null size throws NullPointerException before any state changes or any listener is
		// notified.
		Validate.notNull(mode, "elementSize is null");
		final SizeVariant oldValue = elementSize;
		elementSize = mode;
		firePropertyChange(ELEMENT_SIZE_PROPERTY, oldValue, elementSize);
	}
	
	public void setImageData(final byte[] imageData) {
		this.imageData = imageData;
	}
	
	public byte[] getImageData() {
		return imageData;
	}
	
	public String getImageFormatName() {
		return imageFormatName;
	}
	
	public void setImageFormatName(final String imageFormatName) {
		// Throws IllegalArgumentException unless the name exactly matches an ImageIO writer format
		// name; readExternal passes through here, so a stream naming an unsupported format fails
		// to load.
		Validate.isTrue(ArrayUtils.contains(ImageIO.getWriterFormatNames(), imageFormatName), "Unsupported format: ", imageFormatName);
		this.imageFormatName = imageFormatName;
	}
	
	@Override
	public String toString() {
		return new ToStringBuilder(this).append("ID", getID()).append("name", getName()).append("elementSize", getElementSize()).toString();
	}
	
	@Override
	public void writeExternal(final ObjectOutput output) throws IOException {
		
		output.writeInt(FORMAT_VERSION);
		
		final String id = getID();
		if (id == null) {
			// A presence flag comes before ID and name because writeUTF cannot write null.
			output.writeBoolean(false);
		} else {
			output.writeBoolean(true);
			output.writeUTF(id);
		}
		
		final String name = getName();
		if (name == null) {
			output.writeBoolean(false);
		} else {
			output.writeBoolean(true);
			output.writeUTF(name);
		}
		
		output.writeUTF(getImageFormatName());
		// a length of 0 is read back as no image
		if (imageData == null) {
			output.writeInt(0);
		} else {
			output.writeInt(imageData.length);
			output.write(imageData);
		}
		output.writeObject(getElementSize());
		// No count precedes the pairs; readExternal reads pairs until EOFException, so they must
		// be the last data written.
		for (final Map.Entry<String, IPathwayElement> entry : elementMap.entrySet()) {
			output.writeUTF(entry.getKey());
			output.writeObject(entry.getValue());
		}
	}
	
	@Override
	public void readExternal(final ObjectInput input) throws IOException, ClassNotFoundException {
		
		// format version
		input.readInt();
		
		if (input.readBoolean()) {
			setID(input.readUTF());
		}
		
		if (input.readBoolean()) {
			setName(input.readUTF());
		}
		
		setImageFormatName(input.readUTF());
		int length = input.readInt();
		if (length < 0) {
			// A negative length can only come from damaged data, so reading stops here instead of
			// reaching readBytes.
			throw new StreamCorruptedException("Invalid image data length: " + length);
		}
		if (length == 0) {
			setImageData(null);
		} else {
			setImageData(readBytes(input, length));
		}
		setElementSize((SizeVariant) input.readObject());
		// Reads key and element pairs until EOFException signals the end; entries are added to
		// whatever the map already holds.
		while (true) {
			try {
				final String key = input.readUTF();
				final IPathwayElement elm = (IPathwayElement) input.readObject();
				elementMap.put(key, elm);
			} catch (final EOFException e) {
				break;
			}
		}
		
	}
	
	/**
	 * Reads exactly length bytes in chunks of at most 8192, so a large stated length is not
	 * allocated up front; for example, 20000 is read as 8192, 8192 and 3616 bytes, and an early
	 * end of stream throws EOFException.
	 */
	private static byte[] readBytes(final ObjectInput input, final int length) throws IOException {
		final byte[] buffer = new byte[Math.min(length, 8192)];
		final ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
		int remaining = length;
		while (remaining > 0) {
			final int n = input.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n < 0) throw new EOFException();
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	private byte[] encodeImage(final Image image) throws IOException {
		if (image == null) return null;
		final BufferedImage buffered;
		if (image instanceof BufferedImage) {
			buffered = (BufferedImage) image;
		} else {
			// getWidth(null) and getHeight(null) return -1 while the size is still unknown, which
			// yields null rather than an empty buffer.
			final int width = image.getWidth(null);
			final int height = image.getHeight(null);
			if (width <= 0 || height <= 0) return null;
			// Images that are not BufferedImage are drawn onto an ARGB buffer so that ImageIO can
			// write them.
			buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			final Graphics2D g = buffered.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageIO.write returns false when no writer handles the format, and then no bytes are
		// kept.
		if (!ImageIO.write(buffered, getImageFormatName(), out)) return null;
		return out.toByteArray();
	}
	
	private Image decodeImage(final byte[] b) throws IOException {
		// An empty array means no image, and ImageIO is not called.
		if (b.length == 0) return null;
		
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new ByteArrayInputStream(b));
			return ImageIO.read(in);
		} catch (final IOException e) {
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
				}
			}
		}
		
	}
	
}
