package unnamed;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机预览目标
 * @see android.view.SurfaceHolder
 * @see android.graphics.SurfaceTexture
 */
public class CameraPreviewTarget {

	/**
	 * SurfaceHolder
	 */
	private SurfaceHolder holder;

	/**
	 * SurfaceTexture
	 */
	private SurfaceTexture texture;

	/**
	 * 构造函数
	 * @param surfaceHolder SurfaceHolder
	 */
	public CameraPreviewTarget(SurfaceHolder surfaceHolder) {
		// Each constructor sets exactly one of holder and texture; the other stays null.
		if (surfaceHolder == null) {
			throw new IllegalArgumentException("surfaceHolder may not be null");
		}
		holder = surfaceHolder;
	}

	/**
	 * 构造函数
	 * @param surfaceTexture SurfaceTexture
	 */
	public CameraPreviewTarget(SurfaceTexture surfaceTexture) {
		if (surfaceTexture == null) {
			throw new IllegalArgumentException("surfaceTexture may not be null");
		}
		texture = surfaceTexture;
	}

	/**
	 * SurfaceHolder を取得する
	 * @return SurfaceHolder
	 */
	public SurfaceHolder getHolder() { return holder; }

	/**
	 * SurfaceTexture を取得する
	 * @return SurfaceTexture
	 */
	public SurfaceTexture getTexture() { return texture; }

	/**
	 * カメラのプレビュー先を設定する
	 * @param camera Camera
	 * @throws IOException 例外
	 * @see android.hardware.Camera#setPreviewTexture(android.graphics.SurfaceTexture)
	 * @see android.hardware.Camera#setPreviewDisplay(android.view.SurfaceHolder)
	 */
	public void setPreview(Camera camera) throws IOException {
		// A holder takes precedence; otherwise the texture set by the other constructor is used.
		if(holder != null) {
			camera.setPreviewDisplay(holder);
		} else {
			camera.setPreviewTexture(texture);
		}
	}
}
