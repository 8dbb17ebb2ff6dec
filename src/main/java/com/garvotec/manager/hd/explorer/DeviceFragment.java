/*
 * Shows the contents of one directory as a list or a grid and lets the user walk into folders,
 * open files with other apps, and copy, move, delete, share, rename or create entries. The current
 * path lives in root. ReloadFolder is the one place that lists that path, sorts the entries into
 * the shared listFile, rebuilds the breadcrumb buttons and picks which view is visible, and almost
 * every action ends by calling it. Both adapters wrap the same listFile, so refilling it in place
 * updates both views. Copy and move only store the selection; the paste menu item does the disk
 * work later.
 */
package com.garvotec.manager.hd.explorer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class DeviceFragment extends Fragment {
	ListView listView;
	GridView gridView;
	// Entries of the current directory in display order. Both adapters hold this same instance, so
	// it is cleared and refilled in place rather than replaced.
	ArrayList<File> listFile;
	FileAdapter adapter;
	GridAdapter gridAdapter;
	// Path of the directory on screen. Child paths are built by appending "/" and a name, and
	// ReloadFolder overwrites it with whatever path it is given.
	String root;
	
	// menu holds the breadcrumb buttons inside scroll; norecord is shown in place of the list when
	// the directory is empty.
	LinearLayout menu,norecord;
	HorizontalScrollView scroll;
	// Decides which of the two views ReloadFolder shows; onCreateView resets it to GRID.
	TYPE type;
	
	public enum TYPE {
	    LIST, GRID
	}
	// Set by the copy and move actions and cleared after a paste; onCreateOptionsMenu shows the
	// paste item only while it is true.
	boolean isClipboard = false;
	// Snapshot of the files chosen for copy or move, so paste still works after navigating to
	// another folder.
	ArrayList<File> selectedList;
	// Either "move" or "copy"; paste deletes the originals only for "move".
	String actionName = "";
	int page = 0;
	
	AdmobHelper admob = null;
	// path is the directory the fragment opens first.
	public DeviceFragment(String path){
		root = path;
	}
	// Opens the storage folder. MainActivity starts with this one, and the fragment manager
	// recreates the fragment through it after a rotation or a process restore.
	public DeviceFragment(){
		this(Environment.getExternalStorageDirectory().getPath());
	}
	AdView mAdView = null;
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) {
		type = TYPE.GRID;
		View rootView = inflater.inflate(R.layout.device_fragment, container,false);
		setHasOptionsMenu(true);
		scroll = (HorizontalScrollView) rootView.findViewById(R.id.layoutScroll);
		menu = (LinearLayout) rootView.findViewById(R.id.layoutMenu);
		listView = (ListView) rootView.findViewById(R.id.BrowseListView);
		norecord = (LinearLayout) rootView.findViewById(R.id.zzzzz);
		// Created before both adapters so they share this one list.
		listFile = new ArrayList<File>();
		adapter = new FileAdapter(getActivity().getApplicationContext(),R.layout.file_item, listFile);
		listView.setAdapter(adapter);

		gridView = (GridView) rootView.findViewById(R.id.gridView1);
		gridAdapter = new GridAdapter(getActivity().getApplicationContext(),R.layout.row_grid, listFile);
		gridView.setAdapter(gridAdapter);
		
		SetItemClick(gridView);
		 gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		 SetLongItemClick(gridView);
		 
		// The first load runs here and needs only the views and adapters created above.
		ReloadFolder(root);
		 // Multiple-modal choice makes a long press start the contextual action mode set up in
		 // SetLongItemClick. Both views register listeners that toggle the same list adapter
		 // selection.
		 listView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		 SetLongItemClick(listView);
		 SetItemClick(listView);
		 
		 LinearLayout layoutAds = (LinearLayout) rootView.findViewById(R.id.adszzzzz);
		 // The helper receives the ads layout and both content views; the lifecycle methods below
		 // forward pause, resume and destroy to it.
		 admob = new AdmobHelper(getActivity());
		 ArrayList<View> arr = new ArrayList<View>();
		 arr.add(listView);
		 arr.add(gridView);
		 admob.displayBanner(layoutAds,arr);
	   
	        return rootView;
	}
	@Override
	public void onPause() {
		admob.onPause();
	    super.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
		 admob.onResume();
	}
	@Override
	public void onDestroy() {
		admob.onDestroy();
	    super.onDestroy();
	}
	// A folder click descends by appending the folder name to root. A file click asks the system
	// to view it with a MIME type guessed from its extension. If starting that activity throws,
	// for example when no app handles the type, the Open as chooser is shown instead.
	void SetItemClick(View v){
		AbsListView abs = null;
		GridView g = null;
		// Any view that is not a ListView is cast to GridView, so only these two view types may be
		// passed in.
		if(v instanceof ListView){
			abs = (ListView)v;	
		}else{
			g = (GridView)v;
		}
		(g != null ? g : abs).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // position indexes listFile directly, which is correct for either view because
                // both adapters share that list.
                File file = listFile.get(position);
                if(file.isDirectory()){
                	if(file.canRead()){
                		// For example, root "/sdcard" and folder "Music" give "/sdcard/Music",
                		// which ReloadFolder then lists.
                    	ReloadFolder(root + "/" + file.getName());           		
                	}else{
                		Toast.makeText(getActivity().getApplicationContext(), "You don't have permission read this folder", Toast.LENGTH_SHORT).show();	
                	}
                }else{
                	if(file.canRead()){
                		try{
                			Uri uri = Uri.fromFile(file);
                			// Null when the extension has no known type, so the intent then
                			// carries only the URI.
                			String type = getMimeType(uri.toString());
                			Intent myIntent = new Intent(Intent.ACTION_VIEW);
                			myIntent.setDataAndType(uri, type);
                			startActivity(myIntent);   
                		}catch(Exception ex){
                		ShowUnsupportFile(file);	
                		}
                	}else{
                		Toast.makeText(getActivity().getApplicationContext(), "You don't have permission read this file", Toast.LENGTH_SHORT).show();	
                	}
                }
            }
        });
	}
	// Wires the contextual action bar for selected items. Every action reads the selection through
	// getSelectedList, which uses the list adapter selection kept up to date by
	// onItemCheckedStateChanged.
	void SetLongItemClick(View v){
		AbsListView abs = null;
		GridView g = null;
		if(v instanceof ListView){
			abs = (ListView)v;	
		}else{
			g = (GridView)v;
		}

		(g != null ? g : abs).setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			public boolean onActionItemClicked(final ActionMode mode,MenuItem item) {
				boolean result = false;
				switch (item.getItemId()) {
				case R.id.action_move:
					// Nothing is written to disk here. The selection is recorded, the action mode
					// ends, and the options menu is refreshed so the paste item appears.
					actionName = "move";
					isClipboard = true;
					// Read before mode.finish(), because finishing runs onDestroyActionMode, which
					// clears the adapter selection.
					selectedList = getSelectedList();
					mode.finish();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// version
																					// later
																					// than
																					// 3.0
						VersionHelper.refreshActionBarMenu(getActivity()); // our
																			// method
					} else {// for early version
						getActivity().invalidateOptionsMenu();
					}
					result = true;
					break;
				case R.id.action_copy:
					actionName = "copy";
					isClipboard = true;
					selectedList = getSelectedList();
					mode.finish();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// version
																					// later
																					// than
																					// 3.0
						VersionHelper.refreshActionBarMenu(getActivity()); // our
																			// method
					} else {// for early version
						getActivity().invalidateOptionsMenu();
					}
					result = true;
					break;
				case R.id.action_delete:
					// Deletion waits for a confirmation dialog. The action mode stays open until
					// Yes is pressed, so the selection is still present in the callback.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

					// set title
					alertDialogBuilder.setTitle("Confirm Deletion");

					// set dialog message
					alertDialogBuilder
							.setMessage("Are you sure to delete the following files?")
							.setCancelable(false)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// delete the selected files and
											// folders
											SparseBooleanArray selectedIds = adapter
													.getSelectedIds();
											Log.d("DEVLOG",
													selectedIds.size()
															+ "<<<SIZE");
											for (int i = 0; i < listFile.size(); i++) {
												if (selectedIds.get(i)) {
													File f = listFile.get(i);
													if (f.isDirectory()) {
														FileManager
																.DeleteDirectory(f);
													} else {
														FileManager
																.DeleteFile(f);
													}
												}
											}
											// The folder is reloaded before the mode finishes.
											// Finishing then clears the now stale selection.
											ReloadFolder(root);
											mode.finish();
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// if this button is clicked, just
											// close
											// the dialog box and do nothing
											dialog.cancel();
										}
									});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
					result = true;
					break;
				case R.id.action_share:
					// All selected files go out in one ACTION_SEND_MULTIPLE intent as file URIs.
					// onPrepareActionMode disables this item whenever a directory is selected.
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
					ArrayList<Uri> listUri = new ArrayList<Uri>();
					for (File f : getSelectedList()) {
						listUri.add(Uri.fromFile(f));
					}
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
							listUri);
					shareIntent.setType("*/*");
					startActivity(shareIntent);
					result = true;
					break;
				case R.id.action_rename:
					// Rename is enabled only when exactly one entry is selected, so get(0) is that
					// entry.
					Rename(getSelectedList().get(0));
					mode.finish();
					result = true;
					break;
				default:
					break;
				}
				return result;
			}

			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Inflate our menu from a resource file
				mode.getMenuInflater().inflate(R.menu.action, menu);
				// Return true, so Android will present the menu
				return true;
			}

			public void onDestroyActionMode(ActionMode mode) {
				// Here you can make any necessary updates to the activity when
				// the CAB is removed. By default, selected items are
				// deselected/unchecked.
				adapter.removeSelection();
			}

			// Runs again after every mode.invalidate(), so the enabled states follow the selection
			// as items are ticked.
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Here you can perform updates to the menu for the CAB each
				// time it is displayed.
				menu.findItem(R.id.action_rename).setEnabled(
						getSelectedList().size() == 1);
				Log.d("DEVLOG", "UPDATE MENU ");
				// Share starts enabled and is turned off as soon as any selected entry is a
				// directory.
				menu.findItem(R.id.action_share).setEnabled(true);
				ArrayList<File> list = getSelectedList();
				for (File f : list) {
					if (f.isDirectory()) {
						menu.findItem(R.id.action_share).setEnabled(false);
					}
				}
				return false;
			}

			public void onItemCheckedStateChanged(ActionMode mode,
					int position, long id, boolean checked) {
				// Here you can do something when items are selected/de-selected,
				// such as update the title in the CAB
				// Mark selected item
				adapter.toggleSelection(position);
				mode.invalidate(); // Clear menu and force prepare

				// Set title
				final int checkedCount = adapter.getSelectedCount();
				// Produces a title such as "3 Selected".
				mode.setTitle(checkedCount + " Selected");
			}
		});
	}
	// Maps the list adapter selected positions back to File objects in listFile order and only
	// checks indexes inside the current list. It returns an empty list when nothing is selected.
	ArrayList<File> getSelectedList() {
		ArrayList<File> selected = new ArrayList<File>();
		SparseBooleanArray selectedIds = adapter.getSelectedIds();
		Log.d("DEVLOG", selectedIds.size() + "<<<SIZE");
		for (int i = 0; i < listFile.size(); i++) {
			if (selectedIds.get(i)) {
				selected.add(listFile.get(i));
			}
		}
		return selected;
	}
	@SuppressLint("DefaultLocale")
	ArrayList<File> SortList(ArrayList<File> list){
		// SORT holds the chosen index as a string ("0" name, "1" date, "2" size, "3" type). TYPE
		// holds "ASC" or "DESC". The defaults give ascending by name.
		final String sortBy = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("SORT", "0");
		final String order = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("TYPE", "ASC");
		Collections.sort(list,new Comparator<File>() {
		    @SuppressLint("DefaultLocale") 
			public int compare(File f1, File f2) {
		       int result = 0;
	    	   //Sort bynames
	    	   if(sortBy.equals("0")){
	    		   Log.d("DEVLOG","SORT BY NAME");
	    		   if(order.equals("ASC")){
	    			   // Names are lower-cased first, so "apple" and "Banana" sort a, B rather
	    			   // than by case.
	    			   result = f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
	    		   }else{
	    			   result = f2.getName().toLowerCase().compareTo(f1.getName().toLowerCase());
	    		   }
	    	   }else if(sortBy.equals("1")){//SORT by date
	    		   Log.d("DEVLOG","SORT BY DATE");
	    		   if(order.equals("ASC")){
	    			   result = Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
	    		   }else{
	    			   // Descending swaps the operands. With SORT "1" and TYPE "DESC", the most
	    			   // recently modified entry comes first.
	    			   result = Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
	    		   }
	    	   }else if(sortBy.equals("2")){//SORT BY SIZE
	    		   Log.d("DEVLOG","SORT BY SIZE");
	    		   if(order.equals("ASC")){
	    			   result = Long.valueOf(f1.length()).compareTo(f2.length());
	    		   }else{
	    			   result = Long.valueOf(f2.length()).compareTo(f1.length());
	    		   }
	    	   }else if(sortBy.equals("3")){//SORT BY TYPE
	    		   Log.d("DEVLOG","SORT BY TYPE");
	    		   if(order.equals("ASC")){
	    			   	// Only the folder-or-file kind is compared. Ascending puts directories
	    			   	// first, descending puts them last. Two entries of the same kind compare
	    			   	// equal, and the stable sort keeps their listing order.
	    			   	if(f1.isDirectory() != f2.isDirectory()){
	    			   		result = f1.isDirectory() && !f2.isDirectory() ? -1 : 1;
	    			   	}	   			
	    		   }else{
	    			   if(f2.isDirectory() != f1.isDirectory()){
	    				   result = f2.isDirectory() && !f1.isDirectory() ? -1 : 1;
	    		   	   }
	    		   }
	    	   }else{
	    		   result = -1;
	    	   }
	       return result;
		   }     
		});
		// Collections.sort reorders the same list, so the returned reference is still the one the
		// adapters hold.
		return list;
	}
	// Takes the extension from the URL string and looks up its type in the system map. It returns
	// null when the map has no entry for that extension.
	public static String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
		}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared before inflating so that rebuilding it does not duplicate items.
		if(menu != null)
			menu.clear();
	    inflater.inflate(R.menu.device_menu, menu);
	    // Paste is visible only while a copy or move is pending.
	    menu.findItem(R.id.action_paste).setEnabled(true).setVisible(isClipboard);
		MenuItem gridItem = menu.findItem(R.id.action_grid);
		// The icon is rebuilt from type each time the menu is recreated.
		if(type == TYPE.LIST){
			gridItem.setIcon(R.drawable.ic_action_view_as_grid);
		}else{
			gridItem.setIcon(R.drawable.ic_action_view_as_list);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Works from the stored snapshot, not the current selection.
	    case R.id.action_paste:
	    	Log.d("DEVLOG","PASTE SO LUONG " + selectedList.size());
	    	for(File f:selectedList){
	    		// Each stored file is copied into the directory that is open at paste time.
	    		FileManager.Copy(f, new File(root));
	    	}
	    	// A move is a copy followed by deleting each original, directories through
	    	// DeleteDirectory.
	    	if(actionName.equals("move")){
		    	for(File f:selectedList){
		    		if(f.isDirectory()){
		    			FileManager.DeleteDirectory(f);
		    		}else{
		    			FileManager.DeleteFile(f);
		    		}	    		
		    	}
	    	}
			ReloadFolder(root);
			// Clearing the flag before the menu refresh hides the paste item again.
			isClipboard = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// version
				// later
				// than
				// 3.0
				VersionHelper.refreshActionBarMenu(getActivity()); // our method
			} else {// for early version
				getActivity().invalidateOptionsMenu();
			}
	    	break;
	    case R.id.action_grid:
	    	// Flips the view type; ReloadFolder then shows the matching view, and the menu refresh
	    	// rebuilds the icon.
	    	if(type == TYPE.LIST){
	    		type = TYPE.GRID;
	    		item.setIcon(R.drawable.ic_action_view_as_grid);
	    	}else{
	    		type = TYPE.LIST;	
	    		item.setIcon(R.drawable.ic_action_view_as_list);
	    	}
	    	ReloadFolder(root);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// version
				// later
				// than
				// 3.0
				VersionHelper.refreshActionBarMenu(getActivity()); // our method
				return super.onOptionsItemSelected(item);
			} else {// for early version
				getActivity().invalidateOptionsMenu();
				return super.onOptionsItemSelected(item);
			}
	    case R.id.action_sort:
	        showSort();
			return super.onOptionsItemSelected(item);
	    case R.id.action_add:
	        showAddNew();
			return super.onOptionsItemSelected(item);
	    case R.id.action_refresh:
	    	ReloadFolder(root);
			return super.onOptionsItemSelected(item);
	    default:
	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	@SuppressLint("ResourceAsColor")
	void ReloadFolder(String folderName){
		Log.d("DEVLOG","LOAD FOLDER: " + folderName);
		scroll.setPadding(0, 0, 0, 0);
		File folder = new File(folderName);
		try{
			// listFiles returns null when the path is not a readable directory. Reading its length
			// then throws into the catch below, which keeps root and listFile as they were.
			File[] fList = folder.listFiles();
			Log.d("DEVLOG","SO LUONG " + fList.length);
			root  =folderName;
			listFile.clear();
			for(File child:fList){
				listFile.add(child);
			}
			listFile = SortList(listFile);
			// An empty folder shows the norecord panel instead of the list.
			if(listFile.size() == 0){
				norecord.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				norecord.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}catch (Exception ex) {
			// The early return skips the adapter refresh, the breadcrumbs and the view switch.
			Toast.makeText(getActivity().getApplicationContext(), "Cannot load folder", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both adapters are notified because they share the refilled list.
		adapter.notifyDataSetChanged();	
		gridAdapter.notifyDataSetChanged();
		
		 // Each item fades in while sliding down from one item height above its place.
		 AnimationSet set = new AnimationSet(true);
		  
		    Animation animation = new AlphaAnimation(0.0f, 1.0f);
		    animation.setDuration(type == TYPE.LIST ? 200 :100);
		    set.addAnimation(animation);
		 
		    animation = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
		    );
		    animation.setDuration(100);
		    set.addAnimation(animation);
		 
		    // The 0.25 delay starts each child a quarter of the animation duration after the
		    // previous one, so items appear one after another.
		    LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
		    if(type == TYPE.LIST ){
			    listView.setLayoutAnimation(controller);
		    }else{
			    gridView.setLayoutAnimation(controller);
		    }
			menu.removeAllViews();
			String home = "/";
			String rootTemp = root;
			Log.d("DEVLOG", "ROOT TEMP: " + root);
			// For example, root "//storage/emulated/0" becomes "/storage/emulated/0". Splitting on
			// "/" gives a leading empty part, which the loop below drops, so the labels are Home,
			// storage, emulated, 0.
			rootTemp = rootTemp.replace("//", "/");
			//- Arrange
			String[] arrButton = rootTemp.split("\\/");
			ArrayList<String> list = new ArrayList<String>();
			list.add("Home");
			Log.d("DEVLOG", rootTemp);
			for(int i=0;i<arrButton.length;i++){
				if(arrButton[i].trim().length() > 0){
					list.add(arrButton[i]);
				}
				
			}
			//- Create button
			Button button;
			String path = "";
			for(int i=0;i<list.size();i++){
				if(i == 0){
					// Home maps to "/". The next button gets "//storage", then
					// "//storage/emulated", and so on. java.io.File accepts the doubled separator,
					// and the replace above tidies it for display.
					path = home;
				}else{
					path+="/" + list.get(i);
				}
				button = new Button(getActivity().getApplicationContext());
				button.setTextColor(Color.parseColor("#727272"));
				
				if(i > 0){
					button.getBackground().setAlpha(0);
					button.setText(list.get(i));
				}else{
					// The Home button has no text and uses a phone icon scaled to 30 by 30 pixels
					// as its background.
					Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_action_phone)).getBitmap();
					Drawable drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 30, 30, true));
					button.setBackgroundDrawable(drawable);
				}
				// The tag carries the full path, which the click handler reloads.
				button.setTag(path);
				button.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						String path = (String) v.getTag();
						Log.d("DEVLOG","CLICK AT PATH " + path);
						ReloadFolder(path);
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The negative side margins pull the buttons and separators together so the bar
				// stays compact.
				lp.setMargins(i==0 ? 5 :-16, i==0 ? 10 :0, i==0 ? -10 :-15, 0);
				button.setLayoutParams(lp);
			    float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
			    // Converts 48dp to pixels with rounding; at density 2.0 that is 96.5, truncated to
			    // 96.
			    int dpAsPixels = (int) (48*scale + 0.5f); //v is in dp
			    button.getLayoutParams().height = dpAsPixels;
			    
			    if(i == 0){
			    	 // The Home button overrides the height just set and is fixed at 32 by 32
			    	 // pixels.
			    	 button.getLayoutParams().width = 32;
			    	 button.getLayoutParams().height = 32;
				     button.setGravity(Gravity.CENTER);
			    }
				menu.addView(button);
				
				// A separator follows every button, including the last.
				ImageView separator = new ImageView(getActivity());
				separator.setBackgroundResource(R.drawable.separator);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(30, menu.getLayoutParams().height);
				layoutParams.gravity = Gravity.CENTER;
				separator.setLayoutParams(layoutParams);
				separator.getLayoutParams().height = dpAsPixels;
				menu.addView(separator);
			}
			
			// Posting defers the scroll until after layout, so the bar ends on the deepest folder.
			scroll.post(new Runnable(){ 
	            public void run(){
	            	scroll.fullScroll(View.FOCUS_RIGHT);
	            } 
	        }); 	
			// Final visibility is decided here by type, after the empty-folder check above.
			if(type == TYPE.GRID){//show gridview
				Log.d("DEVLOG","SHOW GRID");
				listView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}else{//show listview
				Log.d("DEVLOG","SHOW LIST");
				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);	
			}
	}
	// Offers Text File and Folder. Position 1 creates a folder and any other position creates a
	// file.
	public void showAddNew(){
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle("Create");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>( getActivity(), android.R.layout.simple_list_item_1 );
		arrayAdapter.add("Text File");
		arrayAdapter.add("Folder");
		builderSingle.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builderSingle.setAdapter( arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 1){
					CreateFolder();
				}else{
					CreateFile();
				}
			}
		});
		builderSingle.show();
	}
	public void showSort() {
		// The stored index preselects a row in the dialog; the default "0" selects Name.
		final String indexToSort = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("SORT", "0");
		Log.d("DEVLOG","INDEX TO SORT " + indexToSort);
		final CharSequence[] items = { "Name", "Date", "Size", "Type" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Sort By");
			builder.setPositiveButton("Descending", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d("DEVLOG","CLICK " + which);
					// The two buttons both choose the order and apply it. The checked row is saved
					// as a string, so Size is stored as "2". The folder is then reloaded so
					// SortList picks it up.
					PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString("SORT", ((AlertDialog) dialog).getListView().getCheckedItemPosition()+"").commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString("TYPE", "DESC").commit();
					ReloadFolder(root);
				}
			});
			builder.setNegativeButton("Ascending", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d("DEVLOG","CLICK " + which);
					PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString("SORT", ((AlertDialog) dialog).getListView().getCheckedItemPosition()+"").commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString("TYPE", "ASC").commit();
					ReloadFolder(root);
				}
			});

			// Tapping a row only moves the check mark; nothing is saved until a button is pressed.
			builder.setSingleChoiceItems(items, Integer.parseInt(indexToSort),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					
				}
			});
		builder.show();
	}

	// Creates a folder named by the user inside root. An existing name or a failed mkdir only
	// shows a toast. On success the view moves into the new folder.
	void CreateFolder(){
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("New Directory");
		alert.setMessage("Please enter the new directory name:");
		final EditText input = new EditText(getActivity());
		input.setHint("New File Name");
		alert.setView(input);
		alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable name = input.getText();
				File file = new File(root + "/" + name);
				if(file.exists()){
					Toast.makeText(getActivity().getApplicationContext(), "Folder name '" + name + "' is exists", Toast.LENGTH_SHORT).show();
				}else{
					if(file.mkdir()){
						root = root + "/" + name;
						ReloadFolder(root);
					}
					else
						Toast.makeText(getActivity().getApplicationContext(), "Cannot create folder '" + file.getAbsolutePath() + "'", Toast.LENGTH_SHORT).show();
				}
			}
		});
		alert.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
		  }
		});
		alert.show();
	}
	// Creates an empty file named by the user in root, refusing names that already exist.
	void CreateFile(){
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("New File");
		alert.setMessage("Please enter the new file name:");
		final EditText input = new EditText(getActivity());
		input.setHint("New File Name");
		alert.setView(input);
		alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable name = input.getText();
				File file = new File(root + "/" + name);
				if(file.exists()){
					Toast.makeText(getActivity().getApplicationContext(), "File name '" + name + "' is exists", Toast.LENGTH_SHORT).show();
				}else{
					FileWriter writer;
					try {
					    // Opening a FileWriter creates the file, and closing it after an empty
					    // append leaves it zero-length.
					    writer = new FileWriter(file);
						writer.append("");
					    writer.flush();
					    writer.close();
						ReloadFolder(root);
					} catch (IOException e) {
						Toast.makeText(getActivity().getApplicationContext(), "Cannot create file '" + file.getAbsolutePath() + "'", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
		alert.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
		  }
		});
		alert.show();
	}
	
	// Asks for a new name prefilled with the current one and renames within the same parent
	// folder.
	void Rename(final File  file){
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("New Directory");
		alert.setMessage("Please enter the new directory name:");
		final EditText input = new EditText(getActivity());
		input.setHint("New File Name");
		input.setText(file.getName());
		alert.setView(input);
		alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable name = input.getText();
				// Nothing happens when the input is empty or, once trimmed, equals the current
				// name.
				if(name.length() > 0 &&  name.toString().trim().compareTo(file.getName()) != 0){
					// The untrimmed text becomes the new name.
					File newFile = new File(file.getParent(),name.toString());
					file.renameTo(newFile);
					ReloadFolder(root);
				}
			}
		});
		alert.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
		  }
		});
		alert.show();
	}
	// Lets the user force a broad MIME type for a file that no app would open with its guessed
	// type, and then starts ACTION_VIEW again.
	void ShowUnsupportFile(final File file){
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle("Open as");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.select_dialog_item);
		arrayAdapter.add("Text file");
		arrayAdapter.add("Audio");
		arrayAdapter.add("Image");
		arrayAdapter.add("Video");
		builderSingle.setAdapter(arrayAdapter , new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String type = "";
				// The adapter holds exactly four rows, so which is always 0 to 3 and one of these
				// cases applies.
				switch (which) {
				case 0:
					type = "text/plain";
					break;
				case 1:
					type = "audio/*";
					break;
				case 2:
					type = "image/*";
					break;
				case 3:
					type = "video/*";
					break;
				default:
					break;
				}

				Uri uri = Uri.fromFile(file);
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setDataAndType(uri, type);
				startActivity(myIntent);
			}
			});
		builderSingle.show();
	}	
}
