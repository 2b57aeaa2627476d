/*
 * Shows the detail of one rating item in a dialog, with the response's title at the top and its
 * items in a RateMarkDetailAdapter list that has refresh turned off. newInstance stores the
 * activity, item and response on fields, and initViews reads them.
 */
package com.peltafen.sdriver.ratemark;

import android.view.View;

import com.peltafen.widget.ExtendedRecyclerView;
import com.peltafen.widget.ExtendedTextView;

import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.RateMarkRequest;
import unnamed.RatingHistoryDetailRequest;

public class RateMarkDetailFragment extends BaseDialogFragment {
    private RateMarkActivity rateMarkActivity;
    private RateMarkRequest.RateMarkItem item;
    private RatingHistoryDetailRequest.DetailResponse response;

    public static RateMarkDetailFragment newInstance(RateMarkActivity activity, RateMarkRequest.RateMarkItem item, RatingHistoryDetailRequest.DetailResponse response) {
        RateMarkDetailFragment fragment = new RateMarkDetailFragment();
        fragment.rateMarkActivity = activity;
        fragment.item = item;
        fragment.response = response;

        fragment.setArguments(argsWithToolbar(R.string.rm_detail_fragment_title, R.layout.rate_mark_detail_dialog_fragment, true));

        return fragment;
    }

    @Override
    protected void initViews(View mView) {
        // With no item the layout is left unfilled; the title itself comes from response, not from
        // item.
        if (item == null) {
            return;
        }

        ExtendedTextView detailAddress = mView.findViewById(R.id.rm_detail_address_from);
        detailAddress.setText(response.title);

        ExtendedRecyclerView detailList = mView.findViewById(R.id.rm_detail_list);
        // Refresh is off, so the list only shows the response it was given.
        detailList.setRefreshEnabled(false);
        RateMarkDetailAdapter adapter = new RateMarkDetailAdapter(rateMarkActivity, response.items);
        detailList.setAdapter(adapter);
    }
}
