/*
 * Feedback form with a title, a body and at most one optional photo, taken with the camera or
 * picked from the gallery, sent as a FeedbackRequest. Tapping the image slot opens a picker dialog
 * whose buttons route back through onClick to openCamera or openGallery. The chosen image comes
 * back through SupportActivity.onActivityResult, which forwards it here, and its Uri is kept in
 * imageUri. On send, loadBitmap decodes the image downscaled, it is recompressed to JPEG and
 * attached, and onResult returns to SupportFragment on success. imageCount gates the picker, so a
 * second image cannot be chosen until the first is removed.
 */
package com.peltafen.sdriver.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.base.BleSupport;
import com.peltafen.widget.ExpandableRowLayout;
import com.peltafen.widget.ExtendedEditText;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.ImageWithItemRemove;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.R;
import unnamed.AppSettings;
import unnamed.BaseRequest;
import unnamed.LoadingDialogHelper;
import unnamed.FeedbackRequest;
import unnamed.LogHelper;
import unnamed.RequestCallback;
import unnamed.ToastUtil;
import unnamed.UiUtils;

public class FeedbackFragment extends BaseFragment
        implements View.OnClickListener,
        RequestCallback,
        ImageWithItemRemove.OnRemoveListener,
        BackPressListener {
    private SupportActivity activity;
    private ExtendedEditText titleInput;
    private ExtendedEditText contentInput;
    private ImageWithItemRemove imageView;
    /**
     * Created anew by showImagePicker each time; openCamera and openGallery dismiss it, so they
     * rely on it having been shown first.
     */
    private Dialog pickerDialog;

    /**
     * Static, so the last camera temp file is shared across instances; createImageFile deletes it
     * before creating the next, and onActivityResult reads its path for request code 1.
     */
    static protected File cameraImageFile;
    /**
     * Set only by onActivityResult and cleared by onRemove; null means no image is attached.
     */
    protected Uri imageUri;
    /**
     * Upper bound in pixels for the longer image side, passed to calculateInSampleSize.
     */
    protected static final int maxImageSide = 720;

    /**
     * Free image slots: starts at 1, drops to 0 when a picked image arrives and rises again on
     * removal; onClick ignores taps on the image slot at 0.
     */
    private int imageCount = 1;

    private void openGallery() {
        pickerDialog.dismiss();

        // Request code 2 is matched in onActivityResult as a gallery pick; the pick is started on
        // the activity, which forwards the result here. If no app can handle the pick, the
        // exception is caught and nothing opens.
        try {
            Intent galleryIntent = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            activity.startActivityForResult(galleryIntent, 2);

        } catch (ActivityNotFoundException e) {
        }
    }

    private void openCamera() {
        pickerDialog.dismiss();
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // A fresh temp file receives the photo through EXTRA_OUTPUT, so onActivityResult takes
            // the path from cameraImageFile rather than from the result intent.
            cameraImageFile = createImageFile();
            Uri photoUri = UiUtils.getFileUri(activity, cameraImageFile);

            // The read-permission flag is added only when BleSupport.shouldGrantUriPermission()
            // says so.
            if (BleSupport.shouldGrantUriPermission()) {
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Request code 1 is matched in onActivityResult as a camera capture.
            activity.startActivityForResult(takePictureIntent, 1);

        } catch (Exception e) {
            LogHelper.logValue(e);
        }
    }

    private byte[] bitmapToJpegBytes(Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 50 of 100 trades detail for a smaller upload.
        bm.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        return stream.toByteArray();
    }

    public static FeedbackFragment newInstance() {
        FeedbackFragment frg = new FeedbackFragment();
        Bundle args = BaseFragment.createArgsWithController(
                R.string.feedback,
                R.layout.feedback_fragment);
        frg.setArguments(args);
        return frg;
    }

    private void showImagePicker() {
        // Clicks on both rows are handled by this fragment's onClick, keyed on the row ids.
        pickerDialog = new Dialog(activity, R.style.Theme_Dialog);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_select_image, null);
        ExpandableRowLayout cameraButton = layout.findViewById(R.id.selector_camara_btn);
        cameraButton.setOnClickListener(this);
        ExpandableRowLayout albumButton = layout.findViewById(R.id.selector_album_btn);
        albumButton.setOnClickListener(this);

        pickerDialog.setContentView(layout);
        pickerDialog.show();
    }

    @Override
    public void initViews(View v) {
        titleInput = v.findViewById(R.id.feedback_sent_title);
        contentInput = v.findViewById(R.id.feedback_sent_content);
        IconTextButton hotline = v.findViewById(R.id.feedback_hotline);
        // The hotline button is shown and dials the number only when the setting is non-empty;
        // otherwise it is hidden.
        String hotlineNumber = AppSettings.getValue("HOTLINE_NUMBER");
        if (!TextUtils.isEmpty(hotlineNumber)) {
            hotline.setVisibility(View.VISIBLE);
            hotline.setText(hotlineNumber);
            hotline.setOnClickListener(v1 -> UiUtils.dialPhone(activity, hotlineNumber));
        } else {
            hotline.setVisibility(View.GONE);
        }
        v.findViewById(R.id.feedback_sent_btn).setOnClickListener(this);

        // Starts as an empty slot with the placeholder centred and the remove icon hidden;
        // onActivityResult and onRemove toggle these same three settings.
        imageView = v.findViewById(R.id.feedback_image_first);
        imageView.setPlaceholderImage(R.drawable.ic_image_bkg);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setRemoveVisibility(View.GONE);
        imageView.setOnRemoveListener(this);
        imageView.setOnClickListener(this);
    }

    /**
     * Returns a whole-number shrink factor from the bounds already read into options: 1 when the
     * longer side fits, else the ratio rounded. Example: a 3000×4000 image with a limit of 720
     * gives round(4000/720 = 5.56) = 6; a 1000-pixel side gives round(1.39) = 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int maxSidePixels) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        final int dim = Math.max(height, width);
        int inSampleSize = 1;

        if (dim > maxSidePixels) {
            inSampleSize = Math.round((float) dim / maxSidePixels);
        }
        return inSampleSize;
    }

    @Override
    public void beforeInit(View v) {
        super.beforeInit(v);
        // initViews and the click handlers use this activity reference, and its transferData
        // supplies the driver fields in submitFeedback.
        activity = (SupportActivity) getActivity();
        activity.setupBackNavigation();
        v.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_full));
    }

    public File createImageFile() throws IOException {
        // Deletes the previous capture so repeated camera use does not leave earlier temp files
        // behind.
        if (cameraImageFile != null) {
            cameraImageFile.delete();
        }
        return File.createTempFile(
                "temp",  /* prefix */
                ".PNG", /* suffix */
                UiUtils.getExternalFilesFolder(activity) /* directory */
        );
    }

    protected void submitFeedback() {
        // Both fields are checked after trimming, so whitespace-only input counts as empty and
        // stops with a toast before any request starts.
        String title = titleInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showToastNoBackground(activity, R.string.feedback_validate_title);
            return;
        }

        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToastNoBackground(activity, R.string.feedback_validate_content);
            return;
        }

        // The loading dialog shown here is hidden in onResult.
        LoadingDialogHelper.showLoading(activity);
        BaseRequest req = new FeedbackRequest(this);
        FeedbackRequest.Params reqParams = new FeedbackRequest.Params();

        reqParams.driverCode = "";

        // The sent text is re-read untrimmed; the trimming above serves only the emptiness check.
        reqParams.title = titleInput.getText().toString();
        reqParams.content = contentInput.getText().toString();

        reqParams.driverCode = activity.transferData.driverCode;
        reqParams.driverId = activity.transferData.driverId;

        reqParams.images = new ArrayList<>();
        // A missing or undecodable image is skipped, and the request goes out with an empty image
        // list.
        if (imageUri != null) {
            Bitmap bm = loadBitmap(imageUri);
            if (bm != null) {
                FeedbackRequest.Image img = new FeedbackRequest.Image(
                        bitmapToJpegBytes(bm));
                reqParams.images.add(img);
            }
        }
        req.executeWithFlags(reqParams, 1, false);
    }

    /**
     * Resolves the Uri to a file path through the MediaStore DATA column, falling back to the
     * Uri's own path when the resolver returns no cursor. The file is then decoded twice: first
     * with inJustDecodeBounds to read only its size, then with the factor from
     * calculateInSampleSize in RGB_565 (2 bytes per pixel), so a large photo is never loaded at
     * full size.
     */
    public Bitmap loadBitmap(Uri uri) {
        String image_absolute_path = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(proj[0]);
            image_absolute_path = cursor.getString(column_index);
            cursor.close();
        } else {
            image_absolute_path = uri.getPath();
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image_absolute_path, options);
        options.inSampleSize = calculateInSampleSize(options, maxImageSide);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(image_absolute_path, options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the current image untouched.
        if (resultCode == Activity.RESULT_OK) {
            try {
                switch (requestCode) {
                    case 2: // gallery pick
                        imageUri = data.getData();
                        break;
                    case 1: // camera capture
                        // The absolute file path is parsed as a Uri with no scheme, only a path.
                        imageUri = Uri.parse(cameraImageFile.getAbsolutePath());
                        break;
                }

                // Shows the image cropped to fill with its remove icon visible, and uses up the
                // single slot.
                imageView.setImageUri(imageUri);
                imageView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setRemoveVisibility(View.VISIBLE);
                imageCount--;
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Hides the keyboard first, then replaces this screen with a new SupportFragment rather
        // than popping back.
        UiUtils.hideSoftKeyboard(activity);
        activity.replaceFragment(SupportFragment.newInstance());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feedback_sent_btn) {
            // Sending needs a connection; checkNetworkOrNotify gives the message when offline.
            if (!activity.checkNetworkOrNotify()) {
                return;
            }
            submitFeedback();
        } else if (id == R.id.selector_camara_btn) {
            openCamera();
        } else if (id == R.id.selector_album_btn) {
            openGallery();
        } else if (id == R.id.feedback_image_first) {
            // While the slot is filled, tapping the image does nothing; the image must be removed
            // first.
            if (imageCount == 0) {
                return;
            }

            showImagePicker();
        }
    }

    @Override
    public <T> void onResult(int requestId, T data) {
        // A null reply or success == false counts as failure; on success a toast is shown and
        // onBackPressed leaves the screen.
        LoadingDialogHelper.hideLoading(activity);
        if (data == null || !((FeedbackRequest.Result) data).success) {
            ToastUtil.showToastNoBackground(activity, R.string.feedback_send_fail);
        } else {
            ToastUtil.showToastNoBackground(activity, R.string.feedback_send_success);
            onBackPressed();
        }
    }

    @Override
    public void onRemove(View v) {
        // Clears the attachment and frees the slot, then restores the empty-slot look set in
        // initViews.
        imageUri = null;
        imageCount++;
        ImageWithItemRemove im = (ImageWithItemRemove) v;
        im.setPlaceholderImage(R.drawable.ic_image_bkg);
        im.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
        im.setRemoveVisibility(View.GONE);
    }
}
