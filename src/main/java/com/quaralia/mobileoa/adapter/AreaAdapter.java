/*
 * Binds a list of MOAQuYuModel entries to one-line rows and highlights the entry whose placename
 * equals the stored "placename" config value. getView reuses rows through a view holder kept in
 * the view's tag. It then sets the text and a background on every bind, so a reused row never
 * keeps an earlier row's highlight.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.mobileoa.model.MOAQuYuModel;

import java.util.List;

public class AreaAdapter extends BaseAdapter {

    /**
     * Held by reference, so callers that change this list must call notifyDataSetChanged
     * themselves.
     */
    public List<MOAQuYuModel> items;
    private Context context;
    public class AreaViewHolder {
        public TextView nameView;
    }

    public AreaAdapter(List<MOAQuYuModel> items, Context context) {
        super();
        this.items = items;
        this.context = context;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Always null, so click handlers must read the row's model from items by position.
     */
    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        AreaViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AreaViewHolder();
            // Inflating against parent without attaching keeps the layout params the parent type
            // expects.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.moa_quyu_item, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.area_name_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AreaViewHolder) convertView.getTag();
        }
        MOAQuYuModel item = items.get(position);
        // equals is called on the stored config value, so an item with a null placename is drawn
        // as unselected.
        if (PrefUtil.getConfigValue("placename").equals(item.placename)) {
            viewHolder.nameView.setBackgroundResource(R.drawable.rectangle_shape_selected);
        } else {
            viewHolder.nameView.setBackgroundResource(R.drawable.rectangle_shape);
        }
        viewHolder.nameView.setText(item.placename);
        return convertView;
    }

}
