package com.torsara.sdk.view.list;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.torsara.sdk.interfaces.IFontGenerator;

/**
 * Converts an integer into a ContentItem by
 * surrounding it with a '+' and 'more' string
 */
public class DefaultFooterRenderer<T> extends ContentRenderer<T> {
	/**
	 * Instantiates a new renderer w/ required dependencies.
	 * @param fontGenerator the app font generator.
	 * @param assetResolver the filehandle resolver to use for obtaining assets.
	 */
	public DefaultFooterRenderer(final IFontGenerator fontGenerator, final FileHandleResolver assetResolver) {
		super(fontGenerator, assetResolver);
	}

	/**
     * Renders a T item into a ContentItem
     * @param item to be rendered
     * @return a renderable list item
     */
    @Override
    public IDrawable renderItem(T item) {
        // The item must be an Integer, the hidden-item count from ListBox. Anything else throws
        // ClassCastException, and null throws on unboxing. Example: 5 renders "+ 5 more".
        return createFooterItem((Integer) item);
    }

    /**
     * Clean up used resources by the DefaultFooterRenderer
     */
    @Override
    public void dispose(){
        // Nulling the font makes a second dispose call do nothing.
        if (_font != null) {
            _font.dispose();
            _font = null;
        }
    }

    //region Private Methods

    /**
     * Creates a ContentItem with a footer representation for the passed item
     * @return a ContentItem with a footer representation for the passed in item
     */
    private ContentItem createFooterItem (int hiddenItemCount) {
        BitmapFontCache cache = new BitmapFontCache(_font, true);
        cache.setText("+ " + hiddenItemCount + " more", 0, 0);

        return new ContentItem(cache, _alignment);
    }

    //endregion
}
