/*
 * Hosts an address search screen opened for a result. Intent extras give the search direction, app
 * type, current address and a JSON search config, and the chosen address is returned together with
 * the direction. Pages live in a ViewPager under a tab strip: an AddressSearchScreen first, then a
 * SearchMapTab. A single toolbar search input is shared by the pages. On each page switch its text
 * watcher and editor action listener move from the old page to the new one and the text is
 * cleared, with currentPage tracking which page is wired. Back and the home button both finish
 * with a null address.
 */
package com.peltafen.sdriver.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.peltafen.base.base.BaseLayoutView;
import com.peltafen.base.base.NavigationBackActivity;
import com.peltafen.model.parcelable.Address;
import com.peltafen.widget.TabViewPaper;

import java.util.ArrayList;

import unnamed.AddressSearchScreen;
import unnamed.AppFlavor;
import unnamed.R;
import unnamed.SearchMapTab;
import unnamed.SearchPagerAdapter;
import unnamed.UiUtils;

/***************************************************************************************************
 * Man hinh tim kiem dia diem
 ***************************************************************************************************
 */
public class SearchAddressActivity extends NavigationBackActivity implements ViewPager.OnPageChangeListener {
  /**
   * Keys of the extras read in onCreate; EXTRA_SOURCE_SEARCH is also the key under which the
   * direction is returned.
   */
  public static final String EXTRA_SOURCE_SEARCH = "SOURCE_SEARCH",
      EXTRA_APP_TYPE = "APP_TYPE",
      EXTRA_SEARCH_CURRENT_ADDRESS = "SEARCH_CURRENT_ADDRESS",
      EXTRA_AUTO_SEARCH_TYPE = "AUTO_SEARCH_TYPE";

  protected ViewPager viewPager;
  protected TabViewPaper tabStrip;
  protected ArrayList<BaseLayoutView> pages;
  protected EditText searchInput;
  /**
   * getSerializableExtra returns null when the extra is absent, which replaces this default in
   * onCreate.
   */
  public SearchDirection sourceType = SearchDirection.FROM;
  public Address currentAddress;
  public SearchConfig autoSearchConfig;
  private MenuItem searchMenuItem;
  /**
   * currentPage is the index of the page whose listeners are attached to searchInput; it starts at
   * the address page.
   */
  private int appType = AppFlavor.TAXI.getId(), currentPage = 0;

  private static final int TAB_FROM = 0, TAB_TO = 1;

  /*************************************************************************************************
   * PUBLIC
   ************************************************************************************************/
  public int getAppType() {
    return appType;
  }

  /**
   * @return noi dung tim kiem
   */
  public String getSearchText() {
    // Depends on searchInput, which exists only after onCreateOptionsMenu has run.
    return searchInput.getText().toString().trim();
  }

  /**
   * tra ket qua ve man hinh goi
   */
  public void returnResult(Address address) {
    // Always reports RESULT_OK, even for the null address sent on back, so callers tell a cancel
    // apart by the address extra rather than the result code.
    Intent intentSource = new Intent();
    intentSource.putExtra(EXTRA_SOURCE_SEARCH, this.sourceType);
    intentSource.putExtra(SearchAddressTranferData.EXTRA_DATA_KEY, address);
    setResult(Activity.RESULT_OK, intentSource);
    finish();
  }

  /*************************************************************************************************
   * Override methods
   ************************************************************************************************/

  @Override
  public void onBackPressed() {
    returnResult(null);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setElevation(0f);
    }
    FrameLayout.inflate(this, R.layout.search_address_activity, fragmentContainer);

    sourceType = (SearchDirection) getIntent().getSerializableExtra(EXTRA_SOURCE_SEARCH);
    appType = getIntent().getIntExtra(EXTRA_APP_TYPE, AppFlavor.TAXI.getId());
    currentAddress = getIntent().getParcelableExtra(EXTRA_SEARCH_CURRENT_ADDRESS);
    // fromJson falls back to a default config, so autoSearchConfig is non-null even without the
    // extra.
    autoSearchConfig = SearchConfig.fromJson(getIntent().getStringExtra(EXTRA_AUTO_SEARCH_TYPE));

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    pages = new ArrayList<>();
    // Must stay at index 0: onCreateOptionsMenu wires the search input to pages.get(TAB_FROM) and
    // casts it to the listener types.
    AddressSearchScreen address = new AddressSearchScreen(this, currentAddress, autoSearchConfig);
    pages.add(address);

