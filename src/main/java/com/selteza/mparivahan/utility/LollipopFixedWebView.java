/*
 * A WebView whose four constructors all pass the context through wrapContext, so on API 21 and 22
 * the view is created with a configuration context built from an empty Configuration, while other
 * versions get the caller's context unchanged.
 */
package com.selteza.mparivahan.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

	public LollipopFixedWebView(Context context) {
		super(wrapContext(context));
	}

	public LollipopFixedWebView(Context context, AttributeSet attrs) {
		super(wrapContext(context), attrs);
	}

	public LollipopFixedWebView(Context context, AttributeSet attrs,
			int defStyle) {
		super(wrapContext(context), attrs, defStyle);
	}

	// On API 21 and 22 the WebView gets a context with a fresh configuration.
	private static Context wrapContext(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& Build.VERSION.SDK_INT < 23) {
			// new Configuration() carries default values rather than the context's current
			// settings.
			return context.createConfigurationContext(new Configuration());
		} else {
			return context;
		}
	}

	/**
	 * WebView has this four-argument constructor only from API 21, hence the TargetApi annotation.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LollipopFixedWebView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(wrapContext(context), attrs, defStyleAttr, defStyleRes);
	}

}
