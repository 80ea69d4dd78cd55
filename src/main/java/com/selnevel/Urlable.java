/*
 * Shows a web page over the game inside the same Activity and restores the game when closed. run,
 * posted to the UI thread, saves the content root's first child as game, swaps the content view
 * for a new WebView and layers a right-aligned close button on top. On the first progress callback
 * it also adds a large progress bar, then it loads the URL. Clicking close blanks and destroys the
 * WebView and makes game the content view again.
 */
package com.selnevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class Urlable implements Runnable{
 WebView webView;
 Context cont;
 String url;
 /**
  * Captured on the first run and restored by the close button.
  */
 private View game;
 Button button;
 private LinearLayout mylayout;
 private LinearLayout buttonlayout;
 private ProgressBar pbProgress;
 boolean isLoadUrl = false;
 public Urlable(String targetUrl,WebView web,Context _cont){
	 url = targetUrl;
	 webView = web;
	 cont = _cont;
	 // mylayout centers the progress bar and buttonlayout right-aligns the close button; both are
	 // added over the content later.
	 mylayout = new LinearLayout(cont);
     mylayout.setOrientation(LinearLayout.VERTICAL);
     mylayout.setGravity(Gravity.CENTER);
     buttonlayout = new LinearLayout(cont);
     buttonlayout.setOrientation(LinearLayout.VERTICAL);
     buttonlayout.setGravity(Gravity.RIGHT);
     
 } 
 public void run(){
	 Log.v("Test","w1");
	 webView = new WebView(cont.getApplicationContext());
	 
	 webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        super.onPageStarted(view, url, favicon);
		
		    }
		
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView wv, String url) {
		        // 当页面链接被点击时，会回调此方法
		    	boolean flag = true;
		    	// Returning false for a null URL leaves loading to the WebView itself.
		    	if (url == null) {
		    		
					return false ;
				}else{
		    	
		    	try {
		    		// Schemes other than http and https, such as tel:, go to an ACTION_VIEW
		    		// intent; if no app takes them, the exception is swallowed and true still
		    		// cancels the load.
		    		if (!url.startsWith("http://") && !url.startsWith("https://") ) {
		    			//处理start Activity的代码
		    			Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
		    			   cont.startActivity(intent);
		    			   return flag;
				}
				} catch (Exception e) {
					return flag;
			}
		    	// http and https links load in this same WebView; returning true stops the default
		    	// handling so the page isn't loaded twice.
		    	wv.loadUrl(url);
				}
		        return flag;
		    }
		});

	 
	 webView.setWebChromeClient(new WebChromeClient(){
		 @Override
         public void onProgressChanged(WebView view, int newProgress) {
             // The overlay is built on the first progress callback only, because pbProgress stays
             // non-null afterwards.
             if( pbProgress == null){
            	 pbProgress = new ProgressBar(cont, null, android.R.attr.progressBarStyleLarge);
            	    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            	            LinearLayout.LayoutParams.MATCH_PARENT);
            	    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            	            LinearLayout.LayoutParams.WRAP_CONTENT);
            	    
                    pbProgress.setLayoutParams(lp2);
                    mylayout.addView(pbProgress);
                    
         		    
            		((Activity)cont).addContentView(mylayout, lp1);    		   
                    // Color ints are ARGB, so 0x000000ff has alpha 0 and leaves the overlay
                    // transparent.
                    mylayout.setBackgroundColor(0x000000ff);
            	 
             }
             if (newProgress == 100) {
                 pbProgress.setVisibility(View.GONE);
                 mylayout.removeView(pbProgress);
             } else {
                 pbProgress.setProgress(newProgress);//设置进度值
             }
             super.onProgressChanged(view, newProgress);

         }
	 });

    webView.getSettings().setJavaScriptEnabled(true);
    webView.setBackgroundColor(Color.TRANSPARENT);
    if (button == null) {
    	button = new Button(cont);
    	button.setText("关闭");	
		button.setWidth(80);
		
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// webView is set to null below, so a second click does nothing.
				if(webView !=null) {
					webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
					webView.clearHistory();
					((ViewGroup) button.getParent()).removeView(button);
				Log.v("Test", game.toString());
			   ((Activity)cont).setContentView(game);
					webView.destroy();
					webView = null;
					if(pbProgress !=null){
						pbProgress.setVisibility(View.GONE);
						mylayout.removeView(pbProgress);
					}
					
				}
			}

			
		});
    }
    
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
    
    // game must be read before setContentView(webView) replaces the content; the null check keeps
    // the first capture.
    if (game == null) {
    game = getContentView((Activity) cont);
    }
	    Log.v("Test", game.toString());
    
	((Activity)cont).setContentView(webView);
	LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
  
	button.setLayoutParams(lp3);
    buttonlayout.addView(button);
	((Activity)cont).addContentView(buttonlayout,params);
    
	// Loading comes last, after both clients are set, so the first page already uses them.
	webView.loadUrl(url);
 }
 
 public View  getContentView(final Activity activity)
 {
	 // Returns the first child of the android.R.id.content frame, or null when that frame has no
	 // children.
	 FrameLayout parent = (FrameLayout) activity.getWindow().getDecorView()
	            .findViewById(android.R.id.content);   //Activity的内容根布局
    return parent.getChildAt(0);
 }
 
}
