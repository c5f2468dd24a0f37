/*
 * Loads the image at the intent's data URI, shrinking it while decoding so its longer side is at
 * most about 1024 pixels, and cuts the largest centered area of the aspectX:aspectY shape. The
 * crop is shown above a confirm button. save writes it as a JPEG to the cache directory and
 * returns its path. The cropped bitmap is the state carried from onCreate to save.
 */
package cn.rendanix.framework.utility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 裁剪界面：取传入图片(intent data)按 aspectX:aspectY 居中裁剪，确定后保存为JPEG，
 * 以 RESULT_OK 返回，extra "image-path" 为文件路径
 */
public class CropImageActivity extends Activity {

	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bitmap source = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The first pass reads only the image size; the stream is opened again below because
			// this one has been consumed.
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inJustDecodeBounds = false;
			// A 4000x3000 image gives 4000, then 2000, then 1000 as the sample doubles, so it
			// stops at 4 and decodes to about 1000x750.
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) options.inSampleSize *= 2;
			in = getContentResolver().openInputStream(getIntent().getData());
			source = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (source == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Missing, zero or negative extras count as 1, so the ratio never divides by zero.
		float ratio = (float) Math.max(1, getIntent().getIntExtra("aspectX", 1)) / Math.max(1, getIntent().getIntExtra("aspectY", 1));
		int width = source.getWidth(), height = source.getHeight();
		// A 1000x750 source at 1:1 is wider than 750, so the width becomes 750 and the crop starts
		// at x 125; at 16:9 the height becomes 563 instead, starting at y 93.
		if (width > height * ratio) width = Math.round(height * ratio);
		else height = Math.round(width / ratio);
		cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(cropped);
		layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		layout.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	private void save() {
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			// The activity stays open, so the user can press confirm again.
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("image-path", file.getAbsolutePath()));
		finish();
	}
}
