package com.soldanix.zapbuddy.urlpreview;

import java.util.ArrayList;
import java.util.List;

/**
 * What a link preview shows: the page's address, title, site name, description and images.
 */
public class UrlPreviewData {

    private final String url;
    private final String title;
    private final String subtitle;
    private final String description;
    private final List<String> thumbnails;

    public UrlPreviewData(String url, String title, String subtitle, String description, List<String> thumbnails) {
        this.url = url == null ? "" : url;
        this.title = title == null ? "" : title;
        this.subtitle = subtitle == null ? "" : subtitle;
        this.description = description == null ? "" : description;
        this.thumbnails = thumbnails == null ? new ArrayList<>() : thumbnails;
    }

    public String getUrl() { return url; }

    public String getTitle() { return title; }

    public String getSubtitle() { return subtitle; }

    public String getDescription() { return description; }

    public List<String> getThumbnails() { return thumbnails; }
}
