/*
 * Lets an admin of the current device send one habit, received from HabitActivity in the
 * "HabitInfo" extra, with a chosen duration. onCreate builds the pickers and buttons, then
 * initData loads the habit's logo and hint text and shows a permission notice when the device's
 * admin flag is not "1". The send button repeats that admin check, writes the picked duration in
 * milliseconds and an empty message into the habit object, and passes it to HabitUtils.sendHabit.
 * A reply with code 0 closes the screen.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.base.BaseActivity;
import com.ixdaro.xiaoviedeochat.domain.AgreementInfo;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.domain.SimpleResponse;
import com.ixdaro.xiaoviedeochat.utils.HabitUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;

public class HabitDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameText;
    private TextView hintText;
    private ImageView iconImage;
    private Button sendBtn;
    private Button cancelBtn;
    private NumberPicker minutePicker; //分钟选择器
    private NumberPicker hourPicker; //小时选择器
    private TextView errText;

    private DeviceInfo deviceInfo; //当前设备的信息
    private AgreementInfo habitInfo; //习惯信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initActivity must run first because initData writes into the views that it looks up.
        initActivity();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    // 初始化Activity
    private void initActivity() {
        nameText = (TextView) findViewById(R.id.activity_habit_detail_name_text);
        hintText = (TextView) findViewById(R.id.activity_habit_detail_hint_text);
        errText = (TextView) findViewById(R.id.activity_habit_detail_per_denied_text);
        iconImage = (ImageView) findViewById(R.id.activity_habit_detail_icon_image);
        sendBtn = (Button) findViewById(R.id.activity_habit_detail_send_btn);
        cancelBtn = (Button) findViewById(R.id.activity_habit_detail_cancel_btn);
        minutePicker = (NumberPicker) findViewById(R.id.activity_habit_detail_minute_picker);
        hourPicker = (NumberPicker) findViewById(R.id.activity_habit_detail_hour_picker);

        sendBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        initNumberPicker();
    }

    // 初始化NumberPicker
    private void initNumberPicker() {
        // Minutes range from 0 to 60 and start at 30; hours range from 0 to 3 and start at 0. An
        // untouched send therefore asks for 30 minutes.
        minutePicker.setMaxValue(60);
        minutePicker.setMinValue(0);
        minutePicker.setValue(30);
        hourPicker.setMaxValue(3);
        hourPicker.setMinValue(0);
        hourPicker.setValue(0);

        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            }
        });

        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            }
        });
    }

    // 初始化数据
    private void initData() {
        deviceInfo = AccountInfoManager.getInstance().getCurrentDeviceInfo();
        // The habit comes from HabitActivity's grid click as a Serializable extra under the same
        // "HabitInfo" key.
        habitInfo = (AgreementInfo) getIntent().getSerializableExtra("HabitInfo");

        // If either is missing, the icon, hint and notice keep their layout defaults.
        if (deviceInfo == null || habitInfo == null) {
            return;
        }

        // A habit without a logo URL, or one whose download fails, shows the bundled logo
        // drawable; a successful download replaces it with the loaded bitmap.
        if (habitInfo.getLogoUrl() == null) {
            iconImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo));
        } else {
            ImageLoader.getInstance().displayImage(habitInfo.getLogoUrl(), iconImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    iconImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo));

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    iconImage.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        // habit_set_hint_text is a format string, and the habit's name is substituted into it.
        hintText.setText(String.format(getResources().getString(R.string.habit_set_hint_text), habitInfo.getName()));

        // Only the exact string "1" counts as admin; any other value shows the permission-denied
        // text.
        if (!deviceInfo.getIsAdmin().equals("1")) {
            errText.setVisibility(View.VISIBLE);
        } else {
            errText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_habit_detail;
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.activity_habit_detail_cancel_btn:
                finish();
                break;
            case R.id.activity_habit_detail_send_btn:
                // Non-admins are stopped here with a toast before any duration is computed or any
                // request is sent.
                if (!deviceInfo.getIsAdmin().equals("1")) {
                    ToastUtils.showLong(getResources().getString(R.string.err_permission_denied));
                    return;
                }

                // Milliseconds are summed in int arithmetic, then widened to long. For example, 1
                // hour 15 minutes gives 15*60000 + 1*3600000 = 4,500,000. The largest pick, 3
                // hours 60 minutes, gives 14,400,000, well inside int range.
                long time = minutePicker.getValue() * 60 * 1000 + hourPicker.getValue() * 60 * 60 * 1000;
                // The habitInfo object from the intent is changed in place, and its message is
                // cleared before sending.
                habitInfo.setDuration(time);
                habitInfo.setMsg("");
                HabitUtils.sendHabit(this, deviceInfo, habitInfo,
                        new HabitUtils.OnListener() {
                            @Override
                            public void onResponse(BaseResponse<SimpleResponse> response) {
                                // Only code 0 is handled, with a success toast and finish; any
                                // other code leaves the screen open.
                                switch (response.getCode()) {
                                    case 0:
                                        ToastUtils.showLong(getResources().getString(R.string.send_ok));
                                        HabitDetailActivity.this.finish();
                                        break;
                                }
                            }
                        }
                );
                break;
        }
    }
}
