/*
 * Runs a full-screen landscape screen that downloads a built-in list of image URLs one after
 * another, then loops them with a view animation. Each download is checked against an in-memory
 * LRU cache first. New bitmaps are cached and also saved as PNG files in a folder under the app's
 * external files directory. Control passes from startSlideshow to an ImageLoadTask, whose
 * onPostExecute calls onBitmapLoaded. That callback advances the shared imageIndex and starts the
 * next task, or starts the animation once the last image is done. onPause cancels the pending
 * task, and onResume restarts it at the same index. A VideoView path stops the slideshow and plays
 * a looping video file.
 */
package com.peltafen.module.advert;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.collection.LruCache;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BleSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unnamed.R;
import unnamed.BitmapDecoder;
import unnamed.CommonUtils2;
import unnamed.LoadingDialogHelper;
import unnamed.LogHelper;
import unnamed.UiUtils;

public class AdvertisementActivity extends BaseActivity implements View.OnClickListener, BitmapCallback {

	/**
	 * Request code passed with the storage permission request.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1;

	private static String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private VideoView videoView;
	private ImageView imageView;
	/**
	 * Used first as the position in the download chain and later as the position in the running
	 * animation.
	 */
	private int imageIndex = 0;
	/**
	 * Null between tasks and after the chain ends. A cancelled non-null task tells onResume where
	 * to restart.
	 */
	private AsyncTask loadTask;
	private LruCache<String, Bitmap> bitmapCache;
	/**
	 * Filled by startSlideshow and read by the loader callbacks, onResume and startImageAnimation.
	 */
	private List<String> imageUrls = null;

