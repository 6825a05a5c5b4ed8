package com.torsara.sdk.view.list;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.torsara.sdk.interfaces.IFontGenerator;

/**
 * Converts a passed T item into a ContentItem.
 * The model is assumed to have a toString method, which
 * will be used to create text for insertion into a ContentItem
 *
 * @param <T> the item type to convert into a ContentItem (generic)
 */
public class DefaultContentRenderer<T> extends ContentRenderer<T> {

	/**
	 * Instantiates a new renderer w/ required dependencies.
	 * @param fontGenerator the app font generator.
	 * @param assetResolver the filehandle resolver to use for obtaining assets.
	 */
	public DefaultContentRenderer(final IFontGenerator fontGenerator, final FileHandleResolver assetResolver) {
		super(fontGenerator, assetResolver);
	}


	/**
     * Renders a T item into a IDrawable
     * @param item to be rendered
     * @return a renderable content item
     */
    @Override
    public IDrawable renderItem(T item) {
        return createContentItem(item);
    }

    /**
     * Creates a ContentItem for the specified item
     * @return a ContentItem for the passed in item
     */
    private ContentItem createContentItem (T item) {
        BitmapFontCache cache = new BitmapFontCache(_font, true);
        // The text comes from toString, so a null item throws here. The text starts at the origin
        // and ContentItem repositions it later.
        cache.setText(item.toString(), 0, 0);

        return new ContentItem(cache, _alignment);
    }

	@Override
	public void dispose() {
		// Nulling the font makes a second dispose call do nothing.
		if (_font != null) {
			_font.dispose();
			_font = null;
		}
	}
}
