/*
 * Shows a server-provided list of award rows, each with a button whose action depends on the row's
 * button state: claim, view details, invite or share. The activity shows the mBcoin and mIngot
 * balances from DataCenter and requests the list; AwardAdapter is built only when that request
 * succeeds. A successful claim flies a copy of the icon from the row, through the screen centre,
 * onto the matching balance icon, then rewrites that balance. Row titles are parsed as HTML
 * through imgGetter, which downloads inline images into mCache and redraws the list once each
 * download finishes. The inherited mDialog is reassigned and shown before each request, and that
 * request's callbacks dismiss it.
 */
package com.gallalia.gk.app.award;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.store.ExchangeActivity;
import com.gallalia.gk.app.store.RechargeActivity;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.AwardModule;
import com.gallalia.gk.model.award.AwardInfo;
import com.gallalia.gk.model.award.AwardItem;
import com.gallalia.gk.model.award.AwardResult;
import com.gallalia.gk.model.award.ItemLocation;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * 福利派奖页面
 */
public class AwardActivity extends FatherFragmentActivity {

    /**
     * B豆图标View
     */
    private ImageView mBcoinIv;

    /**
     * 钻石图标View
     */
    private ImageView mIngotIv;

    /**
     * 包含动画的布局
     */
    private ViewGroup animLayout;

    /**
     * 领奖列表适配器
     */
    private AwardAdapter mAdapter;

    /**
     * 福利正在领奖的ItemView的位置
     */
    private ItemLocation mIconLocation;

    /**
     * B豆的目标位置
     */
    private ItemLocation mBcoinDestLocation;

    /**
     * 钻石的目标位置
     */
    private ItemLocation mIngotDestLocation;

    /**
     * Stays empty until the list request succeeds, because its adapter is attached only in that
     * success callback.
     */
    private ListView mAwardListView;
    /**
     * Filled from DataCenter when the screen opens and rewritten at the end of each flight
     * animation; clicks open RechargeActivity and ExchangeActivity.
     */
    private TextView mBcoin, mIngot;

    /**
     * 缓存标题中通过网络加载的图片
     */
    private LruCache<String, Drawable> mCache = new LruCache<String, Drawable>(2 * 1024 * 1024) {
        // The limit passed above is compared against the sum of these sizes, so it acts as a byte
        // budget of 2 * 1024 * 1024.
        @Override
        protected int sizeOf(String key, Drawable value) {
            // Estimates four bytes per pixel at intrinsic size; for example a 64x64 image counts
            // as 64 * 64 * 4 = 16384, so about 128 such images fit before the least recently used
            // one is evicted.
            return value.getIntrinsicWidth() * value.getIntrinsicHeight() * 4;
        }
    };

