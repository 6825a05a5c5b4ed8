/*
 * Test download service that answers start at once on the caller's thread, with no transfer. The
 * listener gets onFailed for the id Fail and onReady for any other id.
 */
package com.torsara.apps.test;

import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.interfaces.IDownloadListener;
import com.torsara.sdk.interfaces.IDownloadService;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class DownloadService implements IDownloadService {

    @Override
    public void start(String id, IDownloadListener listener, Object state) {

        // If the download location is given as "Fail" then signal that as a failure.
        if (id.equals("Fail")) {
            listener.onFailed(id, DownloadFailReason.INVALID_FILE, state);
            return;
        }

        // Any other id is reported ready, with the id passed as both string arguments; id must not
        // be null.
        listener.onReady(id, id, state);
    }

    @Override
    public String getFilePath(String filePathOrUrl) {
        throw new NotImplementedException();
    }
}
