package com.torsara.sdk.view.list;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;

/**
 * Wraps either a Sprite or a BitmapFontCache, set by the constructor used. When both could apply,
 * the image branch wins in draw, size and positioning.
 */
public class ContentItem implements IDrawable {
    private Sprite _image;
    private BitmapFontCache _fontCache;
    private Rectangle _containerBounds;
    private final ContentItemAlignment _alignment;

    /**
     * Instantiates a new ContentItem from an image.
     *
     * @param image the image to wrap
     */
    public ContentItem(Sprite image, ContentItemAlignment alignment){
        _image = image;
        _fontCache = null;
        _alignment = alignment;
    }

    /**
     * Instantiates a new ContentItem from a BitmapFontCache.
     *
     * @param fontCache the BitmapFontCache to wrap
     */
    public ContentItem(BitmapFontCache fontCache, ContentItemAlignment alignment){
        _fontCache = fontCache;
        _image = null;
        _alignment = alignment;
    }

    /**
     * Renders the contained object at its current position
     * @param batch the currently begun SpriteBatch
     */
    @Override
    public void draw(SpriteBatch batch){
        if (_image != null) {
            _image.draw(batch);
        } else {
            if (_fontCache != null && _fontCache.getFont() != null){
                _fontCache.draw(batch);
            }
        }
    }

    /**
     * Sets the container boundary of the object to the specified rectangle
     * @param dimensions the dimensions and coordinates to use
     */
    @Override
    public void setDimensions(Rectangle dimensions){
        _containerBounds = dimensions;
        updateContentPosition();
    }

    @Override
    public void setPosition(Vector2 position) {
        if( position != null )
            setPosition(position.x, position.y);
    }

    @Override
    public void setPosition(float x, float y) {
        // _containerBounds is null until setDimensions has been called, so that call must come
        // first.
        _containerBounds.setPosition(x, y);
        updateContentPosition();
    }

    @Override
    public Vector2 getDrawableSize() {
        if (_image != null) {
            return new Vector2(_image.getWidth(), _image.getHeight());
        }

        BitmapFont.TextBounds textBounds = _fontCache.getBounds();

        return new Vector2(textBounds.width, textBounds.height);
    }

    /**
     * Cleans up used resources by the ContentItem
     */
    @Override
    public void dispose(){
        // Null 'Disposable' content instances for GC
        _image = null;
        _fontCache = null;
    }

    //region Private Methods

    /**
     * Update the position of this object to it's current alignment value
     */
    private void updateContentPosition(){
        if (_image != null) {
            // The image is fitted before it is measured, so alignment uses the scaled size.
            resizeImage();

            Rectangle imageBounds = new Rectangle();
            imageBounds.width = _image.getWidth();
            imageBounds.height = _image.getHeight();

            Vector2 alignedPosition = getAlignedContentPosition(imageBounds);
            // The aligned y is the top edge, because containers grow downward from their y.
            // Sprites are placed by their bottom-left corner, so the height is subtracted.
            // Example: y=100, container height 40, image height 20 gives top 90 and bottom 70.
            _image.setPosition(alignedPosition.x, alignedPosition.y - _image.getHeight());
        } else {
            Rectangle fontBounds = new Rectangle();
            fontBounds.width = _fontCache.getBounds().width;
            fontBounds.height = _fontCache.getBounds().height;

            Vector2 alignedPosition = getAlignedContentPosition(fontBounds);
            // Text from a BitmapFontCache is positioned by its top, so no height is subtracted
            // here, unlike the image branch.
            _fontCache.setPosition(alignedPosition.x, alignedPosition.y);
        }
    }

    /**
     * Get the aligned position of the drawable based upon it's current
     * bounds and size.
     * @return a Vector2 of the aligned position in absolute screen space.
     */
    private Vector2 getAlignedContentPosition(Rectangle bounds){
        Vector2 alignedPosition = new Vector2();

        // _alignment must not be null; a switch on a null enum throws NullPointerException.
        switch (_alignment) {
            case CENTERED_VERTICAL:
                // layout is reversed so height is negative
                float vertY = centerItem(bounds.height * -1, _containerBounds.height * -1, _containerBounds.y);
                alignedPosition.set(_containerBounds.x, vertY);
                break;
            case CENTERED_HORIZONTAL:
                float horizX = centerItem(bounds.width, _containerBounds.width, _containerBounds.x);
                alignedPosition.set(horizX, _containerBounds.y);
                break;
            case CENTERED:
                float centerX = centerItem(bounds.width, _containerBounds.width, _containerBounds.x);
                // layout is reversed so height is negative
                float centerY = centerItem(bounds.height * -1, _containerBounds.height * -1, _containerBounds.y);

                alignedPosition.set(centerX, centerY);
                break;
            case NONE:
                alignedPosition.set(_containerBounds.x, _containerBounds.y);
        }

        return alignedPosition;
    }

    /**
     * Resize the image to fit inside of the confines of _containerBounds
     */
    private void resizeImage() {
        // Scaling.fit keeps the aspect ratio. A 200x100 image in a 100x100 container becomes
        // 100x50.
        Vector2 scaling = Scaling.fit.apply(_image.getWidth(), _image.getHeight(), _containerBounds.width,
            _containerBounds.height);

        _image.setSize(scaling.x, scaling.y);
    }

    /**
     * Center an item inside of a container.
     * @param itemLength the dimensional value of the item to center
     * @param containerLength the dimensional value of the container to
     *                         center inside of
     * @param containerOrdinate the starting ordinate of the container
     * @return the ordinate at which the item starts when centered inside the container
     */
    private static float centerItem(float itemLength, float containerLength, float containerOrdinate){
        float centerOfItem = itemLength / 2;
        float centerOfContainer = containerLength / 2;

        // Example: ordinate 10, container 100, item 20 gives 10 + 50 - 10 = 50. Negative lengths
        // give the downward variant.
        return containerOrdinate + centerOfContainer - centerOfItem;
    }

    //endregion
}
