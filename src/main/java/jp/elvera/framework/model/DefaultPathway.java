/*
 * Represents a pathway diagram: a map of keyed elements with locations, a background image, and a
 * size variant for the elements. The image is kept as encoded bytes plus a soft reference to the
 * decoded image. getBackgroundImage returns the cached image while it survives garbage collection
 * and otherwise decodes the bytes again. writeExternal and readExternal share one layout: version,
 * optional ID and name, image format name, image length and bytes, element size, then key/object
 * pairs for the elements with no count, so reading ends only at end of data.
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
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class DefaultPathway extends AbstractSeriesElement implements IPathway {
	
	public static final String BACKGROUND_IMAGE_PROPERTY = "backgroundImage";

	public static final String ELEMENT_SIZE_PROPERTY = "elementSize";
	
	private static final int formatVersion = 1;
	
	/**
	 * 要素名(のID?)と要素のインスタンスの対応マップ。
	 */
	private final Map elementMap;
	
	/**
	 * デコード済みの背景画像への柔らかい参照。
	 * 任意のタイミングでGCされるようにする。
	 */
	private SoftReference backgroundImageReference;
	
	/**
	 * 画像ファイルのデータ
	 */
	private byte[] imageData;

	/**
	 * 画像ファイルのフォーマット名
	 */
	private String imageFormatName;
	
	/**
	 * 要素サイズ
	 */
	private SizeVariant elementSize;
	
	public DefaultPathway() {
		super();
		this.elementMap = new PathwayElementMap();
		imageFormatName = "png";
		// Defaults are png as the encoding format and the SMALL element size.
		elementSize = SizeVariant.SMALL;
	}
	
	/**
	 * コンストラクタ。IDを指定して作成する。
	 * @param anID ID。
	 */
	public DefaultPathway(String anID) {
		this(anID, null);
	}
	
	/**
	 * コンストラクタ。IDと名前を指定して作成する。
	 * @param anID ID。
	 * @param aName 名前。
	 */
	public DefaultPathway(String anID, String aName) {
		this();
		this.setID(anID);
		this.setName(aName);
	}

	/**
	 * コピーコンストラクタ。
	 * elementMap内要素はコピーになる。
	 * @param anOriginal オリジナル。
	 */
	public DefaultPathway(IPathway anOriginal) {
		// this(...) runs the no-argument constructor first, so imageFormatName is already png when
		// encodeImage runs below.
		this(anOriginal.getID(), anOriginal.getName());
		setElementSize(anOriginal.getElementSize());
		for (Iterator anIterator = anOriginal.getElementMap().entrySet().iterator(); anIterator.hasNext();) {
			Map.Entry aPair = (Map.Entry)anIterator.next();
			IPathwayElement elem = (IPathwayElement)aPair.getValue();
			// Each element becomes a new DefaultPathwayElement with a cloned location, so moving
			// an element in the copy leaves the original in place.
			this.elementMap.put((String)aPair.getKey(), new DefaultPathwayElement(elem.getID(), (Point) elem.getLocation().clone()));
		}
		this.setSeries(anOriginal.getSeries());
		if (anOriginal instanceof DefaultPathway) {
			DefaultPathway defaultPathway = (DefaultPathway)anOriginal;
			// The byte array is shared rather than copied, since setImageData stores the reference
			// as given.
			this.setImageData(defaultPathway.getImageData());
			this.setImageFormatName(defaultPathway.getImageFormatName());
		} else {
			// 他の実装の背景画像はimageDataへ符号化し、GC後も復元でき、シリアライズにも含まれるようにする。
			Image image = anOriginal.getBackgroundImage();
			this.backgroundImageReference = new SoftReference(image);
			try {
				// If encoding fails the bytes stay null, and the image then lives only in the soft
				// reference until it is collected.
				this.setImageData(encodeImage(image));
			} catch (IOException e) {
				this.setImageData(null);
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getBackgroundImage() {
		if(backgroundImageReference != null){
			// The garbage collector may already have cleared the reference; in that case the bytes
			// are decoded again below.
			Image image = (Image)this.backgroundImageReference.get();
			if (image != null) {
				return image;
			}
		}
		if (this.imageData == null) {
			return null;
		}
		try {
			Image image = decodeImage(this.imageData);
			// ImageIO.read returns null when no reader recognises the data. Nothing is cached in
			// that case, so each later call tries the decode again.
			if (image == null) {
				return null;
			}
			this.backgroundImageReference = new SoftReference(image);

			return image;
		} catch (IOException e) {
			return null;	// could not decode image, signal to caller
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map getElementMap() {
		return this.elementMap;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SizeVariant getElementSize()
	{
		return elementSize;
	}
	
	public void setElementSize(SizeVariant aSize)
	{
		// Null is rejected, which also makes readExternal fail if the stream holds a null size.
		Validate.notNull(aSize, "elementSize is null");

		SizeVariant anOldValue = elementSize;
		elementSize = aSize;
		this.firePropertyChange(ELEMENT_SIZE_PROPERTY, anOldValue, elementSize);
	}

	/**
	 * @param imageData 画像ファイルのデータ
	 */
	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	/**
	 * @return 画像ファイルのデータ
	 */
	public byte[] getImageData() {
		return imageData;
	}

	/**
	 * @return 画像ファイルのフォーマット名
	 */
	public String getImageFormatName() {
		return imageFormatName;
	}

	/**
	 * @param aFormatName 画像ファイルのフォーマット名
	 */
	public void setImageFormatName(String aFormatName) {
		// Only names that ImageIO can write are accepted, which keeps imageFormatName non-null for
		// writeUTF; readExternal also goes through this check.
		Validate.isTrue(ArrayUtils.contains(ImageIO.getWriterFormatNames(), aFormatName),
			"Unsupported format: ", aFormatName);

		this.imageFormatName = aFormatName;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).
				append("ID", this.getID()).append("name", this.getName()).
				append("elementSize", this.getElementSize()).
				toString();
	}

	/**
	 * Externalizableのwriteメソッドの実装。
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(formatVersion);

		// write ID
		String id = this.getID();
		// A flag comes before each optional string, so null and an empty string round-trip as
		// different values.
		if (id == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeUTF(id);
		}

		// write name
		String name = this.getName();
		if (name == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeUTF(name);
		}
		
		// write format of image file
		out.writeUTF(this.getImageFormatName());
		
		if (this.imageData == null) {
			// 画像なしは長さ0として書き込む
			out.writeInt(0);
		} else {
			// write length of image file
			out.writeInt(this.imageData.length);
			
			// write image file
			out.write(this.imageData);
		}
		
		// write element size
		out.writeObject(this.getElementSize());
		

		// データ部の書込み
		// other element information
		for (Iterator anIterator = this.elementMap.entrySet().iterator(); anIterator.hasNext();) {
			// No count comes before the pairs, so this loop must be the last thing written for the
			// pathway.
			Map.Entry aPair = (Map.Entry)anIterator.next();
			out.writeUTF((String)aPair.getKey());
			out.writeObject(aPair.getValue());
		}
	}

	/**
	 * Externalizableのreadメソッドの実装。
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// フォーマットバージョン(未使用)
		in.readInt();

		if (in.readBoolean()) this.setID(in.readUTF());

		if (in.readBoolean()) this.setName(in.readUTF());
		
		// read format of image file
		this.setImageFormatName(in.readUTF());
         
		// read length of image file
		int imageFileLength = in.readInt();
		
		// writeExternal never writes a negative length, so one is treated as corrupt data.
		if (imageFileLength < 0) {
			throw new StreamCorruptedException("Invalid image length: " + imageFileLength);
		}
		
		// read image file
		if (imageFileLength == 0) {
			// Length 0 covers both a null and an empty array on the writing side, and either one
			// comes back as null.
			this.setImageData(null);
		} else {
			this.setImageData(readImageData(in, imageFileLength));
		}
		
		// read element size
		this.setElementSize((SizeVariant)in.readObject());

		// read other element information
		try {
			// Only EOFException ends the loop; any other exception while reading an element
			// propagates to the caller.
			while(true){	// EOFExceptionが発生するまで継続
				String id = in.readUTF();
				IPathwayElement elem = (IPathwayElement)in.readObject();
				this.elementMap.put(id, elem);
			}
		} catch (EOFException e) {}
	}

	/**
	 * 指定された長さの画像データを、実際に読み込んだ分だけ領域を確保しながら読み込む。
	 */
	private static byte[] readImageData(ObjectInput in, int length) throws IOException {
		byte[] buffer = new byte[8192];
		// Capacity starts at no more than 8192 bytes and grows only with bytes actually read, so a
		// large length does not allocate everything up front. For length 20000, reads that fill
		// each request take 8192, 8192 and 3616 bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buffer.length));
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
			// This EOFException is raised before the element loop's try block, so a truncated
			// image propagates out of readExternal.
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	private byte[] encodeImage(Image image) throws IOException {
		if (image == null) {
			return null;
		}
		BufferedImage buffered;
		if (image instanceof BufferedImage) {
			buffered = (BufferedImage) image;
		} else {
			// getWidth and getHeight return -1 while the size is not yet known, and that case
			// yields null rather than a blank image.
			int width = image.getWidth(null);
			int height = image.getHeight(null);
			if (width <= 0 || height <= 0) {
				return null;
			}
			// Drawing into an ARGB buffer keeps transparency for formats that can store it.
			buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = buffered.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageIO.write returns false when no writer exists for the format, and the result is then
		// null.
		if (!ImageIO.write(buffered, this.imageFormatName, out)) {
			return null;
		}
		return out.toByteArray();
	}

	private Image decodeImage(byte[] data) throws IOException {
		// An empty array is treated as no image and is not passed to ImageIO.
		if (data.length == 0) {
			return null;
		}

		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new ByteArrayInputStream(data));
			return ImageIO.read(bis);
		} catch (IOException e) {
			throw e;
		} finally {
			if (bis != null) {
				// Close errors are ignored because the stream only wraps an in-memory array.
				try {bis.close();} catch (IOException ignore) {}
			}
		}
	}

}
