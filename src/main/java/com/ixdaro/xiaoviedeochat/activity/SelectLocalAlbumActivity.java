/*
 * Lets the user pick photos from external storage. A background thread walks the storage tree for
 * jpg, jpeg and png files. On the main thread the results are then grouped into folders, with an
 * extra "all pictures" folder at index 0. The grid shows one folder at a time. In multi-select
 * mode, tapping toggles a path in selected, and the count on the OK button follows. In
 * single-select mode, tapping returns that path at once. confirm returns the list to the caller or
 * starts PhotoUploadActivity with it.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.application.Constant;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.AlbumInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvovel.uilib.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地图片选择：列出外部存储中的图片（jpg/jpeg/png），按文件夹分组。
 * 单选（isRadio）点图即返回路径 selectResult；多选点图切换选中，确定后返回路径列表 selectMap，
 * 从相册照片列表进入（CREATED_FROM_UPLOAD_ACTIVITY 且带 AlbumInfo）时改为打开上传页。
 */
public class SelectLocalAlbumActivity extends SimpleBaseActivity implements View.OnClickListener {


	@ViewInject(R.id.activity_select_localbum_gridview)
	private GridView gridView;
	@ViewInject(R.id.activity_select_localbum_cancelbtn)
	private Button cancelBtn;
	@ViewInject(R.id.activity_select_localbum_ok_btn)
	private Button okBtn;
	@ViewInject(R.id.id_choose_dir)
	private TextView chooseDirText;
	@ViewInject(R.id.id_total_count)
	private TextView totalCountText;

	/**
	 * Read once from the intent. It decides whether a tap returns a result at once or toggles the
	 * selection.
	 */
	private boolean isRadio;
	/** 已选图片路径，按选择顺序 */
	private ArrayList<String> selected;
	/** 文件夹名和各自的图片路径，第一项为全部图片 */
	private final List<String> folderNames = new ArrayList<String>();
	/**
	 * Has the same index as folderNames, so folderImages.get(i) holds the images of the folder
	 * named folderNames.get(i).
	 */
	private final List<List<String>> folderImages = new ArrayList<List<String>>();
	/**
	 * The list the grid is showing right now. It is the same list object as one of the
	 * folderImages entries, not a copy.
	 */
	private List<String> shownImages = new ArrayList<String>();
	private ImageAdapter imageAdapter;
	/**
	 * Kept so the folder list's click listener can close the dialog it belongs to.
	 */
	private AlertDialog dirDialog;

