/*
 * Shows contacts (MOASortModel) grouped by sort letter, with a letter header above the first row
 * of each group, and acts as a SectionIndexer whose sections are character codes. getView asks
 * getSectionForPosition for the row's first sort letter, then getPositionForSection for the first
 * row with that letter. It shows the header only when the two positions match. The list must
 * arrive grouped by letter, and every sort-letter string must be non-empty for charAt(0).
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.image.ImageOptionsUtil;
import com.quaralia.mobileoa.model.MOASortModel;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {


	private List<MOASortModel> sortItems = null;
	private Context context = null;
	ImageLoader imageLoader;

	public SortAdapter(Context context ,List<MOASortModel> items) {
		this.context = context;
		sortItems=items;
		imageLoader = ImageLoader.getInstance();
	}

	public void setSortItems(List<MOASortModel> items) {
		this.sortItems = items;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return this.sortItems.size();
	}

	public Object getItem(int position) {
		return sortItems.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is reordered.
		return position;
	}

	static final class SortViewHolder {
		TextView titleView ;
		TextView subtitleView;
		TextView catalogView;
		RoundedImageView headImageView;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		MOASortModel mContent = sortItems.get(position);
		SortViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new SortViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.moa_sort_adapter_item, null);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
			viewHolder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.headImageView = (RoundedImageView) convertView.findViewById(R.id.dept_headImageView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SortViewHolder) convertView.getTag();
		}
		// Placeholder first, so a reused row does not show the previous contact's photo while the
		// new one loads.
		viewHolder.headImageView.setImageResource(R.drawable.img_man_head_bg);
		// With sort letters "A", "A", "B", position 1 maps to section 'A', whose first row is 0,
		// so no header; position 2 maps to 'B', whose first row is 2, so the header shows.
		int section = getSectionForPosition(position);
		if(position == getPositionForSection(section)){
			viewHolder.catalogView.setVisibility(View.VISIBLE);
			viewHolder.catalogView.setText(mContent.getSortLetters());
		} else{
			viewHolder.catalogView.setVisibility(View.GONE);
		}
		// The false flag tells the loader not to take the view's measured size when sizing the
		// image.
		imageLoader.displayImage(sortItems.get(position).photoUrl,new ImageViewAware(viewHolder.headImageView,false),ImageOptionsUtil.getOptions(0,R.drawable.img_man_head_bg,true,true));
		viewHolder.titleView.setText(this.sortItems.get(position).getName());
		viewHolder.subtitleView.setText(this.sortItems.get(position).getTitle());
		return convertView;
	}

	public int getSectionForPosition(int position) {
		// Returns the first character as is, while getPositionForSection compares upper-cased
		// letters, so a row whose letter starts lowercase finds no match (-1) and gets no header.
		return sortItems.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// A linear scan, run on every bind.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = sortItems.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// Null sections: no section labels are offered to a fast-scroll index.
		return null;
	}


}
