/*
 * Holds one selectable media entry for a list: its URL, thumbnail URL, identifier and selected
 * flag, each set through a setter; only the two URLs have getters.
 */
package com.soldanix.zapbuddy.model;

public class MediaItem
{
    private String url;
    private String thumbnailUrl;
    private String identifier;
    private boolean selected;

    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }
}
