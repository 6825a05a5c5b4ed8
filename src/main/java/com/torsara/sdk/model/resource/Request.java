package com.torsara.sdk.model.resource;

/**
 * A download request. Its id is its url; its file path is null unless the caller sets one.
 */
public class Request {
    private final String _url;
    private String _filePath;

    public Request(String url) {
        _url = url;
    }

    public String getId() {
        return _url;
    }

    public String getUrl() {
        return _url;
    }

    public String getFilePath() {
        return _filePath;
    }

    public void setFilePath(String filePath) {
        _filePath = filePath;
    }
}
