/*
 * Tests SignalAxisMap for a series whose folder lies in a temporary IOUtils.FOLDER_SERIES. It
 * checks the axis built for each signal kind from the series' values, saving an axis and reading
 * it back through a newly built series, and falling back to defaults when stored properties do not
 * parse. Axis settings are read from series.settings, except the intermediate axis, which has a
 * file of its own.
 */
package jp.elvera.framework.model;

import static jp.elvera.framework.model.SignalKind.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.apache.commons.lang3.Range;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.io.IOUtils;

class SignalAxisMapTest {

    @Test
    void buildsAxesFromTheSignalsSavesAndReadsThemBack(@TempDir Path dir) throws Exception {
        // FOLDER_SERIES is a static field, so it is set before any series is built to keep its
        // files in the temporary directory.
        IOUtils.FOLDER_SERIES = dir.toString();
        Files.createDirectory(dir.resolve("S1"));
        final SignalAxisMap map = TestSeries.withSignals("S1").getSignalAxisMap();

        final SignalAxisModel processed = map.getAxis(PROCESSED_SIGNAL);
        assertFalse(processed.isLog());
        assertEquals(Range.between(-1.5f, 2.5f), processed.getMinMax()); // the infinite value is skipped
        final SignalAxisModel ch1 = map.getAxis(CH1_RAW_SIGNAL);
        // The ch1 raw signal starts on a log scale, while its linear model still holds the range
        // 5..800.
        assertTrue(ch1.isLog());
        assertEquals(Range.between(5f, 800f), ch1.getLinearModel().getMinMax());
        // Building the ch2 axis, whose values span only 0 to 1, runs under a five-second limit so
        // the test fails instead of waiting.
        final SignalAxisModel ch2 = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> map.getAxis(CH2_RAW_SIGNAL));
        assertEquals(Range.between(0f, 1f), ch2.getLinearModel().getMinMax());
        final SignalAxisModel intermediate = map.getAxis(INTERMEDIATE_SIGNAL);
        assertEquals(Range.between(0.2f, 0.9f), intermediate.getLinearModel().getMinMax());
        assertTrue(intermediate.isLog());

        processed.setMinUsed(false);
        processed.setMaxUsed(false);
        processed.setScope(Range.between(-1f, 2f));
        map.save(PROCESSED_SIGNAL);
        intermediate.setLog(false);
        map.save(INTERMEDIATE_SIGNAL);
        // The intermediate axis file is checked right after its save, with no wait, unlike the
        // processed axis below.
        assertTrue(Files.exists(dir.resolve("S1/intermediate-axis.settings")));

        // The processed axis is written on its own thread.
        SignalAxisModel read = null;
        // Polls up to 50 times, 100 ms apart, rebuilding the series each time until the saved
        // scope minimum -1 is read back, a wait of at most five seconds.
        for (int i = 0; i < 50 && (read == null || read.getScopeMin() != -1f); i++) {
            Thread.sleep(100);
            read = TestSeries.withSignals("S1").getSignalAxisMap().getAxis(PROCESSED_SIGNAL);
        }
        assertEquals(Range.between(-1f, 2f), read.getScope());
        assertFalse(read.isMinUsed());
        assertFalse(read.isLog());
        // series.settings holds no Intermediate key, so the intermediate axis is kept only in its
        // own file.
        assertFalse(Files.readString(dir.resolve("S1/series.settings")).contains("Intermediate"));
        final SignalAxisMap reread = TestSeries.withSignals("S1").getSignalAxisMap();
        assertFalse(reread.getAxis(INTERMEDIATE_SIGNAL).isLog());
        // The ch1 axis was never saved and still starts on a log scale.
        assertTrue(reread.getAxis(CH1_RAW_SIGNAL).isLog());

        // Stored intervals that are not numbers give the fixed defaults.
        Files.createDirectory(dir.resolve("S2"));
        // A backslash before a space is how a properties file writes the key Processed Signal.
        Files.writeString(dir.resolve("S2/series.settings"), "Processed\\ Signal.axis.log.majorTicksInterval = abc\n"
                + "Processed\\ Signal.axis.linear.majorTicksInterval = abc\n");
        final SignalAxisModel bad = TestSeries.withSignals("S2").getSignalAxisMap().getAxis(PROCESSED_SIGNAL);
        assertEquals(10f, bad.getLogModel().getMajorTicksInterval());
        assertEquals(10000f, bad.getLinearModel().getMajorTicksInterval());
    }

    @Test
    void aStoredScaleFlagOrScopeThatCannotBeReadGivesTheDefaults(@TempDir Path dir) throws Exception {
        // Each test points FOLDER_SERIES at its own temporary directory.
        IOUtils.FOLDER_SERIES = dir.toString();
        Files.createDirectory(dir.resolve("S3"));
        Files.writeString(dir.resolve("S3/series.settings"), "Processed\\ Signal.axis.log = abc\n"
                + "Processed\\ Signal.axis.linear.scopeMin = abc\n");
        final SignalAxisModel axis = TestSeries.withSignals("S3").getSignalAxisMap().getAxis(PROCESSED_SIGNAL);
        // An unreadable log flag falls back to linear, and an unreadable scope minimum falls back
        // to the whole data range -1.5..2.5.
        assertFalse(axis.isLog());
        assertEquals(Range.between(-1.5f, 2.5f), axis.getScope());
    }
}
