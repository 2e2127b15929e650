/*
 * Shows devices as rows with an avatar, a nickname and a bind code. Avatars are fetched with
 * ImageLoader.loadImage and set from its callback. The callback is guarded by the logo URL stored
 * as the icon's tag, so a recycled row never takes another device's image. Callers replace the
 * rows with addData or empty them with clearData; deviceList is also public and can be changed
 * directly.
 */
package com.ixdaro.xiaoviedeochat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends android.widget.BaseAdapter {

	private Context context;
	/**
	 * Holds the holder of the row being bound; it is overwritten on each getView call, so
	 * callbacks must not read it later.
	 */
	private ViewHelper vHelper = null;
	public List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();	
	private LayoutInflater layoutInflater;
	
	public DeviceListAdapter(Context context) {
		super();
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {		
		return deviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		vHelper = null;
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.listview_sliding_litem, parent, false);
			vHelper = new ViewHelper(convertView);
			convertView.setTag(vHelper);
		}
		else {
			vHelper = (ViewHelper) convertView.getTag();
		}
		// Every row tags its icon with its logo URL, so a late image is set only on the row that
		// still shows that device.
		vHelper.iconImage.setTag(deviceList.get(position).getLogo());
		
		// the image arrives later, so keep this row's holder rather than the shared field
		final ViewHelper rowHelper = vHelper;
		
		// Only a non-null, non-empty logo starts a load.
		if(deviceList.get(position).getLogo()!=null&&!deviceList.get(position).getLogo().equals(""))
		{
			// loadImage is not tied to a view, so the row shows the default avatar until the bitmap
			// is set in the callback on the holder captured above.
			vHelper.iconImage.setImageResource(R.drawable.avater_default);
			ImageLoader.getInstance().loadImage(deviceList.get(position).getLogo(), new ImageLoadingListener(){
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// Example: a row bound to logo A is reused for a device with logo B before A
					// arrives. The tag now holds B, so A's callback fails this check and leaves
					// the icon alone. A device with a null logo tags null, which also fails the
					// check.
					if (imageUri.equals(rowHelper.iconImage.getTag())) {
						rowHelper.iconImage.setImageBitmap(loadedImage);
					}
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
			});
			
		}else{
			// With no logo the default avatar is decoded from resources, and the tag set above
			// keeps any pending load from replacing it.
			vHelper.iconImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.avater_default));
		}
		// Each text line is a localized label, a colon and the value, as in the nickname label +
		// ":" + name.
		vHelper.nameText.setText(context.getResources().getString(R.string.nickname)+":"+deviceList.get(position).getName());
		vHelper.bindcodeText.setText(context.getResources().getString(R.string.xiaoxi_bindcode)+":"+deviceList.get(position).getBindCode());
		return convertView;
	}
	
	/**
	 * Despite its name, this replaces the list: old items are cleared before the new ones are
	 * copied in. A null argument makes addAll throw. A null deviceList, possible because the field
	 * is public, is created again first.
	 */
	public void addData(List<DeviceInfo> devices){
		if(deviceList==null){
			deviceList=new ArrayList<DeviceInfo>();
		}else{
			deviceList.clear();
		}
		deviceList.addAll(devices);
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the list and redraws, leaving no rows.
	 */
	public void clearData(){
		deviceList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps the row's three views in the view's tag so they are found once per inflation.
	 */
	class ViewHelper {
		CircleImageView iconImage;
		TextView nameText;
		TextView bindcodeText;

		public ViewHelper(View parent) {
			this.iconImage = (CircleImageView) parent.findViewById(R.id.listview_sliding_item_icon_image);
			this.nameText = (TextView) parent.findViewById(R.id.listview_sliding_item_name_text);
			this.bindcodeText = (TextView) parent.findViewById(R.id.listview_sliding_item_bindcode_text);
		}
		
	}

}
