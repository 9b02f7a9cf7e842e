/*
 * Loads an item's wiki page by its defindex and picks out a YouTube video link, a 3D viewer
 * element, or both, as the GET_YOUTUBE and GET_3D flags ask. fetch stores the flags and runs a
 * single background AsyncTask, and retrieve loads the page with Jsoup and fills the field for each
 * set flag. onPostExecute then calls each queued listener once and empties the queue; a listener
 * added after a successful parse is called at once.
 */
package co.fentavan;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import co.fentavan.backpack.BackpackItem;
import co.fentavan.dialogs.TF2Item3DDialog;

import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TF2Wiki {
	private static final String TAG = "TF2Wiki";
	
	public String URL = "http://wiki.teamfortress.com/scripts/itemredirect.php?id=";

	/**
	 * Bit flags combined with OR: GET_YOUTUBE | GET_3D is 3 and asks for both.
	 */
	public static final int GET_YOUTUBE = 1;
	public static final int GET_3D = 1 << 1;
	
	private Uri mYoutubeURI;
	private String m3DElementHTML;
	
	private ArrayList<TF2WikiListener> mListeners;
	private BackpackItem mBackpackItem;
	protected boolean mParsed;
	
	private int mGetFlags;
	
	public TF2Wiki(BackpackItem item) {
		mBackpackItem = item;
		mListeners = new ArrayList<TF2Wiki.TF2WikiListener>();
	}
	
	public interface TF2WikiListener {
		public void onParse(TF2Wiki wiki);
		public void onWikiCancelled();
	}
	
	public void fetch(int getFlags) {
		Log.d(TAG, "fetching" + getFlags);
		mGetFlags = getFlags;
		// retrieveData is one AsyncTask, so fetch works once per instance; a second call throws
		// IllegalStateException.
		retrieveData.execute();
	}
	
	/**
	 * Clears the results and interrupts the task; a cancelled AsyncTask skips onPostExecute, so
	 * queued listeners get no call.
	 */
	public void cancel() {
		mYoutubeURI = null;
		m3DElementHTML = null;
		retrieveData.cancel(true);
	}
	
	private void retrieve() throws Throwable {
		Log.d(TAG, "reteieve");
		Log.d(TAG, "'" + getWikiURL() + "'");
		Connection conn = Jsoup.connect(getWikiURL()).userAgent("Mozilla/5.0").followRedirects(true);
		Document doc = conn.get();
        
        if((mGetFlags & GET_YOUTUBE) != 0) {
        	retrieveYoutubeURI(doc);
        }
        if((mGetFlags & GET_3D) != 0) {
        	retrieve3DViewer(doc);
        }
	}
	
	private void retrieveYoutubeURI(Document doc) {
		Element ele = doc.select(".youtubebox iframe").first();
		if(ele != null) {
			String videoSrc = ele.attr("src");
			// A protocol-relative source such as "//host/embed/x" gets an http: scheme, so
			// Uri.parse yields an absolute URI.
			if(videoSrc.startsWith("//")) videoSrc = "http:" + videoSrc;
			mYoutubeURI = Uri.parse(videoSrc);
		} 
	}
	
	private void retrieve3DViewer(Document doc) {
		// Prefers the multi-view viewer and falls back to the single one; with neither, the HTML
		// stays null.
		Element ele = doc.select("div.viewer-3d-multi").first();
    	if(ele == null) ele = doc.select("div.viewer-3d").first();
    	Log.d(TAG, "retrieve3DViewer");
    	if(ele != null){
    		m3DElementHTML = ele.outerHtml();
    	}
	}
	
	public Uri getYoutubeURI() {
		return mYoutubeURI;
	}
	
	public String get3DElementHTML() {
		return m3DElementHTML;
	}
	
	private String getWikiURL() {
		return URL + mBackpackItem.defindex;
	}
	
	public void open3DView(Context ctx) {
		TF2Item3DDialog dialog = new TF2Item3DDialog(ctx);
		dialog.setTF2Wiki(this);
		dialog.show();
	}
	
	private AsyncTask<Void, Void, Boolean> retrieveData = new AsyncTask<Void, Void, Boolean>() {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				retrieve();
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}
		
		protected void onPostExecute(Boolean parsed) {
			if(parsed) {
				mParsed = true;
				notifyListenersParsed();
			} else {
				notifyListenersCanceled();
			}
		}
	};
	
	public void notifyListenersParsed() {
		Iterator<TF2WikiListener> i = mListeners.iterator();
		while(i.hasNext()) {
			TF2WikiListener listener = i.next();
			listener.onParse(this);
			i.remove();
		}
	}
	
	public void notifyListenersCanceled() {
		// Clears partial results before listeners hear of the failure.
		cancel();
		Iterator<TF2WikiListener> i = mListeners.iterator();
		while(i.hasNext()) {
			TF2WikiListener listener = i.next();
			listener.onWikiCancelled();
			i.remove();
		}
	}
	
	public void addListener(TF2WikiListener listener) {
		// Once parsed, the listener gets onParse at once and is not stored. Before that it waits
		// in the queue, and there is no replay after a failed fetch, so a listener added then only
		// waits.
		if(mParsed)
			listener.onParse(this);
		else
			mListeners.add(listener);
	}
	
	public void removeListener(TF2WikiListener listener) {
		mListeners.remove(listener);
	}
}
