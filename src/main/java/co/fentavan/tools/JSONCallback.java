/*
 * Declares a single-method callback that receives a parsed JSONObject.
 */
package co.fentavan.tools;

import org.json.JSONObject;

public interface JSONCallback {
	void callback(JSONObject json);
}
