/*
 * Drives an address search screen. Text typed into a watched field is debounced through a Handler
 * and passed as a trimmed term to a background AutoCompleteThread. Its results come back through
 * onSearchResult into a list adapter and a per-term cache. A tapped suggestion is either returned
 * straight to the hosting SearchAddressActivity or first geocoded by its label, with the first
 * geocoded address preferred. onLayoutReady must run before any text or result event, since it
 * creates the alert view and adapter those handlers use, and onRelease stops the search thread.
 */
package unnamed;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.peltafen.base.base.BaseLayoutView;
import com.peltafen.base.base.HideKeyboardOnTouchListener;
import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.search.SearchAddressActivity;
import com.peltafen.sdriver.search.SearchConfig;
import com.peltafen.widget.ExtendedTextView;

import java.util.List;

public class AddressSearchScreen extends BaseLayoutView implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher {
    /**
     * Minimum trimmed length before any search runs; shorter text clears the suggestions instead.
     */
    private static final int INSTANT_SEARCH_LENGTH = 3;
    private static final int SEARCH_DELAY_MS = 1000;

    public SearchConfig listener;
    private SearchAddressActivity activity;
    private ExtendedTextView alertText;
    private Address address;
    /**
     * Keyed by the query string each result reports, so a term typed again is shown from memory
     * without a new search; only non-empty lists are stored.
     */
    private ArrayMap<String, List<Address>> resultCache;
    private AutoCompleteThread searcher;
    private AddressAdapter suggestionAdapter;
    /**
     * Holds the pending delayed search; onTextChanged clears all its callbacks so only the search
     * posted for the last edit survives.
     */
    private Handler handler;

