/*
 * Shows a file preview in the web loader with its navigation hidden and an "open out" button on
 * the right. That button removes the preview server prefix from the current page URL and hands
 * what remains to an ACTION_VIEW intent, so another app can open the file.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.webloader.BaseWebLoader;

/**
 * 文件预览的Activity
 */
public class MOAFilePreActivity extends BaseWebLoader {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off the loader's own navigation, so the title bar set up below is the only one.
		this.fragment.model.showNavigation = false;
		getNbBar().show();
		getNbBar().setNBTitle("文件预览");
		getNbBar().nbRight.setImageResource(R.drawable.img_openout);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
	}

	/*
	 * 跳转第三方应用打开文件
	 * 
	 * @see
	 * com.quaralia.webloader.BaseWebLoader#onNBRight()
	 */
	@Override
	public void onNBRight() {
		super.onNBRight();
		// For example, a pageUrl made of the preview server prefix followed by a file URL leaves
		// just that file URL; without the prefix, the URL is passed on unchanged.
		String fileurl = fragment.model.pageUrl.replace(MOABaseInfo.getPreFileServer(), "");
		// 创建Intent对象把打开一个界面时传递的url.
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// 传递打开该文件所对应的网络路径
		intent.setData(Uri.parse(fileurl));
		// 系统识别该intent之后，可以选择能打开该文件的程序并予以打开
		startActivity(intent);
	}
}
