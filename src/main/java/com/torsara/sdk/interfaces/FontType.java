package com.torsara.sdk.interfaces;

/**
 * Weight of a generated font.
 */
public enum FontType {
    NORMAL,
    BOLD
}
