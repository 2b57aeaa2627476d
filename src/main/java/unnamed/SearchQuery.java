package unnamed;

import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.search.SearchConfig;
import com.peltafen.sdriver.search.SearchDirection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Address suggestions for typed text from the search server (config.apiUrl + "/AutoComplete"),
 * near the starting address when it has a location. Each suggestion keeps its search text as
 * label, which AddressGeocodeTask turns into coordinates once it is picked.
 */
public class SearchQuery extends AddressSearcher {

    public SearchQuery(Address address, SearchConfig config, SearchDirection direction) {
        super(address, config, direction);
    }

    @Override
    public SearchResult buildRequest(String keyword) {
        SearchResult result = new SearchResult();
        try {
            StringBuilder url = new StringBuilder(callback.apiUrl).append("/AutoComplete?keys=")
                    .append(URLEncoder.encode(keyword, "UTF-8")).append("&size=").append(callback.resultSize)
                    .append("&key=").append(URLEncoder.encode(String.valueOf(callback.apiKeys), "UTF-8"));
            if (address != null && address.hasLocation()) {
                url.append("&lat=").append(address.location.latitude).append("&lng=").append(address.location.longitude)
                        .append("&distance=").append(callback.searchDistance);
            }
            JSONObject json = new JSONObject(fetch(url.toString(), 5000));
            result.status = GeocodingStatus.parse(json.optString("status"));
            JSONArray data = json.optJSONArray("data");
            if (result.status != GeocodingStatus.OK || data == null) {
                return result;
            }
            result.addresses = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                Address suggestion = new Address();
                suggestion.detail = item.optString("name");
                suggestion.label = item.optString("searchstr");
                suggestion.address = CommonUtils2.trimToThirdComma(item.optString("address"));
                suggestion.addressType = 1;
                result.addresses.add(suggestion);
            }
        } catch (Exception e) {
            // No answer or an unreadable one: reported as a failed lookup.
            LogHelper.logDebugError("SearchQuery", e);
            result.status = GeocodingStatus.FAIL;
        }
        return result;
    }
}
