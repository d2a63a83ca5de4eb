/*
 * Feeds photo thumbnails to a Gallery widget. For each position it builds a fresh fixed-size
 * ImageView from the photo's reduced bitmap and the theme's gallery item background.
 */
package it.normelor.pod.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import it.normelor.pod.R;
import it.normelor.pod.models.Foto;

import java.io.FileNotFoundException;
import java.util.List;

public class FotoGalleryAdapter extends BaseAdapter {
	private Context ctx;

	private List<Foto> data;
	private int itemBackground;

	public FotoGalleryAdapter(Context c, List<Foto> data) {
		this.ctx = c;
		this.data = data;

		// The attribute lookup falls back to 0, meaning no background. The TypedArray is recycled
		// right away because only the id is kept.
		TypedArray a = c.obtainStyledAttributes(R.styleable.MyGallery);
		itemBackground = a.getResourceId(R.styleable.MyGallery_android_galleryItemBackground, 0);
		a.recycle();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers must use the photo list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		int l = data.size();

		if (position >= 0 && position < l) {
			return position;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position < data.size()) {

			Foto foto = data.get(position);
			// A new view is made on every call and convertView is ignored, so each bind decodes
			// the bitmap again.
			ImageView imageView = new ImageView(ctx);
				
			try {
		
				// If the file is missing or decoding runs out of memory, the error is only logged.
				// The view is still returned, without an image, so the gallery keeps one slot per
				// photo.
				imageView.setImageBitmap(foto.getBitmapSmaller());
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} 
			catch(OutOfMemoryError err){
				
				err.printStackTrace();
				
			}

			// 190 by 100 are pixels, not density-independent units.
			imageView.setLayoutParams(new Gallery.LayoutParams(190, 100));
			imageView.setBackgroundResource(itemBackground);

			return imageView;

		} else {

			// Positions beyond the list give an empty placeholder view rather than an exception.
			return new ImageView(ctx);
		}
	}

}
