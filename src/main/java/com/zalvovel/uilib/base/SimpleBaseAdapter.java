/*
 * A list adapter that keeps its items in its own ArrayList and recycles row views. A new row is
 * inflated for the item's view type and tagged with a ViewHolder; a reused row gets its holder
 * back from the tag. The subclass binds data in getItemView, looking up views through the holder's
 * cache. addAllData and clearData both refresh the list.
 */
package com.zalvovel.uilib.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类给出条目布局和绑定，ViewHolder 缓存条目中的控件
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private final ArrayList<T> mData = new ArrayList<T>();

    public SimpleBaseAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the live list. Changes made through it do not refresh the list view until the caller
     * calls notifyDataSetChanged.
     */
    public List<T> getData() {
        return mData;
    }

    public void addAllData(List<T> data) {
        // A null list adds nothing, but the list view is still refreshed.
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The layout is chosen by getItemViewType(position), which is 0 unless a subclass
            // overrides it.
            convertView = LayoutInflater.from(mContext).inflate(
                    getItemResource(getItemViewType(position)), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A reused row was created by this method, so its tag is a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        return getItemView(position, convertView, holder);
    }

    public abstract int getItemResource(int viewType);

    public abstract View getItemView(int position, View convertView, ViewHolder holder);

    public class ViewHolder {
        /**
         * Caches views by id. The first getView(id) searches the row, and later calls return the
         * cached view. An id that is not found stores null, so the search runs again next time.
         */
        private final SparseArray<View> views = new SparseArray<View>();
        private final View convertView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            // Unchecked cast: asking for the wrong view type fails with ClassCastException where
            // the caller assigns the result.
            return (V) view;
        }
    }
}
