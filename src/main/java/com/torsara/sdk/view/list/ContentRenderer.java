package com.torsara.sdk.view.list;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;
import com.torsara.sdk.interfaces.FontType;
import com.torsara.sdk.interfaces.IFontGenerator;

/**
 * Converts item objects into IDrawables. This can be done in a default manner
 * by using the DefaultContentRenderer or can be inherited and customized as desired.
 *
 * Items can be images, text, etc.
 */
public abstract class ContentRenderer<T> implements Disposable {
	protected static final int DEFAULT_FONT_SIZE = 30;

	protected BitmapFont _font;

	protected final FileHandleResolver _assetResolver;

	protected ContentItemAlignment _alignment;

	/**
	 * Instantiates a new renderer w/ required dependencies.
	 * @param fontGenerator the app font generator.
	 * @param assetResolver the filehandle resolver to use for obtaining assets.
	 */
	protected ContentRenderer(final IFontGenerator fontGenerator, final FileHandleResolver assetResolver) {
		// One font per renderer is shared by every item it renders. Subclasses dispose it, after
		// which renderItem can no longer build text.
		_font = fontGenerator.generateDefaultFont(DEFAULT_FONT_SIZE, FontType.NORMAL);
		_assetResolver = assetResolver;
		// ContentItem copies the alignment when it is built, so later changes only affect items
		// rendered afterwards.
		_alignment = ContentItemAlignment.NONE;
	}

	/**
	 * Sets the alignment of the content in the list
	 * @param alignment how the content should to be positioned
	 */
    public void setContentAlignment(ContentItemAlignment alignment){
		this._alignment = alignment;
	}

	/**
	 * Produces visuals for the passed item
	 *
	 * @param item the item to be rendered
	 * @return a drawable that represents the passed item
	 */
	public abstract IDrawable renderItem(T item);
}
