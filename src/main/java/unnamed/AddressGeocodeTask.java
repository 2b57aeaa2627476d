/*
 * Sends a search text to the configured geocoding service in the background and hands the parsed
 * matches to a callback on the main thread. AsyncTask runs doInBackground, which calls postRequest
 * for the raw JSON body and then parseResponse to turn it into a SearchResult. onPostExecute
 * forwards that result, which is null if anything threw along the way. The SearchConfig supplies
 * the base URL and the key sent as a request header.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.search.SearchConfig;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the coordinates of addresses matching a search text
 *
 */
public class AddressGeocodeTask extends AsyncTask<String, Void, SearchResult> {
	public SearchConfig config;
	/**
	 * Receives the result in onPostExecute and is called there without a null check.
	 */
	private ResultCallback2<SearchResult> callback;
	
	public AddressGeocodeTask(final SearchConfig config, ResultCallback2<SearchResult> callback) {
		this.config = config;
		this.callback = callback;
	}

	/**
	 * An empty or null response yields a SearchResult with no fields set. A false "state" marks it
	 * FAIL with the server's errorcode; otherwise it is OK and each data item becomes an Address
	 * built from its first coords entry. A JSONException is swallowed, so a result can come back
	 * OK with no addresses when a later item is malformed, because the list is only assigned after
	 * the loop.
	 */
	private SearchResult parseResponse(String response) {
		SearchResult searchResult = new SearchResult();
		if(TextUtils.isEmpty(response)) return searchResult;
        Log.d("BinhAnhAdd2Geo", response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			
			boolean resultOK = jsonObject.getBoolean("state");		
			if(!resultOK) {
				searchResult.status = GeocodingStatus.FAIL;
				searchResult.errorCode = jsonObject.getInt("errorcode");
			} else {
				searchResult.status = GeocodingStatus.OK;
				JSONArray dataJs = jsonObject.getJSONArray("data");
				if(dataJs==null || dataJs.length()<=0)
					return searchResult;

                ArrayList<Address> parseAddress = new ArrayList<Address>();
                for(int i=0;i<dataJs.length();i++) {
                    JSONObject itemObject = dataJs.getJSONObject(i);
                    JSONArray itemJs = itemObject.optJSONArray("coords");
                    if(itemJs==null || itemJs.length()<=0)
                        continue;
                    JSONObject coordObject = itemJs.getJSONObject(0);
                    if(coordObject==null)
                        continue;
                    LatLng location = new LatLng(coordObject.getDouble("lat"),coordObject.getDouble("lng"));
                    // Drops any entry with a zero latitude or longitude; for example, lat 0 with
                    // lng 105.8 is skipped.
                    if(location.latitude==0 || location.longitude==0)
                        continue;
                    Address address = new Address();
                    address.address = CommonUtils2.trimToThirdComma(itemObject.getString("address"));
                    address.detail = itemObject.getString("name");
                    address.name = itemObject.getString("kindname");
                    address.label = itemObject.getString("searchstr");
                    address.location = location;
                    address.addressType = 1;
                    parseAddress.add(address);
                }
                searchResult.addresses = parseAddress;
			}
		} catch (JSONException e) {
		}

		return searchResult;
	}

	/**
	 * Posts {"keys": text} as UTF-8 JSON to apiUrl + "/Add2Geo" with 5 s connect and read
	 * timeouts, and returns the body only on HTTP 200, else an empty string. Refused connections
	 * and timeouts are rethrown as BluetoothWriteException with the matching ConnectionError, and
	 * the connection is disconnected in the finally block whatever happens.
	 */
	public String postRequest(String keys) throws IOException, JSONException, BluetoothWriteException {
		String serverResponse= "";
		InputStream inputStream = null;
		HttpURLConnection connection = null;
		try {
			JSONObject mainObject = new JSONObject();
			mainObject.put("keys", keys);
			String json = mainObject.toString();

			String postUrl = config.apiUrl + "/Add2Geo";
            URL targetUrl = new URL(postUrl);
            Log.d("BinhAnhAdd2Geo", postUrl + "?" + json);
            connection = (HttpURLConnection) targetUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setChunkedStreamingMode(0);
            connection.setConnectTimeout(5000);
        	connection.setReadTimeout(5000);

            // Request properties must be set before getOutputStream below, which opens the
            // connection.
            connection.setRequestProperty("keys", this.config.apiKeys);

            OutputStream os = connection.getOutputStream();
            OutputStreamWriter wr = new OutputStreamWriter(os, "UTF-8");
            wr.write(json);
            wr.flush();
            wr.close();
            os.close();

            connection.connect();
            
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                serverResponse = StreamUtils.readString(inputStream);
            }
            if(inputStream != null)
            	inputStream.close();
        }
		catch(MalformedURLException ex) {
			// invalid URL: the empty response is returned
		} 
        catch (ConnectException ex) {
        	throw new BluetoothWriteException(ConnectionError.REFUSE_CONNECTION);
		}
		catch(SocketTimeoutException ex) {
			throw new BluetoothWriteException(ConnectionError.TIMEOUT_CONNECTION);
		}
		catch(Exception ex) {
			throw ex;
		}
        finally {
            if(connection != null)
                connection.disconnect();
        }
            
		return serverResponse;
	}

	@Override
	protected SearchResult doInBackground(String... params) {
		SearchResult result = null;
		try {
			String rawResponse = postRequest(params[0]); 
			result = parseResponse(rawResponse);
		} catch (Exception e) {
			LogHelper.logDebugError("", e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(final SearchResult result) {		
		this.callback.onResult(result);
	}
	
}
