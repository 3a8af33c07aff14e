package jp.elvera.framework.rnaseq.task;

import java.io.IOException;

/**
 * Starts the processes of a TaskResources. The same launcher is handed to MacProcessGroup and
 * WslProcessGroup as their ProcessStarter and ProcessStarter2, which declare no checked exception:
 * there a start failure leaves unchanged as its IOException, as in PublishableTask.startLogged.
 */
@FunctionalInterface
interface ProcessLauncher extends ProcessStarter, ProcessStarter2 {
    Process launch(ProcessBuilder builder) throws IOException;

    @Override
    default Process start(ProcessBuilder builder) {
        try {
            return launch(builder);
        } catch (IOException e) {
            throw ProcessLauncher.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
