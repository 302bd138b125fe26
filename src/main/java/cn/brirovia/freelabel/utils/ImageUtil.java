/*
 * Opens a content or file URI through the ContentResolver and decodes it into a Bitmap, closing
 * the stream in a finally block whether decoding returns or throws.
 */
package cn.brirovia.freelabel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

	/** 读取content://或file://地址的图片，不是图片时返回null */
	public static Bitmap getBitmapWithUri(Uri uri, Context context)
			throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
