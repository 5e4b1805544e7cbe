/*
 * Binds to-do entries (MOATodoHandleModel) to rows showing title, sender display name and
 * generation time, reusing rows through a holder. The constructor keeps the caller's list by
 * reference, so later changes to it need notifyDataSetChanged.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOATodoHandleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办列表适配器
 */
public class TodoAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's.
     */
    List<MOATodoHandleModel> items = new ArrayList<MOATodoHandleModel>();
    Context context;

    public TodoAdapter(List<MOATodoHandleModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * Returns the boxed position, not the model, so handlers must look the entry up in items
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    class TodoViewHolder {
        TextView titleView;
        TextView userView;
        TextView timeView;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        TodoViewHolder holder;
        // The inflater is fetched on every call but used only when a new row is needed.
        LayoutInflater inflater = LayoutInflater.from(this.context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.moa_todolist_adapter, null);

            holder = new TodoViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTodoAdapterTitle);
            holder.userView = (TextView) convertView.findViewById(R.id.tvTodoAdapterUser);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvTodoAdapterTime);

            convertView.setTag(holder);
        } else {
            holder = (TodoViewHolder) convertView.getTag();
        }
        MOATodoHandleModel item = this.items.get(position);

        holder.titleView.setText(item.Title);
        holder.userView.setText(item.FromDispName);
        holder.timeView.setText(item.GenerateDate);
        return convertView;
    }

}
