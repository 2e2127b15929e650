/*
 * Shows photos in a RecyclerView, one image per PhotoInfo URL, loaded through ImageLoader with a
 * logo placeholder. The adapter keeps its own list, which setData replaces in full before
 * refreshing. Taps on an image pass that photo to an optional OnGalleryItemListener.
 */
package com.ixdaro.xiaoviedeochat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.domain.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class PhotoDisplayGalleryAdapter extends RecyclerView.Adapter<PhotoDisplayGalleryAdapter.ViewHolder> {

    /**
     * The image field is filled by onCreateViewHolder, not by this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ViewHolder(View v) {
            super(v);
        }
    }

    public static abstract class OnGalleryItemListener{
        public abstract void onItemListener(PhotoInfo info);
    }

    private LayoutInflater mInflater;
    private Context context;
    private OnGalleryItemListener onGalleryItemListener;
    private List<PhotoInfo> albumSource;

    public PhotoDisplayGalleryAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        albumSource = new ArrayList<PhotoInfo>();
    }


    @Override
    public int getItemCount() {
        return albumSource.size();
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder vHolder, final int position) {

        // The logo is set when loading starts and again on failure, so a recycled view does not
        // keep an old photo while the new URL loads; on success the loader puts the bitmap in
        // place.
        ImageLoader.getInstance().displayImage(albumSource.get(position).getUrl(), vHolder.image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                vHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.xi_logo));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                vHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.xi_logo));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // position is the one passed at bind time; with no listener set, the tap does nothing.
        vHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onGalleryItemListener != null){
                    onGalleryItemListener.onItemListener(albumSource.get(position));
                }
            }
        });
    }

    /**
     * Copies the caller's elements, so later changes to the caller's list do not reach the adapter
     * until setData is called again.
     */
    public void setData(List<PhotoInfo> albumSource){
        this.albumSource.clear();
        this.albumSource.addAll(albumSource);
        notifyDataSetChanged();
    }

    /**
     * Returns the photo at the given index; an index out of range throws
     * IndexOutOfBoundsException.
     */
    public PhotoInfo getFirstVisibleItem(int position){
        return albumSource.get(position);
    }


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup vGroup, int viewType){
        // Inflated against vGroup for its layout params but not attached, since RecyclerView
        // attaches item views itself.
        View itemView = mInflater.inflate(R.layout.gallery_item_photodispaly, vGroup, false);
        ViewHolder vHolder = new ViewHolder(itemView);
        vHolder.image = (ImageView)itemView.findViewById(R.id.gallery_item_photodisplay_image);
        return vHolder;
    }


    public void setGalleryItemListener(OnGalleryItemListener onGalleryItemListener) {
        this.onGalleryItemListener = onGalleryItemListener;
    }
}