    public AddressSearchScreen(SearchAddressActivity activity, Address address, SearchConfig config) {
        super(activity, R.string.search_title, R.layout.search_place_tab_view_v2);
        resultCache = new ArrayMap<>();
        handler = new Handler();
        this.activity = activity;
        this.address = address;
        listener = config;
        SearchQuery query = new SearchQuery(address, config, activity.sourceType);
        // The search thread is only created here; the first delayed search in afterTextChanged
        // starts it, and its results arrive via onSearchResult.
        this.searcher = new AutoCompleteThread(query, searchResult -> {
         AddressSearchScreen.this.onSearchResult(searchResult);
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start,
                                  int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Handler searchHandler = this.handler;
        if (searchHandler != null) {
            // Android calls onTextChanged before afterTextChanged for the same edit, so the
            // previous pending search is dropped before the new one is posted.
            searchHandler.removeCallbacksAndMessages(null);
        }
        if (!isLongEnough(s.toString())) {
            // Blank text restores the input hint; one or two real characters only clear the list
            // and leave the alert as it was.
            if (s.toString().trim().length() <= 0) {
                setAlertVisible(true);
                alertText.setText(R.string.search_google_input);
            }
            suggestionAdapter.clearAddresses();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        UiUtils.hideSoftKeyboard(activity);
        // Returning false leaves the editor action to the default handling after the keyboard is
        // hidden.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        UiUtils.hideSoftKeyboard(activity);
        final Address addr = (Address) adapterView.getItemAtPosition(position);
        // Suggestions without a label are returned as they are; labelled ones are geocoded by
        // label first, behind a loading dialog.
        if (CommonUtils2.isEmptyString(addr.label)) {
            returnAddress(addr);
        } else {
            LoadingDialogHelper.showLoading(activity);
            AddressGeocodeTask task = new AddressGeocodeTask(listener, result -> {
                LoadingDialogHelper.hideLoading(activity);
                // Falls back to the tapped suggestion when geocoding yields no usable address.
                if (!tryReturnFirstResult(result)) {
                    returnAddress(addr);
                }
            });
            task.execute(addr.label);
        }
    }

    @Override
    public void onLayoutReady() {
        alertText = rootView.findViewById(R.id.search_address_alert);
        setAlertVisible(true);
        alertText.setText(R.string.search_google_input);
        ListView list = rootView.findViewById(R.id.search_address_listview);
        list.setOnItemClickListener(this);
        list.setOnTouchListener(new HideKeyboardOnTouchListener(activity));
        suggestionAdapter = new AddressAdapter(activity);
        list.setAdapter(suggestionAdapter);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Stops the background search so no further result is delivered to this screen after
        // release.
        searcher.stopSearch();
    }

    private boolean isLongEnough(String text) {
        return text.trim().length() >= INSTANT_SEARCH_LENGTH;
    }

    private void returnAddress(Address result) {
        // Also closes the dialog shown by onItemClick; a null address leaves the screen open with
        // an error toast.
        LoadingDialogHelper.hideLoading(activity);
        if (result == null) {
            ToastUtil.showToastNoBackground(activity, R.string.search_google_get_detail_error);
            return;
        }
        searcher.stopSearch();
        try {
            // Pauses 500 ms after stopping the search before handing the address to the activity;
            // an interrupt just ends the pause early.
            Thread.sleep(500);
        } catch (InterruptedException ignored) {
        }
        activity.returnResult(result);
    }

    private boolean tryReturnFirstResult(SearchResult result) {
        // A null result, FAIL status or empty list returns false so the caller can use its own
        // fallback.
        if (result == null || result.status == GeocodingStatus.FAIL || result.addresses == null || result.addresses.size() == 0) {
            return false;
        }
        searcher.stopSearch();
        try {
            Thread.sleep(500);
        } catch (InterruptedException ignored) {
        }
        // Only the first geocoded address is used.
        activity.returnResult(result.addresses.get(0));
        return true;
    }

    // Searches at once when the minimum length is first reached, otherwise waits for typing to settle.
    private int getSearchDelay(int length) {
        // Example: "abc" trims to length 3 and searches at once, while "abcd" waits 1000 ms, and
        // any further key in that time cancels the wait through onTextChanged.
        if (length == INSTANT_SEARCH_LENGTH) {
            return 0;
        }
        return SEARCH_DELAY_MS;
    }

    private void setAlertVisible(boolean visible) {
        if (visible) {
            UiUtils.showView(alertText);
        } else {
            UiUtils.hideViews(alertText);
        }
    }

    private void showSearchError(SearchResult result) {
        suggestionAdapter.clearAddresses();
        setAlertVisible(true);
        // A result whose status is set and not OK, compared case-insensitively by name, gets the
        // support message; no result, no status, or OK with no addresses gets the general alert.
        if (result != null && result.status != null && !GeocodingStatus.OK.toString().equalsIgnoreCase(result.status.toString())) {
            alertText.setText(R.string.search_google_alert_support_CSKH);
        } else {
            alertText.setText(R.string.search_google_alert);
        }
    }

    private void onSearchResult(SearchResult searchResult) {
        if (searchResult == null || searchResult.addresses == null || searchResult.addresses.size() <= 0) {
            showSearchError(searchResult);
            return;
        }
        setAlertVisible(false);
        suggestionAdapter.setAddresses(searchResult.addresses);
        // Cached under the result's own query, which afterTextChanged looks up by trimmed text.
        resultCache.put(searchResult.query, searchResult.addresses);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!isLongEnough(s.toString())) {
            return;
        }

        // The trimmed text is both the cache key and the queued search term.
        final String term = s.toString().trim();
        List<Address> cached = resultCache.get(term);
        // A miss schedules a search after getSearchDelay; a hit shows the cached list at once and
        // posts nothing.
        if (CommonUtils2.isEmptyList(cached)) {
            handler.postDelayed(() -> {
                // The first search starts the thread; later ones only queue another term.
                if (!searcher.isRunning()) {
                    searcher.start();
                }
                searcher.enqueue(term);
            }, getSearchDelay(term.length()));
        } else {
            setAlertVisible(false);
            suggestionAdapter.setAddresses(cached);
        }
    }
}
