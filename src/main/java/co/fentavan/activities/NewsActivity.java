/*
 * Loads game news off the main thread and lists it, with each row expanding or collapsing when
 * tapped. A single AsyncTask fetches and parses the news JSON with Jackson in the background. It
 * then hands the items to the adapter and hides the progress bar, or shows a toast when nothing
 * came back.
 */
package co.fentavan.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.fentavan.Fentavan;
import co.fentavan.NavDrawerToggle;
import co.fentavan.R;
import co.fentavan.adapters.NewsAdapter;
import co.fentavan.helpers.URLs;
import co.fentavan.news.AppNews;
import co.fentavan.news.NewsSchema;
import co.fentavan.views.NewsView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;

public class NewsActivity extends FentavanActivity {

    protected static final String TAG = "NewsActivity";
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private NavDrawerToggle mDrawerToggle;
	private ProgressBar mProgressBar;
	private ListView mNewsList;
    private NewsAdapter mNewsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		mNewsAdapter = new NewsAdapter(this);

		mNewsList = (ListView)findViewById(R.id.list_news);
		mNewsList.setAdapter(mNewsAdapter);
		mNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d(TAG, "itemclicked");
				// Rows are cast to NewsView, so the adapter must supply NewsView rows.
				NewsView newsView = (NewsView)view;
				newsView.toggle();
			}
			
		});

		// An AsyncTask instance runs only once. This field is created per activity instance, so
		// each onCreate executes a fresh task.
		retrieveNews.execute();
		
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

	AsyncTask<Void,Void,AppNews> retrieveNews = new AsyncTask<Void,Void,AppNews>(){

		@Override
		protected AppNews doInBackground(Void... params) {
			Log.d(TAG, "doing in background");
			ObjectMapper mapper = new ObjectMapper();
			
			AppNews result = null;
			try {
				URL url = new URL(URLs.getNews(Fentavan.GAME_ID_TF2));
				result = mapper.readValue(url, NewsSchema.class).appnews;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		protected void onPostExecute(AppNews result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "Could not retrieve news", Toast.LENGTH_LONG).show();
			}
			else {
				mNewsAdapter.setNewsItems(result.newsitems);
                // The progress bar is hidden only on success; after a failure it stays visible.
                mProgressBar.setVisibility(View.GONE);
			}
		}
	};
}
