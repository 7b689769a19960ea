package com.pridalio.android.gamebase.plugin;

import android.graphics.Color;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.util.List;

public class GamebaseWebviewPlugin {
	
	private String domain = GamebasePluginUtil.makeDomain(GamebaseWebviewPlugin.class.getSimpleName());
	private String prefix = GamebasePluginUtil.makePrefix(GamebaseWebviewPlugin.class.getSimpleName());
	
	public GamebaseWebviewPlugin() {
		DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_OPEN_WEBBROWSER, new DelegateManager.AsyncListener() {
			@Override
			public void onAsyncDelegate(String msg, GamebaseListener gamebaseListener) {
				openWebBrowser(msg, gamebaseListener);
			}
		});
		
		DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_SHOW_WEBVIEW, new DelegateManager.AsyncListener() {
			@Override
			public void onAsyncDelegate(String msg, GamebaseListener gamebaseListener) {
				showWebView(msg, gamebaseListener);
			}
		});
		
		DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_CLOSE_WEBVIEW, new DelegateManager.AsyncListener() {
			@Override
			public void onAsyncDelegate(String msg, GamebaseListener listener) {
				closeWebview(msg, listener);
			}
		});
	}
	
	/**
	 * Ignores the request's contents, closes the web view on the current activity and sends no
	 * reply.
	 */
	private void closeWebview(String msg, GamebaseListener gamebaseListener) {
		Gamebase.WebView.closeWebView(GamebaseEngine.getCurrentActivity());
	}
	
	/**
	 * The request's jsonData is passed straight through as the address to open and is not parsed
	 * as JSON. There is no try block, so a Gson failure propagates out of the delegate.
	 */
	private void openWebBrowser(String msg, GamebaseListener gamebaseListener) {
	    Gson gson = new Gson();
	    EngineMessage message = new EngineMessage();
	    
	    message = gson.fromJson( msg, EngineMessage.class );

		Gamebase.WebView.openWebBrowser(GamebaseEngine.getCurrentActivity(), message.jsonData);
	}
	
	/**
	 * When jsonData is null or empty, both url and configuration stay null and are passed to
	 * showWebView as null. When jsonData has no configuration object, only the url is used. Any
	 * exception in the try block is logged and answered with error code 12001 on the request's
	 * scheme and handle.
	 */
	private void showWebView( final String jsonData, final GamebaseListener gamebaseListener) {
	    Gson gson = new Gson();
		EngineMessage message = new EngineMessage();
		
		message = gson.fromJson( jsonData, EngineMessage.class );
		try {
			String url = null;
			GamebaseWebViewConfiguration configuration = null;

			if (message.jsonData != null && !message.jsonData.equals("")) {
				// Gson maps JSON keys to the field names of the inner classes below, e.g. {"url":
				// ..., "configuration": {"title": ..., "colorA": ...}}.
				WebviewConfiguration dataWebviewConfiguratin = gson.fromJson(message.jsonData, WebviewConfiguration.class);

				if (dataWebviewConfiguratin != null) {

					if (dataWebviewConfiguratin.configuration != null) {
						// Color.argb packs four 0–255 channels into one int: colorA 255, colorR 0,
						// colorG 128, colorB 255 gives 0xFF0080FF. Fields missing from the JSON
						// keep Java defaults, so an absent colorA means alpha 0 and an absent flag
						// means false.
						configuration = new GamebaseWebViewConfiguration.Builder()
								.setTitleText(dataWebviewConfiguratin.configuration.title)
								.setScreenOrientation(dataWebviewConfiguratin.configuration.orientation)
								.setNavigationBarColor(Color.argb(
										dataWebviewConfiguratin.configuration.colorA,
										dataWebviewConfiguratin.configuration.colorR,
										dataWebviewConfiguratin.configuration.colorG,
										dataWebviewConfiguratin.configuration.colorB))
								.setNavigationBarHeight(dataWebviewConfiguratin.configuration.barHeight)
								.setNavigationBarVisible(dataWebviewConfiguratin.configuration.isNavigationBarVisible)
								.setBackButtonVisible(dataWebviewConfiguratin.configuration.isBackButtonVisible)
								.setBackButtonImageResource(GamebaseEngine.getCurrentActivity(),
										dataWebviewConfiguratin.configuration.backButtonImageResource)
								.setCloseButtonImageResource(GamebaseEngine.getCurrentActivity(),
										dataWebviewConfiguratin.configuration.closeButtonImageResource)
								.enableFixedFontSize(dataWebviewConfiguratin.configuration.enableFixedFontSize)
								.build();
					}
				}
				url = dataWebviewConfiguratin.url;
			}

			final ExtraData extraData = gson.fromJson( message.extraData, ExtraData.class );
			Gamebase.WebView.showWebView(GamebaseEngine.getCurrentActivity(), url, configuration,
					new GamebaseCallback() {
						@Override
						public void onCallback(GamebaseException e) {

							// The outer message variable is reassigned, so this callback cannot
							// capture it and decodes the final request string again. The reply
							// carries the close exception and puts schemeEvent, as a string, in
							// the last argument.
							Gson gson = new Gson();
							EngineMessage message = new EngineMessage();
							message = gson.fromJson( jsonData, EngineMessage.class );
							gamebaseListener.onSendMessage(jsonData, new NativeMessage(message.scheme, message.handle, e, null, String.valueOf(extraData.schemeEvent)));
						}
					}, extraData.schemeList,
					new GamebaseDataCallback<String>() {
						@Override
						public void onCallback(String schemeData, GamebaseException e) {

							Gson gson = new Gson();
							EngineMessage message = new EngineMessage();
							message = gson.fromJson( jsonData, EngineMessage.class );
							gamebaseListener.onSendMessage(jsonData, new NativeMessage("gamebase://schemeEvent", extraData.schemeEvent, e, schemeData, null));
						}
					});
		} catch (Exception e) {
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
			gamebaseListener.onSendMessage(jsonData,  GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 12001,
					domain, e));
		}
	}

	private class GamebaseWebview {
        public static final String WEBVIEW_API_OPEN_WEBBROWSER = "gamebase://openWebBrowser";
        public static final String WEBVIEW_API_SHOW_WEBVIEW = "gamebase://showWebView";
        public static final String WEBVIEW_API_CLOSE_WEBVIEW = "gamebase://closeWebView";
        public static final String WEBVIEW_API_SCHEME_EVENT = "gamebase://schemeEvent";
    }

    /**
     * This is the Gson target for showWebView's jsonData, and configuration may be absent.
     */
    public class WebviewConfiguration {
        public String url;
        public Configuration configuration;
    }

    /**
     * Holds the web view settings read by field name from the JSON. orientation goes to
     * setScreenOrientation unchanged, and each image resource string is handed to the builder
     * together with the current activity.
     */
    public class Configuration {
        public String title;
        public int orientation;
        public int colorA;
        public int colorR;
        public int colorG;
        public int colorB;
        public int barHeight;
        public boolean isNavigationBarVisible;
        public boolean isBackButtonVisible;
        public String backButtonImageResource;
        public String closeButtonImageResource;
        public boolean enableFixedFontSize;
    }

	/**
	 * This is the Gson target for the request's extraData. schemeList is passed to showWebView,
	 * and schemeEvent is the handle on scheme replies and the last argument of the close reply.
	 */
	public class ExtraData {
		public List<String> schemeList;
		public int schemeEvent;
	}
}
