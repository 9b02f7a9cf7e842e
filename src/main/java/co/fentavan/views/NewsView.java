/*
 * A card for one news entry: title, a label-and-date line, and the HTML body in a WebView. The
 * WebView's height switches between the layout height and the full content height. The constructor
 * captures the WebView's layout params and original height, which setNewsItem and toggle then
 * mutate and reapply. The expanded flag and height are stored on the NewsItem, so binding an item
 * again restores its last state.
 */
package co.fentavan.views;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.fentavan.R;
import co.fentavan.news.NewsItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsView extends RelativeLayout {
    private final static String TAG = "NewsView";
    @SuppressWarnings("unused")
    TextView mTitle, mDate, mContent;
    @SuppressWarnings("unused")
    WebView mContentWebView;
    NewsItem mNewsItem;
    private int mOriginalHeight;
    private ViewGroup.LayoutParams mLayoutParams;
    public NewsView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.news_item, this);
        mTitle = (TextView)findViewById(R.id.title);
        mDate = (TextView)findViewById(R.id.date);
        mContent = (TextView)findViewById(R.id.content);
        mContentWebView = (WebView)findViewById(R.id.content_webview);
        // A transparent background lets the card show through; getStyledContents makes the body
        // text white to suit it.
        mContentWebView.setBackgroundColor(Color.TRANSPARENT);
        mContentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mContentWebView.setClickable(false);
        // This same params object is changed and reapplied later, and mOriginalHeight is the
        // collapsed height to return to.
        mLayoutParams = mContentWebView.getLayoutParams();
        mOriginalHeight = mLayoutParams.height;
    }
    public void setNewsItem(NewsItem newsItem) {
        mNewsItem = newsItem;
        mTitle.setText(newsItem.title);
        mDate.setText("("+newsItem.feedlabel+") " + getDate(newsItem.date));
        // With a null base URL the content loads with no page origin, and the empty last argument
        // is the history URL.
        mContentWebView.loadDataWithBaseURL(null, getStyledContents(newsItem.contents), "text/html", "UTF-8", "");
        // Reapplies the height saved by toggle, so an expanded item stays expanded when bound
        // again.
        if (mNewsItem.isExtended) {
            mLayoutParams.height = newsItem.extendedHeight;
            mContentWebView.setLayoutParams(mLayoutParams);
        } else {
            mLayoutParams.height = mOriginalHeight;
            mContentWebView.setLayoutParams(mLayoutParams);
        }
    }

    public String getStyledContents(String content) {
        // Wraps the fragment in a page with white 12px text and no body padding or margin; content
        // is inserted as given.
        return "<html><head><style type=\"text/css\">body{color: #fff; font-size: 12px; padding:0; margin:0}</style></head><body>" + content + "</body></html>";
    }

    public void toggle() {
        Log.d("NewsView", "toggle " + mContentWebView.getContentHeight());
        if (!mNewsItem.isExtended) {
            // getContentHeight is in CSS pixels and getScale converts it to screen pixels; e.g.
            // 400 at scale 1.5 gives 600. It is saved on the item so setNewsItem can reapply it.
            mLayoutParams.height = (int) Math.floor(mContentWebView.getContentHeight() * mContentWebView.getScale());
            mNewsItem.extendedHeight = mLayoutParams.height;
            mContentWebView.setLayoutParams(mLayoutParams);
        } else {
            mLayoutParams.height = mOriginalHeight;
            mContentWebView.setLayoutParams(mLayoutParams);
        }
        // The flag flips after resizing, so the branch above tests the state from before the
        // toggle.
        mNewsItem.isExtended = !mNewsItem.isExtended;
    }

    public String getDate(long timestamp) {
        // A zero timestamp yields an empty string, leaving only the "(label) " prefix in the date
        // line.
        if (timestamp == 0) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy hh:mma");
        // The timestamp is taken as seconds and multiplied by 1000 in long arithmetic for
        // milliseconds; it is formatted in the default locale and time zone.
        Date date = new Date(timestamp * 1000);
        return sdf.format(date);
    }


}
