/*
 * Shows a single-column ListBox of strings on a libGDX screen and lets the keyboard change it
 * while it runs. The constructor builds the item and footer renderers, the list box and its
 * observable data, and takes over keyboard input. show creates the SpriteBatch and applies the
 * size, colors and item style. resize points the batch at a pixel camera, and render clears the
 * window and draws the list each frame. The batch exists only after show, so render, resize and
 * dispose must not run before it. keyDown selects items, swaps the data source or moves and
 * resizes the list's rectangle by 10 units per key press.
 */
package com.torsara.apps.example;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.torsara.common.logging.ILog;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.model.ObserveableCollection;
import com.torsara.sdk.view.list.ContentItemAlignment;
import com.torsara.sdk.view.list.ContentRenderer;
import com.torsara.sdk.view.list.DefaultContentRenderer;
import com.torsara.sdk.view.list.DefaultFooterRenderer;
import com.torsara.sdk.view.list.ItemStyle;
import com.torsara.sdk.view.list.ListBox;

public class ListScreen implements Screen, InputProcessor {

    public static final String TAG = "ListScreen";

    /**
     * Grey level used for the red, green and blue channels of the clear color; alpha is always 1.
     */
    private final static float CLEAR_COLOR = 0.1f;

    private final IServiceProvider _serviceProvider;
    private final ILog _log;

    private SpriteBatch _batch;

    private ListBox _listBox;

    /**
     * The collection currently bound to the list box; the Z key replaces it with a new one.
     */
    private ObserveableCollection<String> _listData;

    public ListScreen(IServiceProvider serviceProvider) {

        // libGDX keeps a single input processor, so this replaces any earlier one as soon as the
        // screen is built, not when it is shown.
        Gdx.input.setInputProcessor(this);

        _serviceProvider = serviceProvider;
        _log = serviceProvider.getLog().getSubLog(TAG);

        IFontGenerator fontGenerator = _serviceProvider.getFontGenerator();
        FileHandleResolver assetResolver = _serviceProvider.getAssetHandleResolver();

        ContentRenderer renderer = new DefaultContentRenderer<String>(fontGenerator, assetResolver);
        renderer.setContentAlignment(ContentItemAlignment.CENTERED_VERTICAL);

        ContentRenderer footerRenderer = new DefaultFooterRenderer<String>(fontGenerator, assetResolver);
        footerRenderer.setContentAlignment(ContentItemAlignment.CENTERED);

        _listBox = new ListBox(renderer, footerRenderer);
        _listBox.setItemHeight(50);
        _listBox.setUseAlternateColumn(false);
        _listBox.setMargins(10);
        _listBox.setColumnQty(1);
        _listBox.setAlwaysUseFooter(false);

        _listData = new ObserveableCollection<String>();
        _listBox.setItems(_listData);

        _listData.add("Item one.");
        _listData.add("Item two.");
        _listData.add("Item three with extra long text.");


    }

    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(CLEAR_COLOR, CLEAR_COLOR, CLEAR_COLOR, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        // The finally block ends the batch even when draw throws, so the next frame's begin does
        // not fail because the batch is still drawing. The error is printed and logged as a
        // warning, and the frame loop keeps going.
        try {
            _batch.begin();
            _listBox.draw(_batch);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            _log.warn("Error on render " + ex);

        } finally {
            _batch.end();
        }
    }

    @Override
    public void resize(int width, int height) {

        // Centering the camera at half the size puts the origin at the bottom-left corner with one
        // unit per pixel. For example, at 800x600 the camera sits at (400, 300) and shows x from 0
        // to 800 and y from 0 to 600.
        Camera camera = new OrthographicCamera(width, height);
        camera.position.set(width / 2.0f, height / 2.0f, 0);
        camera.update();

        _batch.setProjectionMatrix(camera.combined);
    }