	public String imageDirectory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.advertisement_activity);

		imageDirectory = UiUtils.getExternalFilesFolder(this).toString() + "/driver_images";
		// The cache holds an eighth of the maximum heap, measured in KB. With a 256 MB heap,
		// maxMemory is 262144 KB and the cache gets 32768 KB. sizeOf also returns KB, so the units
		// match.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;
		bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};

		videoView = findViewById(R.id.Advertisement_video);
		imageView = findViewById(R.id.Advertisement_image);
		imageView.setVisibility(View.VISIBLE);
		findViewById(R.id.Advertisement_back).setOnClickListener(this);

		startSlideshow(null);
	}

	private void startSlideshow(final List<String> files) {
		// Video playback is stopped and hidden before the image view takes over.
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		videoView.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);

		final String[] array = new String[] { "http://www.w3schools.com/css/trolltunga.jpg", "http://mediafiles.allaboutsymbian.com/808/zeiss/g.jpg",
		        "http://mediafiles.allaboutsymbian.com/808/zeiss/l.jpg", "http://mediafiles.allaboutsymbian.com/808/zeiss/m.jpg",
		        "http://mediafiles.allaboutsymbian.com/808/zeiss/a.jpg", "http://mediafiles.allaboutsymbian.com/808/zeiss/b.jpg",
		        "http://mediafiles.allaboutsymbian.com/808/zeiss/c.jpg", "http://mediafiles.allaboutsymbian.com/808/zeiss/h.jpg" };
		imageUrls = new ArrayList<String>();
		for (final String url : array) {
			imageUrls.add(url);
		}

		// The first download shows the loading dialog. Later ones use the one-argument
		// constructor, which turns progress off.
		loadTask = new ImageLoadTask(AdvertisementActivity.this, true, AdvertisementActivity.this).execute(imageUrls.get(0));
	}

	private void showVideo(final String videoFile) {
		// Clears any running slideshow animation before the image view is hidden.
		imageView.clearAnimation();
		imageView.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		playVideo("/storage/emulated/0/DCIM/Camera/20160727_105626.mp4");
	}

	private void playVideo(final String file) {
		// Returns before touching the player when the file does not exist, so any current playback
		// continues.
		if (!new File(file).exists()) {
			LogHelper.logDebug("No video file");
			return;
		}

		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}

		videoView.setVideoPath(file);
		// Looping is set once the MediaPlayer is prepared, because the player object only exists
		// from that point.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mp) {
				mp.setLooping(true);
			}
		});
		videoView.setMediaController(new MediaController(this));
		videoView.requestFocus();
		videoView.start();
	}

	private void startImageAnimation() {
		// Does nothing while the video is showing, so a switch to video does not restart the
		// slideshow.
		if (imageView.getVisibility() != View.VISIBLE) {
			return;
		}

		imageIndex = 0;

		final List<Bitmap> bitmapList = new ArrayList<>();
		for (final String url : imageUrls) {
			// A cache miss falls back to the saved file, named after the URL's last path segment.
			// A URL ending in "/photo.jpg" is read from imageDirectory + "/photo.jpg". If both
			// fail, a null entry is added, and that frame shows no image.
			Bitmap bitmap = getCachedBitmap(url);
			if (bitmap == null) {
				final String[] lastSegments = url.split("/");
				final String fileName = lastSegments[lastSegments.length - 1];
				bitmap = BitmapFactory.decodeFile(imageDirectory + "/" + fileName);
			}
			bitmapList.add(bitmap);
		}

		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.image_animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			// Each advance sets this flag so that the next end callback is ignored, and the one
			// after that advances again.
			private boolean skipNext = false;

			@Override
			public void onAnimationStart(final Animation animation) {
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				if (skipNext) {
					skipNext = false;
					return;
				}
				imageIndex++;
				// Wraps to the first image after the last one. With 8 bitmaps, index 7 becomes 8
				// and is reset to 0.
				if (imageIndex == bitmapList.size()) {
					imageIndex = 0;
				}
				skipNext = true;
				imageView.setImageBitmap(bitmapList.get(imageIndex));
				imageView.startAnimation(animation);
			}
		});
		// Keeps the animation's final transformation applied after it ends.
		animation.setFillAfter(true);
		animation.reset();
		imageView.setImageBitmap(bitmapList.get(imageIndex));
		imageView.clearAnimation();
		imageView.startAnimation(animation);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showImageFrames() {
		// Every file in the image folder becomes one frame shown for 4000 ms, and the frames loop
		// because one-shot is off.
		final File[] listFiles = new File(imageDirectory).listFiles();
		final AnimationDrawable frameAnimation = new AnimationDrawable();
		for (final File file : listFiles) {
			final Bitmap bitmap = BitmapDecoder.decodeSampledFile(file.getAbsolutePath());
			frameAnimation.addFrame(new BitmapDrawable(getResources(), bitmap), 4000);
		}
		frameAnimation.setOneShot(false);
		imageView.setBackground(frameAnimation);
		frameAnimation.start();
	}

	@Override
	public void onBackPressed() {
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		imageView.clearAnimation();
		exitPending = true;
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.Advertisement_back) {
			onBackPressed();
		}
	}

	private String saveBitmap(final String url, final Bitmap bitmap) {
		// Storage permission is requested only when BleSupport.isSupported() returns true.
		if (BleSupport.isSupported()) {
			requestStoragePermissions(this);
		}

		final String[] lastSegments = url.split("/");
		final String fileName = lastSegments[lastSegments.length - 1];

		final File folder = new File(imageDirectory);
		// The folder is created only when external storage is mounted and the folder does not
		// exist yet.
		if (CommonUtils2.isExternalStorageMounted() && ! folder.exists()) {
			folder.mkdir();
		}

		final String fileDestination = imageDirectory + "/" + fileName;
		final File file = new File(fileDestination);
		if (! file.exists() && CommonUtils2.isExternalStorageMounted()) {
			try {
				file.createNewFile();
			} catch (final IOException e) {
				// A file that cannot be created gives null, and nothing is written.
				return null;
			}
		}

		try {
			final FileOutputStream fileOutputStream = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			return fileDestination;
		} catch (final IOException e) {
		}
		return null;
	}

	public void cacheBitmap(final String url, final Bitmap bitmap) {
		// The first bitmap stored for a URL is kept, and later puts for the same URL are skipped.
		if (getCachedBitmap(url) == null) {
			bitmapCache.put(url, bitmap);
		}
	}

	public Bitmap getCachedBitmap(final String url) {
		return bitmapCache.get(url);
	}

	@Override
	public void onBitmapLoaded(final Bitmap bitmap) {
		loadTask = null;
		imageView.setImageBitmap(bitmap);
		if (imageIndex < imageUrls.size() - 1) {
			imageIndex++;
			loadTask = new ImageLoadTask(AdvertisementActivity.this).execute(imageUrls.get(imageIndex));
		} else {
			startImageAnimation();
		}
	}

	/**
	 * An inner class, so it reads and fills the enclosing activity's cache. The activity field is
	 * used only to show the loading dialog.
	 */
	class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
		private BaseActivity activity;
		private boolean showProgress;
		private BitmapCallback callback;

		public ImageLoadTask(final BitmapCallback callback) {
			this(callback, false, null);
		}

		public ImageLoadTask(final BitmapCallback callback, final boolean showProgress, final BaseActivity activity) {
			this.callback = callback;
			this.showProgress = showProgress;
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (showProgress) {
				LoadingDialogHelper.showLoading(activity);
			}
		}

		@Override
		protected Bitmap doInBackground(final String... args) {
			// Only the first argument is loaded.
			final String url = args[0];
			final Bitmap bitmap;
			// The cache is checked first. On a miss the bitmap is downloaded, cached and saved; on
			// a hit it is returned directly.
			if (getCachedBitmap(url) == null) {
				bitmap = downloadBitmap(url);
				// A failed download yields no bitmap to cache or save
				if (bitmap != null) {
					cacheBitmap(url, bitmap);
					saveBitmap(url, bitmap);
				}
			} else {
				bitmap = getCachedBitmap(url);
			}
			return bitmap;
		}

		private Bitmap downloadBitmap(final String url) {
			Bitmap bitmap = null;
			try {
				// An IOException from opening or reading the connection leaves bitmap null.
				final InputStream inputStream = new URL(url).openConnection().getInputStream();
				bitmap = BitmapDecoder.decodeSampledStream(inputStream);
			} catch (final IOException e) {
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			if (showProgress) {
				LoadingDialogHelper.hideLoading(AdvertisementActivity.this);
			}
			callback.onBitmapLoaded(result);
		}

		@Override
		protected void onCancelled(final Bitmap result) {
			// The callback is not called here, so a cancelled task does not advance imageIndex.
			if (showProgress) {
				LoadingDialogHelper.hideLoading(AdvertisementActivity.this);
			}
		}
	}

	public void requestStoragePermissions(final Activity activity) {
		// Each missing permission triggers a request for the whole PERMISSIONS array with the same
		// request code.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted
			ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
		}

		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted
			ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loadTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so the download chain stops here and
			// onResume restarts it.
			loadTask.cancel(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a cancelled task is restarted, at the index it was loading. The dialog is shown
		// again only when that index is 0. Once the animation has started, loadTask is null and
		// nothing restarts.
		if (loadTask != null && loadTask.isCancelled()) {
			loadTask = new ImageLoadTask(AdvertisementActivity.this, imageIndex == 0, AdvertisementActivity.this).execute(imageUrls.get(imageIndex));
		}
	}
}
