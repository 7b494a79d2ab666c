package com.selteza.mparivahan.utility;

/** One traffic police service on the traffic status screen: its name, logo and card background. */
public class TrafficItem {
    private final String title;
    private final int logo;
    private final int background;

    public TrafficItem(String title, int logo, int background) {
        this.title = title;
        this.logo = logo;
        this.background = background;
    }

    public String getTitle() {
        return title;
    }

    public int getLogo() {
        return logo;
    }

    public int getBackground() {
        return background;
    }
}
