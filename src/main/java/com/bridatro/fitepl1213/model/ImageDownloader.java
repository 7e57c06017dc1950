package com.bridatro.fitepl1213.model;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads an image from a URL into an ImageView in the background; the view keeps its current
 * image until the download arrives, and keeps it if the download fails.
 */
public class ImageDownloader {

	public void download(String url, ImageView imageView) {
		if (url != null && url.length() > 0) {
			Picasso.get().load(url).into(imageView);
		}
	}
}
