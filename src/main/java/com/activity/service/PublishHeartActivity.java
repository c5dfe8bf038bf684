/*
 * Runs the request-publishing screen with its own values: the constructor replaces the inherited
 * layout, view ids, upload address, action and cache file name before onCreate reads them.
 */
package com.activity.service;

import com.cyretro.homeContrl.R;

/** 发表心声：与发表请求相同的页面，用心声的布局、上传地址和提交动作。 */
public class PublishHeartActivity extends PublicRequestActivity {

	public PublishHeartActivity() {
		layout = R.layout.pubheart;
		titleId = R.id.pubhearttitle;
		contentId = R.id.pubheartcontent;
		picId = R.id.pubheartpic;
		submitId = R.id.pubheartsubmit;
		uploadURL = HeartActivity.uploadPicURL;
		action = "YZPublishHeartfelt";
		picName = "heart.jpg";
	}
}
