/*
 * Binds Article items into rows of the load-more list: title, date, and a detail line whose colour
 * shows whether the article has been read. Read state is a snapshot from ArticleStore taken in the
 * constructor. It is reloaded only when the detail dialog for an unread article calls back.
 * Clicking a row opens the article URL in a NotifyDetailFragment dialog.
 */
package com.peltafen.sdriver.article;

import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.LoadMoreRecyclerView;
import com.peltafen.widget.notify.NotifyDetailFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.R;
import unnamed.SessionPrefs;

public class ArticleAdapter extends LoadMoreRecyclerView.LoadMoreAdapter<Article, ArticleAdapter.ItemHolder> {
    private final int defaultViewType = 0;
    private final int altViewType = 1;
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    protected BaseActivity activity;
    protected SparseArray<String> readStatus;
    /**
     * Read once when the adapter is built and subtracted from every formatted time, so a later
     * change to the stored offset is not seen by this adapter.
     */
    protected long baseTime = SessionPrefs.getServerTimeDelta();
    protected final int contentColor;
    protected final int unreadColor;

    public ArticleAdapter(final BaseActivity activity, final ArrayList<Article> dataSet) {
        super(dataSet);
        this.activity = activity;
        this.readStatus = ArticleStore.getReadStatus(activity);
        this.contentColor = ContextCompat.getColor(activity, R.color.article_item_content);
        this.unreadColor = ContextCompat.getColor(activity, R.color.red_main);
    }

    /**
     * Upper-cases only the first character. It would throw on an empty string, which
     * bindViewHolder avoids by checking isEmpty first.
     */
    private String capitalize(String input) {
        StringBuilder sb = new StringBuilder(input);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.article_recycler_item;
    }

    @Override
    public ItemHolder createViewHolder(View v) {
        return new ItemHolder(v);
    }

    protected boolean isRead(final int id) {
        // Keys are article ids parsed from the stored text; an article counts as read when its id
        // has any entry.
        return readStatus != null && readStatus.get(id, null) != null;
    }

    @Override
    public void bindViewHolder(ItemHolder holder, Article data, int position) {

        // The title is lower-cased and then its first letter capitalised, so "TRAFFIC NEWS"
        // becomes "Traffic news".
        holder.titleView.setText(data.title.isEmpty() ? data.title : capitalize(data.title.toLowerCase()));
        // The timestamp is treated as seconds: it is multiplied by 1000 to get milliseconds and
        // shifted by baseTime before formatting as dd/MM/yyyy.
        holder.timeView.setText(dateFormat.format(data.timestamp * 1000L - baseTime));

        if (!isRead(data.articleId)) {
            holder.detailView.setTextColor(unreadColor);
        } else {
            holder.detailView.setTextColor(contentColor);
        }
    }

    @Override
    protected void onItemClick(final ItemHolder holder, Article data) {
        if (!isRead(data.articleId)) {
            // On the dialog's callback, the adapter reloads the whole read set from ArticleStore
            // and recolours only this holder; other rows pick up the change when they are next
            // bound.
            NotifyDetailFragment detailFragment = NotifyDetailFragment.newInstance(data.url, () -> {
                readStatus = ArticleStore.getReadStatus(activity);
                holder.detailView.setTextColor(contentColor);
            });

            activity.showFragmentDialog(detailFragment);
        } else {
            // Articles already read open with no callback, so nothing is reloaded.
            NotifyDetailFragment detailFragment = NotifyDetailFragment.newInstance(data.url, null);
            activity.showFragmentDialog(detailFragment);
        }
    }

    /**
     * Holds the three text views of a row and sets italic type once, when the holder is created,
     * for the time and detail views.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ExtendedTextView titleView, timeView, detailView;

        public ItemHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.news_item_content);
            timeView = v.findViewById(R.id.news_item_time);
            timeView.setTypeface(null, Typeface.ITALIC);
            detailView = v.findViewById(R.id.news_item_detail);
            detailView.setTypeface(null, Typeface.ITALIC);
        }
    }
}
