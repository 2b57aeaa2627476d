/*
 * Shows a list of adverts in a dialog and downloads one advert's file at a time, updating that
 * row's progress bar through a DownloadCallback. activity is set in onViewReady, and initViews,
 * formatSize and every callback read it, so onViewReady must have run first. startDownload
 * registers its thread in downloadThreads, which works as the busy flag. The callbacks clear that
 * list when the download ends or fails, and only then do back navigation and a new download go
 * ahead. Item status is set to 1 while downloading, 3 on completion and 2 on error, and the final
 * state is saved through AdvertisementTable.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.peltafen.base.base.BaseActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;

public class AdvertisementDialog extends BaseDialogFragment implements AdvertAdapter.AdvertAdapterListener {

    private BaseActivity activity;

    private String videoFolder;

    private List<AdvertItem> adverts;

    private AdvertAdapter adapter;

    /**
     * Holds the running download thread; startDownload refuses to start another while the list is
     * non-empty, so it never holds more than one.
     */
    private Vector<DownloadThread> downloadThreads = new Vector<DownloadThread>();

    private DecimalFormat sizeFormat = new DecimalFormat("0.00");

    public static AdvertisementDialog newInstance(List<AdvertItem> adverts) {
        AdvertisementDialog dialog = new AdvertisementDialog();
        Bundle bundle = BaseDialogFragment.argsWithDefaultTheme(unnamed.R.string.advert_title,
                unnamed.R.layout.advertisement_layout);
        // The list is kept as a plain field; the arguments Bundle carries only the title and
        // layout ids.
        dialog.adverts = adverts;
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onViewReady(View view) {
        activity = (BaseActivity) getActivity();

        // Plain string concatenation, so any path separator must come from the Video_FOLDER
        // resource; onDownloadError deletes partial files from this folder.
        videoFolder = UiUtils.getExternalFilesFolder(activity).toString()
                + activity.getString(unnamed.R.string.Video_FOLDER);
    }

    @Override
    public void initViews(View root) {
        ListView listView = root.findViewById(unnamed.R.id.AdvertisementDialog_listview);
        adapter = new AdvertAdapter(activity, adverts);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        root.findViewById(unnamed.R.id.AdvertisementDialog_back_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Closing is allowed only while no download is registered; otherwise a wait notice is
        // shown and the dialog stays open.
        if (downloadThreads != null && downloadThreads.isEmpty()) {
            super.onBackPressed();
        } else
            ToastUtil.showToastNoBackground(activity, unnamed.R.string.advert_downloading_wait_notify);
    }

    @Override
    public void startDownload(AdvertItem ad, AdvertAdapter.AdvertViewHolder holder) {
        if (!downloadThreads.isEmpty()) {
            ToastUtil.showToastNoBackground(activity, unnamed.R.string.advert_downloading_wait_notify);
            return;
        }
        //start download
        ad.status = 1;

        // Swaps the row's download button for the progress bar and shows zero of zero until
        // onTotalSize reports the real length.
        holder.downloadButton.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);

        holder.sizeText.setText(activity.getString(unnamed.R.string.advert_file_size, formatSize(0),
                formatSize(0)));
        holder.sizeText.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(0);
        holder.progressBar.setVisibility(View.VISIBLE);

        // The callback is bound to this advert and this row's holder, so progress goes to the row
        // that started the download.
        DownloadThread thread = new DownloadThread(new DownloadCallback(ad, holder), ad, activity);
        thread.start();
        downloadThreads.add(thread);
    }

    /**
     * Converts bytes to megabytes with two decimals: 1572864 bytes gives 1.5, formatted as "1.50"
     * and placed in the size string.
     */
    public String formatSize(long size) {
        return activity.getString(unnamed.R.string.video_file_size_megabyte,
                String.valueOf(sizeFormat.format(size * 1.0f / 1024 / 1024)));
    }

    private class DownloadCallback implements DownloadThread.DownloadListener {

        private AdvertItem item;

        private AdvertAdapter.AdvertViewHolder holder;

        @Override
        public void onProgress(long currentSize) {
            holder.sizeText.setText(activity.getString(unnamed.R.string.advert_file_size,
                    formatSize(currentSize), formatSize(item.fileSize)));
            // Percentage uses long arithmetic before the int cast: 512000 of 2048000 bytes gives
            // 51200000 / 2048000 = 25.
            holder.progressBar.setProgress((int) (currentSize * 100 / item.fileSize));
        }

        @Override
        public void onTotalSize(long totalSize) {
            // Stores the total on the item so onProgress has the divisor for its percentage.
            item.fileSize = totalSize;
            holder.sizeText.setText(activity.getString(unnamed.R.string.advert_file_size,
                    formatSize(0), formatSize(totalSize)));
            item.status = 1;
        }

        @Override
        public void onDownloadComplete(DownloadResponse response) {
            // Emptying the list releases the busy state, so back navigation and new downloads work
            // again.
            downloadThreads.clear();

            item.status = 3;
            item.downloaded = true;
            // Rebinds the rows so the list reflects the finished status.
            adapter.notifyDataSetChanged();
            AdvertisementTable.updateAdvertisement(activity, item);
        }

        @Override
        public void onDownloadError(Exception e) {
            downloadThreads.clear();

            item.status = 2;
            item.downloaded = false;
            adapter.notifyDataSetChanged();
            AdvertisementTable.updateAdvertisement(activity, item);

            // Removes the partly written file from the video folder so a failed download leaves
            // nothing under the item's name.
            File file = new File(videoFolder, item.fileName);
            if (file.exists()) {
                file.delete();
            }
        }

        private DownloadCallback(AdvertItem item, AdvertAdapter.AdvertViewHolder holder) {
            super();
            this.item = item;
            this.holder = holder;
        }
    }
}