    /**
     * Called by Html.fromHtml for each image tag in a title. It returns the cached drawable on a
     * hit; on a miss it returns a blank placeholder and starts a download.
     */
    private Html.ImageGetter imgGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(final String source) {
            // A hit is returned with the bounds set when it was stored, so it needs no resizing
            // here.
            if (mCache.get(source) != null) {
                return mCache.get(source);
            } else {
                // Each miss starts its own task, so the same source can be fetched again if rows
                // are rebound before the first download completes.
                new AsyncTask<String, Integer, Boolean>() {
                    @Override
                    protected Boolean doInBackground(String... params) {
                        try {
                            URL url = new URL(source);
                            // Opens the image URL directly, which means the network read must stay
                            // inside doInBackground and off the main thread.
                            InputStream is = url.openStream();
                            Drawable drawable;
                            try {
                                // The finally block closes the stream whether or not decoding
                                // throws.
                                drawable = Drawable.createFromStream(is, "");
                            } finally {
                                is.close();
                            }
                            // The image is made a square as wide as GKTools.getFontHeight reports
                            // for size 12, so it sits in the title line like a glyph.
                            int width = GKTools.getFontHeight(AwardActivity.this, 12);
                            drawable.setBounds(0, 0, width, width);
                            // The support LruCache synchronizes put and get, so storing from this
                            // worker thread while getDrawable reads on the main thread is allowed.
                            mCache.put(source, drawable);
                        } catch (Exception e) {
                            // A failed open, read or decode lands here, including a null drawable
                            // failing at setBounds; nothing is cached, so the next bind of that
                            // title tries again.
                            e.printStackTrace();
                            return false;
                        }
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // Redraws only when the download succeeded, so a failed image does not
                        // start another download at once. It redraws every row so their titles
                        // are rebuilt through the image getter.
                        if (result) {
                            // mAdapter is set at this point, because getDrawable only runs while
                            // the adapter is binding a row.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }.execute();
                // 图片加载完成前先返回一个空的占位图
                Drawable drawable = new BitmapDrawable(getResources());
                // Zero bounds keep the placeholder from taking up any width, so the title lays out
                // as plain text until the real image arrives.
                drawable.setBounds(0, 0, 0, 0);
                return drawable;
            }

        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be looked up after setContentView, and the adapter cannot exist until the
        // list request below returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rkgk_award);

        animLayout = (ViewGroup) findViewById(R.id.anim_layout);
        mAwardListView = (ListView) findViewById(R.id.award_list);
        mBcoin = (TextView) findViewById(R.id.bcoin_tv);
        mIngot = (TextView) findViewById(R.id.ingot_tv);
        // Concatenating with an empty string turns the numeric balance into text; it shows the
        // balance as of opening and changes only when an animation ends.
        mBcoin.setText("" + DataCenter.getDataCenter().getbCoin());
        mIngot.setText("" + DataCenter.getDataCenter().getIngot());

        mBcoinIv = (ImageView) findViewById(R.id.rkgk_bcoin_iv);
        mIngotIv = (ImageView) findViewById(R.id.rkgk_diamond_iv);

        mBcoin.setOnClickListener(new SoundClickListener() {

            @Override
            public void onSoundClick(View v) {
                startActivity(new Intent(AwardActivity.this, RechargeActivity.class));
            }
        });

        mIngot.setOnClickListener(new SoundClickListener() {

            @Override
            public void onSoundClick(View v) {
                startActivity(new Intent(AwardActivity.this, ExchangeActivity.class));
            }
        });

        // Shown before the request so the dialog covers the wait; both callbacks below dismiss it.
        mDialog = ProgressDialog.newInstance();
        mDialog.show();

        // 先获取福利Item
        AwardModule.getAwardList(new DefaultHttpRequestCallback<AwardResult>() {

            @Override
            public void onSuccess(AwardResult result) {
                mDialog.dismiss();
                // The adapter keeps this result and later edits its items in place through
                // updateAwardData.
                mAdapter = new AwardAdapter(result);
                mAwardListView.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(int restCode, Throwable throwable) {
                // On failure no adapter is set, so the list stays empty and only the toast
                // explains why.
                mDialog.dismiss();
                ToastUtils.showToast(getResources().getString(R.string.rkgk_nonetwork),
                        AwardActivity.this);
                // The inherited failure handling still runs after the local dismiss and toast.
                super.onFailure(restCode, throwable);
            }

        });

        findViewById(R.id.back).setOnClickListener(new SoundClickListener() {

            @Override
            public void onSoundClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the cached title images along with the screen.
        mCache.evictAll();
    }

    /**
     * Runs in two chained stages. The first, 500 ms long, moves the overlay icon from the row to
     * the screen centre and doubles its size. After a 200 ms pause, the second, 1500 ms long,
     * spins it three turns about Y while shrinking it onto the destination. At the end the overlay
     * is removed and mBcoin is refreshed.
     */
    private void animBicon(int resId, ItemLocation srcItemLocation, ItemLocation destItemLocation) {
        final ImageView imageView = new ImageView(this);
        // A new throwaway view is made for each claim, so several flights can run at once.
        imageView.setBackgroundResource(resId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(srcItemLocation.getWidth(),
                srcItemLocation.getHeight());
        // The margins take screen coordinates from getLocationOnScreen, so the overlay starts on
        // the row icon only when animLayout's origin is at the screen's top-left.
        params.leftMargin = srcItemLocation.getLeft();
        params.topMargin = srcItemLocation.getTop();
        animLayout.addView(imageView, params);
        long time = 1500;
        // With a single value, ofFloat animates from the property's current value, so this goes
        // from 0 to 1080 degrees.
        ValueAnimator rotateAnim = ObjectAnimator.ofFloat(imageView, "rotationY", 1080);
        rotateAnim.setDuration(time);
        rotateAnim.setInterpolator(new LinearInterpolator());

        // Translation is measured from the laid-out position at the source. The destination offset
        // subtracts half the destination width: for example, a source left of 100 and a
        // destination left of 600 with width 40 give 600 - 100 - 20 = 480.
        ValueAnimator transXAnim = ObjectAnimator.ofFloat(imageView, "translationX",
                (destItemLocation.getLeft() - srcItemLocation.getLeft())
                        - destItemLocation.getWidth() / 2);
        transXAnim.setDuration(time);
        transXAnim.setInterpolator(new LinearInterpolator());

        ValueAnimator transYAnim = ObjectAnimator.ofFloat(imageView, "translationY",
                (destItemLocation.getTop() - srcItemLocation.getTop())
                        - destItemLocation.getHeight() / 2);
        transYAnim.setDuration(time);
        transYAnim.setInterpolator(new LinearInterpolator());

        // The 1.0f factor forces float division; a 40-wide target from an 80-wide source gives
        // 0.5, where integer division would give 0.
        ValueAnimator scaleXAnim = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f
                * destItemLocation.getWidth() / srcItemLocation.getWidth());
        scaleXAnim.setDuration(time);
        scaleXAnim.setInterpolator(new LinearInterpolator());

        ValueAnimator scaleYAnim = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f
                * destItemLocation.getHeight() / srcItemLocation.getHeight());
        scaleYAnim.setDuration(time);
        scaleYAnim.setInterpolator(new LinearInterpolator());

        final AnimatorSet animatorSet = new AnimatorSet();
        // All five animators share the same duration and linear timing, so spin, travel and shrink
        // finish together.
        animatorSet.playTogether(rotateAnim, transXAnim, transYAnim, scaleXAnim, scaleYAnim);
        // The 200 ms delay holds the enlarged icon at the centre between the two stages.
        animatorSet.setStartDelay(200);
        // 添加动画监听
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The overlay is removed only on a normal end; onAnimationCancel does nothing, so
                // a cancelled flight leaves it in animLayout.
                animLayout.removeView(imageView);
                // The displayed count is read again from DataCenter rather than computed from the
                // award.
                mBcoin.setText("" + DataCenter.getDataCenter().getbCoin());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        // Centres the icon horizontally: with a screen width of 720 and a source 80 wide at left
        // 40, the value is 360 - 40 - 40 = 280. The half width uses integer division.
        ValueAnimator transAnim = ObjectAnimator.ofFloat(imageView, "translationX",
                screenWidth / 2.0f - srcItemLocation.getWidth() / 2 - srcItemLocation.getLeft());
        transAnim.setDuration(500);
        transAnim.setInterpolator(new AccelerateInterpolator());

        ValueAnimator transYAnim01 = ObjectAnimator.ofFloat(imageView, "translationY",
                screenHeight / 2.0f - srcItemLocation.getHeight() / 2 - srcItemLocation.getTop());
        transYAnim01.setDuration(500);
        transYAnim01.setInterpolator(new AccelerateInterpolator());

        // Scaling pivots on the view's centre by default, so doubling keeps the icon centred where
        // the translations put it.
        ValueAnimator scaleXAnim01 = ObjectAnimator.ofFloat(imageView, "scaleX", 2);
        scaleXAnim01.setDuration(500);
        scaleXAnim01.setInterpolator(new AccelerateInterpolator());

        ValueAnimator scaleYAnim01 = ObjectAnimator.ofFloat(imageView, "scaleY", 2);
        scaleYAnim01.setDuration(500);
        scaleYAnim01.setInterpolator(new AccelerateInterpolator());
        final AnimatorSet animatorSet01 = new AnimatorSet();
        // This first stage runs immediately; the second set begins its start delay only from this
        // set's end callback.
        animatorSet01.playTogether(transAnim, transYAnim01, scaleXAnim01, scaleYAnim01);
        // 添加动画监听
        animatorSet01.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Because the second stage's animators were given only end values, they start from
                // where this stage left translation and scale.
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSet01.start();

    }

    /**
     * Follows the same two-stage path as animBicon, but the second stage takes 1200 ms with no
     * rotation. Its travel accelerates, and at the end mIngot is refreshed instead of mBcoin.
     */
    private void animIngot(int resId, ItemLocation srcItemLocation, ItemLocation destItemLocation) {
        final ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(resId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(srcItemLocation.getWidth(),
                srcItemLocation.getHeight());
        params.leftMargin = srcItemLocation.getLeft();
        params.topMargin = srcItemLocation.getTop();
        animLayout.addView(imageView, params);
        long time = 1200;

        ValueAnimator transXAnim = ObjectAnimator.ofFloat(imageView, "translationX",
                (destItemLocation.getLeft() - srcItemLocation.getLeft())
                        - destItemLocation.getWidth() / 2);
        transXAnim.setDuration(time);
        // Travel accelerates while the scale below stays linear, so the icon shrinks steadily and
        // speeds up toward the counter.
        transXAnim.setInterpolator(new AccelerateInterpolator());

        ValueAnimator transYAnim = ObjectAnimator.ofFloat(imageView, "translationY",
                (destItemLocation.getTop() - srcItemLocation.getTop())
                        - destItemLocation.getHeight() / 2);
        transYAnim.setDuration(time);
        transYAnim.setInterpolator(new AccelerateInterpolator());

        ValueAnimator scaleXAnim = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f
                * destItemLocation.getWidth() / srcItemLocation.getWidth());
        scaleXAnim.setDuration(time);
        scaleXAnim.setInterpolator(new LinearInterpolator());

        ValueAnimator scaleYAnim = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f
                * destItemLocation.getHeight() / srcItemLocation.getHeight());
        scaleYAnim.setDuration(time);
        scaleYAnim.setInterpolator(new LinearInterpolator());

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(transXAnim, transYAnim, scaleXAnim, scaleYAnim);
        // The same 200 ms pause at the centre as the mBcoin flight.
        animatorSet.setStartDelay(200);
        // 添加动画监听
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // As in animBicon, only a normal end removes the overlay and rewrites the count.
                animLayout.removeView(imageView);
                mIngot.setText("" + DataCenter.getDataCenter().getIngot());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        ValueAnimator transAnim = ObjectAnimator.ofFloat(imageView, "translationX",
                screenWidth / 2.0f - srcItemLocation.getWidth() / 2 - srcItemLocation.getLeft());
        transAnim.setDuration(500);
        transAnim.setInterpolator(new AccelerateInterpolator());

        ValueAnimator transYAnim01 = ObjectAnimator.ofFloat(imageView, "translationY",
                screenHeight / 2.0f - srcItemLocation.getHeight() / 2 - srcItemLocation.getTop());
        transYAnim01.setDuration(500);
        transYAnim01.setInterpolator(new AccelerateInterpolator());

        ValueAnimator scaleXAnim01 = ObjectAnimator.ofFloat(imageView, "scaleX", 2);
        scaleXAnim01.setDuration(500);
        scaleXAnim01.setInterpolator(new AccelerateInterpolator());

        ValueAnimator scaleYAnim01 = ObjectAnimator.ofFloat(imageView, "scaleY", 2);
        scaleYAnim01.setDuration(500);
        scaleYAnim01.setInterpolator(new AccelerateInterpolator());
        final AnimatorSet animatorSet01 = new AnimatorSet();
        animatorSet01.playTogether(transAnim, transYAnim01, scaleXAnim01, scaleYAnim01);
        // 添加动画监听
        animatorSet01.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        // Starts the centre stage; the delayed flight to mIngotIv follows from its end callback.
        animatorSet01.start();
    }

    /**
     * 显示奖励Item列表的适配器
     */
    private class AwardAdapter extends BaseAdapter {

        /**
         * The backing list; updateAwardData writes into its items and every getView reads from it
         * again.
         */
        private AwardResult awardResult;
        private LayoutInflater layoutInflater;

        public AwardAdapter(AwardResult awardResult) {
            this.awardResult = awardResult;
            layoutInflater = LayoutInflater.from(AwardActivity.this);
        }

        @Override
        public int getCount() {
            // Counts straight from the result's list, so it reflects changes made by
            // updateAwardData.
            return awardResult.getAwardList().size();
        }

        @Override
        public Object getItem(int position) {
            return awardResult.getAwardList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows use their position as their id.
            return position;
        }

        /**
         * Reuses row views through a ViewHolder in the tag. Every field that a reused row could
         * carry over is set again here, including button visibility at the end.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated without a parent, so the item layout's own layout parameters are not
                // applied against the list.
                convertView = layoutInflater.inflate(R.layout.rkgk_award_item, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
                viewHolder.btn1 = (Button) convertView.findViewById(R.id.btn1);
                viewHolder.btn2 = (Button) convertView.findViewById(R.id.btn2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final AwardItem item = (AwardItem) awardResult.getAwardList().get(position);
            final String awardId = item.getAwardId();
            // The row icon is loaded asynchronously by the shared ImageLoader.
            ImageLoader.getInstance().displayImage(item.getAwardIcon(), viewHolder.icon);
            // Stored on the holder so the claim callback can choose which balance to animate
            // toward.
            viewHolder.awardType = item.getAwardType();
            // The click reads the holder back from the button's tag instead of capturing it, which
            // fits holders that move between rows.
            viewHolder.btn1.setTag(viewHolder);

            // 若有Html标签表示要展示图片
            viewHolder.title.setText(Html.fromHtml(item.getAwardTitle(), imgGetter, null));
            // The description is parsed without an image getter, so any image tags in it are not
            // downloaded.
            viewHolder.desc.setText(Html.fromHtml(item.getAwardDesc()));

            // Button states: 1 claims, 2 opens the details dialog on btn2, 3 invites, 4 shares.
            // Any other value leaves btn1's text and listener as they were and only changes
            // visibility below.
            switch (item.getButtonState()) {
                case 1:
                    viewHolder.btn1.setText("领取");
                    viewHolder.btn1.setOnClickListener(new SoundClickListener() {

                        @Override
                        public void onSoundClick(View v) {
                            final ViewHolder btn1ViewHolder = (ViewHolder) v.getTag();
                            mDialog = ProgressDialog.newInstance();
                            mDialog.show();
                            // Claims by awardId; the response is the row's new content.
                            AwardModule.getAward(awardId, new DefaultHttpRequestCallback<AwardItem>() {

                                @Override
                                public void onSuccess(AwardItem result) {
                                    mDialog.dismiss();
                                    ImageView iconIv = btn1ViewHolder.icon;
                                    // 获得icon的位置坐标
                                    int[] location = new int[2];
                                    // The array is filled again for the destination icon below, so
                                    // the source coordinates must be copied into mIconLocation
                                    // first.
                                    iconIv.getLocationOnScreen(location);
                                    mIconLocation = new ItemLocation(location[0], location[1],
                                            iconIv.getWidth(), iconIv.getHeight());

                                    // Type 1 flies to mBcoinIv and type 2 to mIngotIv; any other
                                    // type skips the animation but still refreshes the row.
                                    if (btn1ViewHolder.awardType == 1) {
                                        mBcoinIv.getLocationOnScreen(location);
                                        // 初始化动画View的位置
                                        mBcoinDestLocation = new ItemLocation(location[0], location[1],
                                                mBcoinIv.getWidth(), mBcoinIv.getHeight());
                                        animBicon(R.drawable.rkgk_bcoin_icon, mIconLocation, mBcoinDestLocation);
                                    } else if (btn1ViewHolder.awardType == 2){
                                        mIngotIv.getLocationOnScreen(location);
                                        // 初始化动画View的位置
                                        mIngotDestLocation = new ItemLocation(location[0], location[1],
                                                mIngotIv.getWidth(), mIngotIv.getHeight());
                                        animIngot(R.drawable.rkgk_blue_diamonds_icon, mIconLocation, mIngotDestLocation);
                                    }
                                    
                                    // 更新Item
                                    updateAwardData(result);
                                }

                                @Override
                                public void onFailure(int restCode, Throwable throwable) {
                                    mDialog.dismiss();
                                    ToastUtils.showToast(
                                            getResources().getString(R.string.rkgk_nonetwork),
                                            AwardActivity.this);
                                    super.onFailure(restCode, throwable);
                                }

                            });
                        }

                    });
                    break;

                case 2:
                    // State 2 is the only one that hides btn1 and shows btn2; the check after the
                    // switch restores the opposite for every other state.
                    viewHolder.btn1.setVisibility(View.GONE);
                    viewHolder.btn2.setVisibility(View.VISIBLE);
                    viewHolder.btn2.setOnClickListener(new SoundClickListener() {

                        @Override
                        public void onSoundClick(View v) {
                            mDialog = ProgressDialog.newInstance();
                            mDialog.show();
                            // Fetches details for this award and shows them in AwardInfoDailog
                            // once they arrive.
                            AwardModule.getAwardInfo(awardId,
                                    new DefaultHttpRequestCallback<AwardInfo>() {

                                        @Override
                                        public void onSuccess(AwardInfo result) {
                                            mDialog.dismiss();
                                            new AwardInfoDailog(AwardActivity.this, result).show();
                                        }

                                        @Override
                                        public void onFailure(int restCode, Throwable throwable) {
                                            mDialog.dismiss();
                                            ToastUtils.showToast(
                                                    getResources().getString(R.string.rkgk_nonetwork),
                                                    AwardActivity.this);
                                            super.onFailure(restCode, throwable);
                                        }

                                    });
                        }

                    });
                    break;

                case 3:
                    viewHolder.btn1.setText("邀请");
                    viewHolder.btn1.setOnClickListener(new SoundClickListener() {

                        @Override
                        public void onSoundClick(View v) {
                            // Concatenating with an empty string turns a null invite text into the
                            // string "null" instead of passing null.
                            ShareUtil.sendSharedInvitation(AwardActivity.this, item.getInviteText()
                                    + "", null, 10);
                        }
                    });
                    break;

                case 4:
                    viewHolder.btn1.setText("分享");
                    viewHolder.btn1.setOnClickListener(new SoundClickListener() {

                        @Override
                        public void onSoundClick(View v) {
                            // The share reward is requested only when sendSharedInvitation returns
                            // true. This request shows no progress dialog and on success only
                            // refreshes the row.
                            if (ShareUtil.sendSharedInvitation(AwardActivity.this, item
                                    .getShareText() + "", null, 11)) {
                                AwardModule.getAwardShare(new DefaultHttpRequestCallback<AwardItem>() {

                                    @Override
                                    public void onSuccess(AwardItem result) {
                                        updateAwardData(result);
                                    }

                                    @Override
                                    public void onFailure(int restCode, Throwable throwable) {
                                        ToastUtils.showToast(
                                                getResources().getString(R.string.rkgk_nonetwork),
                                                AwardActivity.this);
                                        super.onFailure(restCode, throwable);
                                    }

                                });
                            }
                        }

                    });
                    break;

                default:
                    break;
            }
            // Resets a reused row that last showed state 2, so only rows in state 2 keep btn2
            // visible.
            if (item.getButtonState() != 2) {
                viewHolder.btn1.setVisibility(View.VISIBLE);
                viewHolder.btn2.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Finds the first item whose awardId equals the returned one and copies its description,
         * icon, title and button state. Award type and invite or share texts are kept. With no
         * match nothing changes, but the list still redraws.
         */
        private void updateAwardData(AwardItem awardItem) {
            for (AwardItem item : awardResult.getAwardList()) {
                // The stored item's id is the receiver of equals, so a list item with a null id
                // would throw here.
                if (item.getAwardId().equals(awardItem.getAwardId())) {
                    item.setAwardDesc(awardItem.getAwardDesc());
                    item.setAwardIcon(awardItem.getAwardIcon());
                    item.setAwardTitle(awardItem.getAwardTitle());
                    item.setButtonState(awardItem.getButtonState());
                    break;
                }
            }
            // Redrawing rebinds every visible row, which also reruns the title image lookup.
            notifyDataSetChanged();
        }

        /**
         * Caches a row's child views and the award type of the item last bound to it.
         */
        class ViewHolder {
            ImageView icon;
            TextView title;
            TextView desc;
            Button btn1;
            Button btn2;
            int awardType;
        }
    }
}
