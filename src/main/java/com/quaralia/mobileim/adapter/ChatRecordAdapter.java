package com.quaralia.mobileim.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileim.action.IMChatUtils;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.model.IMChatMsgModel;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages of one conversation, each on the side of its sender ({@link IMChatUtils#getMessageType}:
 * 0-3 received, 4-7 sent; text, image, file, voice): its time, the sender's name on a received
 * message, the text, image, file name or voice length, and the send state of a sent message or the
 * file state of a received image, file or voice.
 */
public class ChatRecordAdapter extends BaseAdapter {

	private final Context context;
	private final List<IMChatMsgModel> list;
	private final String mySequenceId;
	/** Decoded images by path, freed by release(). */
	private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

	public ChatRecordAdapter(Context context, List<IMChatMsgModel> list, String mySequenceId) {
		this.context = context;
		this.list = list;
		this.mySequenceId = mySequenceId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.im_chat_record_item, parent, false);
		}
		IMChatMsgModel model = list.get(position);
		// The previous row's time decides whether this row shows one. The first row has nothing to
		// compare.
		String last = position > 0 ? list.get(position - 1).sendtime : null;
		// After a message without a time the time is shown as on the first row.
		IMChatUtils.showTimestamp(TextUtils.isEmpty(last) ? 0 : position, convertView, model.sendtime, last);

		int type = IMChatUtils.getMessageType(model, mySequenceId);
		// Types 4-7 are the user's own. type % 4 then gives the kind on both sides: 0 text, 1
		// image, 2 file, 3 voice.
		boolean mine = type >= 4;
		((LinearLayout) convertView.findViewById(R.id.im_rec_side)).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		TextView name = (TextView) convertView.findViewById(R.id.im_rec_name);
		name.setVisibility(mine ? View.GONE : View.VISIBLE);
		name.setText(mine ? "" : IMMessageDao.getSenderOrGroupName(model.sender_userid, "0"));

		TextView content = (TextView) convertView.findViewById(R.id.im_rec_content);
		content.setBackgroundColor(mine ? Color.rgb(158, 234, 106) : Color.WHITE);
		ImageView image = (ImageView) convertView.findViewById(R.id.im_rec_image);
		// Only an image message looks for its local file. Without a decodable one, the "[图片]" text
		// label shows instead.
		Bitmap bitmap = type % 4 == 1 ? image(IMChatUtils.getLocalPath(model.content)) : null;
		image.setImageBitmap(bitmap);
		image.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
		content.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
		switch (type % 4) {
		case 1:
			content.setText("[图片]");
			break;
		case 2:
			String fileName = IMChatUtils.extractContent(model.content);
			// Keeps what follows the last '/', or the whole name when there is none.
			content.setText("[文件] " + fileName.substring(fileName.lastIndexOf('/') + 1));
			break;
		case 3:
			content.setText("[语音] " + (model.duration == null ? "" : model.duration) + "″");
			break;
		default:
			content.setText(model.content);
		}

		String state;
		if (mine) {
			// issend "1" sent, "0" failed, any other value still sending.
			state = "1".equals(model.issend) ? "" : "0".equals(model.issend) ? "发送失败" : "发送中";
		} else {
			// A received text has no state. Other received kinds show their file's download state.
			state = type == 0 ? "" : IMChatUtils.getDownloadStatus(model.sender_userid, mySequenceId, model.filestate);
		}
		TextView stateView = (TextView) convertView.findViewById(R.id.im_rec_state);
		stateView.setText(state);
		stateView.setVisibility(state.length() == 0 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	/** The image at path, decoded once at most 240 pixels wide; null when there is none. */
	private Bitmap image(String path) {
		// A null result is cached too, so a file that fails to decode is not tried again until
		// release().
		if (!images.containsKey(path) && new File(path).isFile()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Bounds first, then a sample size from the width. For example, 1000 pixels wide gives
			// 1000 / 240 = 4, decoded about 250 wide. Anything under 480 wide keeps 1.
			options.inSampleSize = Math.max(1, options.outWidth / 240);
			options.inJustDecodeBounds = false;
			images.put(path, BitmapFactory.decodeFile(path, options));
		}
		return images.get(path);
	}

	/** Frees the decoded images. */
	public void release() {
		// Call only once no row shows these bitmaps, because a recycled bitmap can no longer be
		// drawn. Later rows decode again.
		for (Bitmap bitmap : images.values()) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		images.clear();
	}
}
