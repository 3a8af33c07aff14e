/*
 * Acts only on activated links by handing each link's URI to the desktop's default browser, and
 * logs a warning when the link cannot be opened.
 */
package jp.elvera.framework.ui;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens an activated link in the default browser.
 */
class OpenBrowserHyperlinkListener implements HyperlinkListener {

    private static final Logger logger = Logger.getLogger(OpenBrowserHyperlinkListener.class.getName());

    @Override
    public void hyperlinkUpdate(final HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        try {
            Desktop.getDesktop().browse(e.getURL().toURI());
        } catch (final IOException | URISyntaxException | UnsupportedOperationException ex) {
            // An unreadable URI, a failed launch or a platform without browse support is logged
            // rather than thrown, so event handling carries on.
            logger.log(Level.WARNING, "Failed to open " + e.getURL(), ex);
        }
    }
}
