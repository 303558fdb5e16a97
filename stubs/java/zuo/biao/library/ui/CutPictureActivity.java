// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import zuo.biao.library.util.ImageLoaderUtil;
import zuo.biao.library.util.Log;

/** 把图片居中裁成正方形并缩放为 cuttedSize，存为 cuttedPath/cuttedName.jpg，返回 RESULT_PICTURE_PATH */
public class CutPictureActivity extends Activity {
	static final String INTENT_ORIGINAL_PATH = "INTENT_ORIGINAL_PATH", INTENT_CUTTED_PATH = "INTENT_CUTTED_PATH",
			INTENT_CUTTED_NAME = "INTENT_CUTTED_NAME", INTENT_CUTTED_SIZE = "INTENT_CUTTED_SIZE";

	public static Intent createIntent(Context context, String originalPath, String cuttedPath, String cuttedName,
			int cuttedSize) {
		return new Intent(context, CutPictureActivity.class).putExtra(INTENT_ORIGINAL_PATH, originalPath)
				.putExtra(INTENT_CUTTED_PATH, cuttedPath).putExtra(INTENT_CUTTED_NAME, cuttedName)
				.putExtra(INTENT_CUTTED_SIZE, cuttedSize);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int size = intent.getIntExtra(INTENT_CUTTED_SIZE, 200);
		Bitmap src = ImageLoaderUtil.decodeFile(intent.getStringExtra(INTENT_ORIGINAL_PATH), size);
		if (src != null) {
			int side = Math.min(src.getWidth(), src.getHeight());
			Bitmap cut = Bitmap.createScaledBitmap(Bitmap.createBitmap(src, (src.getWidth() - side) / 2,
					(src.getHeight() - side) / 2, side, side), size, size, true);
			File file = new File(intent.getStringExtra(INTENT_CUTTED_PATH), intent.getStringExtra(INTENT_CUTTED_NAME) + ".jpg");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
				setResult(RESULT_OK, new Intent().putExtra("RESULT_PICTURE_PATH", file.getPath()));
			} catch (IOException e) {
				Log.e("CutPictureActivity", "save " + e.getMessage());
			}
		}
		finish();
	}
}
