/*
 * Builds one JSON object with the registration id, device id, API key resource, package name and
 * platform. It posts the object as the CONTENT form field to the registration URL and reads the
 * RESULT field of the JSON reply. Only a RESULT equal to RESULT_SUCCESS marks the device
 * registered through GCMRegistrar. Any exception along the way, including a reply that is not
 * JSON, ends in false.
 */
package com.dalvimex.tunisieemploi.gcm;

import android.content.Context;

import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.dalvimex.tunisieemploi.webclient.WebClient;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Tells the app's web server which push registration id this device holds.
 */
public class GCMManager {

	/**
	 * Sends the device's id and its registration id; on SUCCESS the device is marked registered on
	 * the server and true comes back. Blocking: call it off the UI thread.
	 */
	public static boolean register(Context context, String deviceUid, String regId) {
		try {
			JSONObject jObject = new JSONObject();
			// Appending "" turns a null id into the text "null", so the key is still sent;
			// JSONObject.put with a null value would drop the key instead.
			jObject.put(Constants.SETTINGS_GCM.GCM_TOKEN, regId + "");
			jObject.put(Constants.SETTINGS_GCM.GCM_UID_DEVICE, deviceUid + "");
			jObject.put(Constants.SETTINGS_GCM.GCM_APIKEY, context.getString(R.string.API_KEY));
			jObject.put(Constants.SETTINGS_GCM.GCM_APP_ID, context.getPackageName());
			jObject.put(Constants.SETTINGS_GCM.GCM_TYPE, "android");

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(Constants.PARAMS.CONTENT, jObject.toString()));
			WebClient wc = new WebClient(context.getString(R.string.URL_GCM_REGISTER), params);
			wc.execute(Constants.HTTP_METHOD_POST);

			// A reply that is not a JSON object throws here and the method returns false.
			String result = Functions.setStringAttribute(Constants.PARAMS.RESULT, new JSONObject(wc.getStringResponse()), null);
			if (Constants.PARAMS.RESULT_SUCCESS.equals(result)) {
				// Set only on success, so a failed attempt leaves the registrar's flag as it was.
				GCMRegistrar.setRegisteredOnServer(context, true);
				return true;
			}
		} catch (Exception e) {
			// Errors are only printed; false is the caller's sole signal.
			e.printStackTrace();
		}
		return false;
	}
}
