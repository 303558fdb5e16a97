// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import zuo.biao.library.util.DataKeeper;

/**
 * 拍照或从相册选择。拍照：照片存入 path 目录（为空时存入 DataKeeper.imagePath），返回其路径；
 * 从相册选择：返回空路径，由调用者打开自己的相册。结果为 RESULT_PICTURE_PATH。
 */
public class SelectPictureActivity extends Activity {
	static final String INTENT_PATH = "INTENT_PATH";
	private static final int REQUEST_TO_CAMERA = 1;

	public static Intent createIntent2(Context context, String path) {
		return new Intent(context, SelectPictureActivity.class).putExtra(INTENT_PATH, path);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TopMenuWindow.showList(this, null, new String[] { "拍照", "从相册选择" })
				.setOnItemClickListener((parent, view, position, id) -> {
					if (position == 0) {
						startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TO_CAMERA);
					} else {
						// Choosing the album here only returns an empty path, and the caller must
						// open a gallery itself, unlike the library's SelectPictureActivity, which
						// opens the gallery and returns the chosen picture's path.
						setResult(RESULT_OK, new Intent().putExtra("RESULT_PICTURE_PATH", ""));
						finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_TO_CAMERA || resultCode != RESULT_OK || data == null
				|| !(data.getParcelableExtra("data") instanceof Bitmap)) {
			return;
		}
		String dir = getIntent().getStringExtra(INTENT_PATH);
		File file = new File(dir == null || dir.trim().isEmpty() ? DataKeeper.imagePath : dir,
				"photo" + System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("RESULT_PICTURE_PATH", file.getPath()));
		finish();
	}
}
