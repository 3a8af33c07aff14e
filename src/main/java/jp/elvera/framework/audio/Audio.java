/*
 * Plays a sound stored on the classpath without blocking the caller. loadAndPlayAudio finds the
 * resource through this class's loader, asks AudioSystem for a Clip that matches the stream's
 * format, then starts it and returns. A listener closes the clip when playback stops. Load and
 * line errors are logged as warnings instead of being thrown, and the input stream, once obtained,
 * is always closed.
 */
package jp.elvera.framework.audio;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class Audio {

    /**
     * Resource name in the form loadAndPlayAudio expects: a classpath path with no leading slash.
     */
    public static final String COMPLETED = "Sound/complete.wav";

    private static final Logger logger = Logger.getLogger(Audio.class.getName());

    private final ClassLoader classLoader = getClass().getClassLoader();

    public void loadAndPlayAudio(final String resource) {
        AudioInputStream audioIn = null;
        try {
            // ClassLoader.getResource resolves the name from the classpath root, not relative to
            // this package.
            audioIn = AudioSystem.getAudioInputStream(this.classLoader.getResource(resource));
            final AudioFormat format = audioIn.getFormat();
            final Clip clip = (Clip) AudioSystem.getLine(new DataLine.Info(Clip.class, format));
            // release the clip once playback stops
            clip.addLineListener(event -> {
                // STOP fires when the clip plays to its end or is stopped. Closing it there frees
                // the audio line without the caller keeping a reference.
                final LineEvent.Type type = event.getType();
                if (type == LineEvent.Type.STOP) {
                    final Clip eventClip = (Clip) event.getLine();
                    eventClip.drain();
                    eventClip.close();
                }
            });
            // Opening a Clip reads the whole stream into memory, so closing audioIn in the finally
            // block does not cut playback short.
            clip.open(audioIn);
            clip.start();
        } catch (final UnsupportedAudioFileException | IllegalArgumentException
                | LineUnavailableException | IOException e) {
            // Failures reach the caller only through this log entry. The method returns normally
            // either way.
            Audio.logger.log(Level.WARNING, "Failed to play sound file(" + resource + ")", e);
        } finally {
            if (audioIn != null) {
                try {
                    audioIn.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
