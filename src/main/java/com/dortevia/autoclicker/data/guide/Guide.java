/*
 * Plain holder for one help guide entry: display strings plus resource ids for its image and
 * background. GuideResourceReader builds these objects, and they are shown through ListItem.
 */
package com.dortevia.autoclicker.data.guide;

import com.dortevia.autoclicker.ListItem;

public class Guide implements ListItem {

    private String title;
    public String contents;
    public int imageId;
    public int backgroundId;
    public String subtitle;

    /**
     * Placeholder guide with NODEF text and zero ids, whose subtitle stays null.
     */
    public Guide() {
        this("NODEF", "NODEF", 0, 0);
    }

    /**
     * Leaves subtitle null, so getSubtitle returns null for guides built this way.
     */
    public Guide(String title, String contents, int imageId, int backgroundId) {
        this.title = title;
        this.contents = contents;
        this.imageId = imageId;
        this.backgroundId = backgroundId;
    }

    public Guide(String title, String contents, String subtitle, int imageId, int backgroundId) {
        this.title = title;
        this.contents = contents;
        this.subtitle = subtitle;
        this.imageId = imageId;
        this.backgroundId = backgroundId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getContents() {
        return this.contents;
    }

    public int getImageId() {
        return this.imageId;
    }

    public int getBackgroundId() {
        return this.backgroundId;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    @Override
    public String toString() {
        // The subtitle is left out of this text.
        return "Title(" + this.title + ") Contents(" + this.contents + ") imageId(" + this.imageId + ") backgroundId (" + this.backgroundId + ")";
    }

}
