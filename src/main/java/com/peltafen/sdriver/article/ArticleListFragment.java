/*
 * Shows a paged article list with pull-to-refresh. beforeInit builds one ArticleRequest from the
 * activity's user and a DataLoader, so it must run before initViews, which wires the list and
 * loads page 1. Later pages come from onLoadMore, which raises the page number on that same
 * request. ArticleCallback merges each response into the articles list, which is also the
 * adapter's data set. A failed later page rolls the page number back, so the next load-more asks
 * for it again.
 */
package com.peltafen.sdriver.article;

import android.view.View;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.ExtendedRecyclerView;
import com.peltafen.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.R;
import unnamed.CommonUtils2;
import unnamed.DataLoader;
import unnamed.DefaultResponseCallback;
import unnamed.ToastUtil;

public class ArticleListFragment extends BaseFragment implements
        LoadMoreRecyclerView.OnLoadMoreListener,
        BackPressListener {

    /**
     * Page size: a response with fewer articles than this turns load-more off.
     */
    private static final int PAGE_SIZE = 15;
    protected ArticleActivity articleActivity;
    protected ArrayList<Article> articles;
    protected ExtendedRecyclerView recyclerView;
    private ArticleRequest request;
    private DataLoader loader;

    public static ArticleListFragment newInstance() {
        ArticleListFragment f = new ArticleListFragment();
        f.setArguments(createArgsWithController(
                R.string.news_title,
                R.layout.article_list_manager));

        return f;
    }

    @Override
    public void initViews(View view) {

        recyclerView = (ExtendedRecyclerView) view;
        recyclerView.recyclerView.setPageSize(PAGE_SIZE);
        recyclerView.setLoadMoreListener(this);

        // Refresh reloads page 1, and a page 1 success clears the list before adding, so the
        // refresh replaces the items instead of appending to them.
        recyclerView.setOnRefreshListener(() -> {
            if (articleActivity.isNetworkConnected()) {
                recyclerView.swipeRefresh.setRefreshing(true);
                request.page = 1;
                loader.load(request);
            } else {
                ToastUtil.showToastNoBackground(articleActivity, R.string.confirm_not_network);
            }
        });

        recyclerView.errorView.setRetryListener(() -> loadFirstPage());
        // The adapter gets this same list object and ArticleCallback fills it; putting a new list
        // here would leave the adapter showing the old one.
        articles = new ArrayList<>();
        recyclerView.setAdapter(new ArticleAdapter(articleActivity, articles));

        loadFirstPage();
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        articleActivity = (ArticleActivity) getActivity();
        articleActivity.setupBackNavigation();

        final String userName = articleActivity.getPresenter().profile.userName;
        request = new ArticleRequest(userName, 1, articleActivity.getPresenter().vehicleInfo);
        request.userId = articleActivity.getPresenter().profile.id;

        loader = new DataLoader(new ArticleCallback());
    }

    public void loadFirstPage() {
        recyclerView.showProgress();

        if (articleActivity.isNetworkConnected()) {
            request.page = 1;
            recyclerView.recyclerView.setLoadMoreEnabled(true);
            loader.load(request);
        } else {
            recyclerView.showError(R.string.confirm_not_network);
        }
    }

    @Override
    public void onLoadMore(int total) {
        // The page number goes up before the load, and onError takes it back down if that page
        // fails.
        request.page++;
        loader.load(request);
    }

    @Override
    public void onBackPressed() {
        articleActivity.onBackPressed();
    }

    private class ArticleCallback extends DefaultResponseCallback<ArticleResponse> {

        @Override
        public void onError(final int taskId, final Throwable error) {
            // A page 1 failure replaces the list with the error view; a failure on a later page
            // keeps the shown items and only shows a toast.
            if (request.page == 1) {
                recyclerView.showError(R.string.not_server_infor);
            } else {
                request.page--;
                ToastUtil.showToastNoBackground(articleActivity, R.string.not_server_infor);
            }
        }

        @Override
        public void onSuccess(final int taskId, final ArticleResponse response) {

            // 15 or more articles keeps load-more on; for example 15 keeps it on and 14 turns it
            // off.
            boolean hasLoadMore = response.articles != null && response.articles.size() >= PAGE_SIZE;
            recyclerView.recyclerView.setLoadMoreEnabled(hasLoadMore);

            if (request.page == 1) {
                articles.clear();
            }
            if (!CommonUtils2.isEmptyList(response.articles)) {
                articles.addAll(response.articles);
            }
            recyclerView.finishRefresh();

            // The whole merged list is sorted each time, so items from a new page can land among
            // earlier ones instead of at the end.
            Collections.sort(articles, (lhs, rhs) -> CommonUtils2.compareDescending(lhs.timestamp, rhs.timestamp));

            // If the list is still empty after merging, a no-results alert is shown instead of the
            // content.
            if (articles == null || articles.size() == 0) {
                recyclerView.showErrorAlert(R.string.no_search_result);
            } else
                recyclerView.showContent();
        }
    }
}
