package com.torsara.player.hosting.view;

import com.torsara.sdk.model.social.SocialItem;

/**
 * Class to store the corresponding social item and message together.
 */
public class Note
{
    private SocialItem _socialItem;
    private String _text;

    /**
     * Pairs a social item with its display text. Neither value is checked, and both stay fixed
     * after construction.
     */
    public Note(final SocialItem socialItem, final String text)
    {
        _socialItem = socialItem;
        _text = text;
    }

    public SocialItem getSocialItem()
    {
        return _socialItem;
    }

    public String getText()
    {
        return _text;
    }
}
