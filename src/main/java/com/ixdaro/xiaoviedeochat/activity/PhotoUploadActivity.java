/*
 * Lets the user pick local images, preview them in a grid and upload them with one shared
 * description. The selected local paths live in mSelectedImage. That list is handed to the picker
 * activities as "selectMap" and is replaced from the picker's result in onActivityResult. Sending
 * starts a worker thread that posts each image in turn and drives the progress dialog through
 * mHandler. The returned remote URLs then go, with the album ids and the description, in a single
 * request built by saveImageInfo. If that request succeeds, isUpdate is set, so onBack broadcasts
 * "action_photo_change" and finishes instead of asking for confirmation.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.AlbumInfo;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.FormImage;
import com.ixdaro.xiaoviedeochat.domain.PhotoInfo;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.utils.BitmapUtils;
import com.ixdaro.xiaoviedeochat.utils.DialogUtils;
import com.ixdaro.xiaoviedeochat.utils.FileUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadActivity extends SimpleBaseActivity implements
		View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	private GridView selectGridView;
	private Button sendBtn;
	private Button addPhotoBtn, addVoiceBtn;
	private EditText picDescEdit;
	private AlbumInfo albumInfo;
	private ImageAdapter imageAdapter;
	ArrayList<String> mSelectedImage;
	/**
	 * Used both as the request code for the picker activities and as a handler message code.
	 */
	private final int MSG_SELECT_IMAGE_RESULT = 1;
	/**
	 * Becomes true only when saveImageInfo gets code 0; it switches onBack from the confirm dialog
	 * to broadcast-and-finish.
	 */
	private boolean isUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("sijie", "PhotoUpload.onCreate");

		// Saved state takes priority over the intent, so a recreated activity keeps its current
		// selection rather than the one it was first started with.
		if (savedInstanceState != null) {
			albumInfo = (AlbumInfo) savedInstanceState
					.getSerializable("AlbumInfo");
			mSelectedImage = (ArrayList<String>) savedInstanceState
					.getSerializable("selectMap");
		} else {
			albumInfo = (AlbumInfo) getIntent().getSerializableExtra(
					"AlbumInfo");
			mSelectedImage = (ArrayList<String>) getIntent()
					.getSerializableExtra("selectMap");
			if (mSelectedImage == null)
				mSelectedImage = new ArrayList<String>();
		}

		// Views must be bound before any data step touches the grid.
		init();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys must match the ones onCreate reads back.
		outState.putSerializable("selectMap", mSelectedImage);
		outState.putSerializable("AlbumInfo", albumInfo);
	}

	private void init() {

		sendBtn = (Button) findViewById(R.id.activity_photo_upload_sendbtn);
		addPhotoBtn = (Button) findViewById(R.id.activity_photo_upload_add_photo);
		addVoiceBtn = (Button) findViewById(R.id.activity_photo_upload_add_voice);
		selectGridView = (GridView) findViewById(R.id.activity_photo_upload_preview_gridview);
		picDescEdit = (EditText) findViewById(R.id.activity_photo_upload_edit);

		sendBtn.setOnClickListener(this);
		addPhotoBtn.setOnClickListener(this);
		addVoiceBtn.setOnClickListener(this);

		imageAdapter = new ImageAdapter(this);
		selectGridView.setAdapter(imageAdapter);

		selectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the last cell is the "add picture" entry
				if (mSelectedImage.size() == position) {
					Intent intent = new Intent(PhotoUploadActivity.this,
							SelectLocalAlbumActivity.class);
					// The picker receives the current selection so it can start from it.
					intent.putExtra("selectMap", mSelectedImage);
					// Tells the picker it was opened from the grid's add cell. The add button in
					// onClick passes false.
					intent.putExtra("CREATED_FROM_UPLOAD_ACTIVITY", true);
					startActivityForResult(intent, MSG_SELECT_IMAGE_RESULT);
				} else {
					// Any other cell opens the gallery at that image; it is started without a
					// result, so nothing it does changes mSelectedImage here.
					Intent intent = new Intent(PhotoUploadActivity.this,
							PhotoLocalGalleryActivity.class);
					intent.putExtra("mainAlbumPosition", position);
					intent.putExtra("selectMap", mSelectedImage);
					startActivity(intent);

				}
			}
		});

	}

	/**
	 * Kept apart from MSG_SELECT_IMAGE_RESULT (1) so the three cases in handleMessage cannot
	 * collide.
	 */
	private final int MSG_UPLOAD_COMPLETE = 10000;
	private final int MSG_UPLOAD_START = 10001;

	/**
	 * Built in a field initializer on the main thread, so handleMessage runs on the UI thread;
	 * this lets the upload thread show and close the dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPLOAD_START:
				DialogUtils.getInstance().createProgressDialog(PhotoUploadActivity.this,
				getResources().getString(R.string.prompt),
				getResources().getString(R.string.uploading), false);
				DialogUtils.getInstance().showProgressDialog();
				break;
			case MSG_UPLOAD_COMPLETE:
				DialogUtils.getInstance().closeProgressDialog();
				// arg1 counts the images whose upload failed
				if (msg.arg1 > 0) {
					ToastUtils.showShort(R.string.action_error);
				}
				break;
			case MSG_SELECT_IMAGE_RESULT:
					// Falls through into default, whose break ends the switch.
					initData();
			default:
				break;
			}
		}
	};

	private void initData() {

	}

	public void onBack(View view) {
		if (isUpdate) {
			sendBroadcast(new Intent("action_photo_change"));
			finish();
		} else {
			// Confirming just finishes, with no broadcast.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("是否退出编辑");
			builder.setMessage("未保存内容将丢失");
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}

	}

	@Override
	public void onBackPressed() {
		// Both this and onKeyDown send the back action through onBack.
		onBack(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_photo_upload_sendbtn:
			uploadImage();
			break;
		case R.id.activity_photo_upload_add_photo:
			Intent intent = new Intent(this, SelectLocalAlbumActivity.class);
			intent.putExtra("selectMap", mSelectedImage);
			intent.putExtra("CREATED_FROM_UPLOAD_ACTIVITY", false);
			startActivityForResult(intent, MSG_SELECT_IMAGE_RESULT);
			break;
		}
	}

	class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public ImageAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The extra position is the add cell.
			return mSelectedImage.size() + 1;
		}

		@Override
		public String getItem(int position) {
			// Only positions below the list size are valid; asking for the add cell's position
			// throws IndexOutOfBoundsException.
			return mSelectedImage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_item_select_localbum, parent, false);
				vHolder = new ViewHolder(convertView);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			// Recycled views may have been hidden as an add cell, so visibility is reset first.
			vHolder.photoImage.setVisibility(View.VISIBLE);
			if (position == mSelectedImage.size()) {
				vHolder.photoImage.setImageResource(R.drawable.icon_addpic_unfocused);
				// With 20 paths selected, the add cell sits at position 20 and is hidden, so the
				// grid offers no further add.
				if (position == 20) {
					vHolder.photoImage.setVisibility(View.GONE);
				}
			} else {
				String uri = mSelectedImage.get(position);
				if (!uri.contains("file://"))
					uri = "file://" + uri;
				Log.i(TAG, "path=" + mSelectedImage.get(position));

				ImageLoader.getInstance().displayImage(uri,
						vHolder.photoImage);
			}

			return convertView;
		}

		class ViewHolder {
			public ImageView photoImage;

			public ViewHolder(View view) {
				photoImage = (ImageView) view
						.findViewById(R.id.list_item_select_localbum_image);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// For the back key, super is not called and false is returned after onBack runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack(null);
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	public int getContentViewResId() {
		return R.layout.activity_photo_upload;
	}

	/**
	 * Runs on a worker thread because sendSync blocks. Each selected image is thumbnailed, written
	 * to a file and posted in turn. An I/O, HTTP or JSON error on one image is logged and the loop
	 * moves on to the next. Only images whose reply succeeds reach successList; a toast tells of
	 * the others.
	 */
	public void uploadImage() {
		new Thread(new Runnable() {
			// These fields are reused on each loop pass, so each one only holds the current image.
			HttpUtils http = new HttpUtils();
			PhotoInfo photoInfo = null;
			Bitmap imageBitmap = null;
			ArrayList<PhotoInfo> successList = new ArrayList<PhotoInfo>();

			@Override
			public void run() {
				// Sent before the loop so the dialog is up while the blocking posts run.
				mHandler.sendEmptyMessage(MSG_UPLOAD_START);
				if (mSelectedImage != null) {
					for (int i = 0; i < mSelectedImage.size(); i++) {
						photoInfo = new PhotoInfo(albumInfo.getCustomerId() + "",
								albumInfo.getAlbumId() + "", mSelectedImage.get(i));

						// The thumbnail is what gets uploaded, not the file at the original path.
						imageBitmap = BitmapUtils.createImageThumbnail(
								FileUtils.changeUirForPath(photoInfo
										.getLocalPath()), true);

						RequestParams params = new RequestParams();

						try {
							// The thumbnail is written to a file named by FormImage and sent as
							// the "file" part.
							params.addBodyParameter(
									"file",
									FileUtils
											.saveFile(
													imageBitmap,
													new FormImage(imageBitmap)
															.getFileName())
											.getAbsoluteFile());

							ResponseStream response = http.sendSync(
									HttpRequest.HttpMethod.POST, "http://api.example/rom/appUpload/10",
									params);

							if (response.readString() != null) {
								try {
									JSONObject jsonObject = new JSONObject(
											response.readString());
									// A reply like {"error":"0","data":"<url>"} counts as success
									// and keeps the URL. A missing "error" or "data" key throws
									// JSONException, so that image counts as failed.
									if (!TextUtils.isEmpty(jsonObject.getString(
											"error").toString())
											&& jsonObject.getString("error")
													.toString().equals("0")) {
										photoInfo.setUrl(jsonObject
												.getString("data"));
										successList.add(photoInfo);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (HttpException e) {
							e.printStackTrace();
						}
					}
					// Called on this worker thread; it reads picDescEdit and queues the metadata
					// request.
					saveImageInfo(successList);
					// arg1 is the number of failures: for example, 5 selected with 3 succeeding
					// gives 2, which triggers the error toast.
					mHandler.obtainMessage(MSG_UPLOAD_COMPLETE, mSelectedImage.size() - successList.size(), 0).sendToTarget();
				}
			}
		}).start();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	/***
	 * 保存照片说明信息
	 */
	private void saveImageInfo(final ArrayList<PhotoInfo> pholist) {
		// When no upload succeeded, no metadata request is sent; the completion message still
		// closes the dialog.
		if (pholist == null || pholist.size() < 1)
			return;

		StringBuffer url = new StringBuffer();

		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", albumInfo.getCustomerId());
		params.put("albumId", albumInfo.getAlbumId() + "");
		params.put("picDesc", picDescEdit.getText().toString());
		// URLs are joined with a trailing comma; for example, two uploads give "a,b,".
		for (int i = 0; i < pholist.size(); i++) {
			url.append(pholist.get(i).getUrl());
			url.append(",");
		}
		params.put("url", url.toString());

		// GET request with the params map; the TypeToken lets Gson parse the generic
		// BaseResponse<SimpleResponse>.
		GsonRequest<BaseResponse<SimpleResponse>> request = new GsonRequest<BaseResponse<SimpleResponse>>(
				Request.Method.GET, " http://api.example/rom/api/130",
				params, new TypeToken<BaseResponse<SimpleResponse>>() {
				}.getType(),
				new Response.Listener<BaseResponse<SimpleResponse>>() {
					@Override
					public void onResponse(BaseResponse<SimpleResponse> response) {
						Log.i(TAG, "saveImageInfo=" + response.toString());
						// Only code 0 acts. Other codes and network errors are only logged, and
						// the activity stays open with its selection.
						switch (response.getCode()) {
						case 0:
							isUpdate = true;
							PhotoUploadActivity.this.onBack(null);
							break;

						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "onErrorResponse=" + error.toString());
					}
				});
		executeRequest(request);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("sijie", "PhotoUpload.onActivityResult");
		switch (requestCode) {
		case MSG_SELECT_IMAGE_RESULT:
			// A cancelled pick keeps the previous selection; on OK, a fresh adapter is bound so
			// the grid redraws from the new list.
			if (resultCode == Activity.RESULT_OK) {
				mSelectedImage = (ArrayList<String>) data
						.getSerializableExtra("selectMap");
				imageAdapter = new ImageAdapter(this);
				selectGridView.setAdapter(imageAdapter);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("sijie", "PhotoUploadActivity.onDestroy");
	}

}
