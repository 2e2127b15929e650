/*
 * Pages through the photos of one album, picked from a serialized AlbumInfo list, starting at a
 * given photo, and deletes the current photo on the server. The adapter's onCurrentItem callback
 * records displayPhotoInfo, which deletePhoto reads, and updates the title from the 1-based page
 * index and the page count. A successful delete removes the photo from the album's source list and
 * from the adapter. The screen returns to PhotoListActivity once the album is empty. Leaving
 * always starts PhotoListActivity with a "result" flag saying whether anything was deleted.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.adapter.PhotoDisplayPagerAdapter;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.AlbumInfo;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.PhotoInfo;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoDisplayGalleryActivity extends SimpleBaseActivity implements View.OnClickListener{
	private final String TAG = getClass().getSimpleName();
	
	private TextView titleTextView;
	private ViewPager contentViewPager;
	private Button deleteBtn;
	private LinearLayoutManager linearLayoutManager;
	private AlbumInfo displayAlbumInfo;
	private PhotoInfo displayPhotoInfo;
	private ArrayList<AlbumInfo> photoDataList;
	/**
	 * The "mainAlbumPosition" extra must be supplied, because initData indexes photoDataList with
	 * it directly. subPosition falls back to the first photo.
	 */
	private int mainPosition = -1,subPosition = -1;
	private PhotoDisplayPagerAdapter displayPagerAdapter;
	private boolean isDataChange = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoDataList = (ArrayList<AlbumInfo>) getIntent().getSerializableExtra("photoList");
		mainPosition = getIntent().getIntExtra("mainAlbumPosition", -1);
		subPosition = getIntent().getIntExtra("subAlbumPosition", 0);
		init();
		initData();
	}
	private void init() {
		titleTextView = (TextView) findViewById(R.id.activity_photo_display_gallery_title_text);
		contentViewPager = (ViewPager) findViewById(R.id.activity_photo_display_gallery_content_viewpager);
		deleteBtn = (Button) findViewById(R.id.activity_photo_display_gallery_deletebtn);
		displayPagerAdapter = new PhotoDisplayPagerAdapter(this);
		contentViewPager.setAdapter(displayPagerAdapter);
		
		deleteBtn.setOnClickListener(this);
		
	}
	
	private void initData() {
		displayAlbumInfo = photoDataList.get(mainPosition);
		// An album with no photos leaves immediately instead of showing an empty pager.
		if(displayAlbumInfo.getAlbumSource().size() <= 0){
			onBack(null);
		} else {
			displayPagerAdapter.setData(displayAlbumInfo.getAlbumSource());
			contentViewPager.setCurrentItem(subPosition);
			setPagerListener();
		}
	}
	/**
	 * This is called after a successful delete and leaves only when the last photo of the album
	 * has been removed.
	 */
	private void deleteData() {
		if(displayAlbumInfo.getAlbumSource().size()<=0){
			onBack(null);
		}
	}
	
	/**
	 * Instead of setResult, this opens a new PhotoListActivity carrying "result" and finishes this
	 * screen.
	 */
	public void onBack(View view){
		Intent intent = new Intent(this, PhotoListActivity.class);
		intent.putExtra("result", isDataChange);
		startActivity(intent);
		finish();
	}
	private void setPagerListener() {
		displayPagerAdapter.setOnListener( new PhotoDisplayPagerAdapter.OnDisplayPagerListener() {
			
			@Override
			public <T> void onCurrentItem(T obj) {
				// displayPhotoInfo stays null until this callback fires, and deletePhoto reads it
				// to pick the picture id.
				displayPhotoInfo = (PhotoInfo) obj;
				// For example, being on pager index 2 of 5 formats the title with 3 and 5.
				titleTextView.setText(String.format(getResources().getString(R.string.photo_display_gallery), contentViewPager.getCurrentItem()+1,displayPagerAdapter.getCount()));
			}
		});
	}
	
	private void deletePhoto() {
		Map<String,String> params = new HashMap<String, String>();
		params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
		params.put("devId", displayAlbumInfo.getCustomerId());
		params.put("albumId", displayAlbumInfo.getAlbumId()+"");
		// The last photo of an album is deleted by picture id with type 1
		if(displayAlbumInfo.getAlbumSource().size()<=1){
			params.put("type", "1");
			params.put("pictureId", displayPhotoInfo.getPictureId()+"");
		}else{
			params.put("type", "0");
			params.put("pictureId", displayPhotoInfo.getId()+"");
		}
		// The request is a GET with the same parameter map; the server's reply is parsed into
		// BaseResponse<SimpleResponse>.
		GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(Method.GET, 
				" http://app.example/rom/api/132", 
				params, 
				new TypeToken<BaseResponse<SimpleResponse>>(){}.getType(), 
				new Response.Listener<BaseResponse<SimpleResponse>>() {
					@Override
					public void onResponse(BaseResponse<SimpleResponse> response) {
						if (response.getCode()==0) {
							isDataChange = true;
							// The photo at the pager's current index is removed from the album
							// list and then from the adapter. deleteData then checks whether the
							// album is now empty.
							photoDataList.get(mainPosition).getAlbumSource().remove(contentViewPager.getCurrentItem());
							displayPagerAdapter.deleteData(contentViewPager.getCurrentItem());
							deleteData();
						}
						// The server's message is toasted for every response code, success or not.
						ToastUtils.showShort(response.getMessage());
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or parse failure shows a generic error and leaves the data
						// unchanged.
						ToastUtils.showShort(R.string.action_error);
					}
				});
		executeRequest(request);
	}
	@Override
	public int getContentViewResId() {
		return R.layout.activity_photo_display_gallery;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_photo_display_gallery_deletebtn:
			deletePhoto();
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key routes through onBack, so the list screen is reopened with the change flag
		// instead of returning to the previous screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBack(null);
			return false; 
		} else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
