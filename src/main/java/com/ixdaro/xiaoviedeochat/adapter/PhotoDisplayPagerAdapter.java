/*
 * Pages through photos in a ViewPager, one prebuilt page view per PhotoInfo. setData copies the
 * photos and inflates a page for each, keeping albumSource and viewList aligned by index, and
 * deleteData removes from both. instantiateItem starts the image load and attaches the prebuilt
 * view, and destroyItem detaches it. setPrimaryItem reports the current photo, or null when there
 * are none, to an optional OnDisplayPagerListener.
 */
package com.ixdaro.xiaoviedeochat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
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

public class PhotoDisplayPagerAdapter extends PagerAdapter{

    private final String TAG = getClass().getSimpleName();

    /**
     * Set as the page view's tag by setView and read back in instantiateItem to reach the image
     * view.
     */
    class ViewHolder {
        public ImageView contentImage;

        public ViewHolder(View v) {
            contentImage = (ImageView) v.findViewById(R.id.pager_item_photodisplay_content_image);
        }

        public void loadImage() {
        }
    }

    /**
     * Receives the PhotoInfo of the current page, or null when the adapter holds no photos.
     */
    public static abstract class OnDisplayPagerListener{
        public abstract <T> void onCurrentItem(T object);
    }


    private LayoutInflater mInflater;
    private Context context;
    /**
     * Holds the most recently inflated page; each setView call overwrites it.
     */
    private View contentView = null;
    /**
     * Page views at the same indices as albumSource; the page count is taken from this list.
     */
    private List<View> viewList;
    private OnDisplayPagerListener onDisplayPagerListener;

    public void setOnListener(OnDisplayPagerListener onDisplayPagerListener){
        this.onDisplayPagerListener = onDisplayPagerListener;
    }

    private List<PhotoInfo> albumSource;

    public PhotoDisplayPagerAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        albumSource = new ArrayList<PhotoInfo>();
        viewList = new ArrayList<View>();
    }



    @Override
    public int getCount() {
        return viewList ==null ? 0:viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself serves as the key that instantiateItem returns.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaching is required because the same view object is added again the next time this
        // page is instantiated, and ViewGroup.addView rejects a view that still has a parent.
        container.removeView((View) object);
    }

    @Override
    //告诉系统每次都刷新
    public int getItemPosition(Object object) {
        // Every page counts as moved, so after notifyDataSetChanged the pager destroys and
        // re-instantiates all pages. For example, after deleteData(1) on 3 photos, the view that
        // was page 2 is added again as page 1.
        return POSITION_NONE;// == -2
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ViewHolder holder = (ViewHolder) viewList.get(position).getTag();
        // The default photo shows from the start of loading, and a failed load leaves it in place.
        ImageLoader.getInstance().displayImage(albumSource.get(position).getUrl(), holder.contentImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.contentImage.setImageDrawable(context.getResources().getDrawable(R.drawable.photo_default));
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
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // With no photos the listener is told null rather than indexing into an empty list.
        if(albumSource ==null || albumSource.size()==0){
            if(onDisplayPagerListener !=null) {
                onDisplayPagerListener.onCurrentItem(null);
            }
            return ;
        }

        if(onDisplayPagerListener !=null) {
            onDisplayPagerListener.onCurrentItem(albumSource.get(position));
        }
    }

    public void setData(List<PhotoInfo> albumSource) {
        this.albumSource.clear();
        this.albumSource.addAll(albumSource);

        viewList.clear();
        // One page per photo, built in list order, so viewList.get(i) shows albumSource.get(i).
        for(int i =0;i<albumSource.size();i++){
            viewList.add(setView(albumSource.get(i).getUrl()));
        }
        notifyDataSetChanged();
    }

    public PhotoInfo getItem(int position){
        return albumSource.get(position);
    }

    /**
     * Removes from both lists at the same index to keep them aligned; an index outside 0 to size-1
     * throws IndexOutOfBoundsException.
     */
    public void deleteData(int position){
        albumSource.remove(position);
        viewList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Inflates without a parent and tags the view with its holder.
     */
    private View setView(String url) {
        contentView = mInflater.inflate(R.layout.pager_item_photodisplay, null, false);
        contentView.setTag(new ViewHolder(contentView));
        return contentView;
    }
}
