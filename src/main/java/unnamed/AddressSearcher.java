package unnamed;

import android.util.Log;

import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.search.SearchConfig;
import com.peltafen.sdriver.search.SearchDirection;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Base for address search sources. Subclasses build the requests, and fetch performs the shared
 * HTTP GET.
 */
public abstract class AddressSearcher {
	public Address address;
	public SearchConfig callback;
	protected SearchDirection listener;

	private InputStream responseStream;
	private HttpURLConnection connection;


	public AddressSearcher(Address address, SearchConfig callback, SearchDirection listener) {
		this.address = address;
		this.callback = callback;
		this.listener = listener;
	}

	/**
	 * Thực thi yêu cầu HTTP bằng URL
	 *
	 * @param url        địa chỉ cần load
	 * @param timeoutSec thời gian timeout, tính theo mili giây
	 * @return dữ liệu web
	 */
	public String fetch(String url, int timeoutSec) throws IOException, BluetoothWriteException {
		HttpURLConnection connection = null;
		InputStream responseStream = null;
		try {
			String result = "";

			URL targetURL = new URL(url);
			Log.d("AbstractAutoComplete", targetURL.toString());
			connection = (HttpURLConnection) targetURL.openConnection();
			connection.setConnectTimeout(timeoutSec);
			connection.setReadTimeout(timeoutSec);
			connection.connect();

			int responseCode = connection.getResponseCode();

			// A non-200 response is only logged, and the result stays an empty string.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				responseStream = connection.getInputStream();
				result = StreamUtils.readString(responseStream);
			} else {
				Log.d("AbstractAutoComplete", "Response Code:" + responseCode);
			}
			if (responseStream != null) {
				responseStream.close();
			}

			return result;
		} catch (MalformedURLException e) {// URL không đúng
		} catch (ConnectException e) {// Có thể không có kết nối internet xảy ra khi cố mở một kết nối http
			throw new BluetoothWriteException(ConnectionError.REFUSE_CONNECTION);
		} catch (SocketTimeoutException e) {// Kết nối bị timeout
			throw new BluetoothWriteException(ConnectionError.TIMEOUT_CONNECTION);
		} catch (SocketException e) {
			throw new BluetoothWriteException(ConnectionError.REFUSE_CONNECTION);
		} finally {
			// Runs on every path, including when a BluetoothWriteException is thrown.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return "";
	}

	public abstract SearchResult buildRequest(String keyword);

	public void reset() {
		// do nothing
	}
}