    // cho phep hien thi MAP
    if (shouldShowTabs()) {
      UiUtils.hideView(shadowToolbar);
      SearchMapTab mapAddress = new SearchMapTab(this, sourceType);
      pages.add(mapAddress);
    }

    viewPager = findViewById(R.id.search_address_viewpager);
    viewPager.setAdapter(new SearchPagerAdapter(pages));

    tabStrip = findViewById(R.id.search_address_tabs);
    tabStrip.setViewPager(viewPager);
    tabStrip.setOnPageChangeListener(this);

    viewPager.setCurrentItem(currentPage);

    // The tab strip is hidden for FROM searches; for TO it stays visible unless shouldShowTabs
    // returns false.
    if (sourceType == SearchDirection.FROM) {
      setTitle(R.string.search_from_title);
      UiUtils.hideView(tabStrip);
    } else if (sourceType == SearchDirection.TO) {
      setTitle(R.string.search_to_title);
    }
    if (!shouldShowTabs()) {
      UiUtils.hideView(tabStrip);
    }
  }

  /***
   * @return is show maps or not.
   */
  private boolean shouldShowTabs() {
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.search, menu);
    MenuItem searchItem = menu.findItem(R.id.menu_search);
    searchMenuItem = searchItem;
    // Runs after onCreate, so pages exist. If the first page did not implement TextWatcher and
    // OnEditorActionListener, the casts below would throw ClassCastException.
    SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
    searchView.setQueryHint(getString(R.string.search_bar_hit));
    searchView.setIconifiedByDefault(true);
    searchView.setIconified(false);
    // The search box starts expanded only when the address page is current.
    if (currentPage == TAB_FROM) {
      searchItem.expandActionView();
    } else {
      searchItem.collapseActionView();
    }

    searchInput = searchView.findViewById(R.id.search_src_text);
    searchInput.setHintTextColor(ContextCompat.getColor(this, R.color.white_full));
    View searchPlate = searchView.findViewById(R.id.search_plate);
    BaseLayoutView defPage = pages.get(TAB_FROM);
    searchInput.addTextChangedListener((TextWatcher) defPage);
    searchInput.setOnEditorActionListener((TextView.OnEditorActionListener) defPage);
    searchPlate.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_header_color));
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Only the page that is currently selected gets onRelease.
    pages.get(currentPage).onRelease();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // On page 1, the map page, the search item is hidden and the keyboard closed; on other pages
    // it is shown and expanded.
    if (position == 1) {
      searchMenuItem.setVisible(false);
      searchMenuItem.collapseActionView();
      UiUtils.hideSoftKeyboard(this);
    } else {
      searchMenuItem.setVisible(true);
      searchMenuItem.expandActionView();
    }
    // Returns before currentPage is updated, so if the input is not yet created, the index still
    // names the previously wired page.
    if (searchInput == null) {
      return;
    }
    BaseLayoutView oldPage = pages.get(currentPage);
    if (oldPage instanceof TextWatcher) {
      searchInput.removeTextChangedListener((TextWatcher) oldPage);
    }
    // Cleared after the old watcher is removed and before the new one is added, so neither page
    // receives this change.
    searchInput.setText("");
    searchInput.requestFocus();

    currentPage = position;
    BaseLayoutView newPage = pages.get(position);
    if (newPage instanceof TextWatcher) {
      searchInput.addTextChangedListener((TextWatcher) newPage);
    }
    if (newPage instanceof TextView.OnEditorActionListener) {
      searchInput.setOnEditorActionListener((TextView.OnEditorActionListener) newPage);
    }
  }
}
