/*
 * Shows one fee's QR code in a dialog and lets the user save it as a PNG and open its folder.
 * newInstance puts the fee both in fields and, serialized, in the arguments; initViews restores it
 * from the arguments when the fields are empty. initViews then loads the image through the
 * Universal Image Loader singleton, and the load callbacks store the bitmap and show or hide the
 * save button. Saving and opening use the folder and file names that initViews builds, so both
 * need initViews to have run first.
 */
package com.peltafen.sdriver.oprfee;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.peltafen.widget.IconTextButton;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.BaseDialogFragment;
import unnamed.ByteSerializer;
import unnamed.LogHelper;
import unnamed.OperatorFee;
import unnamed.R;
import unnamed.ToastUtil;
import unnamed.UiUtils;

public class OperatorFeeDetailFragment extends BaseDialogFragment {

	private OperatorFeeActivity activity;
	private OperatorFee fee;

	private ImageView qrCodeView;
	/**
	 * Set only when the image finishes loading; it stays null after a failure or cancel, and the
	 * save paths check for that.
	 */
	private Bitmap qrBitmap;
	private IconTextButton saveButton;
	private TextView alertView;

	private String folderName;
	private String fileName;
	
	/**
	 * activity and fee are plain fields set here; the fee also goes into the arguments for
	 * recreation.
	 */
	public static OperatorFeeDetailFragment newInstance(
			OperatorFeeActivity activity, OperatorFee fee) {
		OperatorFeeDetailFragment fragment = new OperatorFeeDetailFragment();
		fragment.activity = activity;
		fragment.fee = fee;
		fragment.setArguments(BaseDialogFragment.argsWithToolbar(
				R.string.operator_fee_detail_title,
				R.layout.operator_fee_detail, true));
		// The fee goes in under the key "operator_fee", which initViews reads back when the fee
		// field is null.
		fragment.getArguments().putByteArray("operator_fee", ByteSerializer.serialize(fee));
		return fragment;
	}

	@Override
	protected void initViews(View view) {
		// The fee field is null when the fragment was created without newInstance, for example
		// when the system rebuilds it, so both fields are rebuilt from the host activity and the
		// saved bytes.
		if (fee == null) {
			activity = (OperatorFeeActivity) getActivity();
			fee = ByteSerializer.deserialize(OperatorFee.class, getArguments().getByteArray("operator_fee"));
		}

		// Lấy các ID view
		alertView = view
				.findViewById(R.id.operator_fee_detail_alert);
		saveButton = view
				.findViewById(R.id.operator_fee_detail_save_btn);
		qrCodeView = view
				.findViewById(R.id.operator_fee_detail_qrcode_imageView);

		TextView subHeader = view
				.findViewById(R.id.operator_fee_detail_subheader);

		// Sub header
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM/yyyy",
				Locale.getDefault());

		// monthTime is in seconds; multiplying by 1000L gives the milliseconds that Date expects.
		String feeTimeText = getString(R.string.operator_fee_detail_subtitle,
				monthFormat.format(new Date(fee.monthTime * 1000L)));

		subHeader.setText(feeTimeText);

		// Khởi tạo config ImageLoader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));

		// Load QR code
		ImageLoader.getInstance().displayImage(fee.qrCodeUrl, qrCodeView,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Không dùng
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Đặt ảnh mặc định khi có lỗi
						qrCodeView
								.setImageResource(R.drawable.error_view_cloud);
						// The save button is hidden on failure so the user cannot try to save the
						// error image.
						saveButton.setVisibility(View.GONE);	
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The loaded bitmap is kept for saveQrCodeImage, and the save button is
						// shown only from this point on.
						qrBitmap = loadedImage;
						saveButton.setVisibility(View.VISIBLE);	
						Log.e("", "onLoadingComplete = " + String.valueOf(qrBitmap));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						// Đặt ảnh mặc định
						qrCodeView
								.setImageResource(R.drawable.error_view_cloud);
						saveButton.setVisibility(View.GONE);	
					}
				});

		// Tên thư mục
		folderName = "QrCode " + getString(R.string.app_name);

		// Tên file ảnh
		SimpleDateFormat fileNameFormat = new SimpleDateFormat("MM_yyyy",
				Locale.getDefault());
		// The month is formatted with an underscore because a slash would split the file name into
		// directories.
		String imageFileFormat = fileNameFormat
				.format(new Date(fee.monthTime * 1000L));
		// The language comes from the host activity's session, so the host must be an
		// OperatorFeeActivity with a loaded user.
		fileName = getString(R.string.operator_fee_detail_image_filename,
				imageFileFormat, activity.session.language);

		// Lưu ảnh QR code
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click before the image has loaded shows a toast instead of writing a file.
				if (qrBitmap == null) {
					ToastUtil
							.showToastNoBackground(
									activity,
									R.string.operator_fee_detail_no_image_alert);
					return;
				}
				File saveImage = saveQrCodeImage();
				if (saveImage != null) {
					alertView.setVisibility(View.VISIBLE);
					alertView
							.setText(getString(R.string.operator_fee_detail_save_image_success,
									Environment.DIRECTORY_DOWNLOADS, folderName));
					return;
				}
				ToastUtil
						.showToastNoBackground(
								activity,
								R.string.operator_fee_detail_save_image_fail);
			}
		});

		// Click mở ảnh trong folder
		view.findViewById(R.id.operator_fee_detail_open_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openFolder(v);
					}
				});
	}

	private void openFolder(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

		// The folder path, with a trailing separator, is parsed as a plain path string, matching
		// the directory that saveQrCodeImage writes to.
		Uri selectedUri = Uri.parse(UiUtils.getExternalFilesFolder(activity)
				.getPath()
				+ File.separator
				+ folderName
				+ File.separator);

		LogHelper.logDebug("openFolder =====" + selectedUri);

		intent.setDataAndType(selectedUri, "file/*");

		startActivity(Intent.createChooser(intent, "Open folder"));

	}

	// Lưu ảnh QR code xuống thiết bị
	private File saveQrCodeImage() {
		if (qrBitmap == null)
			return null;
		File dirFolder = new File(UiUtils.getExternalFilesFolder(activity)
				.getPath()
				+ File.separator + folderName);
		// mkdirs also creates any missing parent directories of the QR folder.
		if (!dirFolder.exists()) {
			dirFolder.mkdirs();
		}
		FileOutputStream outputStream = null;
		try {
			File imageFile = new File(dirFolder, fileName);
			// An earlier file for the same month and language is deleted, so saving again replaces
			// it.
			if (imageFile.exists()) {
				imageFile.delete();
			}
			outputStream = new FileOutputStream(imageFile);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();
			outputStream.close();
			return imageFile;
		} catch (Exception e) {
			android.util.Log.e("TAG",
					"Lỗi khi chụp ảnh màn hình: " + e.getMessage());
		}
		return null;
	}
}
