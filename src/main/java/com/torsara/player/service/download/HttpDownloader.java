/*
 * Fetches a download object's url through the injected HTTP client and streams a 2xx body into the
 * object's file, creating the parent folder when it is missing. Each outcome maps to one
 * DownloadFailReason or to success. The object's status or fail reason is set, and then one
 * listener callback runs on the calling thread before download returns. The file from a failed
 * attempt is deleted, and a body that starts with "<?" counts as a failure.
 */
package com.torsara.player.service.download;

import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.model.resource.DownloadObject;
import com.torsara.sdk.model.resource.DownloadStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Downloads through an HTTP client: the body of a 2xx answer is streamed to the object's file.
 */
public class HttpDownloader implements IDownloader {
    private final IHttpClient _client;
    private final ILog _log;

    public HttpDownloader(IHttpClient client, ILog log) {
        _client = client;
        _log = log.getSubLog(this);
    }

    @Override
    public void download(DownloadObject obj, IDownloadCompletionListener listener, Object userState) {
        // A timeout of zero is passed on, meaning no timeout.
        download(obj, listener, userState, 0);
    }

    @Override
    public void download(DownloadObject obj, IDownloadCompletionListener listener, Object userState, int timeout) {
        obj.setStatus(DownloadStatus.IN_PROGRESS);
        _log.debug("Starting download for (%s).", obj.toString());
        DownloadFailReason failReason = null;
        // Set just before copying, so a copy that breaks half-way still gets its partial file
        // deleted; attempts that never reach the copy leave any existing file alone.
        boolean written = false;
        File file = new File(obj.getFilePath());
        try {
            HttpResponse response = _client.execute(obj.getUrl(), timeout);
            if (response == null) {
                // The client gives no answer when it cannot reach the host.
                failReason = DownloadFailReason.INVALID_HOST;
            } else {
                int status = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                // Any status outside 200..299, e.g. 301 or 404, or an answer without a body, fails
                // as INVALID_FILE without touching the file.
                if (status < 200 || status >= 300 || entity == null) {
                    _log.warn("Url (%s) answered %s.", obj.getUrl(), Integer.toString(status));
                    failReason = DownloadFailReason.INVALID_FILE;
                } else {
                    File folder = file.getAbsoluteFile().getParentFile();
                    // mkdirs is only tried when the folder is missing; if it fails, the attempt
                    // ends before anything is written.
                    if (!folder.isDirectory() && !folder.mkdirs()) {
                        failReason = DownloadFailReason.INVALID_DIRECTORY;
                    } else {
                        InputStream content = entity.getContent();
                        written = true;
                        try {
                            FileUtils.copyInputStreamToFile(content, file);
                        } finally {
                            IOUtils.closeQuietly(content);
                        }
                        // An empty file passes this check, because read returns -1 for it.
                        if (!isFileValid(file)) {
                            failReason = DownloadFailReason.INVALID_FILE;
                        }
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so it has to be caught first to be
            // reported as a timeout rather than IO_ERROR.
            failReason = DownloadFailReason.OPERATION_TIME_OUT;
        } catch (IOException e) {
            failReason = DownloadFailReason.IO_ERROR;
        } catch (Exception e) {
            _log.exception(e, "download");
            failReason = DownloadFailReason.UNKNOWN;
        }

        if (failReason != null) {
            _log.debug("Failed download for (%s). Reason: %s.", obj.toString(), failReason.toString());
            if (written) {
                file.delete();
            }
            obj.setDownloadFailedReason(failReason);
            listener.onDownloadFailed(obj, userState);
        } else {
            obj.setStatus(DownloadStatus.COMPLETED);
            _log.debug("Completed download for (%s).", obj.toString());
            listener.onDownloadComplete(obj, userState);
        }
    }

    /**
     * A file that starts with "<?" is an XML error page, not the resource.
     */
    private static boolean isFileValid(File file) throws IOException {
        FileInputStream stream = new FileInputStream(file);
        try {
            // && short-circuits, so the second byte is read only when the first is '<'.
            return !(stream.read() == '<' && stream.read() == '?');
        } finally {
            stream.close();
        }
    }
}
