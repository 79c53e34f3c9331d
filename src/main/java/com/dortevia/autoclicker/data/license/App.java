package com.dortevia.autoclicker.data.license;

public class App {

    private final String title;
    private final String copyright;
    private final String type;
    private final String link;

    /**
     * All four values are stored as given, with no null checks.
     */
    public App(String title, String copyright, String type, String link) {
        this.title = title;
        this.copyright = copyright;
        this.type = type;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }
}