    @Override
    public void show() {

        // The batch is created only when absent, so calling show again after hide reuses the same
        // batch rather than making a second one.
        if (_batch == null) {
            _batch = new SpriteBatch();
        }

        try {
            // The list covers 500 by 200 units starting at the origin, which under the camera set
            // in resize is the bottom-left corner of the window.
            Rectangle listDimensions = new Rectangle(0, 0, 500, 200);
            _listBox.setDimensions(listDimensions);

            _listBox.setListBackgroundColor(new Color(0.0f, 1.0f, 0.0f, 0.5f));

            Color itemBackground = new Color(0.0f, 0.0f, 1.0f, 1.0f);
            Color itemAlternate = new Color(1.0f, 0.0f, 0.0f, 1.0f);
            Color itemSelected = new Color(1.0f, 1.0f, 0.0f, 1.0f);
            ItemStyle style = new ItemStyle(itemBackground, itemAlternate, itemSelected, 0, 0);
            style.setPadding(5);
            style.setMargins(10, 0, 0, 0);
            _listBox.setItemStyle(style);

        } catch (GdxRuntimeException ex) {
            _log.error("Failed to initialize generic white texture. " + ex.getMessage());

            _serviceProvider.getAppStatusListener().onStateChanged(AppState.Error);
        }
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
    }

    /**
     * Releases both the batch and the list box; show must have run, or _batch is still null here.
     */
    @Override
    public void dispose() {
        _batch.dispose();
        _listBox.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {

        // A copy of the list's rectangle is edited and handed back through setDimensions, so each
        // movement or size key changes one field by 10. For example, W on the initial (0, 0, 500,
        // 200) gives (0, 10, 500, 200).
        Rectangle listDim = new Rectangle(_listBox.getDimensions());

        switch (keycode) {

            // Number keys 0 to 3 pass their digit to setSelectedItem as the item index.
            case Input.Keys.NUM_0: {
                _listBox.setSelectedItem(0);
                break;
            }

            case Input.Keys.NUM_1: {
                _listBox.setSelectedItem(1);
                break;
            }

            case Input.Keys.NUM_2: {
                _listBox.setSelectedItem(2);
                break;
            }

            case Input.Keys.NUM_3: {
                _listBox.setSelectedItem(3);
                break;
            }

            // X hands the list box null as its items, while _listData still refers to the old
            // collection.
            case Input.Keys.X: {
                _listBox.setItems(null);
                break;
            }

            // Z binds a new collection, adds four items and stores it in _listData, so later
            // changes go to the new collection.
            case Input.Keys.Z: {
                _listData = new ObserveableCollection<String>();
                _listBox.setItems(_listData);
                _listData.add("Item A.");
                _listData.add("Item B.");
                _listData.add("Item C.");
                _listData.add("Item D.");
                break;
            }

            case Input.Keys.W: {
                listDim.y += 10;
                _listBox.setDimensions(listDim);
                break;
            }

            case Input.Keys.S: {
                listDim.y -= 10;
                _listBox.setDimensions(listDim);
                break;
            }

            case Input.Keys.A: {
                listDim.x -= 10;
                _listBox.setDimensions(listDim);
                break;
            }

            case Input.Keys.D: {
                listDim.x += 10;
                _listBox.setDimensions(listDim);
                break;
            }

            case Input.Keys.R: {
                listDim.height += 10;
                _listBox.setDimensions(listDim);
                break;
            }

            case Input.Keys.F: {
                listDim.height -= 10;
                _listBox.setDimensions(listDim);
                break;
            }

            case Input.Keys.E: {
                listDim.width += 10;
                _listBox.setDimensions(listDim);
                break;
            }

            case Input.Keys.Q: {
                listDim.width -= 10;
                _listBox.setDimensions(listDim);
                break;
            }
        }

        // Every key, handled or not, is reported as consumed.
        return true;
    }

    /**
     * The remaining input callbacks return false, so this screen leaves those events unhandled.
     */
    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }
}
