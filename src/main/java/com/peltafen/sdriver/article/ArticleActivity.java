/*
 * Hosts the article list. On creation it records the current time as the last article visit, loads
 * the user whose profile and vehicle data the list fragment uses to build its request, and shows
 * ArticleListFragment. On destroy it clears ArticleStore's cached preferences.
 */
package com.peltafen.sdriver.article;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.NavigationBackActivity;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.StatusTable;
import unnamed.User;

public class ArticleActivity extends NavigationBackActivity {
    /**
     * Set in onCreate before the fragment is added; ArticleListFragment.beforeInit reads the
     * profile and vehicle info from it.
     */
    public User presenter;

    protected void loadArticles() {
        replaceFragment(ArticleListFragment.newInstance());
    }

    public User getPresenter() {
        return presenter;
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK to the caller before finishing.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences.setLastArticleTime(System.currentTimeMillis());

        presenter = StatusTable.loadUser(this);
        loadArticles();
    }

    @Override
    protected void onDestroy() {
        // Drops ArticleStore's cached SharedPreferences so that the next getPrefs opens it again.
        ArticleStore.clearCache();
        super.onDestroy();
    }

    @Override
    public void setBackgroundColor(View root) {
        root.setBackgroundColor(ContextCompat.getColor(this, R.color.article_bg));
    }
}
