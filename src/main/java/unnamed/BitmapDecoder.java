/*
 * Decodes images from a file or a stream into smaller bitmaps. It reads the image size first and
 * then picks a sample size from it. Both decode methods read the shared static maxDimension, so
 * setMaxDimension changes the limit for all later calls.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {
	public static int maxDimension = 720;

	/**
	 * Divides the longer side by the limit and rounds. With a limit of 720, a side of 2000 gives
	 * 2.78, so 3; a side of 1000 gives 1.39, so 1 and no shrinking. BitmapFactory rounds a sample
	 * size down to a power of two, so 3 acts as 2.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int maxDimension) {
		int originalSize = Math.max(options.outHeight, options.outWidth);
		int rate = 1;
		if (originalSize > maxDimension) {
			float sample = (float) originalSize / (float) maxDimension;
			rate = Math.round(sample);
		}
		return rate;
	}

	/**
	 * Keeps doubling while both halved sides still reach the target. Example: 4000x3000 with
	 * target 1000x750 halves to 2000x1500, which passes at 1 and 2 and fails at 4, so the result
	 * is 4 and the output is 1000x750.
	 */
	public static int computePowerOfTwoSampleSize(BitmapFactory.Options options, int width, int height) {
		int initSize = 1;
		int outHeight = options.outHeight;
		int outWidth = options.outWidth;
		if (outHeight > height || outWidth > width) {
			int halfHeight = outHeight / 2;
			int halfWidth = outWidth / 2;
			while (halfHeight / initSize >= height && halfWidth / initSize >= width) {
				initSize *= 2;
			}
		}
		return initSize;
	}

	public static void setMaxDimension(int maxDimension) {
		BitmapDecoder.maxDimension = maxDimension;
	}

	public static Bitmap decodeSampledFile(String absoluteFilePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		// This first pass only fills outWidth and outHeight and returns no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(absoluteFilePath, options);
		options.inSampleSize = computeSampleSize(options, maxDimension);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(absoluteFilePath, options);
	}

	public static Bitmap decodeSampledStream(InputStream is) {
		// Copies the whole stream into memory because the size pass and the decode pass each need
		// to read it from the start. A read error keeps the bytes read so far. The stream is not
		// closed here.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte tmpBuff[] = new byte[1024];
		int bytesRead;
		try {
			while ((bytesRead = is.read(tmpBuff)) > -1) {
				output.write(tmpBuff, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
		ByteArrayInputStream inputExtra = new ByteArrayInputStream(output.toByteArray());
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(input, null, options);
		// These are fresh options, so this pass decodes with the default config rather than
		// RGB_565.
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = computeSampleSize(options, maxDimension);
		return BitmapFactory.decodeStream(inputExtra, null, decodeOptions);
	}

}
