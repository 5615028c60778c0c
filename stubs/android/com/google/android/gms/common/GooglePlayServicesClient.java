/*
 * Stand-in for Google Play services (not served by the registries here): written from the SDK's
 * calls only. A client connects on the next cycle of the main looper, as Play services answer
 * asynchronously, and calls back its listeners.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class GooglePlayServicesClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	protected final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private boolean connecting = false;
	private boolean connected = false;

	protected GooglePlayServicesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
				if (status == ConnectionResult.SUCCESS) {
					connected = true;
					callbacks.onConnected(null);
				} else {
					failedListener.onConnectionFailed(new ConnectionResult(status));
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
