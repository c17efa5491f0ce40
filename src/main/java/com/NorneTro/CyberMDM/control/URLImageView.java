package com.NorneTro.CyberMDM.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.NorneTro.CyberMDM.handler.CacheHandler;

import java.io.File;

/**
 * ImageView whose picture is fetched from a URL, through the image cache, off the UI thread;
 * the picture is decoded on the UI thread.
 */
public class URLImageView extends ImageView {

	public URLImageView(Context context) {
		super(context);
	}

	public void setScale(ScaleType scaleType) {
		setScaleType(scaleType);
	}

	public void setURL(final String url) {
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				return CacheHandler.loadImage(url, Integer.toHexString(url.hashCode()));
			}

			@Override
			protected void onPostExecute(File file) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
