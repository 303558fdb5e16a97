// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;

/** 本地图片按需缩小后显示 */
public class ImageLoaderUtil {
	public static void loadImage(ImageView iv, String path) {
		Bitmap bitmap = decodeFile(path, Math.max(480, Math.max(iv.getWidth(), iv.getHeight())));
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		}
	}

	/** 解码时缩小到短边不小于 minSide */
	public static Bitmap decodeFile(String path, int minSide) {
		if (!StringUtil.isFilePath(path)) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		decode(path, o);
		int side = Math.min(o.outWidth, o.outHeight);
		o.inSampleSize = 1;
		while (side / (o.inSampleSize * 2) >= minSide) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		return decode(path, o);
	}

	private static Bitmap decode(String path, BitmapFactory.Options o) {
		try (FileInputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in, null, o);
		} catch (IOException e) {
			return null;
		}
	}
}
