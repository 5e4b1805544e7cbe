/*
 * Binds MOATZModel entries to one-line rows showing each title, reusing rows through a holder kept
 * in the view's tag. The caller's list is kept by reference in items, so changes need
 * notifyDataSetChanged.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOATZModel;

import java.util.List;

public class TzAdapter extends BaseAdapter {

    public List<MOATZModel> items;
    private Context context;
    public class TzViewHolder {
        public TextView titleView;
    }

    public TzAdapter(List<MOATZModel> items, Context context) {
        super();
        this.items = items;
        this.context = context;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int arg0) {
        // Always null; read the model from items by position.
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        TzViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TzViewHolder();
            // Inflating against parent without attaching keeps the parent's layout params.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.moa_tz_item, parent, false);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tz_name_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TzViewHolder) convertView.getTag();
        }
        MOATZModel item = items.get(position);
        viewHolder.titleView.setText(item.title);

        return convertView;
    }

}
