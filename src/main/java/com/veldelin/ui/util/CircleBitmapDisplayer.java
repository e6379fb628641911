/*
 * Crops a loaded bitmap to a centred circle and shows it in the target view, as a display step for
 * Universal Image Loader. The shorter side sets the square canvas, and the source is centred on it
 * so that an equal amount is trimmed from each end of the longer side.
 */
package com.veldelin.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * 把图片裁成圆形显示
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	/**
	 * Builds a new bitmap on every call; the bitmap passed in is never changed.
	 */
	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
		// The shorter side is the diameter, so the circle touches two edges of the source and
		// fills the output square.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle is painted first because the SRC_IN step after it needs these opaque pixels
		// as its mask.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// With SRC_IN, the next draw keeps source pixels only where the circle is opaque, so the
		// corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Negative offsets centre the longer side: a 200x100 bitmap gives size 100 and is drawn at
		// (-50, 0), so columns 50 to 149 stay.
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		// The circle is set on the view here and also returned, so callers get the same bitmap
		// that is shown.
		imageView.setImageBitmap(out);
		return out;
	}
}
