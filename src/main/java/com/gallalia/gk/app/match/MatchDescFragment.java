/*
 * Shows a match's HTML description in a themed dialog with a progress bar and a back button that
 * dismisses it. The constructor requests the description from MatchModule. On success, a worker
 * thread converts the HTML, calling the image getter to download each embedded picture, then posts
 * the result to the text view and hides the spinner.
 */
package com.gallalia.gk.app.match;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.MatchModule;
import com.gallalia.gk.model.match.MatchDesc;

import java.io.InputStream;
import java.net.URL;

public class MatchDescFragment extends Dialog {

	private TextView mMatchDesc;

	private ProgressBar mProgressbar;

	public MatchDescFragment(Context context, String matchId) {
		super(context, R.style.RkGacMainMenuTheme);
		setContentView(R.layout.rkgk_match_desc_layout);
		mMatchDesc = (TextView)findViewById(R.id.match_desc);
		mProgressbar = (ProgressBar)findViewById(R.id.match_desc_load_progressbar);
		// Only the success path below hides the spinner again.
		mProgressbar.setVisibility(View.VISIBLE);

		findViewById(R.id.back_btn).setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				dismiss();
			}
		});

		MatchModule.getMatchDesc(matchId, new DefaultHttpRequestCallback<MatchDesc>() {
			@Override
			public void onSuccess(final MatchDesc result) {
				// imgGetter is a field initializer. It runs before this constructor body, so it is
				// set by the time it is used. It reads the network, so the HTML is built on a
				// thread of its own and shown on the main thread.
				new Thread() {
					@Override
					public void run() {
						final Spanned desc = Html.fromHtml(result.getMatchDesc(), imgGetter, null);
						mMatchDesc.post(new Runnable() {
							@Override
							public void run() {
								mMatchDesc.setText(desc);
								mProgressbar.setVisibility(View.GONE);
							}
						});
					}
				}.start();
			}
		});
	}

	/**
	 * Html.fromHtml calls this once per img tag with its src attribute; the download blocks the
	 * calling thread.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable;
			try
			{
				URL url = new URL(source);
				InputStream is = url.openStream();
				try {
					drawable = Drawable.createFromStream(is, ""); // 获取网路图片
				} finally {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A null return lets Html show its placeholder for this image instead of aborting
				// the whole conversion.
				return null;
			}
			// Without bounds the drawable has zero size and does not appear, so it is given its
			// own intrinsic width and height.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};
}
