/*
 * Loads a window width and height from persisted settings when constructed, and falls back to a
 * size computed from the screen's maximum window bounds when either stored value is missing or
 * zero. Landscape mode bases the default on the usable width and derives a 16:9 height. Portrait
 * mode bases it on the usable height and makes the width 9/16 of it. Width and height are cached
 * in fields, while the full-screen flag is read from settings on every call. set writes back only
 * the values that changed.
 */
package com.torsara.player;

import com.torsara.common.logging.ILog;
import com.torsara.player.util.settings.Settings;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

public class DisplaySettings {

	// Setting constants.
	// -------------------------------------------------------------------------
	private static final String WIDTH_KEY = "display_width";
	private static final String HEIGHT_KEY = "display_height";
	private static final String FULLSCREEN_KEY = "display_fullscreen";

	// Fields.
	// -------------------------------------------------------------------------
	private static final int HD_WIDTH = 1920;
	/**
	 * Subtracted from the usable width in landscape so that the default window stays smaller than
	 * the screen; HEIGHT_BUFFER plays the same role for the height in portrait.
	 */
	private static final int WIDTH_BUFFER = 250;
	private static final int HEIGHT_BUFFER = 100;

	private final Settings _settings;
	private final boolean _isLandscape;
	private final ILog _log;
	private int _width, _height;

	// Constructors.
	// -------------------------------------------------------------------------
	public DisplaySettings(Settings settings, boolean isLandscape, ILog log) {
		_settings = settings;
		_isLandscape = isLandscape;
		_log = log.getSubLog(this);
		initialize();
	}

	// Methods.
	// -------------------------------------------------------------------------
	private void initialize() {
		_width = _settings.getInt(WIDTH_KEY, 0);
		_height = _settings.getInt(HEIGHT_KEY, 0);
		// A zero in either dimension, which is also what an absent key returns, discards both
		// stored values and uses the computed default pair.
		if (_width == 0 || _height == 0) {
			int[] defaultDimensions = getDefaultDimensions();
			_width = defaultDimensions[0];
			_height = defaultDimensions[1];
		}
		_log.info("Width: %s, Height: %s, FullScreen: %s",
				Integer.toString(_width), Integer.toString(_height),
				Boolean.toString(getFullScreen()));
	}

	public int[] getDefaultDimensions() {
		int[] dimensions = new int[2];
		if (_isLandscape) {
			dimensions[0] = Math.min(HD_WIDTH, getMaxWindow().width
					- WIDTH_BUFFER);
			// Example: 2170 usable pixels give a width of min(1920, 2170 - 250) = 1920 and a
			// height of 1920 * 9 / 16 = 1080.
			dimensions[1] = (dimensions[0] * 9) / 16;
		} else {
			// Portrait also caps the height at HD_WIDTH. For example, 1180 usable pixels give a
			// height of 1080 and a width of 1080 * 9 / 16 = 607, because integer division
			// truncates.
			dimensions[1] = Math.min(HD_WIDTH, getMaxWindow().height
					- HEIGHT_BUFFER);
			dimensions[0] = (dimensions[1] * 9) / 16;
		}
		return dimensions;
	}

	private static Rectangle getMaxWindow() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getMaximumWindowBounds();
	}

	// Setters/Getters.
	// -------------------------------------------------------------------------
	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public boolean getFullScreen() {
		return _settings.getBoolean(FULLSCREEN_KEY, false);
	}

	/**
	 * Each value is stored only when it differs from the current one. The full-screen comparison
	 * reads the setting again, since it is not cached.
	 */
	public void set(int width, int height, boolean fullScreen) {
		if (width != _width) {
			_width = width;
			_settings.setInt(WIDTH_KEY, _width);
		}
		if (height != _height) {
			_height = height;
			_settings.setInt(HEIGHT_KEY, _height);
		}
		if (fullScreen != _settings.getBoolean(FULLSCREEN_KEY, false)) {
			_settings.setBoolean(FULLSCREEN_KEY, fullScreen);
		}
	}

}
