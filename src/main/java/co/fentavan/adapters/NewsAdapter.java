/*
 * Shows a list of NewsItem entries as NewsView rows. setNewsItems replaces the backing list and
 * refreshes the display.
 */
package co.fentavan.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.fentavan.news.NewsItem;
import co.fentavan.views.NewsView;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private List<NewsItem> mItems;
	private Context mContext;
	
	public NewsAdapter(Context context)
	{
		mContext = context;
	}
	public void setNewsItems(List<NewsItem> items)
	{
		mItems = items;
		// Notifying right after the swap makes the list ask again for the count and rows, now from
		// the new list.
		notifyDataSetChanged();
	}
	public View getView(int position, View recycle, ViewGroup parent) {
		NewsView newsView;
		if(recycle == null)
		{
			newsView = new NewsView(mContext);
		}
		else
			newsView = (NewsView) recycle;
		NewsItem newsItem = getItem(position);
		newsView.setNewsItem(newsItem);
		return newsView;
	}
	
	public int getCount() {
		// Until setNewsItems is first called, mItems is null and zero rows are reported, so the
		// list asks getItem for no position.
		return mItems == null ? 0 : mItems.size();
	}
	public NewsItem getItem(int position) {
		return mItems.get(position);
	}
	public long getItemId(int position) {
		return 0;
	}
}
