/*
 * Registry that creates executors and launches processes for one task, records them, and stops
 * them together on cancel. Each launch passes its builder through MacProcessGroup and
 * WslProcessGroup. The wrappers returned are kept per process, so cancel can stop whole groups and
 * not just the direct child. cancel sends stop requests and records whether each group stop was
 * confirmed. awaitStopped waits under one shared deadline and folds that record into its answer.
 * State changes happen under the instance lock, and group stops and waits run on copied lists
 * outside it.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * タスクが生成したExecutorと外部プロセスを登録し、キャンセル時にまとめて停止・回収する。
 */
public final class TaskResources {
    private final List<ExecutorService> executors = new ArrayList<>();
    private final List<Process> processes = new ArrayList<>();
    /**
     * Descendant handles gathered by cancel, kept so awaitStopped can check that they died.
     */
    private final List<ProcessHandle> descendantHandles = new ArrayList<>();
    // wsl経由で起動したプロセス。
    private final Set<Process> wslProcesses = new HashSet<>();
    private final Map<Process, WslProcessGroup> linuxGroups = new HashMap<>();
    /**
     * WSL processes whose Linux-side stop was not confirmed. A later cancel retries them even
     * after the Windows wrapper has exited.
     */
    private final Set<Process> unconfirmedWsl = new HashSet<>();
    /**
     * Once set, no new executor or process is created. It is never reset.
     */
    private boolean cancelled;
    // 停止を確認できなかった資源があるか。
    private boolean stopUnconfirmed;
    private final ProcessLauncher starter;
    private final boolean macGrouping;
    private final Map<Process, MacProcessGroup> processGroups = new HashMap<>();
    private final Consumer<String> reporter;

    public TaskResources() {
        // Uses ProcessBuilder::start and a silent reporter, and detects Mac from os.name.
        this(ProcessBuilder::start, message -> { });
    }

    /**
     * This form always turns Mac grouping off, whatever the platform.
     */
    TaskResources(ProcessLauncher starter) {
        this(starter, message -> { }, false);
    }

    private TaskResources(ProcessLauncher starter, Consumer<String> reporter) {
        // Mac is detected when os.name starts with Mac or equals Darwin.
        this(starter, reporter, System.getProperty("os.name").startsWith("Mac")
            || System.getProperty("os.name").equals("Darwin"));
    }

    TaskResources(ProcessLauncher starter, Consumer<String> reporter, boolean macGrouping) {
        this.starter = starter;
        this.reporter = reporter;
        this.macGrouping = macGrouping;
    }

    public static TaskResources reportingTo(Consumer<String> reporter) {
        return new TaskResources(ProcessBuilder::start, reporter);
    }

    public synchronized ExecutorService newExecutor() {
        return newExecutor(1);
    }

    /**
     * A count below 1 is rejected before the cancellation check. Each executor created is recorded
     * so cancel can shut it down.
     */
    public synchronized ExecutorService newExecutor(int threads) {
        if (threads < 1) throw new IllegalArgumentException("Thread count must be positive");
        if (cancelled) throw new CancellationException("Task cancelled");
        ExecutorService executor = Executors.newFixedThreadPool(threads);
        executors.add(executor);
        return executor;
    }

    public synchronized Process start(ProcessBuilder builder) throws IOException {
        // start and cancel's snapshot share the same lock, so a process is either refused here or
        // included in every later cancel.
        if (cancelled) throw new InterruptedIOException("Task cancelled before process startup");
        // Both wrappers see the builder before it starts. A null wrapper means no grouping of that
        // kind.
        MacProcessGroup macGroup = MacProcessGroup.wrapCommand(builder, macGrouping);
        WslProcessGroup linuxGroup = WslProcessGroup.wrap(builder);
        Process process = starter.start(builder);
        // The Linux group is mapped to the process before registration, so cancel can find it.
        if (linuxGroup != null) linuxGroups.put(process, linuxGroup);
        processes.add(process);
        if (macGroup != null) {
            processGroups.put(process, macGroup);
            macGroup.attach(process);
        }
        // wsl経由のコマンドを記録する。
        String executable = builder.command().get(0).replace('\\', '/');
        String fileName = executable.substring(executable.lastIndexOf('/') + 1);
        if (fileName.equalsIgnoreCase("wsl") || fileName.equalsIgnoreCase("wsl.exe")) wslProcesses.add(process);
        // The launch script is sent after registration, so the process is already tracked if
        // sending fails.
        if (linuxGroup != null) linuxGroup.sendLaunchScript(process);
        return process;
    }

    public synchronized boolean isCancellationRequested() { return cancelled; }

