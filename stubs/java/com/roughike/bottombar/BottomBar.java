// Stand-in for the BottomBar library, which is not served: a row of tabs, read from the XML resource that
// the layout names in app:bb_tabXmlResource (<tabs><tab id="@+id/.." icon="@drawable/.." title=".."/></tabs>).
// The chosen tab is drawn opaque, the others faded.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {
    private final List<View> tabs = new ArrayList<>();
    private int currentPosition = -1;
    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int index = indexOf(attrs, "bb_tabXmlResource");
        if (index >= 0)
            addTabs(attrs.getAttributeResourceValue(index, 0));
        if (!tabs.isEmpty())
            show(0);
    }

    private static int indexOf(AttributeSet attrs, String name) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i)))
                return i;
        }
        return -1;
    }

    private void addTabs(int xmlResource) {
        XmlResourceParser parser = getResources().getXml(xmlResource);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName()))
                    addTab(parser);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad tab resource " + xmlResource, e);
        } finally {
            parser.close();
        }
    }

    private void addTab(AttributeSet tab) {
        final int position = tabs.size();
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(VERTICAL);
        view.setGravity(Gravity.CENTER);
        int id = indexOf(tab, "id");
        view.setId(id >= 0 ? tab.getAttributeResourceValue(id, View.NO_ID) : View.NO_ID);
        int icon = indexOf(tab, "icon");
        if (icon >= 0) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(tab.getAttributeResourceValue(icon, 0));
            view.addView(image);
        }
        int title = indexOf(tab, "title");
        if (title >= 0) {
            TextView text = new TextView(getContext());
            int titleResource = tab.getAttributeResourceValue(title, 0);
            text.setText(titleResource != 0 ? getResources().getText(titleResource) : tab.getAttributeValue(title));
            text.setGravity(Gravity.CENTER);
            view.addView(text);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabAtPosition(position);
            }
        });
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tabs.add(view);
    }

    private void show(int position) {
        currentPosition = position;
        for (int i = 0; i < tabs.size(); i++)
            tabs.get(i).setAlpha(i == position ? 1f : 0.6f);
    }

    /** Chooses the tab and, when it was not already chosen, tells the listener its id. */
    public void selectTabAtPosition(int position) {
        // An out-of-range position is silently ignored in this stub, unlike the BottomBar library,
        // which throws IndexOutOfBoundsException.
        if (position < 0 || position >= tabs.size() || position == currentPosition)
            return;
        show(position);
        if (listener != null)
            listener.onTabSelected(tabs.get(position).getId());
    }

    /**
     * The listener is only stored here, so it first hears of a tab on the next change; the
     * BottomBar library instead calls it at once with the current tab.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
