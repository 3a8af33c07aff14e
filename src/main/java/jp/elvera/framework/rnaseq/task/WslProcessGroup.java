/*
 * Rewrites a wsl command so the target runs under setsid in a new Linux session led by a bash
 * shell that reads a launch script from stdin and records its PID in a /tmp directory named by a
 * random per-instance token. Callers wrap the builder before starting it, then send the launch
 * script; stopGroup later runs a second wsl command whose script checks that PID and kills its
 * process group, keeping the outcome text in status.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Launches WSL external-process trees in a dedicated Linux session. */
final class WslProcessGroup {
	/**
	 * Job control is off so the backgrounded command stays in the shell's process group; mkdir
	 * exits 125 if the token directory exists, the trap removes it on exit, and waiting on the
	 * child passes its exit status back.
	 */
	static final String LAUNCH_SCRIPT = """
			set +m
			umask 077
			token=$1
			shift
			dir=/tmp/$token
			mkdir -- "$dir" || exit 125
			trap 'rm -f -- "$dir/pid"; rmdir -- "$dir" 2>/dev/null' EXIT
			printf '%s\\n' "$$" > "$dir/pid"
			"$@" &
			child=$!
			wait "$child"
			result=$?
			exit "$result"
			""";
	/**
	 * Waits up to 2 s (40 × 0.05 s) for the PID file, rejects symlinks, and signals only a PID
	 * whose command line holds the token and which leads its own group and session; after STOP
	 * then KILL it polls up to 3 s for non-zombie members, printing the marker only when none
	 * remain.
	 */
	static final String STOP_SCRIPT = """
			token=$1
			dir=/tmp/$token
			for ((i=0;i<40;i++)); do
			  if [[ -f "$dir/pid" && -s "$dir/pid" && ! -L "$dir" && ! -L "$dir/pid" ]]; then break; fi
			  sleep 0.05
			done
			[[ ! -L "$dir" && ! -L "$dir/pid" ]] || exit 125
			read -r pid < "$dir/pid" || exit 125
			[[ "$pid" =~ ^[1-9][0-9]*$ ]] || exit 125
			# Do not signal a reused PID or a process outside our dedicated session.
			tr '\\0' '\\n' < "/proc/$pid/cmdline" | grep -Fxq -- "$token" || exit 125
			stat=$(cat "/proc/$pid/stat") || exit 125
			read -r state parent group session rest <<< "${stat##*) }"
			[[ "$group" == "$pid" && "$session" == "$pid" ]] || exit 125
			kill -STOP -- "-$pid" || exit 125
			kill -KILL -- "-$pid" || exit 125
			# Zombies cannot write files. Wait until every non-zombie member is gone.
			for ((i=0;i<60;i++)); do
			  live=0
			  for file in /proc/[0-9]*/stat; do
			    IFS= read -r stat 2>/dev/null < "$file" || continue
			    read -r state parent group rest <<< "${stat##*) }"
			    if [[ "$group" == "$pid" && "$state" != Z && "$state" != X ]]; then live=1; break; fi
			  done
			  if [[ "$live" == 0 ]]; then
			    # File cleanup failure does not undo confirmed process termination.
			    rm -- "$dir/pid"; rmdir -- "$dir" 2>/dev/null
			    printf 'APP_GROUP_STOPPED\\n'
			    exit 0
			  fi
			  sleep 0.05
			done
			exit 125
			""";
	/**
	 * Random per instance, so the /tmp directory and the command-line check match only this group.
	 */
	private final String groupToken = "app-process-" + UUID.randomUUID();
	private final String distribution;
	private boolean stopped;
	private String status = "Stop has not been attempted";

	String getStatus() {
		return status;
	}

	private WslProcessGroup(String distribution) {
		this.distribution = distribution;
	}

	static WslProcessGroup wrap(ProcessBuilder builder) {
		var command = builder.command();
		var executable = command.get(0).replace('\\', '/');
		var name = executable.substring(executable.lastIndexOf('/') + 1);
		if (!name.equalsIgnoreCase("wsl") && !name.equalsIgnoreCase("wsl.exe")) {
			return null;
		}
		// --exec is recognised only right after the executable; e.g. [wsl.exe, --exec, samtools,
		// view] gives index 2 and becomes [wsl.exe, --exec, setsid, --wait, bash, -s, --, token,
		// samtools, view].
		int command_index = command.size() > 1 && command.get(1).equals("--exec") ? 2 : 1;
		if (command_index >= command.size() || command.get(command_index).startsWith("-")) {
			return null;
		}
		var isolated = new WslProcessGroup(command.get(0));
		var wrapped = new ArrayList<>(List.of(isolated.distribution, "--exec", "setsid", "--wait",
				"bash", "-s", "--", isolated.groupToken));
		wrapped.addAll(command.subList(command_index, command.size()));
		builder.command(wrapped);
		return isolated;
	}

	/** Writes the launcher script to the process's stdin. */
	void sendLaunchScript(Process process) throws IOException {
		writeScript(process, LAUNCH_SCRIPT);
	}

	private static void writeScript(Process process, String script) throws IOException {
		// Closing stdin gives bash -s the end of its script.
		try (OutputStream input = process.getOutputStream()) {
			input.write(script.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Stops the group with a separate WSL command. */
	synchronized boolean stopGroup(ProcessStarter2 starter, Duration timeout)
			throws InterruptedException {
		if (stopped) {
			return true;
		}
		Process process = null;
		try {
			var builder = new ProcessBuilder(distribution, "--exec", "bash", "-s", "--",
					groupToken, "app-stop").redirectErrorStream(true);
			process = starter.start(builder);
			writeScript(process, STOP_SCRIPT);
			if (!process.waitFor(timeout.toMillis(), TimeUnit.MILLISECONDS)) {
				status = "WSL group stop timed out: " + groupToken;
				return false;
			}
			var output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
					.trim();
			// Success needs exit status 0 and a line exactly equal to the stop script's marker;
			// otherwise stopped stays false and a later call retries.
			stopped = process.exitValue() == 0 && output.lines().anyMatch("APP_GROUP_STOPPED"::equals);
			status = "WSL group stop " + groupToken + ": exit=" + process.exitValue() + "; " + output;
			return stopped;
		}
		catch (IOException e) {
			status = "Cannot run WSL group stop " + groupToken + ": " + e;
			return false;
		}
		finally {
			// Kills a stop command still running after a timeout or I/O failure.
			if (process != null && process.isAlive()) {
				process.destroyForcibly();
			}
		}
	}
}