    /** 停止要求を全資源へ配る。停止の完了は待たない。 */
    public void cancel() {
        boolean first;
        List<Process> targets;
        // The flag change and snapshot are atomic with start. stopUnconfirmed is cleared so only
        // this pass's outcomes count, and first is true only on the first cancel.
        synchronized (this) {
            first = !cancelled;
            cancelled = true;
            targets = new ArrayList<>(processes);
            stopUnconfirmed = false;
        }
        for (Process process : targets) {
            // A Mac group stop is confirmed only if it returns true without an exception. An
            // interrupt restores the flag and leaves the stop unconfirmed.
            MacProcessGroup group = processGroups.get(process);
            if (group != null) {
                boolean confirmed = false;
                try { confirmed = group.stopSupervisedGroup(starter); }
                catch (IOException e) {
                    reporter.accept("Mac process-group stop unconfirmed: " + e);
                }
                catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                synchronized (this) { stopUnconfirmed |= !confirmed; }
            }
            // Only WSL processes that are alive, or left unconfirmed by an earlier cancel, get a
            // Linux group stop.
            if (wslProcesses.contains(process)
                && (process.isAlive() || unconfirmedWsl.contains(process))) {
                WslProcessGroup wslGroup = linuxGroups.get(process);
                boolean confirmed = false;
                try {
                    // stopGroup waits up to six seconds. A WSL process with no Linux group is
                    // never confirmed by this call.
                    confirmed = wslGroup != null && wslGroup.stopGroup(starter, Duration.ofSeconds(6));
                }
                catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                    reporter.accept(wslGroup == null ? "WSL command has no managed Linux process group" : wslGroup.getStatus());
                // Linux側の停止を確認できたsessionと、既に消えていたWSL wrapperだけを回収完了にする。
                confirmed = confirmed || !unconfirmedWsl.contains(process) && !process.isAlive();
                // Confirmed processes leave unconfirmedWsl. The rest stay there, so the next
                // cancel retries them and awaitStopped returns false.
                synchronized (this) { if (confirmed) unconfirmedWsl.remove(process); else unconfirmedWsl.add(process); stopUnconfirmed |= !confirmed; }
            }
            if (process.isAlive() && group == null) {
                // プロセスグループ管理外のプロセスは子孫ごと破棄する。
                synchronized (this) {
                    // Descendants are gathered before the parent is destroyed. Every handle
                    // gathered so far, including those from earlier cancels, gets destroy again.
                    process.descendants().forEach(descendantHandles::add);
                    descendantHandles.forEach(ProcessHandle::destroy);
                }
                process.destroy();
            }
        }
        if (first) {
            // 初回のキャンセル時だけExecutorを止める。
            synchronized (this) {
                // shutdownNow interrupts running tasks. Later cancels skip this step, and
                // awaitStopped still calls shutdown on every executor.
                for (ExecutorService executor : executors) executor.shutdownNow();
            }
        }
    }

    /** 期限内にすべての資源が停止したかを確認する有限待機。 */
    public boolean awaitStopped(Duration timeout) throws InterruptedException {
        // One deadline covers all the waits. With a 5-second timeout, an executor that takes 3
        // seconds leaves 2 seconds for all the processes together.
        long deadline = System.nanoTime() + timeout.toNanos();
        List<ExecutorService> waitingExecutors;
        List<Process> waitingProcesses;
        List<ProcessHandle> waitingDescendants;
        List<MacProcessGroup> waitingGroups;
        // Snapshots are taken under the lock so that the waits below do not block start or cancel.
        synchronized (this) {
            waitingExecutors = new ArrayList<>(executors);
            waitingProcesses = new ArrayList<>(processes);
            waitingDescendants = new ArrayList<>(descendantHandles);
            waitingGroups = new ArrayList<>(processGroups.values());
        }
        for (ExecutorService executor : waitingExecutors) {
            // shutdown stops new work even if cancel never ran. An executor still running at the
            // deadline makes the method return false at once.
            executor.shutdown();
            if (!executor.awaitTermination(
                    Math.max(0, deadline - System.nanoTime()), TimeUnit.NANOSECONDS)) return false;
        }
        for (Process process : waitingProcesses) {
            // Math.max keeps the wait at zero after the deadline, which turns waitFor into an
            // immediate liveness check.
            if (!process.waitFor(Math.max(0, deadline - System.nanoTime()), TimeUnit.NANOSECONDS)) return false;
        }
        // Descendants are checked but not waited for. Any still alive means the task is not
        // stopped.
        if (waitingDescendants.stream().anyMatch(ProcessHandle::isAlive)) return false;
        for (MacProcessGroup group : waitingGroups) {
            // An IOException while checking a Mac group is reported and counted as not stopped.
            try { if (!group.checkSupervisedGroup(starter)) return false; }
            catch (IOException e) {
                reporter.accept("Mac process-group exit unconfirmed: " + e);
                return false;
            }
        }
        // Even when every wait succeeds, a stop that cancel could not confirm makes the result
        // false.
        synchronized (this) { return !stopUnconfirmed; }
    }
}
