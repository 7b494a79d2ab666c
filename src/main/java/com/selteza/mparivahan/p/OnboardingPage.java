package com.selteza.mparivahan.p;

/**
 * One page of a walkthrough: title and description with their text colours, the page's background
 * colour, its large picture and the small icon that stands for it in the row of page icons.
 */
public class OnboardingPage {

    private final String title;
    private final int titleColor;
    private final String description;
    private final int descriptionColor;
    private final int backgroundColor;
    private final int contentIconRes;
    private final int bottomBarIconRes;

    public OnboardingPage(String title, int titleColor, String description, int descriptionColor,
                          int backgroundColor, int contentIconRes, int bottomBarIconRes) {
        this.title = title;
        this.titleColor = titleColor;
        this.description = description;
        this.descriptionColor = descriptionColor;
        this.backgroundColor = backgroundColor;
        this.contentIconRes = contentIconRes;
        this.bottomBarIconRes = bottomBarIconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public String getDescription() {
        return description;
    }

    public int getDescriptionColor() {
        return descriptionColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getContentIconRes() {
        return contentIconRes;
    }

    public int getBottomBarIconRes() {
        return bottomBarIconRes;
    }
}
