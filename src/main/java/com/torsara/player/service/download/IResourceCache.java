package com.torsara.player.service.download;

import com.torsara.sdk.model.resource.Resource;

import org.joda.time.ReadableInstant;

/**
 * Stores the downloaded resources.
 */
public interface IResourceCache {
    void initialize(String resourcePath);

    void put(Resource resource);

    Resource get(String id);

    void remove(String id);

    void clear();

    /** Deletes the files and rows of resources not used since the given time. */
    void removeOldResources(ReadableInstant oldTime);
}
