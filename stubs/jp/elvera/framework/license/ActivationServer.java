package jp.elvera.framework.license;

import jp.elvera.framework.exception.ActivationFailedException;

/**
 * Stand-in for the licence activation server, which this repository does not have. It always
 * refuses: every activation fails with SERVER_CONNECTION_ERROR, so no plug-in is ever activated.
 */
class ActivationServer {

    void activate(String pluginName) throws ActivationFailedException {
        throw new ActivationFailedException(ActivationFailedException.SERVER_CONNECTION_ERROR,
                "The activation server is not available: " + pluginName, null);
    }
}
