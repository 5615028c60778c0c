/*
 * Activity that lays out a full-screen WebView with a close button in the top-right corner and
 * hands loading and link handling to a view manager chosen from the GPC_VIEWMANAGER intent extra.
 * onCreate builds the layout, lets the manager install its WebViewClient, applies JavaScript and
 * cache settings, and only then asks the manager to load content, so the client is in place before
 * the first load. Closing, by button or back key, goes through onBackPressed, which under Unity
 * increments the shared call counter before calling the manager's close hook.
 */
package com.welvirix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.welvirix.service.Welvirix_Activity;
import com.welvirix.utils.Welvirix_Constants;

public class Welvirix_View extends Welvirix_Activity {

	// web view to show pages
	protected WebView mWebView=null;

	// view to store web view
	private RelativeLayout layout=null;

	// Button view to close activity
	private CustomCloseButton closeButtonView = null;

	/**
	 * Used both for the button's own size and for its layout params, so the two stay equal.
	 */
	private static int closeButtonWidth=50;
	private static int closeButtonHeight=50;

	private Welvirix_ViewManager viewManager = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		// we recover extras from the intent
		Bundle extras=getIntent().getExtras();
		// Extras must be present; the factory maps this number to the manager that drives the
		// page.
		int viewType=extras.getInt("GPC_VIEWMANAGER");
		viewManager=Welvirix_ViewManagerFactory.getManager(this, viewType);

		// use the service context when there is one, otherwise the activity
		Context currentContext=Welvirix_Constants.getServiceContext();
		if(currentContext==null){
			currentContext=Welvirix_View.this;
		}
		mWebView=new WebView(currentContext);

		closeButtonView = new CustomCloseButton(currentContext, closeButtonWidth, closeButtonHeight);
		closeButtonView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The close button reuses the back-key path, so both close in the same way.
				onBackPressed();
			}
		});

		layout = new RelativeLayout(this);
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);

		RelativeLayout.LayoutParams wvLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mWebView.setLayoutParams(wvLayout);
		layout.addView(mWebView);

		RelativeLayout.LayoutParams bvLayout = new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight);
		bvLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Aligned to the right with a 3-pixel right margin; it has no vertical rule, so it sits at
		// the top.
		bvLayout.setMargins(0, 0, 3, 0);
		closeButtonView.setLayoutParams(bvLayout);
		layout.addView(closeButtonView);

		viewManager.linkWebClientToView(mWebView);

		// we set some features of the web view
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.clearHistory();
		mWebView.clearFormData();
		// cache improvements
		mWebView.setBackgroundColor(Color.parseColor("#524f4f"));
		WebSettings ws=mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAppCacheMaxSize(1048576);
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		// With no active network, the WebView prefers cached resources and uses the network only
		// for what is not cached.
		if(!isNetworkAvailable()){
			ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		mWebView.setVisibility(View.VISIBLE);
		closeButtonView.setVisibility(View.VISIBLE);

		viewManager.onContentLoadingProcess(mWebView);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// if we detect an Unity connection with a open dashboard, then we increase the call stack
		if(Welvirix_Constants.getRunningSource()==Welvirix_Constants.RunningSource.UNITY){
			Welvirix_Constants.addStackCall();
			if(Welvirix_Constants.isDEBUG()){
				Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Increasing call stack from close button action");
			}
		}
		viewManager.onCloseAction();
	}

	// we check if network is available, otherwise the web view loads from cache
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// True when Android reports an active network; null info means there is none.
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
}
