package com.welvirix.view;

import android.webkit.WebView;

// what a screen of Welvirix_View shows and does
public abstract class Welvirix_ViewManager {

	// sets the web view's client, which handles loads, errors and links
	protected abstract void linkWebClientToView(WebView mWebView);

	// loads the screen's content
	protected abstract void onContentLoadingProcess(WebView mWebView);

	// called when the screen is closed
	protected abstract void onCloseAction();
}
