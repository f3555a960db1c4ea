package com.gallalia.gk.widget.quickaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;

import java.util.ArrayList;
import java.util.List;

public class QuickAction extends PopupWindows implements PopupWindow.OnDismissListener {
	private ViewGroup mTrack;
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	private List<ActionItem> actionItems = 
			new ArrayList<ActionItem>();

	private boolean mDidAction;

	private int mChildPos;
	private int mInsertPos;
	private int mOrientation;

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;
    
    private RelativeLayout mRootView;
    private ImageView mSnapshotView;
	/**
	 * Constructor.
	 * 
	 * @param context Context
	 */
	public QuickAction(Context context) {
		this(context, VERTICAL);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	/**
	 * Constructor allowing orientation override.
	 * 
	 * @param context Context
	 * @param orientation Layout orientation, can be {@link #HORIZONTAL} or {@link #VERTICAL}
	 */
	public QuickAction(Context context, int orientation) {
		super(context);
		this.mOrientation = orientation;
		

		// mRootView and mTrack are built for every orientation, since addActionItem and show both
		// dereference them.
		setRootViewId(R.layout.popup_horizontal);

		this.mChildPos = 0;
	       
	}

	/**
	 * Set root view.
	 * 
	 * @param id Layout resource id, not used
	 */
	public void setRootViewId(int id) {
		mRootView=new RelativeLayout(mContext);
        mRootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
        		RelativeLayout.LayoutParams.FILL_PARENT));
        // The translucent backdrop fills the popup, and a tap on it dismisses without an action.
        mRootView.setBackgroundColor(Color.parseColor("#77000000"));
        
       //上次的LinearLayout为pop的内容LinearLayout
        mTrack = new LinearLayout(mContext);
        mTrack.setBackgroundResource(R.drawable.rkgk_quickaction_pop1);
        
        //添加pop内容信息
        RelativeLayout.LayoutParams lp
		 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        
        mRootView.addView(mTrack,lp);
        
		setContentView(mRootView);
        
        mRootView.setOnClickListener(new SoundClickListener() {
			
			@Override
			public void onSoundClick(View v) {
				dismiss(); //点击消失
			}
		});
	}

	/**
	 * Set listener for action item clicked.
	 * 
	 * @param listener Listener
	 */
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.mItemClickListener = listener;
	}
	
	/**
	 * Add action item
	 * 
	 * @param action {@link ActionItem}
	 * @param btnResId Image resource shown for the item
	 */
	public void addActionItem(ActionItem action,int btnResId) {
		this.actionItems.add(action);

		// pos is both the child index in mTrack and the index into actionItems, since both grow in
		// step. So getActionItem(pos) in the click handler returns this same action.
		int pos = this.mChildPos;
		int actionId = action.getActionId();

		ImageView item = new ImageView(this.mContext);
		item.setImageResource(btnResId);

		item.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}

				// Setting mDidAction before dismiss keeps onDismiss from calling the dismiss
				// listener. A sticky item leaves the popup open.
				if (!getActionItem(pos).isSticky()) {
					mDidAction = true;

					dismiss();
				}
			}
		});

		item.setFocusable(true);
		item.setClickable(true);
		
		//添加之后完成显示
		this.mTrack.addView(item,mInsertPos);
		
		this.mChildPos++;
		this.mInsertPos++;
	}

	/**
	 * Show quickaction popup. The item track is placed above the anchor's parent,
	 * and a snapshot of that parent is drawn at its on-screen position.
	 * 
	 */
	public void show (View anchor) {
		preShow();

		// This is reset on every show so an action from an earlier showing cannot suppress the
		// dismiss callback.
		this.mDidAction = false;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);
		
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();

		ViewGroup moreViewGroup=(ViewGroup)anchor.getParent();
		RelativeLayout.LayoutParams lp =
                (android.widget.RelativeLayout.LayoutParams) mTrack.getLayoutParams();
        float marginRight = mContext.getResources().getDimension(R.dimen.match_quickaction_pop_bg_marginRight);
		//下面左移对齐用
	    lp.setMargins(0, 0, screenWidth - location[0] - moreViewGroup.getWidth()/2 - (int)marginRight, moreViewGroup.getHeight());

		 //实现将与之有关的控件内容全部绘图传接口进行绘图，以void draw(Canvas canvas) 传进
		 moreViewGroup.setDrawingCacheEnabled(true);  
		 //得到Bitmap的引用
		 Bitmap cache = moreViewGroup.getDrawingCache(); 
		 Bitmap mBitmap = cache != null ? Bitmap.createBitmap(cache) : null;
		 moreViewGroup.setDrawingCacheEnabled(false);
		 if (mSnapshotView != null) {
			 mRootView.removeView(mSnapshotView);
		 }
		 ImageView imageView=new ImageView(mContext);
		 mSnapshotView = imageView;
		 imageView.setImageBitmap(mBitmap);
		 RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		 lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
	     lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
	     // This margin lays the parent's cached snapshot over its on-screen spot. It assumes root
	     // coordinates match screen coordinates, which the full-screen root and the (0,0) show
	     // provide.
	     lp1.setMargins(0, 0, screenWidth - location[0] - moreViewGroup.getWidth(), screenHeight - location[1] - moreViewGroup.getHeight());
		 mRootView.addView(imageView, lp1);    
		 mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);				
	}				

	/**
	 * Set listener for window dismissed. This listener will only be fired if the quickaction dialog is dismissed
	 * by clicking outside the dialog or clicking on sticky item.
	 */
	public void setOnDismissListener(QuickAction.OnDismissListener listener) {
		// Because this class implements only PopupWindow.OnDismissListener, this call resolves to
		// the inherited overload, hooking the window dismiss to onDismiss below.
		setOnDismissListener(this);

		this.mDismissListener = listener;
	}

	@Override
	public void onDismiss() {
		if (!this.mDidAction && this.mDismissListener != null) {
			this.mDismissListener.onDismiss();
		}
	}

	/**
	 * Listener for item click
	 *
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}

	/**
	 * Listener for window dismiss
	 * 
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}
}
