package com.torsara.player.model.message.payload;

import com.torsara.player.model.message.MessagePayload;

import java.util.Collection;

/**
 * Asks the server to send the items of the given feeds; the items already cached are named so
 * they are not sent again.
 */
public class FeedRequestPayload extends MessagePayload {
    private final String _eduId;
    private final Collection<String> _feedIds;
    private final Collection<String> _cachedItemIds;

    public FeedRequestPayload(final String eduId, final Collection<String> feedIds, final Collection<String> cachedItemIds) {
        _eduId = eduId;
        _feedIds = feedIds;
        _cachedItemIds = cachedItemIds;
    }

    public String getEduId() {
        return _eduId;
    }

    public Collection<String> getFeedIds() {
        return _feedIds;
    }

    /**
     * May be null when nothing is cached.
     */
    public Collection<String> getCachedItemIds() {
        return _cachedItemIds;
    }
}
