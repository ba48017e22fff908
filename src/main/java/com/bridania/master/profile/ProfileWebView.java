/*
 * A WebView subclass that can hold an optional Callback, set through setCallback and kept in a
 * private field. All three constructors pass straight to WebView. onDraw does WebView's normal
 * drawing first, then reads the view's width and height only when a callback is present.
 */
package com.bridania.master.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ProfileWebView extends WebView {

	private Callback callback;
	public interface Callback {		
	}
	
	public ProfileWebView(Context context) {
		super(context);
	}
	public ProfileWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ProfileWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	
		super.onDraw(canvas);
		
		if(callback != null) {
			
			int width = getWidth();
			int height = getHeight();
			
		}
		
	}
	
	/**
	 * Passing null leaves the field null, so the callback branch in onDraw is not entered.
	 */
	public void setCallback(Callback callback) {
		
		this.callback = callback;
	}
}
