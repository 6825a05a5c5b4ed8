// Stand-in for the RootTools library (com.stericson.RootTools), which no registry serves.
// Written from its callers (AndroidDownloader, DownloadCommand): runs each command with `sh -c`.
package com.stericson.RootTools.execution;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/** Runs commands in the background and reports them through the command's callbacks. */
public class Shell {

    /**
     * Starts the command and returns at once. Its output lines (output and error streams
     * together) go to commandOutput; then commandCompleted gets the exit code, or
     * commandTerminated the reason when the timeout ends it first.
     */
    public Command add(final Command command) throws IOException {
        ProcessBuilder builder = new ProcessBuilder("sh", "-c", command.getCommand());
        builder.redirectErrorStream(true);
        final Process process = builder.start();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        command.commandOutput(command._id, line);
                    }
                } catch (IOException ignore) {
                    // The stream closes when the process is ended.
                }
            }
        }, "RootTools-output");
        reader.setDaemon(true);
        reader.start();
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!process.waitFor(command._timeout, TimeUnit.MILLISECONDS)) {
                        process.destroy();
                        command.commandTerminated(command._id, "Timeout");
                        return;
                    }
                    reader.join();
                    command.commandCompleted(command._id, process.exitValue());
                } catch (InterruptedException e) {
                    process.destroy();
                    command.commandTerminated(command._id, "Interrupted");
                }
            }
        }, "RootTools-command");
        waiter.setDaemon(true);
        waiter.start();
        return command;
    }
}
