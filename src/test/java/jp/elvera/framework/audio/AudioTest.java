/*
 * Plays the bundled completion sound through Audio and captures every record its logger publishes,
 * so the test passes with or without a sound device as long as no other failure is logged. The
 * handler is attached before playback and removed in a finally block, so later tests do not
 * inherit it.
 */
package jp.elvera.framework.audio;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.sound.sampled.LineUnavailableException;

import org.junit.jupiter.api.Test;

class AudioTest {

    @Test
    void completionSoundIsFoundAndPlaysOrWarns() {
        // Fails early if the resource named by Audio.COMPLETED is missing from the classpath,
        // before any playback warning could hide it.
        assertNotNull(Audio.class.getClassLoader().getResource(Audio.COMPLETED));
        final List<LogRecord> records = new ArrayList<>();
        final Logger logger = Logger.getLogger(Audio.class.getName());
        final Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { records.add(record); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        logger.addHandler(handler);
        try {
            new Audio().loadAndPlayAudio(Audio.COMPLETED);
        } finally {
            logger.removeHandler(handler);
        }
        // The WAV itself must be readable: only a missing sound device may be reported.
        for (LogRecord record : records) {
            // A record with no throwable, or with any other exception type such as a stream that
            // cannot be read, fails here with the exception text as the message.
            assertTrue(record.getThrown() instanceof IllegalArgumentException
                    || record.getThrown() instanceof LineUnavailableException, String.valueOf(record.getThrown()));
        }
    }
}
