/*
 * Image-loading listener that, once a load completes, saves the image named by the constructor's
 * prefix, code and image values through Util.saveImage off the calling thread. The loaded bitmap
 * is not used.
 */
package com.rensabex.xwin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Saves an image once it has been loaded 
 */
public class ImageLoaderTarget extends SimpleImageLoadingListener {

	private Context context;
	private String prefix, code, image;
	
	ImageLoaderTarget(Context context, String prefix, String code, String image) {
		this.context = context;
		this.prefix = prefix;
		this.code = code;
		this.image = image;		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // A new thread starts the AsyncTask, whose doInBackground then performs the save on the
        // AsyncTask executor.
        new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new saveImage().execute();
				} catch(Exception ex){	}
			}
		}).start();
	}
	
	// Save image in the background
	private class saveImage extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "0";
			try {
				result = Util.saveImage(context, prefix, code, image, "0");
			} catch (Exception e) {}
			return result;
		}
	}	
}
