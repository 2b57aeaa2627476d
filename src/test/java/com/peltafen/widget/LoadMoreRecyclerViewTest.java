package com.peltafen.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadMoreRecyclerViewTest {

    private final List<Integer> requests = new ArrayList<>();
    private final List<String> clicked = new ArrayList<>();

    private LoadMoreRecyclerView listOf(int count) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add("row " + i);
        }
        LoadMoreRecyclerView list = new LoadMoreRecyclerView(RuntimeEnvironment.getApplication());
        list.setPageSize(15);
        list.setOnLoadMoreListener(requests::add);
        list.setLoadMoreAdapter(new LoadMoreRecyclerView.LoadMoreAdapter<String, RecyclerView.ViewHolder>(items) {
            @Override
            protected int getItemLayoutId() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(View v) {
                return new RecyclerView.ViewHolder(v) {
                };
            }

            @Override
            public void bindViewHolder(RecyclerView.ViewHolder holder, String item, int position) {
                ((TextView) holder.itemView).setText(item);
            }

            @Override
            protected void onItemClick(RecyclerView.ViewHolder holder, String item) {
                clicked.add(item);
            }
        });
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
    }

    private static void showRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
    }

    @Test
    public void lastRowOfAFullPageAsksOnceUntilCompleteRefresh() {
        LoadMoreRecyclerView list = listOf(20);
        assertEquals(0, requests.size());

        showRow(list, 19);
        assertEquals(List.of(20), requests);

        // still loading: the end coming on screen again asks nothing
        showRow(list, 0);
        showRow(list, 19);
        assertEquals(1, requests.size());

        list.completeRefresh();
        showRow(list, 0);
        showRow(list, 19);
        assertEquals(2, requests.size());

        list.findViewHolderForAdapterPosition(19).itemView.performClick();
        assertEquals(List.of("row 19"), clicked);
    }

    @Test
    public void shortListOrDisabledLoadMoreNeverAsks() {
        LoadMoreRecyclerView shortList = listOf(10);
        showRow(shortList, 9);

        LoadMoreRecyclerView disabled = listOf(20);
        disabled.setLoadMoreEnabled(false);
        showRow(disabled, 19);

        assertEquals(0, requests.size());
    }
}
