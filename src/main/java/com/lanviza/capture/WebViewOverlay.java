package com.lanviza.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

/**
 * Draws a web view's page, whose content a software canvas does not get. It takes the web view's scroll,
 * so that the page is drawn at the same place.
 */
public class WebViewOverlay extends View {

	private WebView webView;

	public WebViewOverlay(Context context) {
		super(context);
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		webView.capturePicture().draw(canvas);
	}
}
