/*
 * Fills each search-result row with a user's avatar, name and phone or email. Tapping the row
 * opens BindUserAndDeviceActivity with that SimpleUserInfo. getItemResource supplies the row
 * layout, and getItemView fills the views found through the holder given by SimpleBaseAdapter.
 */
package com.ixdaro.xiaoviedeochat.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.activity.BindUserAndDeviceActivity;
import com.ixdaro.xiaoviedeochat.domain.SimpleUserInfo;
import com.ixdaro.xiaoviedeochat.utils.DisplayImageOptionsUtil;

public class SearchUserAdapter extends SimpleBaseAdapter<SimpleUserInfo> {


    public SearchUserAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.list_item_search_user;
    }


    @Override
    public View getItemView(final int position, View convertView, ViewHolder holder) {
        LinearLayout ll_item_user = holder.getView(R.id.ll_item_user); //用户panel

        ImageView iv_logo = holder.getView(R.id.iv_logo);//用户头像

        TextView tv_name = holder.getView(R.id.tv_name);//名字
        TextView tv_account = holder.getView(R.id.tv_account);//手机或邮箱

        // The avatar is loaded asynchronously with the shared option set from
        // DisplayImageOptionsUtil.
        ImageLoader.getInstance().displayImage(getData().get(position).getLogo(), iv_logo, DisplayImageOptionsUtil.radiu_20_options);

        tv_name.setText(getData().get(position).getName());

        //判断是邮箱还是手机登录
        if(getData().get(position).getPhone() != null){
            // The phone takes precedence, and the email is shown only when the phone is null.
            // Concatenating with "" turns a null email into the text null.
            tv_account.setText(""+getData().get(position).getPhone());
        }else{
            tv_account.setText(""+getData().get(position).getEmail());
        }

        // The handler is set again on each bind and captures this row's position. The user is read
        // from getData when the click happens.
        ll_item_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(v.getContext(), BindUserAndDeviceActivity.class);
                Bundle bund = new Bundle();
                bund.putSerializable("search_user_info", getData().get(position));
                intent.putExtras(bund);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the view's context is
                // not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        });




        return convertView;
    }

}
