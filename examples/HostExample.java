/*
 * Starts the platform, printing each load state it reports and then its version, and shows the
 * platform's main frame in a 640 by 480 window.
 */
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jp.elvera.framework.SubioPlatform;

/**
 * The host's part, in short: start the platform, print its version and show the main frame.
 */
public class HostExample {

    public static void main(String[] args) throws Exception {
        final SubioPlatform platform = SubioPlatform.getInstance();
        platform.addLoadStateListener(e -> System.out.println("Load state: " + e.getState()));
        // The listener is added before startup so that load-state events raised during startup
        // reach it.
        platform.startup();
        System.out.println("SubioPlatform " + SubioPlatform.getVersion());

        // invokeAndWait runs the frame setup on the Swing event thread and blocks main until it
        // finishes. Its checked exceptions are why main throws Exception.
        SwingUtilities.invokeAndWait(() -> {
            final JFrame frame = platform.getMainFrame();
            frame.setTitle("SubioPlatform " + SubioPlatform.getVersion());
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(640, 480);
            frame.setVisible(true);
        });
    }
}
