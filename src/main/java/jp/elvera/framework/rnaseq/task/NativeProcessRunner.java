/*
 * Runs a command and returns a NativeProcessInspection.Result, passing on IOException and
 * InterruptedException.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.IOException;
import java.util.List;

interface NativeProcessRunner {
    NativeProcessInspection.Result run(List<String> command)
        throws IOException, InterruptedException;
}
