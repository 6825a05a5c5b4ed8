package com.torsara.sdk.model.resource;

import com.torsara.sdk.interfaces.DownloadFailReason;

/**
 * One download: the resource id, the url it comes from, the file it goes to, and how it went.
 */
public class DownloadObject {
    private final String _id;
    private final String _url;
    private final String _filePath;
    private volatile DownloadStatus _status;
    private volatile DownloadFailReason _failReason;

    public DownloadObject(String id, String url, String filePath) {
        _id = id;
        _url = url;
        _filePath = filePath;
    }

    public String getId() {
        return _id;
    }

    public String getUrl() {
        return _url;
    }

    public String getFilePath() {
        return _filePath;
    }

    public DownloadStatus getStatus() {
        return _status;
    }

    public void setStatus(DownloadStatus status) {
        _status = status;
    }

    public DownloadFailReason getDownloadFailedReason() {
        return _failReason;
    }

    /**
     * Records why the download failed, and marks it FAILED.
     */
    public void setDownloadFailedReason(DownloadFailReason reason) {
        _failReason = reason;
        _status = DownloadStatus.FAILED;
    }

    @Override
    public String toString() {
        return String.format("Id: %s, Url: %s, FilePath: %s, Status: %s", _id, _url, _filePath, _status);
    }
}
