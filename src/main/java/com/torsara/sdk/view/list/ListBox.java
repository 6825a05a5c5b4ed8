package com.torsara.sdk.view.list;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.torsara.sdk.model.ObserveableCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out rendered items in a grid filled column by column, with rows counted from the top. An
 * optional footer takes the bottom-right cell. Every change to the observed collection re-renders
 * all items.
 */
public class ListBox implements IObserver, IDrawable {
	private Texture _backgroundTexture;
	private Texture _border;
	private Color _listBackgroundColor;

	private ItemStyle _itemStyle;

	private float _marginLeft;
	private float _marginRight;
	private float _marginTop;
	private float _marginBottom;

	private Rectangle _dimensions;
	private float _itemHeight;
	private int _columnQty;
	private boolean _useAlternateColumn;
	private boolean _alwaysUseFooter;
	private boolean _showFooter;
	private int _selectedItem;
	private int _maxItemCount;

	private List<ListItem> _containers;
	private ObserveableCollection _items;
	private ListItem _footerItem;

	private ContentRenderer _renderer;
	private ContentRenderer _footerRenderer;

	//region Constructors
	/**
	 * Instantiates a new ListBox
	 * @param renderer the desired ContentRenderer
	 */
	public ListBox(ContentRenderer renderer) {
		initializeDefaultValues();

		_renderer = renderer;
		_footerRenderer = null;
	}

	/**
	 * Instantiates a new ListBox
	 * @param renderer the desired ContentRenderer
	 * @param footerRenderer the desired Footer ContentRenderer
	 */
	public ListBox(ContentRenderer renderer, ContentRenderer footerRenderer) {
		initializeDefaultValues();

		_renderer = renderer;
		_footerRenderer = footerRenderer;
	}

	//endregion

	//region draw methods
	/**
	 * Renders the ListBox and its contents
	 * @param batch the currently begun SpriteBatch
	 */
	@Override
	public void draw(SpriteBatch batch) {
		if (_listBackgroundColor != null) {
			float color = batch.getPackedColor();
			batch.setColor(_listBackgroundColor);
			// The opaque white texture takes on the batch color, so one texture serves any
			// background color.
			batch.draw(_backgroundTexture, _dimensions.x, _dimensions.y, _dimensions.width, _dimensions.height);
			batch.setColor(color);
		}

		if(_border != null) {
			batch.draw(_border, _dimensions.x, _dimensions.y, _dimensions.width, _dimensions.height);
		}

		if (_containers != null && !_containers.isEmpty()) {
			drawContainers(batch);
		}

		// Render the footer, if applicable
		if (_showFooter && _footerItem != null) {
			_footerItem.draw(batch);
		}
	}

	@Override
	public Vector2 getDrawableSize() {
		return _dimensions.getSize(new Vector2());
	}

	//endregion

	//region disposal methods
	/**
	 * Cleans up used resources by the ListBox
	 */
	@Override
	public void dispose() {
		if (_backgroundTexture != null) {
			_backgroundTexture.dispose();
			// Clear the color so the disposed background texture is no longer drawn
			_listBackgroundColor = null;
		}

		if (_border != null) {
			_border.dispose();
			_border = null;
		}

		if (_renderer != null) {
			_renderer.dispose();
			_renderer = null;
		}

		if (_footerRenderer != null) {
			_footerRenderer.dispose();
			_footerRenderer = null;
		}

		if (_items != null) {
			_items.removeObserver(this);
			_items = null;
		}

		// Renderers are released before the items they produced.
		clearContent();
	}
	//endregion

	//region IObserver Impl

	/**
	 * Occurs when an ObserveableCollection changes notifies this ListBox instance
	 */
	@Override
	public void onCollectionChanged() {
		resetContent();
	}

	//endregion

	//region Public Properties

	@Override
	public void setDimensions(Rectangle dimensions) {
		if( dimensions != null ){
			this._dimensions = dimensions;
			// Re-lays out the existing items without rendering them again.
			fillList();
		}
	}

	@Override
	public void setPosition(Vector2 position) {
		if( position != null ) {
			// This changes the same Rectangle passed to setDimensions and returned by
			// getDimensions, so the caller's instance moves too.
			_dimensions.setPosition(position);
			fillList();
		}
	}

	@Override
	public void setPosition(float x, float y) {
		_dimensions.setPosition(x, y);
		fillList();
	}

