/*
 * Receives a share intent from ShareUtil and reads its title, text, refer and type extras. For a
 * matching refer and type it appends a marker to the text and sends it through WeichatShare, then
 * closes itself.
 */
package com.gallalia.gk.app.award;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class TYPWXTimelineActivity extends Activity {
	private String mContent = "";
	private String mReqRefer = "";
	private String mTitle = "";
	private int mType = ShareUtil.TYPE_SHARE;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
		
		Intent intent = getIntent();
		if(intent != null){
			mTitle =  intent.getStringExtra(Intent.EXTRA_TITLE);
			mContent = intent.getStringExtra("wxMessage");
			mReqRefer = intent.getStringExtra("refer");
			mType = intent.getIntExtra("type", ShareUtil.TYPE_SHARE);
			// Missing string extras become empty so the equals and concat calls below cannot hit
			// null; a missing type defaults to TYPE_SHARE.
			if(mTitle == null){
				mTitle = "";
			}
			
			if(mContent == null){
				mContent = "";
			}
			
			if(mReqRefer == null){
				mReqRefer = "";
			}
		}
		
		Log.i("aee", "WXTimelineActivity  title:" + mTitle +"\r\nrefer:" + mReqRefer + "\r\n Content:" + mContent);
		// Only requests whose refer is "com.gallalia.gk" and whose type is invite or share are sent;
		// any other type sends nothing.
		if (mReqRefer.equals("com.gallalia.gk")) {
			// scene 1: WeChat timeline
			if (mType == ShareUtil.TYPE_INVITE) {
				// The marker is appended the same way for invite and share, so the two branches
				// differ only in the type they check.
				mContent = mContent.concat("#mp.weixin.qq.com");
				new WeichatShare(this)
					.sendText(mContent, 1);
			} else if (mType == ShareUtil.TYPE_SHARE) {
				mContent = mContent.concat("#mp.weixin.qq.com");
				new WeichatShare(this)
				.sendText(mContent, 1);
			}
		}
		
		// The activity finishes one second after creation, whether or not anything was sent.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				
				finish();
			}
			
		}, 1000);
	}

}
