package com.torsara.sdk.model.resource;

import com.torsara.sdk.data.DataId;
import com.torsara.sdk.data.DataMember;

import java.io.File;

import org.joda.time.DateTime;

/**
 * A downloaded file, kept as a row of the download cache.
 */
public class Resource {
    @DataMember
    @DataId(isAutoInc = false)
    public String _id;

    @DataMember
    public String url;

    @DataMember
    public String filePath;

    /** ISO-8601 time of the last use. */
    @DataMember
    public String lastUsage;

    public static Resource create(DownloadObject downloadObject) {
        Resource resource = new Resource();
        resource._id = downloadObject.getId();
        resource.url = downloadObject.getUrl();
        resource.filePath = downloadObject.getFilePath();
        resource.setLastUsage();
        return resource;
    }

    public String getId() {
        return _id;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    /** The file's path in the form File gives it, as the cache sweep compares paths. */
    public String getFullFilePath() {
        return new File(filePath).getPath();
    }

    public String getLastUsage() {
        return lastUsage;
    }

    public void setLastUsage() {
        lastUsage = DateTime.now().toString();
    }
}
