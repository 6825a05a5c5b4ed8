// Stand-in for the RootTools library (com.stericson.RootTools), which no registry serves.
// Written from its callers (AndroidDownloader, DownloadCommand): the shell runs each command with `sh -c`.
package com.stericson.RootTools;

import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Shell;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public final class RootTools {
    private static Shell _shell;

    private RootTools() {
    }

    /**
     * Returns the shell that runs commands. The stand-in asks for no root rights: every command
     * runs as the current user.
     */
    public static synchronized Shell getShell(boolean root) throws IOException, TimeoutException, RootDeniedException {
        if (_shell == null) {
            _shell = new Shell();
        }
        return _shell;
    }
}
