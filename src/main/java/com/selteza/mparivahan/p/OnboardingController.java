/*
 * The constructor finds the views, adds one pager icon per page, hooks the root's touch listener
 * and shows page 0; after that, only touches change the page. handleTouch records where a finger
 * went down, reports drags to the scroll listener and picks a direction when the finger lifts, and
 * showPage redraws everything for the chosen index.
 */
package com.selteza.mparivahan.p;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.k.OnFinishListener;
import com.selteza.mparivahan.k.OnPageScrollListener;

import java.util.ArrayList;

/**
 * Shows walkthrough pages one at a time in the onboarding layout (R.layout.onboarding_main_layout):
 * the page's colour fills the root, its picture, title and description sit in the middle, and a row
 * of page icons marks where the user is. Swiping left or tapping goes to the next page, swiping right
 * to the previous one; moving on from the last page tells the finish listener.
 */
public class OnboardingController {

    /**
     * Icons other than the current one are drawn at half opacity and 70% size; the current one at
     * full.
     */
    private static final float OTHER_ICON_ALPHA = 0.5f;
    private static final float OTHER_ICON_SCALE = 0.7f;

    private final View rootView;
    private final ArrayList<OnboardingPage> pages;
    private final View content;
    private final ImageView contentIcon;
    private final TextView title;
    private final TextView description;
    private final LinearLayout pagerIcons;
    /**
     * Pixels a finger must end to the right of where it went down for a lift to count as going
     * back.
     */
    private final int touchSlop;
    /**
     * Starts at -1 so the equality guard in showPage doesn't skip the first showPage(0).
     */
    private int currentPage = -1;
    private float downX;
    private OnPageScrollListener onPageScrollListener;
    private OnFinishListener onFinishListener;

    public OnboardingController(View rootView, ArrayList<OnboardingPage> pages, Context context) {
        this.rootView = rootView;
        this.pages = pages;
        content = rootView.findViewById(R.id.onboardingContent);
        contentIcon = rootView.findViewById(R.id.onboardingContentIcon);
        title = rootView.findViewById(R.id.onboardingTitle);
        description = rootView.findViewById(R.id.onboardingDescription);
        pagerIcons = rootView.findViewById(R.id.onboardingPagerIcons);
        touchSlop = context.getResources().getDimensionPixelSize(R.dimen.onboarding_swipe_distance);

        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.onboarding_pager_icon_size);
        for (OnboardingPage page : pages) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(page.getBottomBarIconRes());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
            // A quarter of the icon size on each side; e.g. 40 px icons get 10 px margins, 20 px
            // between neighbours.
            params.leftMargin = params.rightMargin = iconSize / 4;
            pagerIcons.addView(icon, params);
        }
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN is what makes the root keep receiving the move and
                // up events of that touch.
                return handleTouch(event);
            }
        });
        // Needs at least one page: pages.get(0) throws on an empty list.
        showPage(0);
    }

    public void setOnPageScrollListener(OnPageScrollListener onPageScrollListener) {
        this.onPageScrollListener = onPageScrollListener;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    /** Goes to the next page; from the last one, tells the finish listener instead. */
    private void showNextPage() {
        if (currentPage < pages.size() - 1) {
            showPage(currentPage + 1);
        } else if (onFinishListener != null) {
            // With no finish listener set, a lift on the last page does nothing.
            onFinishListener.onFinish();
        }
    }

    /** Goes back one page; nothing on the first. */
    private void showPreviousPage() {
        if (currentPage > 0) showPage(currentPage - 1);
    }

    private boolean handleTouch(MotionEvent event) {
        // Measured against the last ACTION_DOWN; computed for every event but unused on
        // ACTION_DOWN itself.
        int offset = (int) (event.getX() - downX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (onPageScrollListener != null) onPageScrollListener.onPageScrolled(currentPage, offset);
                return true;
            case MotionEvent.ACTION_UP:
                // Only a lift more than touchSlop to the right goes back; e.g. with touchSlop 100,
                // offset 150 goes back while 40, 0 or -200 go forward.
                if (offset > touchSlop) {
                    showPreviousPage();
                } else {
                    showNextPage();
                }
                return true;
            default:
                // Other actions, such as ACTION_CANCEL, change no page and aren't consumed.
                return false;
        }
    }

    private void showPage(int index) {
        // Skips the redraw and fade when the index is already shown.
        if (index == currentPage) return;
        currentPage = index;
        OnboardingPage page = pages.get(index);
        rootView.setBackgroundColor(page.getBackgroundColor());
        contentIcon.setImageResource(page.getContentIconRes());
        title.setText(page.getTitle());
        title.setTextColor(page.getTitleColor());
        description.setText(page.getDescription());
        description.setTextColor(page.getDescriptionColor());
        // Each page change fades the content in from transparent over 300 ms.
        content.setAlpha(0f);
        content.animate().alpha(1f).setDuration(300).start();
        // Icon i stands for page i because the constructor added them in page order.
        for (int i = 0; i < pagerIcons.getChildCount(); i++) {
            View icon = pagerIcons.getChildAt(i);
            boolean current = i == index;
            icon.setAlpha(current ? 1f : OTHER_ICON_ALPHA);
            icon.setScaleX(current ? 1f : OTHER_ICON_SCALE);
            icon.setScaleY(current ? 1f : OTHER_ICON_SCALE);
        }
    }
}
