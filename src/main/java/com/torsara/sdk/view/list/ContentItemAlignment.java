package com.torsara.sdk.view.list;

/**
 * How a ContentItem is placed inside its container.
 */
public enum ContentItemAlignment {
    NONE,
    CENTERED,
    CENTERED_HORIZONTAL,
    CENTERED_VERTICAL
}
