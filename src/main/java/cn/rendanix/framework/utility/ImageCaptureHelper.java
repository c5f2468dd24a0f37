/*
 * Drives picking an image from the gallery or the camera and then cropping it, through the owning
 * activity's startActivityForResult. The activity's onActivityResult closes the loop: it turns a
 * camera result into a URI with GetCameraUri, passes that or the gallery URI to startPhotoZoom,
 * and reads the cropped file path when the crop returns. The activity is held until dispose; no
 * method that starts an activity or saves a file may be called after that.
 */
package cn.rendanix.framework.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 选取/拍摄图片并裁剪。结果回到 activity 的 onActivityResult：
 * 30000 相册(data.getData())，30001 拍照(用 GetCameraUri 取图)，30002 裁剪(extra "image-path")
 */
public class ImageCaptureHelper {

	public static final int REQUEST_GALLERY = 30000;
	public static final int REQUEST_CAMERA = 30001;
	public static final int REQUEST_CROP = 30002;

	private Activity activity;
	private final int aspectX;
	private final int aspectY;
	private AlertDialog dialog;

	public ImageCaptureHelper(Activity activity, int aspectX, int aspectY) {
		this.activity = activity;
		this.aspectX = aspectX;
		this.aspectY = aspectY;
	}

	public void showCaptureDialog() {
		dialog = new AlertDialog.Builder(activity)
				.setItems(new String[]{"从相册选择", "拍照"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (which == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							activity.startActivityForResult(intent, REQUEST_GALLERY);
						} else {
							// No output location is passed, so the camera result is read from its
							// data URI or its thumbnail extra in GetCameraUri.
							activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	public void dismissCaptureDialog() {
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
		dialog = null;
	}

	/**
	 * 拍照结果的图片地址：结果带地址时直接返回，否则把返回的缩略图存为文件；没有结果返回null
	 */
	public Uri GetCameraUri(Intent data) {
		if (data == null) return null;
		if (data.getData() != null) return data.getData();
		Object bitmap = data.getExtras() == null ? null : data.getExtras().get("data");
		if (!(bitmap instanceof Bitmap)) return null;
		// The thumbnail is written at full JPEG quality to the cache directory, giving the crop
		// screen a URI it can open.
		File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			((Bitmap) bitmap).compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return Uri.fromFile(file);
	}

	/**
	 * 打开裁剪界面，结果以 REQUEST_CROP 返回
	 */
	public void startPhotoZoom(Uri uri) {
		// A null URI, which GetCameraUri returns on failure, starts nothing.
		if (uri == null) return;
		Intent intent = new Intent(activity, CropImageActivity.class);
		intent.setData(uri);
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	public void dispose() {
		dismissCaptureDialog();
		activity = null;
	}
}
