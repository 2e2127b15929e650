/*
 * Lists photo albums with a name, a photo count and a cover; in an edit mode it also shows a check
 * box on each row, and ticking the boxes collects albums in a set. changeCompileState flips the
 * mode and redraws every row. setData replaces the list and empties the set, and getSelectAlbums
 * hands callers the live set. Row views are inflated once and reused through a ViewHolder kept in
 * the view's tag.
 */
package com.ixdaro.xiaoviedeochat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.domain.AlbumInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AlbumsAdapter extends android.widget.BaseAdapter {

	private List<AlbumInfo> albumList;

	private Context context;
	private LayoutInflater mInflater;
	
	/**
	 * When true, getView shows each row's check box; after construction, changeCompileState is the
	 * only method that changes it.
	 */
	private boolean isCompileState;
	/**
	 * Albums are added when their box is checked and removed when it is unchecked.
	 */
	private HashSet<AlbumInfo> selectedAlbums;

	public AlbumsAdapter(Context context) {
		super();
		albumList = new ArrayList<AlbumInfo>();
		isCompileState = false;
		// Membership follows AlbumInfo's equals and hashCode, so two equal albums count as one
		// selection.
		selectedAlbums = new HashSet<AlbumInfo>();
		
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return albumList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder vHolder;
		
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.list_item_albums, parent, false);
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		// An album with id 0 hides its photo-count line; every other id shows it.
		if (albumList.get(position).getAlbumId() == 0) {
			vHolder.sizeText.setVisibility(View.GONE);
		} else {
			vHolder.sizeText.setVisibility(View.VISIBLE);
		}
		
		vHolder.nameText.setText(albumList.get(position).getAlbumName());
		// The photo_size string is used as a format pattern and filled with the album's count.
		vHolder.sizeText.setText(String.format(context.getResources().getString(R.string.photo_size), albumList.get(position).getAlbumCount()));
		
        // A null or empty cover path falls back to photo_default; otherwise the loader binds the
        // image to this row's cover view, and the listener's callbacks do nothing.
        if (albumList.get(position).getAlbumCover() == null || albumList.get(position).getAlbumCover().length() <= 0) {  
            vHolder.coverImage.setImageDrawable(context.getResources().getDrawable(R.drawable.photo_default));}  
        else {  
        	ImageLoader.getInstance().displayImage(albumList.get(position).getAlbumCover(), vHolder.coverImage, new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
        		
        	});// 异步下载组件  
        }
        
        // GONE rather than INVISIBLE lets the row drop the box's space outside edit mode.
        if (isCompileState) {
        	vHolder.compileCheckBox.setVisibility(View.VISIBLE);
        } else {
        	vHolder.compileCheckBox.setVisibility(View.GONE);
        }
        
        // The listener is replaced before the setChecked call below, so any change event that
        // setChecked raises reaches this row's own listener. That listener then adds or removes
        // the very album whose state setChecked just read from the set, so the set does not
        // change. In the other order, a recycled row's old listener would add or remove the
        // previous position's album.
        vHolder.compileCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selectedAlbums.add(albumList.get(position));
				} else {
					selectedAlbums.remove(albumList.get(position));
				}
			}
		});
		// A recycled row shows this album's own state, not the previous one's.
		vHolder.compileCheckBox.setChecked(selectedAlbums.contains(albumList.get(position)));

		return convertView ;
	}
	
	public boolean changeCompileState() {
		// Toggling does not clear selectedAlbums, so ticks survive leaving and re-entering edit
		// mode; only setData clears them.
		isCompileState = !isCompileState;
		notifyDataSetChanged();
		return isCompileState;
	}
	
	public HashSet<AlbumInfo> getSelectAlbums(){
		// The live set is returned, so changes made by the caller are seen by the adapter and the
		// reverse.
		return selectedAlbums;
	}
	
	/**
	 * Copies the items into the adapter's own list. A null list makes addAll throw. The selection
	 * is dropped, as it holds the old list's albums.
	 */
	public void setData(List<AlbumInfo> list) {
		this.albumList.clear();
		this.selectedAlbums.clear();
		this.albumList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Looks up the four row views once per inflated row, so reuse skips findViewById.
	 */
	class ViewHolder {
		public TextView sizeText;
		public TextView nameText;
		public ImageView coverImage;
		public CheckBox compileCheckBox;

		public ViewHolder(View convertView) {
			sizeText = (TextView) convertView.findViewById(R.id.list_item_album_size_text);
			nameText = (TextView) convertView.findViewById(R.id.list_item_album_name_text);
			coverImage = (ImageView) convertView.findViewById(R.id.list_item_album_cover_image);
			compileCheckBox = (CheckBox) convertView.findViewById(R.id.list_item_album_compile_checkbox);
		}
	}
}
