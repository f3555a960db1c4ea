/*
 * Builds the lost-free-match screen in code, placing each child at a coordinate on a design grid
 * with top-left gravity and scaling it by FatherFragmentActivity's ratios, with one coordinate set
 * for portrait and another for landscape. Children stack in the order they are added, from the
 * meteor background at the bottom to the two buttons on top. The word for the loss grows in with a
 * delayed scale animation, and recycle tears the screen down and frees its images.
 */
package com.gallalia.gk.app.battle;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.defanimation.AnimationScaleView;
import com.gallalia.gk.model.battle.FreeMatchResult;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.widget.meteor.MeteorRelativeLayout;

/**
 * Result screen for a lost free match, laid out like FreeResultWinView on the same design grid.
 * FreeMatchResultActivity finds the replay button (20001), the exit button (20002) and the task
 * bubble (20006) by id and wires them itself.
 */
public class FreeResultLoseView extends FrameLayout {
	/**
	 * Given to the buttons with setId in addButton.
	 */
	public final int CONTINUE_BUTTON = 20001;
	public final int BACK_BUTTON = 20002;

	private Context context;
	private FreeMatchResult mFreeMatchResult;
	private boolean isPortrait;
	/**
	 * Kept so that recycle can free the animation's frames.
	 */
	private AnimationScaleView cry;

	public FreeResultLoseView(Context context, FreeMatchResult freeMatchResult, boolean isPortrait) {
		super(context);
		this.context = context;
		mFreeMatchResult = freeMatchResult;
		this.isPortrait = isPortrait;
		// initLayout reads the result and isPortrait, so they must be set before it runs.
		initLayout();
	}

	private FrameLayout.LayoutParams getNewRLLP(int x, int y) {
		return getNewRLLP(x, y, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Real sizes are scaled by scaleRadio; WRAP_CONTENT and MATCH_PARENT pass through. Margins use
	 * radioX and radioY.
	 */
	private FrameLayout.LayoutParams getNewRLLP(int x, int y, int w, int h) {
		// Only real sizes are scaled: with scaleRadio 0.5, w = 312 becomes 156, but WRAP_CONTENT
		// (-2) would become -1, which is MATCH_PARENT, so the two constants are skipped.
		if (w != LayoutParams.WRAP_CONTENT && w != LayoutParams.MATCH_PARENT)
			w = (int) (w * FatherFragmentActivity.scaleRadio);
		if (h != LayoutParams.WRAP_CONTENT && h != LayoutParams.MATCH_PARENT)
			h = (int) (h * FatherFragmentActivity.scaleRadio);
		FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(w, h);
		// With left and top gravity the margins are offsets from the top-left corner; callers that
		// switch to CENTER_HORIZONTAL pass x = 0, so only the top margin still counts.
		fllp.gravity = Gravity.LEFT | Gravity.TOP;
		fllp.leftMargin = (int) (x * FatherFragmentActivity.radioX);
		// Margins use the separate axis ratios: with radioY 0.5, the landscape y = 110 of the grey
		// star becomes a top margin of 55.
		fllp.topMargin = (int) (y * FatherFragmentActivity.radioY);
		return fllp;
	}

	private ImageView addImage(int resId, FrameLayout.LayoutParams fllp) {
		ImageView iv = new ImageView(context);
		iv.setImageBitmap(AppUtils.getScaledBitmap(context, resId, FatherFragmentActivity.scaleRadio));
		addView(iv, fllp);
		return iv;
	}

	private void initLayout() {
		// 背景流星
		MeteorRelativeLayout meteor = (MeteorRelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.rkgk_meter_layout_include, null);
		// Added first, so it is drawn beneath every other child.
		addView(meteor, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		addImage(R.drawable.rkgk_free_result_gray_star2, isPortrait ? getNewRLLP(350, 380) : getNewRLLP(620, 110));
		addImage(R.drawable.rkgk_free_result_fail_you1,
				isPortrait ? getNewRLLP(400, 434, 200, 160) : getNewRLLP(660, 173, 200, 160));

		// 哭泣动画
		cry = new AnimationScaleView(context, 0, 0, 0, "animation/cry/cry.anu");
		addView(cry, isPortrait ? getNewRLLP(130, 330, 379, 380) : getNewRLLP(320, 5, 379, 380));

		// "失败" grows out of its bottom-right corner.
		ImageView fail = addImage(R.drawable.rkgk_free_result_fail,
				isPortrait ? getNewRLLP(50, 340, 177, 122) : getNewRLLP(289, 69, 177, 122));
		ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 1,
				ScaleAnimation.RELATIVE_TO_SELF, 1);
		// With the 500 ms offset and 500 ms duration, the word is hidden for half a second and
		// fully grown one second after the screen starts.
		animation.setDuration(500);
		animation.setStartOffset(500);
		fail.setAnimation(animation);
		// setAnimation and start make the animation run on the next draw of the view.
		animation.start();

		// 失败飘带
		AnimationScaleView shibai = new AnimationScaleView(context, 0, 0, 0, "animation/shibai/shibai.anu");
		// With left margin 0 and centred gravity, the ribbon is centred whatever its width, 707 in
		// portrait and 884 in landscape.
		FrameLayout.LayoutParams fllp = isPortrait ? getNewRLLP(0, 552, 707, 195) : getNewRLLP(0, 276, 884, 195);
		fllp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(shibai, fllp);

		// 比分
		TextView score = new TextView(context);
		score.setTextColor(0xff05cab6);
		score.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		score.setText(mFreeMatchResult.getResult());
		fllp = isPortrait ? getNewRLLP(0, 804) : getNewRLLP(0, 490);
		fllp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(score, fllp);

		// 任务气泡
		TextView task = new TextView(context);
		// No text is set here.
		task.setId(20006);
		task.setBackgroundResource(R.drawable.rkgk_free_result_task_bg);
		task.setTextColor(0xffffffff);
		task.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// The height is fixed at 150 before scaling, and the width wraps the text.
		addView(task, isPortrait ? getNewRLLP(388, 216, LayoutParams.WRAP_CONTENT, 150)
				: getNewRLLP(758, 58, LayoutParams.WRAP_CONTENT, 150));

		addButton(BACK_BUTTON, "退出赛场", isPortrait ? getNewRLLP(30, 982, 312, 90) : getNewRLLP(288, 593, 312, 90));
		addButton(CONTINUE_BUTTON, "再次参赛", isPortrait ? getNewRLLP(372, 982, 312, 90) : getNewRLLP(676, 593, 312, 90));
	}

	private void addButton(int id, String text, FrameLayout.LayoutParams fllp) {
		Button btn = new Button(context);
		btn.setId(id);
		// The style is applied before setTextSize, so the explicit 20 sp replaces the style's
		// size.
		btn.setTextAppearance(context, R.style.ButtonBackground);
		btn.setBackgroundResource(R.drawable.rkgk_button_yellow_bg);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		btn.setGravity(Gravity.CENTER);
		btn.setText(text);
		addView(btn, fllp);
	}

	/**
	 * Drops the children and frees the scaled bitmaps and the cry animation's frames.
	 */
	public void recycle() {
		// The views are removed before the bitmaps are freed, so none of them draws a recycled
		// bitmap.
		removeAllViews();
		AppUtils.recycleBitmap();
		if (cry != null) {
			cry.recycleBitmap();
			// Cleared so that a second recycle call skips the animation.
			cry = null;
		}
	}
}
