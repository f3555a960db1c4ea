/*
 * Shows lottery rules as HTML text in a full-screen, title-less, translucent dialog with an
 * underlined back link. newInstance stores the message in the arguments bundle and onCreate reads
 * it back, so the text still comes from the arguments when the fragment is rebuilt.
 */
package com.gallalia.gk.app.scratch;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;

public class ScratchRuleFragment extends DialogFragment {

	private static final String ARG_RULE_MSG = "rule_msg";

	private String ruleMsg;
	    
	/**
	 * Also sets the field directly, but onCreate overwrites it with the value from the arguments.
	 */
	static ScratchRuleFragment newInstance(String msg){
		ScratchRuleFragment dialogFragment = new  ScratchRuleFragment();
		dialogFragment.ruleMsg = msg;
		Bundle args = new Bundle();
		args.putString(ARG_RULE_MSG, msg);
		dialogFragment.setArguments(args);
		
		return dialogFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			ruleMsg = getArguments().getString(ARG_RULE_MSG);
		}
		// The translucent fullscreen theme lets the screen underneath show around the rule layout.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_scratch_rule_layout, container,false);
		TextView backBtn = (TextView) view.findViewById(R.id.back_btn);
		
		backBtn.setPadding(20, 10, 20, 10);
		backBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		backBtn.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				// Allowing state loss lets the dismiss go through even after the host has saved
				// its state.
				dismissAllowingStateLoss();
			}
		});
		
		TextView ruleTv = (TextView) view.findViewById(R.id.scratch_rule_tv);
		// The message is rendered as HTML, so tags in it format the text.
		ruleTv.setText(Html.fromHtml(ruleMsg));
		
		return view;
	}
}
