/*
 * Turns typed text into address suggestions from the Places autocomplete API and hands the chosen
 * place back to the hosting search activity. onTextChanged records the trimmed query and cancels
 * any pending request. afterTextChanged then either shows cached suggestions or posts a debounced
 * filter run. The filter fetches predictions off the main thread, and publishResults shows them
 * only if they still match the text in the box. A list click asks for place details, which
 * detailCallback turns into an Address for the activity. onLayoutReady must run before any text or
 * click event, because it creates the alert view, the adapter, the API client and the filter.
 */
package unnamed;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.peltafen.base.base.BaseLayoutView;
import com.peltafen.base.base.HideKeyboardOnTouchListener;
import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.search.SearchAddressActivity;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GooglePlaceSearch extends BaseLayoutView implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, TextWatcher, GoogleApiClient.OnConnectionFailedListener, Filterable {
    private static final int DEBOUNCE_DELAY_MS    = 1000; // Tránh việc gửi dữ liệu server quá nhiều khi người dùng vẫn đang nhập dở
    /**
     * Minimum trimmed query length; shorter text clears the list and never reaches the network.
     */
    private static final int MIN_QUERY_LENGTH     = 3;
    private GoogleApiClient  apiClient;
    private ExtendedTextView alertView;
    private AddressAdapter   adapter;
    private SearchAddressActivity activity;
    /**
     * Default bounds for predictions, kept only when onLayoutReady has no initial address with a
     * location to build a box around.
     */
    private LatLngBounds     searchBounds = new LatLngBounds(new LatLng(8.51444, 104.750125),
            new LatLng(23.571952, 105.364352));
    /**
     * Filled only by publishResults with non-empty answers, so a query that returned nothing is
     * requested again next time.
     */
    private ArrayMap<String, List<Address>> predictionCache = new ArrayMap<>(); // Bản copy của các giá trị đã tìm kiếm==> Nếu độ dài ký tự >= 3
    private Address           initialAddress;
    private int               searchRadius;
    private AutocompleteFilter autocompleteFilter;
    /**
     * Holds at most the pending debounce runnable, since each keystroke clears all of its
     * callbacks.
     */
    private Handler            handler                        = new Handler();
    /**
     * Written by onTextChanged on every edit and compared in publishResults to drop answers for
     * text that has since changed.
     */
    private String             currentQuery;
    /**
     * Hides the loading dialog shown by onItemClick and returns an Address only when the status is
     * successful and at least one place came back; the buffer is released on both branches.
     */
    private ResultCallback<PlaceBuffer> detailCallback = bufferPlace -> {
        LoadingDialogHelper.hideLoading(activity);
        if (bufferPlace.getStatus().isSuccess() && bufferPlace.getCount() > 0) {
            final Place myPlace = bufferPlace.get(0);
            UiUtils.hideSoftKeyboard(activity);
            final Address selectedAddress = new Address();
            selectedAddress.location = myPlace.getLatLng();
            selectedAddress.address = CommonUtils2.trimToThirdComma(myPlace.getAddress().toString());
            selectedAddress.detail = myPlace.getName().toString();
            activity.returnResult(selectedAddress);
            bufferPlace.release();
        } else {
            ToastUtil.showToastNoBackground(activity, R.string.search_google_get_detail_error);
            bufferPlace.release();
        }
    };


    public GooglePlaceSearch(SearchAddressActivity context, Address initialHubAddress, int searchRange) {
        super(context, R.string.search_title, R.layout.search_place_tab_view);
        activity = context;
        this.initialAddress = initialHubAddress;
        this.searchRadius = searchRange;
    }

    /**
     * Blocks until predictions arrive, so it is only called from performFiltering on the filter's
     * worker thread. It returns null when the client is not connected or the status failed, which
     * publishResults treats like an empty answer. The place id passed to each Address is what
     * onItemClick later reads back as the item's label.
     */
    private ArrayList<Address> fetchPredictions(CharSequence constraint) {
        if (!apiClient.isConnected()) {
            return null;
        }
        PendingResult<AutocompletePredictionBuffer> results =
                Places.GeoDataApi
                        .getAutocompletePredictions(apiClient, constraint.toString().trim(),
                                searchBounds, autocompleteFilter);
        // Wait for predictions, set the timeout.
        AutocompletePredictionBuffer autocompletePredictions = results
                .await(60, TimeUnit.SECONDS);
        final Status status = autocompletePredictions.getStatus();
        if (!status.isSuccess()) {
            // The buffer must be released on the failure path too, not only after copying.
            autocompletePredictions.release();
            return null;
        }
        Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
        ArrayList<Address> resultList = new ArrayList<>(autocompletePredictions.getCount());
        AutocompletePrediction prediction;
        while (iterator.hasNext()) {
            prediction = iterator.next();
            resultList.add(new Address(prediction.getPlaceId(),
                    CommonUtils2.trimToThirdComma(prediction.getFullText(null).toString())));
        }
        // Every prediction has been copied into a plain Address, so the buffer can be released
        // before the list is returned.
        autocompletePredictions.release();
        return resultList;
    }

    /**
     * Counts characters after trimming, so "  ab " has length 2 and is too short.
     */
    private boolean isQueryLongEnough(String query) {
        return query.trim().length() >= MIN_QUERY_LENGTH;
    }

    private void setAlertVisible(boolean isVisible) {
        if (isVisible) {
            UiUtils.showView(alertView);
        } else {
            UiUtils.hideViews(alertView);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Short text returns early because onTextChanged has already cleared the list for it.
        if (!isQueryLongEnough(s.toString())) {
            return;
        }
        String query = s.toString().trim();
        // The key is the trimmed query, the same string the filter receives and publishResults
        // stores under.
        List<Address> cachedList = predictionCache.get(query);
        if (!CommonUtils2.isEmptyList(cachedList)) {
            // Cache hit and ready to be displayed
            setAlertVisible(false);
            adapter.setAddresses(cachedList);
        } else {
            // Acts as a debounce: the next onTextChanged removes this runnable, so only a pause in
            // typing triggers a request. For example, "abc" fires after 0 ms, while "abcd" waits
            // 1000 ms.
            handler.postDelayed(() -> {
                getFilter().filter(query); //Thực hiện call lấy dữ liệu về từ Địa điểm Gooogle
                handler.removeCallbacksAndMessages(null);
            } , getDebounceDelay(query.length()));
        }
    }

    @Override
    public Filter getFilter() {
        // Returns a new Filter on each call; performFiltering runs on a worker thread and
        // publishResults on the UI thread.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint or a null fetch result leaves count at 0, so publishResults
                // shows the alert.
                if (constraint != null) {
                    // Retrieve the autocomplete results.
                    final ArrayList<Address> addresses = fetchPredictions(constraint);
                    // Assign the data to the FilterResults
                    if (addresses != null) {
                        filterResults.values = addresses;
                        filterResults.count = addresses.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Answers for text that is no longer in the box are not shown.
                if (!constraint.toString().equals(currentQuery)) {
                    return;
                }
                if (results != null && results.count > 0) {
                    setAlertVisible(false);
                    ArrayList<Address> addresses = (ArrayList<Address>) results.values;
                    adapter.setAddresses(addresses);
                    predictionCache.put(constraint.toString(), addresses);
                } else {
                    // Zero results clear any earlier suggestions so stale rows are not left under
                    // the alert.
                    adapter.clearAddresses();
                    setAlertVisible(true);
                    alertView.setText(R.string.search_google_alert);
                }
            }
        };
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Shows the same alert used for an empty answer.
        setAlertVisible(true);
        alertView.setText(R.string.search_google_alert);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        UiUtils.hideSoftKeyboard(activity);
        // Returning false leaves the editor action to its default handling after the keyboard is
        // hidden.
        return false;
    }

    // Vừa đủ 3 ký tự thì tìm ngay, dài hơn thì chờ người dùng nhập xong
    private int getDebounceDelay(int charLength) {
        // Only reached with lengths of 3 or more, since afterTextChanged returns early for shorter
        // text.
        if (charLength == MIN_QUERY_LENGTH) {
            return 0;
        } else {
            return DEBOUNCE_DELAY_MS;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        UiUtils.hideSoftKeyboard(activity);
        LoadingDialogHelper.showLoading(activity);
        // Get data for the selected place from the ResultList.
        final String placeId = String.valueOf(((Address) arg0.getItemAtPosition(arg2)).label);
        // Request the Place details
        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                .getPlaceById(apiClient, placeId);
        placeResult.setResultCallback(detailCallback);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs before afterTextChanged, so the query and the cancelled debounce are in place
        // before a new request can be posted.
        currentQuery = s.toString().trim();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (!isQueryLongEnough(s.toString())) {
            // The input prompt appears only for blank text; one or two characters just clear the
            // list and leave the alert as it was.
            if (s.toString().trim().length() <= 0) {
                setAlertVisible(true);
                alertView.setText(R.string.search_google_input);
            }
            adapter.clearAddresses();
        }
    }

    @Override
    public void onLayoutReady() {
        alertView = rootView.findViewById(R.id.search_address_alert);
        setAlertVisible(true);
        alertView.setText(R.string.search_google_input);
        ListView resultsList = rootView.findViewById(R.id.search_address_listview);
        resultsList.setOnItemClickListener(this);
        resultsList.setOnTouchListener(new HideKeyboardOnTouchListener(activity));
        adapter = new AddressAdapter(activity);
        resultsList.setAdapter(adapter);
        // enableAutoManage ties the client's connection to the activity's lifecycle with client id
        // 0 and reports failures to onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(activity).enableAutoManage(activity, 0, this)
                .addApi(Places.GEO_DATA_API).addApi(Places.PLACE_DETECTION_API)
                .build();
        if (initialAddress != null && initialAddress.location != null) {
            // The box encloses the four points SphericalGeometry.destination returns for
            // searchRadius at angles 0, 90, 180 and 270 around the initial location.
            searchBounds = new LatLngBounds.Builder()
                    .include(SphericalGeometry.destination(initialAddress.location, searchRadius, 0.0))
                    .include(SphericalGeometry.destination(initialAddress.location, searchRadius, 90.0))
                    .include(SphericalGeometry.destination(initialAddress.location, searchRadius, 180.0))
                    .include(SphericalGeometry.destination(initialAddress.location, searchRadius, 270.0)).build();
        }
        // Predictions are limited to country code "VN" with no place-type restriction.
        autocompleteFilter = new AutocompleteFilter.Builder()
                .setCountry("VN")
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_NONE)
                .build();
    }
}
