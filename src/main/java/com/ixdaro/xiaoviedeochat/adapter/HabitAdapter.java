/*
 * Adapter for a grid of habits, where each cell shows an icon loaded from a URL and the habit's
 * name. addData replaces the whole list and refreshes the grid. Each cell's view references are
 * kept in a ViewHolder on the view's tag, so a reused cell does not look its views up again.
 */
package com.ixdaro.xiaoviedeochat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.domain.AgreementInfo;
import com.ixdaro.xiaoviedeochat.utils.DisplayImageOptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 习惯网格：每项显示习惯的图标和名称
 */
public class HabitAdapter extends BaseAdapter {

	private List<AgreementInfo> habitList = new ArrayList<AgreementInfo>();
	/**
	 * Made once from the context in the constructor and used to inflate every cell.
	 */
	private LayoutInflater layoutInflater;

	public HabitAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return habitList.size();
	}

	@Override
	public AgreementInfo getItem(int position) {
		return habitList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// When the view is new, the holder is created and stored on the tag. When the view is
			// reused, the holder is read back from the tag.
			convertView = layoutInflater.inflate(R.layout.grid_item_habit, parent, false);
			holder = new ViewHolder();
			holder.iconImage = (ImageView) convertView.findViewById(R.id.grid_item_icon_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.grid_item_name_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AgreementInfo habit = habitList.get(position);
		// Images load asynchronously through the shared ImageLoader, using the rounded-corner
		// options of DisplayImageOptionsUtil.
		ImageLoader.getInstance().displayImage(habit.getLogoUrl(), holder.iconImage,
				DisplayImageOptionsUtil.radiu_20_options);
		holder.nameText.setText(habit.getName());
		return convertView;
	}

	/** 用新的列表替换当前的习惯 */
	public void addData(List<AgreementInfo> habits) {
		habitList.clear();
		habitList.addAll(habits);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView iconImage;
		TextView nameText;
	}

}
