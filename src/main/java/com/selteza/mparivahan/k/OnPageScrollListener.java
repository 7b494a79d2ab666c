package com.selteza.mparivahan.k;

/** Told while the user drags a walkthrough page sideways. */
public interface OnPageScrollListener {

    /**
     * @param pageNumber the page shown, from 0
     * @param offset     how far the finger has moved sideways, in pixels (negative to the left)
     */
    void onPageScrolled(int pageNumber, int offset);
}