	public Vector2 getPosition() {
		return _dimensions.getPosition(new Vector2());
	}

	public Rectangle getDimensions() {
		return _dimensions;
	}

	/**
	 * Sets the ObserveableCollection for this ListBox instance.
	 * @param items the ObserveableCollection to display
	 */
	public void setItems(ObserveableCollection items) {
		if (_items != null) {
			_items.removeObserver(this);
			_items = null;
		}

		if (items != null) {
			_items = items;
			_items.addObserver(this);
		}

		onCollectionChanged();
	}

	/**
	 * Sets the background fill for this ListBox
	 * @param backgroundColor Color to fill background
	 */
	public void setListBackgroundColor (Color backgroundColor) {
		_listBackgroundColor = backgroundColor;
	}


	/**
	 * Sets the ItemStyle for this ListBox.
	 * An ItemStyle, if provided, will be applied
	 * to all current and subsequent ListItems
	 *
	 * @param style The ItemStyle to apply
	 */
	public void setItemStyle(ItemStyle style){
		_itemStyle = style;
		resetContent();
	}

	public ItemStyle getItemStyle() {
		return _itemStyle;
	}

	/**
	 * Sets the border texture used for this ListBox
	 * @param listBorder the desired border
	 */
	public void setListBorder (Texture listBorder) {
		_border = listBorder;
	}

	/**
	 * Sets the Margins for this ListBox
	 * @param marginLeft Left margin value (in pixels)
	 * @param marginRight Right margin value (in pixels)
	 * @param marginTop Top margin value (in pixels)
	 * @param marginBottom Bottom margin value (in pixels)
	 */
	public void setMargins(float marginLeft, float marginRight, float marginTop, float marginBottom) {
		_marginLeft = marginLeft;
		_marginRight = marginRight;
		_marginTop = marginTop;
		_marginBottom = marginBottom;

		resetContent();
	}

	/**
	 * Sets the Margins for this ListBox
	 * @param margin Margin value (in pixels) used for left, right, top, and bottom margins
	 */
	public void setMargins(float margin) {
		_marginLeft = margin;
		_marginRight = margin;
		_marginTop = margin;
		_marginBottom = margin;

		resetContent();
	}

	/**
	 * Sets the consistent height for items in the list
	 * @param height the desired height of each item
	 */
	public void setItemHeight(float height) {
		// Neither item height nor column count re-lays out the list. They take effect on the next
		// setDimensions, setPosition or content reset.
		_itemHeight = height;
	}

	/**
	 * Sets the number of columns for the list
	 * @param columnQty the desired number of columns
	 */
	public void setColumnQty (int columnQty) {
		_columnQty = columnQty;
	}

	/**
	 * Sets whether or not to use alternating coloring in a column/rowwise manner.
	 * @param useAlternateColumn whether or not to use alternating color in a columnar manner. Set to false to alternate rows. Set to true to alternate columns.
	 */
	public void setUseAlternateColumn (boolean useAlternateColumn) {
		_useAlternateColumn = useAlternateColumn;
	}

	/**
	 * Sets whether or not the ListBox will always show a footer, regardless of how many items are in list
	 * @param alwaysUseFooter whether the ListBox will always show a footer
	 */
	public void setAlwaysUseFooter (boolean alwaysUseFooter) {
		if (_footerRenderer != null) {
			// Ignored when no footer renderer was given.
			_alwaysUseFooter = alwaysUseFooter;
		}
	}

	/**
	 * Sets the selected item's index.
	 * @param selectedItem the index of the item that should be marked as selected. Use -1 to reset, or a value less than item collection size to select that item.
	 */
	public void setSelectedItem (int selectedItem) {
		// An index outside the current containers becomes -1, meaning no selection.
		_selectedItem = _containers != null && !_containers.isEmpty() && selectedItem >= 0 && selectedItem < _containers.size() ? selectedItem : -1;
		resetContent();
	}
	//endregion

	//region Private Methods
	/**
	 * Renders all of the visible ListBox containers
	 */
	private void drawContainers(final SpriteBatch batch) {
		// Only the cells that fit are drawn; the remaining containers stay rendered but hidden.
		for (int i = 0; i < _maxItemCount; i++) {
			ListItem listItem = _containers.get(i);
			listItem.draw(batch);
		}
	}

