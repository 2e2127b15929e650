/*
 * Shows a swipeable full-screen gallery of local image paths passed in the "selectMap" extra,
 * opening at the "mainAlbumPosition" index. ImageAdapter inflates one page view per path in
 * setData, each tagged with a ViewHolder, and keeps the views in a list that matches the paths by
 * index. instantiateItem converts a page's path with FileUtils.changePathForUri and loads it
 * through Universal Image Loader into the cached ImageView. setPrimaryItem keeps the title showing
 * the current 1-based page and the total.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.utils.FileUtils;

import java.util.ArrayList;

public class PhotoLocalGalleryActivity extends SimpleBaseActivity  {

    private ViewPager contentViewPager;
    private TextView titleTextView;
    private ImageAdapter contentAdapter;
    private ArrayList<String> pathArray;
    //记录初始化选择内容
    private int initPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pathArray = (ArrayList<String>) getIntent().getSerializableExtra("selectMap");
        // The default of 0 replaces the field's initial -1, so initPosition is never negative once
        // onCreate has run.
        initPosition = getIntent().getIntExtra("mainAlbumPosition",0);
        init();
        initData();
    }

    private void init(){
        contentViewPager = (ViewPager)findViewById(R.id.activity_photo_local_gallery_content_viewpager);
        titleTextView = (TextView)findViewById(R.id.activity_photo_locall_gallery_title_text);
    }

    private void initData(){
        // Without the extra, no adapter is set and the pager stays empty.
        if(pathArray != null){
            contentAdapter = new ImageAdapter(this);
            contentViewPager.setAdapter(contentAdapter);
            // The data is set after the adapter is attached, and setCurrentItem runs last so the
            // requested page already exists.
            contentAdapter.setData(pathArray);
            //内容初始化
            contentViewPager.setCurrentItem(initPosition);
        }
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_photo_local_gallery;
    }

    class ImageAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater mInflater;
        private ArrayList<String> dataList;
        /**
         * Holds one prebuilt page per entry of dataList, at the same index.
         */
        private ArrayList<View> viewList;
        /**
         * Holds only the view created most recently; createView overwrites it each time.
         */
        private View contentView;

        public ImageAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            dataList = new ArrayList<>();
            viewList = new ArrayList<>();
        }

        @Override
        public int getCount() {
            // The count comes from the prebuilt views, so pages exist only after setData has
            // filled viewList.
            return viewList == null ? 0 : viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // The page view is the prebuilt one at this index, and its holder is the tag set in
            // createView.
            final ViewHolder holder = (ViewHolder) viewList.get(position).getTag();
            String localPath = FileUtils.changePathForUri(dataList.get(position));

            ImageLoader.getInstance().displayImage(localPath, holder.contentImage,new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // A placeholder drawable is shown while the image loads; the other listener
                    // callbacks do nothing.
                    holder.contentImage.setImageDrawable(context.getResources().getDrawable(R.drawable.photo_default));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            // The same view object is added and returned, so the identity check in
            // isViewFromObject matches. Because viewList keeps the view, it can be added again
            // after destroyItem removes it.
            container.addView(viewList.get(position));
            return viewList.get(position);

        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // For example, position 0 of 5 pages passes 1 and 5 to the format string.
            titleTextView.setText(String.format(context.getResources().getString(R.string.photo_display_gallery), position + 1, getCount()));

        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged
            // instead of keeping stale ones.
            return POSITION_NONE;
        }

        /**
         * 填充数据
         */
        public void setData(ArrayList<String> dataList){
            // Both lists are cleared before refilling, so the view count always equals the path
            // count after this call.
            viewList.clear();
            this.dataList.clear();
            this.dataList.addAll(dataList);
            if(this.dataList != null){
                for(int i=0;i<this.dataList.size();i++){
                    viewList.add(createView());
                }
                notifyDataSetChanged();
            }
        }

        /**
         * 获取视图
         */
        private View createView(){
            //初始化页面
            contentView = mInflater.inflate(R.layout.pager_item_photodisplay, null,false);
            // The holder is stored as the tag so instantiateItem can reach the ImageView without
            // searching the layout again.
            contentView.setTag(new ViewHolder(contentView));
            return contentView;
        }

        class ViewHolder{
            public ImageView contentImage;
            public ViewHolder(View view){
                // Looks the image view up once per page, when the page is created.
                contentImage = (ImageView)view.findViewById(R.id.pager_item_photodisplay_content_image);
            }
        }
    }
}
