package com.android.pelvinor.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class MMerchDetailAdapter extends BaseAdapter {

    private List<MessageDetailModel.Detail> mList;

    public MMerchDetailAdapter(List<MessageDetailModel.Detail> list, Activity activity) {
        mList = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
