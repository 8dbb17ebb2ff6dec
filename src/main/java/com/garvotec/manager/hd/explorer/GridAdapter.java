/*
 * Binds a list of File objects to grid cells inflated from row_grid, each showing a name and an
 * icon, and keeps a set of selected positions. getView starts every cell on the folder image. For
 * non-directories it swaps in a thumbnail, a text icon or an extension drawable, and applies an
 * .apk file's embedded icon last. Selection lives in a SparseBooleanArray keyed by position, which
 * the toggle, select and clear methods change before redrawing.
 */
package com.garvotec.manager.hd.explorer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class GridAdapter extends ArrayAdapter<File> {

	/**
	 * The constructor's list itself; getView indexes it and remove deletes from it.
	 */
	public ArrayList<File> lst;
	Context context;
	
	/**
	 * Stores only selected positions, each as true, because deselection deletes the key, so its
	 * size is the selected count.
	 */
	private SparseBooleanArray mSelectedItemsIds;

	public GridAdapter(Context context, int resource,
			ArrayList<File> objects) {
		super(context, resource, objects);
		mSelectedItemsIds=new SparseBooleanArray(); 
		lst = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells keep their old text and image, so both are set again on every call.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_grid, null);
		}


		File item = lst.get(position);

		// TextView
		TextView title = (TextView)v.findViewById(R.id.item_text);

		ImageView image = (ImageView) v.findViewById(R.id.item_image);

		title.setText(item.getName());

		// Default icon. Later into() calls on the same ImageView replace this pending request, so
		// the last matching suffix decides the icon.
		Picasso.with(context).load(R.drawable.folder).into(image);

		// Directories keep the folder icon; the grid shows no count or size.
		if(item.isDirectory())
		{

		}
		else
		{
			// Suffix checks are case-sensitive and carry no dot, so IMG.JPG falls to the text
			// icon.
			if(item.getName().endsWith("jpg") || item.getName().endsWith("jpeg") || item.getName().endsWith("png") || item.getName().endsWith("gif"))
			{
				Picasso.with(context).load(item).into(image);
			}
			else
				Picasso.with(context).load(R.drawable.text).into(image);

			if(item.getName().endsWith("mp3"))
				Picasso.with(context).load(R.drawable.mp3).into(image);

			if(item.getName().endsWith("dll"))
				Picasso.with(context).load(R.drawable.dll).into(image);

			if(item.getName().endsWith("doc"))
				Picasso.with(context).load(R.drawable.doc).into(image);

			if(item.getName().endsWith("docx"))
				Picasso.with(context).load(R.drawable.docx).into(image);



			if(item.getName().endsWith("xls"))
				Picasso.with(context).load(R.drawable.xls).into(image);

			if(item.getName().endsWith("xlsx"))
				Picasso.with(context).load(R.drawable.xlsx).into(image);




			if(item.getName().endsWith("ppt"))
				Picasso.with(context).load(R.drawable.ppt).into(image);

			if(item.getName().endsWith("pptx"))
				Picasso.with(context).load(R.drawable.pptx).into(image);




			if(item.getName().endsWith("txt"))
				Picasso.with(context).load(R.drawable.txt).into(image);

			if(item.getName().endsWith("html"))
				Picasso.with(context).load(R.drawable.html).into(image);

			if(item.getName().endsWith("rtf"))
				Picasso.with(context).load(R.drawable.rtf).into(image);


			if(item.getName().endsWith("zip"))
				Picasso.with(context).load(R.drawable.zip).into(image);

			if(item.getName().endsWith("rar"))
				Picasso.with(context).load(R.drawable.rar).into(image);



			if(item.getName().endsWith("avi"))
				Picasso.with(context).load(R.drawable.avi).into(image);


			if(item.getName().endsWith("css"))
				Picasso.with(context).load(R.drawable.css).into(image);


			if(item.getName().endsWith("fla"))
				Picasso.with(context).load(R.drawable.fla).into(image);

			if(item.getName().endsWith("flv"))
				Picasso.with(context).load(R.drawable.flv).into(image);


			if(item.getName().endsWith("ini"))
				Picasso.with(context).load(R.drawable.ini).into(image);


			if(item.getName().endsWith("mid"))
				Picasso.with(context).load(R.drawable.midi).into(image);

			if(item.getName().endsWith("mkv"))
				Picasso.with(context).load(R.drawable.mkv).into(image);


			if(item.getName().endsWith("mov"))
				Picasso.with(context).load(R.drawable.mov).into(image);

			if(item.getName().endsWith("pdf"))
				Picasso.with(context).load(R.drawable.pdf).into(image);


			if(item.getName().endsWith("swf"))
				Picasso.with(context).load(R.drawable.swf).into(image);


			if(item.getName().endsWith("wma"))
				Picasso.with(context).load(R.drawable.wma).into(image);


			if(item.getName().endsWith("wmv"))
				Picasso.with(context).load(R.drawable.wmv).into(image);

			if(item.getName().endsWith("psd"))
				Picasso.with(context).load(R.drawable.psd).into(image);


			// Unlike the suffix checks above, this one requires the dot.
			if(item.getPath().endsWith(".apk")) 
			{
				final String filePath = item.getPath();

				// Null means the archive failed to parse and the earlier icon remains.
				final PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
				if(packageInfo != null) {
					final ApplicationInfo appInfo = packageInfo.applicationInfo;
					// Point the archive's app info at the file so its icon can be loaded
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						appInfo.sourceDir = filePath;       
						appInfo.publicSourceDir = filePath;
					}
					final Drawable icon = appInfo.loadIcon(context.getPackageManager());
					// A generic icon still loading for this view would otherwise replace this one.
					Picasso.with(context).cancelRequest(image);
					image.setImageDrawable(icon);
				}

			}
		}

		return v;
	}



	/**
	 * Header-only decode: outWidth and outHeight stay -1 when BitmapFactory cannot read the file.
	 * A null or missing file also returns false.
	 */
	public static boolean isImage(File f) {
		if(f != null && f.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getPath(), opts);
			return (opts.outWidth != -1) && (opts.outHeight != -1);
		}
		else return false;
	}

	public static String readableFileSize(long size) {
		if(size <= 0) return "0";
		final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
		// The floor of log base 1024 picks the unit: 2,097,152 bytes gives 2, so the result is 2
		// MB. Sizes of zero or less return 0 without a unit.
		int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	@Override
	public void remove(File object) {
		// Selected positions are not renumbered after a removal.
		lst.remove(object);
		notifyDataSetChanged();
	}

	public void toggleSelection(int position)
	{
		// Missing keys read as false, so toggling an unselected position selects it.
		selectView(position, !mSelectedItemsIds.get(position));
	}

	public void removeSelection() {
		// A new array rather than a clear, so arrays returned earlier by getSelectedIds keep their
		// contents.
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void selectView(int position, boolean value) {
		if (value)
			mSelectedItemsIds.put(position, value);
		else
			mSelectedItemsIds.delete(position);
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	public SparseBooleanArray getSelectedIds() {
		// The live array is returned, so edits made by a caller change this adapter's selection.
		return mSelectedItemsIds;
	}

}
