/*
 * Lists a mix of organisational units and people, each row a HashMap read through string keys such
 * as "type", "OUName", "DisplayName", "Title", "UserGuid" and "check". A row whose type is "ou"
 * shows only its name and an arrow, with larger padding. Every other row shows a name, a
 * unit-and-title subtitle, an avatar loaded through the shared ImageLoader and an optional check
 * mark. getView reads hideCheckBoxes' flag and avatarDisabled, so set both before rows are bound.
 * setItems swaps the list and refreshes.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.DensityUtils;
import com.quaralia.frame.image.ImageOptionsUtil;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactOuAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list.
	 */
	public ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	boolean checkHidden;
	Context context;
	ImageLoader imageLoader;
	/**
	 * Row paddings of 15dp and 5dp, converted to pixels once in the constructor.
	 */
	float ouPadding;
	float itemPadding;

	public boolean avatarDisabled = false;

	public ContactOuAdapter(ArrayList<HashMap<String, Object>> items,
			Context context) {
		this.items = items;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		ouPadding = DensityUtils.dpToPx(15.0F, this.context);
		itemPadding = DensityUtils.dpToPx(5.0F, this.context);
	}

	/**
	 * Nothing here clears the flag again once it is set.
	 */
	public void hideCheckBoxes() {
		checkHidden = true;
	}

	public void setItems(ArrayList<HashMap<String, Object>> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int arg0) {
		return this.items.get(arg0);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	class ContactOuViewHolder {
		TextView titleView;
		TextView subtitleView;
		ImageView arrowView;
		ImageView checkView;
		RoundedImageView headImageView;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final ContactOuViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ContactOuViewHolder();
			convertView = inflater.inflate(R.layout.moa_contact_ou_adapter,
					null);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.dept_title);
			viewHolder.subtitleView = (TextView) convertView
					.findViewById(R.id.dept_subtitle);
			viewHolder.headImageView = (RoundedImageView) convertView.findViewById(R.id.dept_headImageView);
			viewHolder.arrowView = (ImageView) convertView
					.findViewById(R.id.dept_arrow);
			viewHolder.checkView = (ImageView) convertView
					.findViewById(R.id.dept_check);
			// New rows start with the check hidden; the bind step below decides again for each
			// row.
			if (checkHidden) {
				viewHolder.checkView.setVisibility(View.GONE);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactOuViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = this.items.get(position);

		// Resets to the placeholder first, so a reused row never shows the previous person's
		// picture while the new one loads.
		viewHolder.headImageView.setImageResource(R.drawable.img_man_head_bg);
		// A missing "type" counts as a person row.
		if ("ou".equals(map.get("type"))) {
			viewHolder.subtitleView.setVisibility(View.GONE);
			// Unit rows must carry OUName; toString is called on it without a null check.
			viewHolder.titleView.setText(map.get("OUName").toString());
			viewHolder.headImageView.setVisibility(View.GONE);
			viewHolder.arrowView.setVisibility(View.VISIBLE);
			viewHolder.checkView.setVisibility(View.GONE);
			convertView.setPadding(0, (int) ouPadding, 0, (int) ouPadding);
		} else {
			viewHolder.subtitleView.setVisibility(View.VISIBLE);
			viewHolder.headImageView.setVisibility(View.VISIBLE);
			viewHolder.arrowView.setVisibility(View.GONE);
			convertView
					.setPadding(0, (int) itemPadding, 0, (int) itemPadding);
			if (map.get("DisplayName") != null)
				viewHolder.titleView.setText(map.get("DisplayName").toString());
			else
				viewHolder.titleView.setText("");
			// With OUName "Sales" and Title "Manager" the subtitle is "Sales:Manager"; with an
			// empty or missing title it is just "Sales".
			if (map.get("OUName") != null) {
				Object title = map.get("Title");
				if (title != null && !TextUtils.isEmpty(title.toString()))
					viewHolder.subtitleView.setText(map.get("OUName")
							.toString()
							+ ":" + title);
				else
					viewHolder.subtitleView.setText(map.get("OUName")
							.toString());
			} else
				viewHolder.subtitleView.setText("");

			// Without a UserGuid, or with avatars disabled, the placeholder set above stays.
			if (map.get("UserGuid") != null&&!avatarDisabled) {
				String url = MoaApiHelper.getUserPictureUrl(map.get("UserGuid")
						.toString());
				imageLoader.displayImage(url,
						viewHolder.headImageView,
						ImageOptionsUtil.getOptions(0,
								R.drawable.img_man_head_bg, true, true));
			}
			// "check" must hold a Boolean for the cast to succeed; when it is absent or checks are
			// hidden, the check view is hidden.
			if (!checkHidden && map.get("check") != null) {
				boolean check = (Boolean) map.get("check");
				viewHolder.checkView.setVisibility(View.VISIBLE);
				if (check) {
					viewHolder.checkView
							.setImageResource(R.drawable.moa_checked_btn);
				} else {
					viewHolder.checkView
							.setImageResource(R.drawable.moa_unchecked_btn);
				}
			} else
				viewHolder.checkView.setVisibility(View.GONE);
		}

		return convertView;
	}

}
