// Stand-in for the RootTools library (com.stericson.RootTools), which no registry serves.
// Written from its callers (AndroidDownloader, DownloadCommand).
package com.stericson.RootTools.execution;

/**
 * A command for {@link Shell#add(Command)}. Its lines run in one shell, one after another; the
 * shell reports each output line, then the exit code, or the reason the command was ended.
 */
public abstract class Command {
    final int _id;
    final int _timeout;
    private final String[] _command;

    /**
     * @param id passed back to every callback
     * @param timeout milliseconds before the command is ended and reported terminated
     * @param command the command lines
     */
    public Command(int id, int timeout, String... command) {
        _id = id;
        _timeout = timeout;
        _command = command;
    }

    /** The command lines joined with new lines, as the shell runs them. */
    public String getCommand() {
        StringBuilder sb = new StringBuilder();
        for (String line : _command) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
        return sb.toString();
    }

    /** One line the command wrote to its output or error stream. */
    public abstract void commandOutput(int id, String line);

    /** The command was ended before it finished (timeout or error). */
    public abstract void commandTerminated(int id, String reason);

    /** The command finished with the given exit code. */
    public abstract void commandCompleted(int id, int exitCode);
}