	/**
	 * Reset the content of the List
	 */
	private void resetContent() {
		// Clean up any previously initialized containers
		if (_containers != null && !_containers.isEmpty()){
			clearContent();
		}

		if (_items != null) {
			_containers = renderItems(_items.getItems());
		}

		if (_containers != null && !_containers.isEmpty()) {
			fillList();
		}
	}

	/**
	 * Initializes values to initial defaults
	 */
	private void initializeDefaultValues() {
		_alwaysUseFooter = false;

		_marginLeft = 0;
		_marginRight = 0;
		_marginTop = 0;
		_marginBottom = 0;

		// Non-zero defaults keep the divisions by _itemHeight and _columnQty finite before the
		// caller configures them.
		_dimensions = new Rectangle(1, 1, 1, 1);
		_itemHeight = 1;
		_columnQty = 1;
		_selectedItem = -1;

		_containers =  new ArrayList<ListItem>();

		_itemStyle = new ItemStyle();

		initializeBackgroundTexture();
	}


	/**
	 * Initialize 2x2 background texture (initialized to opaque white)
	 */
	private void initializeBackgroundTexture() {
		Pixmap pm = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
		pm.setColor(1f, 1f, 1f, 1f);
		pm.fill();
		_backgroundTexture = new Texture(pm);
		_backgroundTexture.bind();
		// The pixels are uploaded when the Texture is built, so the Pixmap can be released.
		pm.dispose();
	}
	/**
	 * Disposes of list content and footer instances
	 */
	private void clearContent() {
		if (_containers != null) {
			for (IDrawable drawable : _containers) {
				drawable.dispose();
			}
			// Set to null rather than emptied; callers check for null before using it.
			_containers = null;
		}

		if (_footerItem != null) {
			_footerItem.dispose();
			_footerItem = null;
		}
	}

	/**
	 * Renders an Iterable list of T items into ListItems
	 * @param collection to be rendered
	 * @return a list of renderable list items
	 */
	private List<ListItem> renderItems (Iterable collection) {
		List<ListItem> listItems = new ArrayList<ListItem>();

		for (Object item : collection) {
			IDrawable drawable = this._renderer.renderItem(item);
			ListItem renderedItem = createListItem(drawable);

			listItems.add(renderedItem);
		 }

		 return listItems;
	}

	/**
	 * Creates a ListItem from the an IDrawable object
	 * @return a ListItem
	 */
	private ListItem createListItem(IDrawable contentItem) {
		ListItem listItem = new ListItem(contentItem);
		listItem.setStyle(_itemStyle);

		return listItem;
	}

	/**
	 * Places the rendered list items into containers on screen. If a footer is required,
	 * it is positioned as a container as well.
	 */
	private void fillList() {
		if (_containers != null) {
			Vector2 contentDim = measureContentFit();
			Rectangle adjustedListDim = getAdjustedListDimensions();

			// Example: 2 columns, height 300, no margins, item height 50 gives 2 x 6 = 12 cells,
			// so 20 items show 12.
			_maxItemCount = Math.min(_containers.size(), (int) (contentDim.x * contentDim.y));

			if (_footerRenderer != null) {
				setFooterState(contentDim, adjustedListDim);
			}

			setListItems(contentDim, adjustedListDim);
		}
	}

	/**
	 * Measure the amount of ListItems that will fit in the ListBox and represent them as a vector
	 * @return Vector2(# of items wide, # of items high)
	 */
	private Vector2 measureContentFit() {
		final Vector2 maxContentItems = new Vector2(0, 0);

		if (!_containers.isEmpty()) {
			float availableHeight = _dimensions.height - _marginTop - _marginBottom;

			maxContentItems.x = _columnQty;
			// Only whole rows count. A usable height of 330 with item height 50 gives 6 rows.
			maxContentItems.y = (int) (availableHeight / _itemHeight);
		}

		return maxContentItems;
	}

	/**
	 * Make room for margins by changing list dimensions
	 * @return modified list rectangle with new bounds
	 */
	private Rectangle getAdjustedListDimensions() {
		Rectangle adjustedListDim = new Rectangle(_dimensions.x, _dimensions.y, _dimensions.width, _dimensions.height);

		adjustedListDim.x += _marginLeft;
		// y is the bottom edge, so only the bottom margin shifts it. The top margin only reduces
		// the height.
		adjustedListDim.y += _marginBottom;
		adjustedListDim.width -= _marginRight + _marginLeft;
		// Each column gets an equal share of the usable width.
		adjustedListDim.width /= _columnQty;
		adjustedListDim.height -= _marginTop + _marginBottom;

		return adjustedListDim;
	}

