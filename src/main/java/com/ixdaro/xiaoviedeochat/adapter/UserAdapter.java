/*
 * Shows the users linked to a device as avatars and names. An entry whose customer id is null
 * becomes an add tile that opens SearchUserACtivity. For a real user, tapping the avatar opens
 * ModifyOtherUserInfoActivity when AccountInfoManager says the current account is admin, and
 * QueryOtherUserInfoActivity otherwise. Both screens receive the DeviceInfo under "user_info". The
 * two remove methods change the list from getData and refresh the view.
 */
package com.ixdaro.xiaoviedeochat.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.ModifyOtherUserInfoActivity;
import com.ixdaro.xiaoviedeochat.activity.QueryOtherUserInfoActivity;
import com.ixdaro.xiaoviedeochat.activity.SearchUserACtivity;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.utils.DisplayImageOptionsUtil;
import com.ixdaro.xiaoviedeochat.utils.StringUtils;

import java.util.List;

public class UserAdapter extends SimpleBaseAdapter<DeviceInfo> {
    private ConnectivityManager connectivityManager; // 网络连接对象
    private Context context;

    public UserAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Removes the first element equal to obj. If nothing matches, the list is unchanged, but the
     * view is still refreshed.
     */
    public void remove(Object obj) {
        getData().remove(obj);
        notifyDataSetChanged();
    }

    /**
     * Removes by index, so an index outside 0 to size minus 1 throws IndexOutOfBoundsException
     * before the refresh.
     */
    public void remove(int index) {
        getData().remove(index);
        notifyDataSetChanged();
    }

    @Override
    public List<DeviceInfo> getData() {
        return super.getData();
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.list_contact_item;
    }


    @Override
    public View getItemView(final int position, View convertView, ViewHolder holder) {

        ImageView iv_logo = holder.getView(R.id.iv_contact_logo);//用户头像

        TextView tv_name = holder.getView(R.id.tv_contact_name);//名字
        tv_name.setText("" + StringUtils.getString(getData().get(position).getName()));


        //添加一个添加图标
        if (getData().get(position).getCustomerId() == null) {
            tv_name.setText("");

            //加个图标
            iv_logo.setBackgroundResource(R.drawable.adduser);

            //添加按钮的监听
            iv_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The intent is built with the adapter's mContext but started from the clicked
                    // view's context. NEW_TASK covers the case where that context is not an
                    // Activity.
                    Intent intent = new Intent(mContext, SearchUserACtivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);

                }
            });


        } else {

            ImageLoader.getInstance().displayImage(getData().get(position).getLogo(), iv_logo, DisplayImageOptionsUtil.radiu_20_options);

            // Admin status is checked when the row is bound, so a later change appears only after
            // a rebind. getCurrentIsAdmin must not return null here, because equals is called on
            // it.
            if (AccountInfoManager.getInstance().getCurrentIsAdmin().equals(DeviceInfo.IS_ADMIN)) {
                iv_logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ModifyOtherUserInfoActivity.class);
                        Bundle bund = new Bundle();
                        // The DeviceInfo is read at click time from the position captured when the
                        // row was bound.
                        bund.putSerializable("user_info", getData().get(position));
                        intent.putExtras(bund);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        v.getContext().startActivity(intent);

                    }
                });
            } else {
                iv_logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, QueryOtherUserInfoActivity.class);
                        Bundle bund = new Bundle();
                        bund.putSerializable("user_info", getData().get(position));
                        intent.putExtras(bund);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        v.getContext().startActivity(intent);

                    }
                });
            }


        }

        // Returns the same convertView whose child views were filled through the holder.
        return convertView;
    }


}
