/*
 * Runs a curl download through a root shell and reports the outcome to a listener. download builds
 * a DownloadCommand, queues it on the root shell and blocks until the command's latch opens or the
 * timeout passes. Any exception is mapped to a DownloadFailReason, and the object's final status
 * then picks the listener callback. The command's callbacks, which run while this method waits,
 * are what move the status away from IN_PROGRESS.
 */
package com.torsara.player.service.download;

import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.model.resource.DownloadObject;
import com.torsara.sdk.model.resource.DownloadStatus;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AndroidDownloader implements IDownloader {
    private final ILog _log;

    @Inject
    public AndroidDownloader(ILog log) {
        _log = log.getSubLog(this);
    }

    @Override
    public void download(DownloadObject obj, IDownloadCompletionListener listener, Object userState) {
        // A timeout of 0 makes waitForCompletion wait with no limit.
        download(obj, listener, userState, 0);
    }

    public void download(DownloadObject obj, IDownloadCompletionListener listener, Object userState, int timeout) {
        // Set before the command starts, so the command's callbacks see a status that is not
        // FAILED unless they record a failure themselves.
        obj.setStatus(DownloadStatus.IN_PROGRESS);
        DownloadFailReason failReason = null;
        try {
            DownloadCommand cmd = new DownloadCommand(obj, _log);
            _log.debug("Starting download for (%s). Curl: %s", obj.toString(), cmd.getCommand());
            RootTools.getShell(true).add(cmd);
            // A false return means neither commandCompleted nor commandTerminated ran within
            // timeout seconds.
            if (!cmd.waitForCompletion(timeout)) {
                failReason = DownloadFailReason.CONNECTION_TIMED_OUT;
            }
        } catch (InterruptedException ignore) {
            failReason = DownloadFailReason.INTERRUPTED;
        } catch (IOException ignore) {
            failReason = DownloadFailReason.IO_ERROR;
        } catch (TimeoutException ignore) {
            failReason = DownloadFailReason.OPERATION_TIME_OUT;
        } catch (RootDeniedException ignore) {
            failReason = DownloadFailReason.ROOT_DENIED;
        } catch (Exception e) {
            _log.exception(e, "download");
            failReason = DownloadFailReason.UNKNOWN;
        }
        if (failReason != null) {
            obj.setDownloadFailedReason(failReason);
        }
        // A FAILED status goes to onDownloadFailed. Any other status that is not COMPLETED,
        // including IN_PROGRESS, is rewritten to COMPLETED and falls through into the completion
        // callback.
        switch (obj.getStatus()) {
            case FAILED:
                listener.onDownloadFailed(obj, userState);
                break;
            default:
                obj.setStatus(DownloadStatus.COMPLETED);
            case COMPLETED:
                listener.onDownloadComplete(obj, userState);
                break;
        }
    }
}
