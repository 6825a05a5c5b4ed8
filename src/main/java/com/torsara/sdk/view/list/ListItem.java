package com.torsara.sdk.view.list;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * One cell of a ListBox: a background in the style colour for its state (selected, alternate or
 * normal), inset by the style margins, and the content inset further by the style padding.
 * Its dimensions, as the ListBox sets them, use y as the top edge.
 */
public class ListItem implements IDrawable {
    private IDrawable _content;
    private ItemStyle _style;
    private Rectangle _bounds;
    private boolean _isSelected;
    private boolean _isAlternate;
    /** White 1x1 texture tinted with the batch colour; made on the first draw that needs it. */
    private Texture _whiteTexture;

    public ListItem(IDrawable content) {
        _content = content;
        _style = new ItemStyle();
        _bounds = new Rectangle();
    }

    public void setStyle(ItemStyle style) {
        _style = style;
        layout();
    }

    public void setIsSelected(boolean isSelected) {
        _isSelected = isSelected;
    }

    public void setIsAlternate(boolean isAlternate) {
        _isAlternate = isAlternate;
    }

    @Override
    public void draw(SpriteBatch batch) {
        final Color color = _isSelected ? _style.getSelected() : _isAlternate ? _style.getAlternate() : _style.getBackground();
        if (color != null) {
            if (_whiteTexture == null) {
                final Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
                pixmap.setColor(Color.WHITE);
                pixmap.fill();
                _whiteTexture = new Texture(pixmap);
                pixmap.dispose();
            }
            final Rectangle background = getBackgroundBounds();
            batch.setColor(color);
            batch.draw(_whiteTexture, background.x, background.y - background.height, background.width, background.height);
            batch.setColor(Color.WHITE);
        }

        if (_content != null) {
            _content.draw(batch);
        }
    }

    @Override
    public void setDimensions(Rectangle dimensions) {
        if (dimensions != null) {
            _bounds = dimensions;
            layout();
        }
    }

    @Override
    public void setPosition(Vector2 position) {
        if (position != null) {
            setPosition(position.x, position.y);
        }
    }

    @Override
    public void setPosition(float x, float y) {
        _bounds.setPosition(x, y);
        layout();
    }

    @Override
    public Vector2 getDrawableSize() {
        return _bounds.getSize(new Vector2());
    }

    @Override
    public void dispose() {
        if (_whiteTexture != null) {
            _whiteTexture.dispose();
            _whiteTexture = null;
        }
        if (_content != null) {
            _content.dispose();
            _content = null;
        }
    }

    /**
     * The cell less the style margins; y is the top edge.
     */
    private Rectangle getBackgroundBounds() {
        return new Rectangle(_bounds.x + _style.getMarginLeft(), _bounds.y - _style.getMarginTop(),
                _bounds.width - _style.getMarginLeft() - _style.getMarginRight(),
                _bounds.height - _style.getMarginTop() - _style.getMarginBottom());
    }

    private void layout() {
        if (_content == null || _bounds.width <= 0 && _bounds.height <= 0) {
            return;
        }
        final Rectangle background = getBackgroundBounds();
        final float padding = _style.getPadding();
        _content.setDimensions(new Rectangle(background.x + padding, background.y - padding,
                background.width - 2 * padding, background.height - 2 * padding));
    }
}
