/*
 * Shows the wiki page for the item in a WebView, with a loading view in its place until a page
 * truly finishes. Followed links are reloaded with a printable flag. After the last page of a
 * redirect chain, a style sheet is injected through JavaScript to hide page chrome and fit tables
 * to the screen. JavaScript stays off while a page loads and is turned on only for that injection.
 */
package co.fentavan.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.fentavan.R;
import co.fentavan.schema.SchemaItem;
import co.fentavan.tf2.TF2Item;

public class ItemWikiFragment extends ItemHolderFragment {
	private WebView mWebView;
	private View mLoadingText;
	
	public ItemWikiFragment() {}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_item_wiki, container, false);
		
		mLoadingText = view.findViewById(R.id.loading);
		mWebView = (WebView) view.findViewById(R.id.webview);

		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		
		mWebView.setWebViewClient(new WebViewClient() {
			// These flags persist across loads: loadingFinished is false while a load runs, and
			// redirect is set when a new URL is requested before the previous load finished.
			boolean loadingFinished = true;
			boolean redirect = false;
			
			// Every followed link is loaded in its printable form
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
				// A request that arrives mid-load counts as a redirect, so the next onPageFinished
				// only clears the flag instead of showing the page.
				if (!loadingFinished)
					redirect = true;
				
				loadingFinished = false;
				
				// Adds the printable flag with "&" when the URL already has a query, otherwise
				// with "?", before any "#section" anchor.
				String anchor = newUrl.contains("#") ? newUrl.substring(newUrl.indexOf('#')) : "";
				newUrl = newUrl.substring(0, newUrl.length() - anchor.length());
				if (newUrl.contains("?"))
					view.loadUrl(newUrl + "&printable=yes" + anchor);
				else
					view.loadUrl(newUrl + "?printable=yes" + anchor);
				
				// Returning true stops the WebView from loading the unmodified URL itself.
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false;
				// Off again for the new page, now that the last style injection has run.
				mWebView.getSettings().setJavaScriptEnabled(false);
				// The page is hidden while loading so it does not appear before the injected
				// styles apply.
				mLoadingText.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!redirect)
					loadingFinished = true;
				// Only a finish with no pending redirect counts; a redirected finish resets the
				// flag and waits for the next page.
				if (loadingFinished && !redirect) {
					onActualPageFinished(view, url);
				} else {
					redirect = false;
				}
			}
			
			public void onActualPageFinished(WebView view, String url) {
			    // JavaScript is enabled just for the style injection, which runs later, so it is
			    // turned off when the next page starts.
			    mWebView.getSettings().setJavaScriptEnabled(true);
			    mWebView.loadUrl("javascript:(function() { " +
			            "var css = '#siteSub, #Demonstration, .youtubebox, #top-header, .infobox tr:nth-child(2) td{display:none;} .infobox { width: 100% !important; max-width: 100% !important; } table { table-layout:fixed; } td { word-wrap: break-word; overflow: hidden; text-overflow: ellipsis;} .collapsible { zoom:.2; }';" +
			            "var head = document.head || document.getElementsByTagName('head')[0];" +
			            "var style = document.createElement('style');" +
			            "style.type = 'text/css';" +
			            "if (style.styleSheet){" +
			                "style.styleSheet.cssText = css;" +
			            "}else {" +
			                "style.appendChild(document.createTextNode(css));" +
			            "}" +
			            "head.appendChild(style);" +
			            "})()");
			    
			    mLoadingText.setVisibility(View.GONE);
			    mWebView.setVisibility(View.VISIBLE);
			}
		});
		
		return view;
	}
	
	@Override
	public void onItemChange(SchemaItem item) {
		// Runs from onResume or setItem, after onCreateView has set mWebView.
		mWebView.loadUrl(TF2Item.getWikiURL(item.defindex));
	}
}