	/**
	 * Configure the footer for appropriate state if applicable
	 */
	private void setFooterState(Vector2 contentDim, Rectangle adjustedListDim) {
		int containerCount = _containers.size();
		int maxContainersInList = (int) (contentDim.x * contentDim.y);

		// A footer appears when items overflow or it is always on. When the grid is full, it takes
		// one item's cell. Example: 12 cells and 20 items show 11 items plus "+ 9 more".
		if (_maxItemCount > 0 && (containerCount > maxContainersInList || _alwaysUseFooter)) {
			if (containerCount >= maxContainersInList) {
				// Make room for footer container
				_maxItemCount = Math.max(_maxItemCount - 1, 0);
			}

			// Format footer ListItem
			_showFooter = true;
			int drawCount = _maxItemCount + 2;
			renderFooter(containerCount - _maxItemCount);

			// The footer sits in the last row of the last column.
			setItemBackgroundState(_footerItem, drawCount, (int) contentDim.y - 1, (int) contentDim.x - 1);
			setItemDimensions(_footerItem, adjustedListDim, (int) contentDim.y - 1, (int) contentDim.x - 1);
		} else {
			_showFooter = false;
		}
	}

	/**
	 * Renders the drawable to represent the hidden items in a footer
	 * @param hiddenItemCount the amount of hidden items to represent
	 */
	private void renderFooter(int hiddenItemCount) {
		if (_footerRenderer != null) {
			IDrawable drawable = this._footerRenderer.renderItem(hiddenItemCount);

			if (_footerItem != null) {
				_footerItem.dispose();
				_footerItem = null;
			}

			_footerItem = createListItem(drawable);
		}
	}

	/**
	 * Set list item state appropriately
	 */
	private void setListItems(Vector2 contentDim, Rectangle adjustedListDim) {
		int drawCount = 0;

		// Fills down a column before moving right. With 6 rows, item 6 lands at column 1, row 0.
		for (int col = 0; col < contentDim.x; col++) {
			for (int row = 0; row < contentDim.y; row++) {
				final ListItem listItem = _containers.get(drawCount);

				setItemBackgroundState(listItem, drawCount, row, col);
				setItemDimensions(listItem, adjustedListDim, row, col);

				// Increment draw count and check it against total amount
				drawCount++;
				if (drawCount >= _maxItemCount) {
					return;
				}
			}
		}
	}

	/**
	 * Set the state of the list item appropriately based on
	 * selected state and alternating colors
	 * @param listItem the list item to set state for
	 * @param drawCount the item number of the list item
	 * @param row the row # of the list item
	 * @param col the column # of the list item
	 */
	private void setItemBackgroundState(final ListItem listItem, final int drawCount, final int row, final int col) {
		// Selection takes precedence over the alternating pattern.
		if (_selectedItem == drawCount) {
			listItem.setIsSelected(true);
		} else if (getItemUsesAltPattern(col, row)) {
			listItem.setIsAlternate(true);
			listItem.setIsSelected(false);
		} else {
			listItem.setIsSelected(false);
			listItem.setIsAlternate(false);
		}
	}

	/**
	 * Determine if row or column # matches up with alternation setting
	 * @param col the column # of the list item
	 * @param row the row # of the list item
	 * @return whether the ListItem should use the alternate color pattern
	 */
	private boolean getItemUsesAltPattern(final float col, final float row) {
		// Alternation uses odd columns or odd rows; rows restart at 0 in each column.
		return _useAlternateColumn ? col % 2 != 0 : row % 2 != 0;
	}

	/**
	 * Set ListItem bounds and its corresponding text bounds.
	 * @param item the ListItem whose bounds to set
	 * @param listDim the usable portion of the ListBox's dimensions (taking margins into consideration)
	 * @param row the row # of the ListItem
	 * @param col the column # of the ListItem
	 */
	private void setItemDimensions(IDrawable item, final Rectangle listDim, final int row, final int col) {
		final float posX = listDim.x + (col * listDim.width);
		// This is the top edge of the row, counted down from the usable top. Example: y=0, height
		// 300, item height 50, row 1 gives 250.
		final float posY = listDim.y + listDim.height - (row * _itemHeight);

		final Rectangle dimensions = new Rectangle(posX, posY, listDim.width, _itemHeight);

		item.setDimensions(dimensions);
	}
	//endregion
}
