/*
 * Shows a match's description, rendered from HTML, on an activity screen. The match id comes from
 * the launching intent's "match_id" extra and is passed to MatchModule, and the returned text
 * fills the text view.
 */
package com.gallalia.gk.app.match;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.MatchModule;
import com.gallalia.gk.model.match.MatchDesc;

public class MatchDescActivity extends FatherFragmentActivity {

	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_match_desc_layout);
		mTextView = (TextView) findViewById(R.id.match_desc_tv);
		Intent intent = getIntent();
		if(intent != null) {
			String matchId = intent.getStringExtra("match_id");
			MatchModule.getMatchDesc(matchId, new DefaultHttpRequestCallback<MatchDesc>() {
				@Override
				public void onSuccess(MatchDesc result) {
					// No image getter is passed, so images embedded in the HTML are not
					// downloaded.
					mTextView.setText(Html.fromHtml(result.getMatchDesc()));
				}
			});
		}

	}
}
