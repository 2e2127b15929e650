/*
 * Shows a list of albums, and each row displays either a cover image (the album's first photo) or
 * a nested grid of all its photos, depending on the type value. For each row, getView fills a
 * ViewHolder. The holder owns its own DisplayAdapter, and getView hands it the album's photo list
 * through setData, which copies the list. The outer setData replaces the whole album list and the
 * type together, then asks for a redraw. Date and cover clicks are forwarded to the OnListener
 * given to the constructor. A tap on a grid cell starts PhotoDisplayGalleryActivity with the full
 * album list and both indices.
 */
package com.ixdaro.xiaoviedeochat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.activity.PhotoDisplayGalleryActivity;
import com.ixdaro.xiaoviedeochat.activity.PhotoListActivity;
import com.ixdaro.xiaoviedeochat.domain.AlbumInfo;
import com.ixdaro.xiaoviedeochat.domain.PhotoInfo;
import com.ixdaro.xiaoviedeochat.utils.TimeUtil;
import com.ixdaro.xiaoviedeochat.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class PhotoListAdapter extends BaseAdapter {

      private Context context;
      private LayoutInflater mInflater;
      /**
       * Shared by all rows and reassigned at the start of each getView call, so it holds the
       * holder of the row bound most recently.
       */
      ViewHolder vHolder = null;
      private PhotoListActivity.OnListener onListener;
      private ArrayList<AlbumInfo> photoDataList;
      /**
       * Chooses the row mode: 2 shows the photo grid and the formatted created time, and any other
       * value shows the cover and the date string. With 0, a cover click also acts like a date
       * click.
       */
      private int type = 0;

    /**
     * Only stores the mode and does not call notifyDataSetChanged, so rows already on screen keep
     * their old layout until they are bound again.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * The list starts empty until setData is called. The listener may be null, because every click
     * handler checks it before use.
     */
    public PhotoListAdapter(Context context,PhotoListActivity.OnListener listener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.photoDataList = new ArrayList<AlbumInfo>();
        this.onListener = listener;
    }

    @Override
    public int getCount() {
        return photoDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return photoDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // Inflating with the parent but attachToRoot false applies the list's layout params
            // and leaves adding the row to the ListView. The holder kept as the tag lets a
            // recycled row skip the findViewById lookups.
            convertView = mInflater.inflate(R.layout.list_item_photolist, parent, false);
            vHolder = new ViewHolder(convertView);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }


        // The cover is the first photo of the album; an album with no photos shows the default.
        if (photoDataList.get(position).getAlbumSource() != null && photoDataList.get(position).getAlbumSource().size() > 0) {
            // Only onLoadingStarted does anything here: it shows the default picture while the
            // first photo's URL loads. The other callbacks are left empty.
            ImageLoader.getInstance().displayImage(photoDataList.get(position).getAlbumSource().get(0).getUrl(), vHolder.photoCoverImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    vHolder.photoCoverImage.setImageResource(R.drawable.photo_default);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            // Cancelling any load still pending on this recycled ImageView stops a late bitmap
            // from an earlier album from replacing the default picture.
            ImageLoader.getInstance().cancelDisplayTask(vHolder.photoCoverImage);
            vHolder.photoCoverImage.setImageResource(R.drawable.photo_default);
        }
        // A null album source leaves the grid empty.
        vHolder.setData(photoDataList.get(position).getAlbumSource());

        vHolder.descText.setText(photoDataList.get(position).getPicDesc());
        // For example, with type 2 a created value is shown in the pattern month-day hour:minute,
        // such as 03-07 14:05. Other types show getDate's text unchanged.
        if (type == 2){
            vHolder.photoCoverLayout.setVisibility(View.GONE);
            vHolder.photoGridView.setVisibility(View.VISIBLE);
            vHolder.dateText.setText(TimeUtil.formatDate(photoDataList.get(position).getCreated(),null,"MM-dd HH:mm"));
        }else {
            vHolder.photoCoverLayout.setVisibility(View.VISIBLE);
            vHolder.photoGridView.setVisibility(View.GONE);
            vHolder.dateText.setText(photoDataList.get(position).getDate());
        }
        // Handlers are set again on every bind because rows are recycled, and each one captures
        // the position of this call.
        vHolder.dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onListener != null ){
                    onListener.onDateListener();
                }
            }
        });
        // With a non-null listener, type 0 calls onDateListener and any other type calls
        // onDiaplayListener. For example, type 1 on row 3 calls onDiaplayListener(3).
        vHolder.photoCoverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onListener != null && type == 0){
                    onListener.onDateListener();
                }else if (onListener != null) {
                    onListener.onDiaplayListener(position);
                }

            }
        });

        // position is the album row and position2 is the photo within its grid. Tapping the third
        // photo of the second album sends 1 and 2, along with the whole album list.
        vHolder.photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                Intent intent = new Intent(context, PhotoDisplayGalleryActivity.class);
                intent.putExtra("photoList",photoDataList);
                intent.putExtra("mainAlbumPosition",position);
                intent.putExtra("subAlbumPosition",position2);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Created once per inflated row. Its DisplayAdapter is attached to the grid here and kept
     * afterwards, so a recycled row only swaps the grid's data.
     */
    class ViewHolder {
        public TextView descText;
        public TextView dateText;
        private ImageView photoCoverImage;
        private RelativeLayout photoCoverLayout;
        public NoScrollGridView photoGridView;
        public DisplayAdapter displayAdapter;

        public ViewHolder(View convertView) {
            descText = (TextView) convertView.findViewById(R.id.list_item_photolist_desc_text);
            dateText = (TextView) convertView.findViewById(R.id.list_item_photolist_date_text);
            photoCoverImage = (ImageView) convertView.findViewById(R.id.list_item_photolist_cover_image);
            photoCoverLayout= (RelativeLayout) convertView.findViewById(R.id.list_item_photolist_cover_layout);
            photoGridView = (NoScrollGridView) convertView.findViewById(R.id.list_item_photolist_photogrid);

            displayAdapter = new DisplayAdapter();
            photoGridView.setAdapter(displayAdapter);
        }

        public void setData(List<PhotoInfo> photoArray) {
            displayAdapter.setData(photoArray);
        }
    }


    /**
     * An inner class that uses the outer adapter's inflater and context to build each grid cell.
     */
    class DisplayAdapter extends BaseAdapter {

        private ArrayList<PhotoInfo> displayDataList;
        DiaplayViewHolder subHolder = null;
        public DisplayAdapter() {
            displayDataList = new ArrayList<PhotoInfo>();
        }

        @Override
        public int getCount() {
            return displayDataList.size();
        }

        @Override
        public PhotoInfo getItem(int position) {
            return displayDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {

                // With a null root, the layout_ attributes on the cell layout's root are not
                // applied to the inflated view.
                convertView=mInflater.inflate(R.layout.grid_item_photodisplay, null,false);
                subHolder = new DiaplayViewHolder(convertView);
                convertView.setTag(subHolder);
            } else {
                subHolder = (DiaplayViewHolder) convertView.getTag();
            }
            // the load finishes asynchronously, so keep the holder of this cell
            final DiaplayViewHolder holder = subHolder;
            // The default picture is shown when loading starts and again when it fails, and the
            // bitmap is set on completion. A cancelled load leaves whatever the cell already
            // shows.
            ImageLoader.getInstance().displayImage(displayDataList.get(position).getUrl(), holder.image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.photo_default));

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.photo_default));

                }

                @Override
                public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
                    holder.image.setImageBitmap(loadedImage);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });


            return convertView;
        }

        /**
         * Contents are copied into the adapter's own list, so later changes to photoArray do not
         * show. A null photoArray empties the grid.
         */
        public void setData(List<PhotoInfo> photoArray) {
            displayDataList.clear();
            if (photoArray != null) {
                displayDataList.addAll(photoArray);
            }
            // Tells the grid to rebuild its cells for the new contents, including the empty case.
            notifyDataSetChanged();
        }

        class DiaplayViewHolder {
            public ImageView image;

            public DiaplayViewHolder(View convertView) {
                image = (ImageView) convertView.findViewById(R.id.grid_item_photodisplay_image);
            }

        }

    }

    /**
     * Replaces the contents with copies of the references from arrayList and sets the mode, then
     * refreshes once. arrayList must not be null, because addAll throws NullPointerException on
     * null.
     */
    public void setData(List<AlbumInfo> arrayList,int type) {
        this.type = type;
        photoDataList.clear();
        photoDataList.addAll(arrayList);

        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made through it appear only after
     * notifyDataSetChanged.
     */
    public ArrayList<AlbumInfo> getData() {
        return photoDataList;
    }


}
