/*
 * Adapter over a list of MessageDetailModel.Detail: each row shows a time and, under it, one
 * inflated item for each Value in that row's value list, with title, content and image. getView
 * builds a new row and new items on every call and never uses convertView, so items are never
 * added twice to a recycled row. A click starts BackWebViewActivity with the extra
 * Second_Level_Url or MsgInfoActivity with the extra PID, depending on putype.
 */
package com.android.pelvinor.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.xiantao.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvinor.ui.home.MsgInfoActivity;
import com.pelvinor.util.Options;

import java.util.List;

/**
 * One row per time: the time, then that time's messages. A message of putype "2" opens its link,
 * any other opens its page by pid.
 */
public class MMerchDetailAdapter extends BaseAdapter {

    private List<MessageDetailModel.Detail> mList;
    private Activity activity;

    public MMerchDetailAdapter(List<MessageDetailModel.Detail> list, Activity activity) {
        mList = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows its place in the list, not the Detail
        // held there.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with parent and false gives the row parent's layout params without attaching
        // it; the list attaches the returned view.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_merch_detail, parent, false);
        TextView show_time = (TextView) view.findViewById(R.id.show_time);
        show_time.setText(mList.get(position).time);
        LinearLayout m_listview = (LinearLayout) view.findViewById(R.id.m_listview);
        // value is final so the click listener below can capture it; each item keeps its own
        // Value.
        for (final MessageDetailModel.Value value : mList.get(position).value) {
            View item = LayoutInflater.from(activity).inflate(R.layout.item_time_detail, m_listview, false);
            TextView tv_tile = (TextView) item.findViewById(R.id.tv_tile);
            tv_tile.setText(value.ptitle);
            TextView tv_content = (TextView) item.findViewById(R.id.tv_content);
            tv_content.setText(value.pcontent);
            ImageView img = (ImageView) item.findViewById(R.id.img);
            // The image loads asynchronously with the options from Options.getWelcomOptions.
            ImageLoader.getInstance().displayImage(value.imgUrl, img, Options.getWelcomOptions());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Calling equals on the literal keeps a null putype on the MsgInfoActivity
                    // path instead of throwing.
                    if ("2".equals(value.putype)) {
                        intent = new Intent(activity, BackWebViewActivity.class);
                        intent.putExtra("Second_Level_Url", value.purl);
                    } else {
                        intent = new Intent(activity, MsgInfoActivity.class);
                        intent.putExtra("PID", value.pid);
                    }
                    activity.startActivity(intent);
                }
            });
            m_listview.addView(item);
        }
        return view;
    }
}
