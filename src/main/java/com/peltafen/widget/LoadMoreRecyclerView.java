package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Vertical list that asks its listener for the next page when its last row comes on screen. Like
 * LoadMoreExpandedListView, it stays quiet until completeRefresh re-arms it.
 */
public class LoadMoreRecyclerView extends RecyclerView {
    private int pageSize = 15;
    private boolean loadMoreEnabled = true;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int total = getAdapter() == null ? 0 : getAdapter().getItemCount();
                int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                // a full page is shown and its end is on screen
                if (!loading && loadMoreEnabled && onLoadMoreListener != null && total >= pageSize && last >= total - 1) {
                    loading = true;
                    onLoadMoreListener.onLoadMore(total);
                }
            }
        });
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoadMoreAdapter(LoadMoreAdapter adapter) {
        loading = false;
        setAdapter(adapter);
    }

    public void completeRefresh() {
        loading = false;
    }

    public void refreshContent() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int total);
    }

    /**
     * Binds the shared item list: one inflated row per item, a tap goes to onItemClick.
     */
    public abstract static class LoadMoreAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        protected List<T> items;

        public LoadMoreAdapter(List<T> items) {
            this.items = items;
        }

        @LayoutRes
        protected abstract int getItemLayoutId();

        public abstract VH createViewHolder(View v);

        public abstract void bindViewHolder(VH holder, T item, int position);

        protected void bindExtra(VH holder, T item) {
        }

        protected void onItemClick(VH holder, T item) {
        }

        public void addItem(T item) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }

        public void addItems(List<T> list) {
            int start = items.size();
            items.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }

        public void removeItem(T item) {
            int position = items.indexOf(item);
            if (position >= 0) {
                items.remove(position);
                notifyItemRemoved(position);
            }
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final VH holder, int position) {
            final T item = items.get(position);
            bindViewHolder(holder, item, position);
            bindExtra(holder, item);
            holder.itemView.setOnClickListener(v -> onItemClick(holder, item));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }
}
