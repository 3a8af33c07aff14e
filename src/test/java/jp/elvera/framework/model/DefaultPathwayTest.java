/*
 * Round-trips DefaultPathway through RoundTrip in two ways. One pathway is built directly with PNG
 * bytes, an element size and two elements. The other is copied from a different IPathway
 * implementation that supplies only an Image. Both checks end by decoding the background image and
 * comparing its size with the 30 by 20 original.
 */
package jp.elvera.framework.model;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class DefaultPathwayTest {

    @Test
    void roundTripsImageElementsAndSizeAndDecodesTheImage() throws Exception {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a blank 30 by 20 image as PNG, so the pathway holds real image bytes to decode
        // later.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        final DefaultPathway pathway = new DefaultPathway("PW1", "Glycolysis");
        pathway.setImageData(png.toByteArray());
        pathway.setElementSize(SizeVariant.LARGE);
        pathway.getElementMap().put("e1", new DefaultPathwayElement("g1", new Point(3, 4)));
        pathway.getElementMap().put("e2", new DefaultPathwayElement("g2", new Point(10, 12)));

        final DefaultPathway read = RoundTrip.of(pathway);
        assertEquals("PW1", read.getID());
        assertEquals("Glycolysis", read.getName());
        assertEquals(SizeVariant.LARGE, read.getElementSize());
        // The stored bytes come back exactly as given.
        assertArrayEquals(png.toByteArray(), read.getImageData());
        assertEquals(2, read.getElementMap().size());
        final IPathwayElement e2 = (IPathwayElement) read.getElementMap().get("e2");
        // Each element keeps its ID and Point location under its own map key.
        assertEquals("g2", e2.getID());
        assertEquals(new Point(10, 12), e2.getLocation());
        final Image image = read.getBackgroundImage();
        assertEquals(30, image.getWidth(null));
        assertEquals(20, image.getHeight(null));
    }

    @Test
    void copyOfAnotherPathwayTypeKeepsItsImageWhenStored() throws Exception {
        final Image image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        // A dynamic proxy implements IPathway and answers only three methods; every other method,
        // including any that would give an ID, a name or image bytes, returns null.
        final IPathway other = (IPathway) Proxy.newProxyInstance(IPathway.class.getClassLoader(), new Class<?>[] { IPathway.class },
                (p, m, a) -> switch (m.getName()) {
                    case "getBackgroundImage" -> image;
                    case "getElementSize" -> SizeVariant.SMALL;
                    case "getElementMap" -> Map.of();
                    default -> null;
                });
        // The proxy gives an image only through getBackgroundImage, so a 30 by 20 result after the
        // round trip shows the copy kept that image in a form that survives serialization.
        final Image read = RoundTrip.of(new DefaultPathway(other)).getBackgroundImage();
        assertEquals(30, read.getWidth(null));
        assertEquals(20, read.getHeight(null));
    }
}
