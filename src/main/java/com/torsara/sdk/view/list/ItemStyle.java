package com.torsara.sdk.view.list;

import com.badlogic.gdx.graphics.Color;

/**
 * Colours and spacing of the ListItems in a ListBox. A null colour draws no background.
 */
public class ItemStyle {
    private final Color _background;
    private final Color _alternate;
    private final Color _selected;

    private float _padding;
    private float _marginLeft;
    private float _marginRight;
    private float _marginTop;
    private float _marginBottom;

    /**
     * A style with no backgrounds and no spacing.
     */
    public ItemStyle() {
        this(null, null, null, 0, 0);
    }

    /**
     * @param background colour of normal items
     * @param alternate colour of alternate items
     * @param selected colour of the selected item
     * @param padding space between an item's background and its content
     * @param margin space around an item's background, on every side
     */
    public ItemStyle(Color background, Color alternate, Color selected, float padding, float margin) {
        _background = background;
        _alternate = alternate;
        _selected = selected;
        _padding = padding;
        setMargins(margin, margin, margin, margin);
    }

    public void setPadding(float padding) {
        _padding = padding;
    }

    public void setMargins(float marginLeft, float marginRight, float marginTop, float marginBottom) {
        _marginLeft = marginLeft;
        _marginRight = marginRight;
        _marginTop = marginTop;
        _marginBottom = marginBottom;
    }

    public Color getBackground() {
        return _background;
    }

    public Color getAlternate() {
        return _alternate;
    }

    public Color getSelected() {
        return _selected;
    }

    public float getPadding() {
        return _padding;
    }

    public float getMarginLeft() {
        return _marginLeft;
    }

    public float getMarginRight() {
        return _marginRight;
    }

    public float getMarginTop() {
        return _marginTop;
    }

    public float getMarginBottom() {
        return _marginBottom;
    }
}
