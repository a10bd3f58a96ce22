/*
 * Shows one web page in a WebView, using the address from the launching intent's "url" extra and
 * running page JavaScript. A plain WebViewClient keeps link navigation inside this view. Pressing
 * Back clears the view's cache. Two helper methods act on the view: one wipes its cookies, history
 * and saved form data, and the other switches the user agent between the device default and a
 * desktop Linux string, then reloads the page.
 */
package com.valdenix.ui.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valdenix.R;

@SuppressWarnings("unused")
public class WebPage extends Activity {

	/**
	 * Assigned in onCreate even when no extras arrive, and the other methods use it directly, so
	 * they expect onCreate to have run.
	 */
	WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.web_page);
		try
		{
			Bundle bundle = getIntent().getExtras();
			mWebView = findViewById(R.id.webview);
			// Without extras nothing is loaded and the view stays blank. Any failure during setup
			// shows a long toast instead of ending the screen.
			if(bundle != null)
			{					
				String page = bundle.getString("url");					
	            
	            // A plain WebViewClient keeps clicked links loading in this WebView rather than
	            // handing them to an external browser.
	            mWebView.setWebViewClient(new WebViewClient());
	            mWebView.getSettings().setJavaScriptEnabled(true);
	            mWebView.loadUrl(page);	            
			}
		}
		catch(Exception e)
		{
			Toast.makeText(this, "Error " + e, Toast.LENGTH_LONG).show();
		}	
	}
	
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    mWebView.clearCache(true);		
	}

    public void clearCookies() {
    	
        mWebView.clearCache(true);
        mWebView.clearHistory();

        WebSettings settings = mWebView.getSettings();
        settings.setSaveFormData(false);
        settings.setSavePassword(false);

        // From API 22 on, cookies are removed through the asynchronous CookieManager call and then
        // flushed to storage. Older releases wrap the removal in a CookieSyncManager
        // start/stop/sync cycle so the change is written out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager= CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }    
    
    public void setDesktopMode(WebView webView, boolean enabled) {
    	
    	try
    	{
	        String newUserAgent = webView.getSettings().getUserAgentString();
	        if (enabled) {
	        	try
	        	{
		            String oldUA = webView.getSettings().getUserAgentString();
	
	                // Cuts out the first parenthesised platform part, e.g. "(Linux; Android 10;
	                // K)", and swaps in "(X11; Linux x86_64)". If the string has no "(", substring
	                // gets -1 and throws; a toast is shown and the unchanged agent string is still
	                // applied below.
	                String osString = webView.getSettings().getUserAgentString().substring(oldUA.indexOf("("), oldUA.indexOf(")") + 1);
	                newUserAgent = webView.getSettings().getUserAgentString().replace(osString, "(X11; Linux x86_64)");
	        	}
	        	catch(Exception e)
	        	{
	        		Toast.makeText(this, "Error " + e, Toast.LENGTH_LONG).show();
	        	}	
	        } else {
	            // Null restores the WebView's built-in default user agent. The wide-viewport and
	            // overview flags follow the same switch.
	            newUserAgent = null;
	        }
	
	        webView.getSettings().setUserAgentString(newUserAgent);
	        webView.getSettings().setUseWideViewPort(enabled);
	        webView.getSettings().setLoadWithOverviewMode(enabled);
	
	        webView.reload();
    	}
    	catch(Exception e)
    	{
    		Toast.makeText(this, "Error " + e, Toast.LENGTH_LONG).show();
    	}	        
    }
}
