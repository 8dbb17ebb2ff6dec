/*
 * Binds a list of File objects to list rows inflated from file_item. Each row shows the name, a
 * size or child count, a modified-time and permission line, and an icon. getView picks the icon in
 * layers: a folder image, then for files a thumbnail or text icon, then any extension drawable,
 * with an APK's own icon set last. Selection lives in a SparseBooleanArray keyed by position.
 * toggleSelection, selectView and removeSelection change it and redraw the list, while
 * getSelectedCount and getSelectedIds read it.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileAdapter extends ArrayAdapter<File> {

	/**
	 * The same list object handed to the constructor; getView reads rows from it and remove
	 * deletes from it.
	 */
	public ArrayList<File> lst;
	Context context;

	/**
	 * Holds only selected positions, each mapped to true, because deselecting deletes the key, so
	 * its size equals the selection count.
	 */
	private SparseBooleanArray mSelectedItemsIds;

	public FileAdapter(Context context, int resource,
			ArrayList<File> objects) {
		super(context, resource, objects);
		mSelectedItemsIds=new SparseBooleanArray(); 
		lst = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so every view below is rewritten on each call to drop
		// values left from another file.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.file_item, null);
		}


		File item = lst.get(position);

		// TextView
		TextView title = (TextView)v.findViewById(R.id.tvName);
		TextView sizeOrCount = (TextView)v.findViewById(R.id.tvCategory);
		TextView info = (TextView)v.findViewById(R.id.tvInfo);

		ImageView image = (ImageView) v.findViewById(R.id.imageView1);

		// Formats lastModified as month/day/year with 12-hour time.
		String dateString = new SimpleDateFormat("MM/dd/yyyy hh:mm").format(new Date(item.lastModified()));

		// Builds three flag characters: d for anything that is not a regular file, then r and w or
		// dashes; a readable, read-only file shows -r-.
		info.setText(dateString+" | "+(item.isFile()?"-":"d")+(item.canRead()?"r":"-")+(item.canWrite()?"w":"-"));

		title.setText(item.getName());

		// The folder icon is the default: directories keep it and the file branch replaces it.
		// Each later into() on the same ImageView supersedes the pending Picasso request, so the
		// last matching load wins.
		Picasso.with(context).load(R.drawable.folder).into(image);

		if(item.isDirectory())
		{
			// Cleared first so a recycled row never keeps another file's size when the count below
			// throws.
			sizeOrCount.setText("");
			try
			{
				// listFiles() returns null for unreadable folders; the catch then leaves the text
				// empty. Example: 1 child gives "1 item", 0 gives "0 items".
				sizeOrCount.setText(item.listFiles().length+(item.listFiles().length==1?" item":" items"));
			}
			catch(Exception e)
			{

			}
		}
		else
		{
			sizeOrCount.setText(readableFileSize((item.length())));

			// Suffix tests are case-sensitive and have no leading dot, so a name ending in PNG
			// gets the text icon.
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

			// A docx name does not end with doc, so only one of these two loads.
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


			// Matched on the full path without a dot; earlier icon loads are cancelled only when
			// the archive parses.
			if(item.getPath().endsWith("apk"))
			{
				final String filePath = item.getPath();

				// A null result means the archive could not be parsed and the earlier icon stays.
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
	 * Decodes only the header through inJustDecodeBounds; BitmapFactory leaves outWidth and
	 * outHeight at -1 when it cannot read the file, so true means a readable image header. Null or
	 * missing files return false without decoding.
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
		// The floor of log base 1024 picks the unit: 1536 bytes gives 1.06, so 1, and 1536/1024
		// formats as 1.5 kB; 500 bytes gives 0 and 500 B. Zero or negative sizes return a bare 0.
		int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	@Override
	public void remove(File object) {
		// Selection keys are positions and are not shifted by this removal.
		lst.remove(object);
		notifyDataSetChanged();
	}

	public void toggleSelection(int position)
	{
		// An absent key reads as false, so an unselected position becomes selected.
		selectView(position, !mSelectedItemsIds.get(position));
	}

	public void removeSelection() {
		// Replaces the array rather than clearing it, so an array got earlier from getSelectedIds
		// keeps the old selection.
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
		// Returns the live array, so caller edits change this adapter's selection until
		// removeSelection replaces it.
		return mSelectedItemsIds;
	}
}
