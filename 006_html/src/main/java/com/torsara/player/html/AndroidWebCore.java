package com.torsara.player.html;

import android.app.Activity;
import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.IWebView;

import java.util.ArrayList;
import java.util.List;

public class AndroidWebCore implements IWebCore
{
    private final Object _listLock = new Object();

    private final Activity _activity;
    private final Context _context;
    private final ILog _log;

    private final List<AndroidWebView> _views;
    private boolean _disposed;


    public AndroidWebCore(Activity activity, Context context, ILog log)
    {
        _activity = activity;
        _context = context;
        _log = log;
        _views = new ArrayList<AndroidWebView>(10);
    }


    public void initialize()
    {
        _disposed = false;

        // The runnable reposts itself after each pass, so every view is drawn once per
        // render-thread frame until dispose sets _disposed.
        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                if (!_disposed)
                {
                    // Held while drawing so createView cannot add to the list during the
                    // iteration.
                    synchronized(_listLock)
                    {
                        for (AndroidWebView view : _views)
                            view.draw();
                    }

                    Gdx.app.postRunnable(this);
                }
            }
        });
    }

    public IWebView createView(int width, int height)
    {
        AndroidWebView view = new AndroidWebView(this, _activity, _log, width, height);
        synchronized(_listLock)
        {
            _views.add(view);
        }

        return view;
    }

    public void dispose()
    {
        _disposed = true;

        for (IWebView view : _views)
            view.dispose();

        _views.clear();
    }


    @Override
    public void dispose(IWebView view)
    {
    }

}
