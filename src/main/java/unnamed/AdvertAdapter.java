package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of advert videos: name, size or progress, and a download button for those not yet
 * downloaded (status 3). The button hands the item and its row to the listener.
 */
public class AdvertAdapter extends BaseAdapter {

    public interface AdvertAdapterListener {
        void startDownload(AdvertItem ad, AdvertViewHolder holder);
    }

    public static class AdvertViewHolder {
        public TextView nameText;
        public TextView sizeText;
        public ProgressBar progressBar;
        public View downloadButton;
    }

    private final LayoutInflater inflater;
    private final List<AdvertItem> adverts;
    private AdvertAdapterListener listener;

    public AdvertAdapter(Activity activity, List<AdvertItem> adverts) {
        this.inflater = activity.getLayoutInflater();
        this.adverts = adverts;
    }

    public void setListener(AdvertAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return adverts == null ? 0 : adverts.size();
    }

    @Override
    public AdvertItem getItem(int position) {
        return adverts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final AdvertViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.advertisement_item, parent, false);
            holder = new AdvertViewHolder();
            holder.nameText = view.findViewById(R.id.advertisement_item_name);
            holder.sizeText = view.findViewById(R.id.advertisement_item_size);
            holder.progressBar = view.findViewById(R.id.advertisement_item_progress);
            holder.downloadButton = view.findViewById(R.id.advertisement_item_download_btn);
            view.setTag(holder);
        } else {
            holder = (AdvertViewHolder) view.getTag();
        }
        final AdvertItem item = getItem(position);
        holder.nameText.setText(item.name);
        // A running download (status 1) keeps its progress; a finished one needs no button.
        holder.progressBar.setVisibility(item.status == 1 ? View.VISIBLE : View.GONE);
        holder.sizeText.setVisibility(item.status == 1 ? View.VISIBLE : View.GONE);
        holder.downloadButton.setVisibility(item.status == 1 || item.status == 3 ? View.GONE : View.VISIBLE);
        holder.downloadButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.startDownload(item, holder);
            }
        });
        return view;
    }
}
