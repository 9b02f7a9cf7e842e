/*
 * Downloads a URL on an AsyncTask background thread and writes the body into a private app file,
 * replacing its contents. doInBackground streams the response to the file and returns true, or
 * false on any exception; subclasses implement onPostExecute to act on that flag.
 */
package co.fentavan.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

//Downloads the given URL into a private app file
public abstract class AsyncHttpToFile extends AsyncTask<Void, Void, Boolean>{
	private String filename;
	private String url;
	private Context context;
	private static final String TAG = "AsyncHttpToFile";
	
	public AsyncHttpToFile(String url, Context context, String filename){
		this.url = url;
		this.filename = filename;
		this.context = context;
		Log.d(TAG, url);
	}
	
	@Override
	public Boolean doInBackground(Void... params) {
		try {
		    // The cast requires an HTTPS connection; a plain HTTP URL throws ClassCastException,
		    // which the catch below turns into false.
		    HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(this.url).openConnection();
		    // Both streams are closed however the copy ends.
		    try (InputStream is = urlConnection.getInputStream();
			    FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
		        byte[] buffer=new byte[1024];
		        int len;
		        // Copies in 1 KB chunks until read returns -1 at end of stream.
		        while((len=is.read(buffer))!=-1){
		            fos.write(buffer, 0, len);
		        }
		    }
		    return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}		
		
	@Override
	protected abstract void onPostExecute(Boolean success);	
}
