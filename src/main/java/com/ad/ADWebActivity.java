/*
 * Shows a full-screen page in a WebView with JavaScript enabled and keeps a progress bar in step
 * with loading. onCreate loads the start page, then installs a chrome client that updates the bar
 * and a view client that loads followed links in the same view.
 */
package com.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyretro.homeContrl.R;

public class ADWebActivity extends Activity {
	WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adweb);
        mWebView = (WebView) findViewById(R.id.webViewad);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.loadUrl("http://my.portal.example/phoneMarket/index.html");
        // Below 100 the bar is shown and set to the value, so it reappears on a new load after
        // being hidden; at 100 it is filled and hidden. For example, 40 shows the bar at 40, and
        // 100 hides it.
        mWebView.setWebChromeClient(new WebChromeClient() {
    		@Override
    		public void onProgressChanged(WebView view, int newProgress) {
    			ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
    			if (newProgress < 100){

    				if(pb.getVisibility() == View.GONE)
    					pb.setVisibility(View.VISIBLE);
    				
    				pb.setProgress(newProgress);

    			}else{
    				
    				pb.setProgress(100);
    				pb.setVisibility(View.GONE);
    			}
    			
    			super.onProgressChanged(view, newProgress);
    		}
        });
        
        mWebView.setWebViewClient(new WebViewClient() {	
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		    view.loadUrl(url);//加载新的网页   
    		
    		    return true;//已自行加载，WebView不再加载一次
    		}
    	});
    }
}
