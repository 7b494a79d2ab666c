// Stand-in for the BottomBar library, which is not served: told the id of the tab chosen.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
