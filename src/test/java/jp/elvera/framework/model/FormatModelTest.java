/*
 * Checks that FormatModel reads a format description from XML text, including its identifier,
 * platform name, header and data rows, column names, zero-based flag and separators. It writes the
 * model back, reads the result again, and expects the same text and toString. It checks that the
 * BED format identifier turns off flag creation. It also checks that a DOCTYPE naming an external
 * entity still parses with the same values.
 */
package jp.elvera.framework.model;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FormatModelTest {

    /**
     * The fixture has no column of type ch1Reserved, which is why hasCh1Reserved is false while
     * the ch1RawSignal and ch2RawSignal columns are present.
     */
    static final String XML = "<format id=\"F1\" name=\"Two colour\"><platform id=\"P1\" name=\"Array\"/>"
            + "<row type=\"headerRow\" value=\"2\"/><row type=\"dataRow\" value=\"3\"/>"
            + "<column type=\"measurementID\" name=\"ID\"/><column type=\"ch1RawSignal\" name=\"Cy3\"/>"
            + "<column type=\"ch2RawSignal\" name=\"Cy5\"/><column type=\"chrom\" name=\"Chr\"/>"
            + "<column type=\"chromStart\" name=\"Start\"/><column type=\"chromEnd\" name=\"End\"/>"
            + "<column type=\"strand\" name=\"Strand\"/><base value=\"true\"/>"
            + "<groupingSeparator value=\".\"/><decimalSeparator value=\",\"/></format>";

    @Test
    void parsesAndWritesBackTheSameContentWithoutLoadingExternalEntities() {
        final FormatModel model = new FormatModel(XML);
        assertEquals("F1", model.getFormatID());
        assertEquals("Array", model.getPlatformName());
        assertEquals(2, model.getHeaderRow());
        assertEquals(3, model.getDataRow());
        assertEquals("Cy5", model.getCh2RawSignal());
        assertTrue(model.hasCh1RawSignal());
        assertFalse(model.hasCh1Reserved());
        assertTrue(model.isZeroBase());
        assertEquals(",", model.getDecimalSeparator());
        assertTrue(model.canCreateFlags());

        final String written = model.getXmlString();
        final FormatModel read = new FormatModel(written);
        // The second write is compared with the first, so the written form must be stable after
        // one round trip.
        assertEquals(written, read.getXmlString());
        assertEquals(model.toString(), read.toString());
        assertEquals("Strand", read.getStrand());
        // Only the format identifier differs from the fixture, so the false result comes from
        // FORMAT_ID_BED alone.
        assertFalse(new FormatModel(XML.replace("F1", FormatModel.FORMAT_ID_BED)).canCreateFlags());

        // The entity names a file that does not exist: loading it would fail the parse.
        final FormatModel entity = new FormatModel("<!DOCTYPE format [<!ENTITY ext SYSTEM \"file:///nonexistent/ext.txt\">]>"
                + XML.replace("</format>", "&ext;</format>"));
        assertEquals("F1", entity.getFormatID());
        assertEquals("Cy3", entity.getCh1RawSignal());
    }
}