	@Override
	public int getContentViewResId() {
		return R.layout.activity_select_loaclalbum;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRadio = getIntent().getBooleanExtra(Constant.IS_RADIO, false);
		selected = (ArrayList<String>) getIntent().getSerializableExtra(Constant.SELECT_PHOTOS_MAP);
		// Copied so that toggling never changes the list that came with the intent. A missing
		// extra starts with nothing selected.
		selected = selected == null ? new ArrayList<String>() : new ArrayList<String>(selected);

		// Single select needs no confirm step, so the OK button is hidden.
		okBtn.setVisibility(isRadio ? View.GONE : View.VISIBLE);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		chooseDirText.setOnClickListener(this);

		imageAdapter = new ImageAdapter();
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is an index into shownImages, so the grid and its adapter must always
				// use the same list.
				onImageClick(shownImages.get(position));
			}
		});
		// Runs before the scan so the labels show 0 pictures and the number of photos already
		// selected.
		updateCount();

		loadImages();
	}

	/**
	 * 在后台线程查找图片，完成后在主线程显示
	 */
	private void loadImages() {
		// Bound to the main looper so showFolders runs on the UI thread, where the views and
		// adapters may be changed.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> images = new ArrayList<String>();
				// Walks the whole external storage tree, which can be slow, so it is done off the
				// main thread.
				findImages(Environment.getExternalStorageDirectory(), images);
				handler.post(new Runnable() {
					@Override
					public void run() {
						showFolders(images);
					}
				});
			}
		}).start();
	}

	private static void findImages(File dir, List<String> out) {
		// listFiles returns null for folders that cannot be read. These are skipped instead of
		// stopping the scan.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Sorting by path keeps the image order the same from one scan to the next.
		Arrays.sort(files);
		for (File file : files) {
			// Lower case so that names like "IMG.JPG" also match the extension checks.
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				// Folders whose names start with "." are not searched.
				if (!name.startsWith(".")) {
					findImages(file, out);
				}
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				out.add(file.getAbsolutePath());
			}
		}
	}

	private void showFolders(List<String> images) {
		// LinkedHashMap keeps the folders in the order they are first seen. For /a/1.jpg,
		// /b/2.jpg, /a/3.jpg this gives a=[1,3] and then b=[2].
		Map<String, List<String>> byDir = new LinkedHashMap<String, List<String>>();
		for (String path : images) {
			String dir = new File(path).getParent();
			if (!byDir.containsKey(dir)) {
				byDir.put(dir, new ArrayList<String>());
			}
			byDir.get(dir).add(path);
		}
		folderNames.clear();
		folderImages.clear();
		// Index 0 is always the full list, so showFolder(0) shows every image found.
		folderNames.add(getString(R.string.all_pictures));
		folderImages.add(images);
		for (String dir : byDir.keySet()) {
			// Only the last part of the path is shown, so two folders with the same name show up
			// as two entries with that name.
			folderNames.add(new File(dir).getName());
		}
		// values() follows the same order as keySet(), which keeps the names and the lists at the
		// same index.
		folderImages.addAll(byDir.values());
		showFolder(0);
	}

	private void showFolder(int index) {
		shownImages = folderImages.get(index);
		chooseDirText.setText(folderNames.get(index));
		imageAdapter.notifyDataSetChanged();
		updateCount();
	}

	private void updateCount() {
		totalCountText.setText(shownImages.size() + "张");
		okBtn.setText(getString(R.string.ok) + "(" + selected.size() + ")");
	}

	private void onImageClick(String path) {
		if (isRadio) {
			Intent data = new Intent();
			// In single select the tapped path is returned at once and the activity closes.
			data.putExtra(Constant.SELECT_PHOTOS_RADIO, path);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		// remove returns false when the path is not selected, and the path is then added at the
		// end. Tapping A, B, A leaves [B].
		if (!selected.remove(path)) {
			selected.add(path);
		}
		imageAdapter.notifyDataSetChanged();
		updateCount();
	}

	private void confirm() {
		AlbumInfo albumInfo = (AlbumInfo) getIntent().getSerializableExtra(Constant.ALBUM_INFO);
		// The upload page is opened only when the flag is set and an AlbumInfo came with the
		// intent. Otherwise the list goes back to the caller.
		if (getIntent().getBooleanExtra(Constant.IS_CREATE_UPLOAD_ACTIVITY, false) && albumInfo != null) {
			Intent intent = new Intent(this, PhotoUploadActivity.class);
			intent.putExtra(Constant.ALBUM_INFO, albumInfo);
			// selected is an ArrayList of Strings, so it fits in the intent as a Serializable
			// extra.
			intent.putExtra(Constant.SELECT_PHOTOS_MAP, selected);
			startActivity(intent);
		} else {
			Intent data = new Intent();
			data.putExtra(Constant.SELECT_PHOTOS_MAP, selected);
			setResult(RESULT_OK, data);
		}
		// Closes in both branches. In the upload branch no result is set.
		finish();
	}

	/**
	 * 文件夹列表
	 */
	private void showDirDialog() {
		View view = View.inflate(this, R.layout.list_dir, null);
		ListView listView = (ListView) view.findViewById(R.id.id_list_dir);
		listView.setAdapter(new DirAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFolder(position);
				dirDialog.dismiss();
			}
		});
		dirDialog = new AlertDialog.Builder(this).setView(view).create();
		dirDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_select_localbum_cancelbtn:
			finish();
			break;
		case R.id.activity_select_localbum_ok_btn:
			confirm();
			break;
		case R.id.id_choose_dir:
			// folderNames stays empty until the background scan has finished, so a tap before then
			// does nothing.
			if (!folderNames.isEmpty()) {
				showDirDialog();
			}
			break;
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shownImages.size();
		}

		@Override
		public String getItem(int position) {
			return shownImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Views are reused as they scroll in, so both images are set again for every
				// position, and the selection mark follows the current path.
				convertView = getLayoutInflater().inflate(R.layout.grid_item, parent, false);
			}
			String path = getItem(position);
			ImageLoader.getInstance().displayImage("file://" + path,
					(ImageView) convertView.findViewById(R.id.id_item_image));
			((ImageView) convertView.findViewById(R.id.id_item_select)).setImageResource(
					selected.contains(path) ? R.drawable.pictures_selected : R.drawable.picture_unselected);
			return convertView;
		}
	}

	private class DirAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folderNames.size();
		}

		@Override
		public List<String> getItem(int position) {
			return folderImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_dir_item, parent, false);
			}
			List<String> images = getItem(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
			// Only entry 0 can be empty, when the scan found no images, because every other folder
			// was created for an image it holds.
			if (images.isEmpty()) {
				image.setImageResource(R.drawable.pictures_no);
			} else {
				ImageLoader.getInstance().displayImage("file://" + images.get(0), image);
			}
			((TextView) convertView.findViewById(R.id.id_dir_item_name)).setText(folderNames.get(position));
			((TextView) convertView.findViewById(R.id.id_dir_item_count)).setText(images.size() + "张");
			return convertView;
		}
	}
}
