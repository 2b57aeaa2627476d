package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;

import java.util.ArrayList;

/**
 * A screen listing AppItem rows (title and subtitle) that a subclass loads in loadData. Back
 * closes the screen unless the subclass handles it.
 */
public abstract class BaseListFragment extends BaseFragment implements BackPressListener {
    protected BackPressListener backPressListener;
    private ListView listView;

    public abstract void loadData();

    @Override
    protected void initViews(View rootView) {
        listView = rootView.findViewById(R.id.RestrictedAppFragment_listview);
        backPressListener = getBaseActivity()::finish;
        loadData();
    }

    protected void showItems(ArrayList<AppItem> items) {
        listView.setAdapter(new ArrayAdapter<AppItem>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                AppItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.subtitle);
                return row;
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBackClicked();
    }

    protected void onBackClicked() {
        backPressListener.onBackPressed();
    }
}
