/*
 * Loads a Schema from a private app file with Jackson on an AsyncTask background thread and hands
 * the result to the subclass's onPostExecute. The file is read only if it exists and was modified
 * after a fixed cutoff timestamp; otherwise, or if parsing fails, the result is null.
 */
package co.fentavan.tools;

import android.content.Context;
import android.os.AsyncTask;

import co.fentavan.schema.Schema;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

//Reads a cached schema file unless it is missing or older than the cutoff date
public abstract class AsyncSchema extends AsyncTask<Void, Void, Schema>{
	private String filename;
	private Context context;
	
	public AsyncSchema(Context context, String filename){
		this.context = context;
		this.filename = filename;
	}
	
	@Override
	public Schema doInBackground(Void... params) {			
        File file = context.getFileStreamPath(filename);         
        long date = 1383699336758L;
        // A missing file reports lastModified as 0, so it also counts as needing an update.
        boolean mustupdate = file.lastModified() < date; 
        
		if(file.exists() && !mustupdate){
		    ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true); //Unknown enum values become null
		
			try {
				InputStream is = context.openFileInput(filename);
				return mapper.readValue(is, Schema.class);
			} catch (JsonParseException e) {
				// Each failure is only logged, and control falls through to the null return.
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		
		return null;		
	}
		
	@Override
	protected abstract void onPostExecute(Schema schema);
}
