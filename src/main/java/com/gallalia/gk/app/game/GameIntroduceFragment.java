/*
 * Shows a full-screen dialog describing one game, identified by an app id carried in the fragment
 * arguments. newInstance stores the id, onCreate reads it back, onCreateView binds the views, and
 * onActivityCreated requests the game details while a progress bar stands in for the hidden
 * content. When the details arrive, the text fields are filled, the screenshot list is swapped in
 * and the horizontal screenshot adapter is refreshed. The download button is then wired to report
 * the download and open the download URL. A touch listener on the screenshot strip decides from
 * each move's direction whether the outer scroll view may take over the gesture.
 */
package com.gallalia.gk.app.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.GameModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.game.GameIntroduce;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.widget.HorizontalListView;

public class GameIntroduceFragment extends DialogFragment {
    private ImageView mIconIV;
    private TextView mNameTV;
    private TextView mDownloadNumTV;
    private TextView mApkSizeTV;
    private TextView mApkVersionTV;
    private TextView mApkDescTV;
    private Button mDownloadBtn;
    private HorizontalListView mListView;
    private ProgressBar mloadBar;

    private ScreenshotAdapter mScreenshotAdapter;
    /**
     * Starts empty so getCount returns 0 before the details arrive; onSuccess replaces the
     * reference rather than filling this list.
     */
    private GacObjectList<String> screenshotList = GacObject.Factory.createList(String.class);
    private ScrollView mScrollView;
    /**
     * Stays empty until onCreate reads the "app_id" argument.
     */
    private String appId = "";

    /**
     * Puts the id in the arguments Bundle, which the framework keeps when it re-creates the
     * fragment, so onCreate can always read it back.
     */
    public static GameIntroduceFragment newInstance(String appId) {
        GameIntroduceFragment mMyGameFragment = new GameIntroduceFragment();
        Bundle bundle=new Bundle();
        bundle.putString("app_id", appId);
        mMyGameFragment.setArguments(bundle);
        return mMyGameFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which is why it sits in onCreate; the
        // full-screen no-title theme makes the dialog cover the whole screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        // Requires construction through newInstance; without arguments getArguments() is null and
        // this line throws.
        appId = getArguments().getString("app_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view itself.
        View view = inflater.inflate(R.layout.rkgk_game_introduce_view, container, false);
        mIconIV = (ImageView) view.findViewById(R.id.game_icon_iv);
        mNameTV = (TextView) view.findViewById(R.id.game_name_tv);
        mDownloadNumTV = (TextView) view.findViewById(R.id.game_download_num_tv);
        mApkSizeTV = (TextView) view.findViewById(R.id.apk_size_tv);
        mApkVersionTV = (TextView) view.findViewById(R.id.apk_version_tv);
        mApkDescTV = (TextView) view.findViewById(R.id.game_desc_tv);
        mApkDescTV = (TextView) view.findViewById(R.id.game_desc_tv);
        mDownloadBtn = (Button) view.findViewById(R.id.download_btn);
        mListView = (HorizontalListView) view.findViewById(R.id.screenshot_lv);
        mScrollView = (ScrollView) view.findViewById(R.id.scrollview);
        mloadBar = (ProgressBar) view.findViewById(R.id.game_load_progressbar);

        view.findViewById(R.id.back_btn).setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                //返回键
                GameIntroduceFragment.this.dismiss();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is attached before the request, so the strip first renders with zero items.
        mScreenshotAdapter = new ScreenshotAdapter();
        mListView.setAdapter(mScreenshotAdapter);
        // Loading state: onSuccess reverses both visibilities, while onFailure only hides the
        // progress bar, so after a failed request the content stays hidden.
        mScrollView.setVisibility(View.GONE);
        mloadBar.setVisibility(View.VISIBLE);
        GameModule.getGameIntroduce(appId, new DefaultHttpRequestCallback<GameIntroduce>() {
            @Override
            public void onSuccess(GameIntroduce result) {
                mScrollView.setVisibility(View.VISIBLE);
                mloadBar.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(result.getIcon(), mIconIV);
                mNameTV.setText(result.getName());
                // Builds a labelled string around the numeric count, e.g. a count of 1200 appears
                // between the label prefix and suffix.
                mDownloadNumTV.setText("下载：" + String.valueOf(result.getDownloadNum()) + "次");
                mApkSizeTV.setText("大小：" + result.getSize());
                mApkVersionTV.setText("版本：" + result.getVersion());
                mApkDescTV.setText(result.getDesc());
                // The adapter reads this field on every call, so replacing the reference and then
                // calling notifyDataSetChanged is enough to show the new screenshots.
                screenshotList = result.getScreenshotList();

                mScreenshotAdapter.notifyDataSetChanged();

                // Captured as final so the click listener uses the URL from this particular
                // result.
                final String downloadUrl = result.getAndroidUrl();
                // The click listener is attached only once details have loaded.
                mDownloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the download to the server; the browser launch below neither
                        // waits for nor depends on this reply.
                        GameModule.submitGameDownload(appId, new RestCallback<GacRestObject>() {
                            @Override
                            public void onSuccess(GacRestObject result) {

                            }

                            @Override
                            public void onFailure(int restCode, Throwable throwable) {

                            }
                        });
                        // With a null URL no intent is started, but the download report above has
                        // still been sent.
                        if (downloadUrl != null) {
                            // An ACTION_VIEW intent with the URL lets the system choose an app,
                            // such as a browser, to handle it.
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(downloadUrl));
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int restCode, Throwable throwable) {
                super.onFailure(restCode, throwable);
                mloadBar.setVisibility(View.GONE);
            }
        });
        // Resolves the conflict between the horizontal screenshot strip and the vertical outer
        // ScrollView by deciding, move by move, which of them handles the drag.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            // Last recorded touch position; reset to 0 when a gesture ends.
            int x = 0;
            int y = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Blocking interception on every event keeps the scroll view from claiming the
                // gesture at ACTION_DOWN, before any direction is known.
                requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = (int) event.getX();
                        y = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Small moves are consumed without updating x and y, so jitter builds up
                        // against the same reference point until it passes the threshold. For
                        // example, dx=3, dy=1 gives 9+1=10, which is rejected, while dx=3, dy=2
                        // gives 13 and passes.
                        if (!isValid(x, y, (int) event.getX(), (int) event.getY())) {
                            return true;
                        }
                        // A mostly vertical move lets the scroll view intercept and scroll the
                        // page; a horizontal move keeps it blocked so the strip scrolls.
                        if (isVertical(x, y, (int) event.getX(), (int) event.getY())) {
                            requestDisallowInterceptTouchEvent(false);
                        } else {
                            requestDisallowInterceptTouchEvent(true);
                        }
                        // Moving the reference point means each direction check compares
                        // consecutive accepted positions rather than the gesture's start.
                        x = (int) event.getX();
                        y = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Releases the scroll view once the gesture ends, so the next gesture
                        // starts from a clean state.
                        requestDisallowInterceptTouchEvent(false);
                        x = 0;
                        y = 0;
                        break;
                }

                // Returning false lets the list view still process the event for its own
                // scrolling.
                return false;
            }

            // Forwards the flag to the outer ScrollView; true stops it from intercepting the
            // current touch stream.
            private void requestDisallowInterceptTouchEvent(boolean allow) {
                mScrollView.requestDisallowInterceptTouchEvent(allow);

            }

            private boolean isVertical(int beginX, int beginY, int endX, int endY) {

                // Compares absolute deltas: dx=5, dy=8 counts as vertical, and a tie such as
                // dx=dy=4 counts as horizontal.
                return Math.abs(beginX - endX) < Math.abs(beginY - endY);
            }

            private boolean isValid(int beginX, int beginY, int endX, int endY) {
                // Uses the squared distance to avoid a square root, so the threshold of 10
                // corresponds to a move of roughly 3.2 pixels.
                return (beginX - endX) * (beginX - endX) + (beginY - endY) * (beginY - endY) > 10;
            }
        });

    }

    /**
     * Supplies one fixed-size screenshot cell per URL in screenshotList, reading the field on each
     * call.
     */
    class ScreenshotAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return screenshotList.size();
        }

        @Override
        public Object getItem(int position) {
            return screenshotList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cell size comes from AppUtils.getPixels for 270 by 160, which gives a landscape
            // slot.
            final int width = AppUtils.getPixels(270, getActivity());
            final int height = AppUtils.getPixels(160, getActivity());
            if (convertView == null) {
                // The ImageView is wrapped in a LinearLayout so that the margins in its
                // LinearLayout.LayoutParams are honoured, spacing the screenshots apart.
                LinearLayout layout = new LinearLayout(getActivity());
                final ImageView view = new ImageView(getActivity());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                int intervalWidth = AppUtils.getPixels(10, getActivity());
                params.setMargins(intervalWidth, 0, intervalWidth, 0);
                view.setLayoutParams(params);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setBackgroundResource(R.drawable.rkgk_gameshot_default_bg);
                layout.addView(view);
                convertView = layout;
                // The tag holds the inner ImageView, so recycled cells reuse it without searching
                // the hierarchy.
                convertView.setTag(view);
            }
            final ImageView imageView = (ImageView) convertView.getTag();
            try {
                // ImageLoader fetches asynchronously; the listener replaces the default display
                // with its own bitmap handling.
                ImageLoader.getInstance().displayImage(screenshotList.get(position), imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                        int bmpHeight = bmp.getHeight();
                        int bmpWidth = bmp.getWidth();
                        // Clears the current drawable before the new bitmap is set, leaving the
                        // default background visible behind it.
                        imageView.setImageDrawable(null);
                        // 竖图旋转为横图显示
                        if (bmpHeight > bmpWidth) {
                            // For example, a 1080×1920 bitmap rotated by 90 degrees becomes
                            // 1920×1080, which FIT_XY then stretches into the landscape slot with
                            // much less distortion.
                            Matrix mt = new Matrix();
                            mt.postRotate(90);
                            // Produces a rotated, filtered copy; the source bitmap is not changed.
                            Bitmap turnBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, mt, true);
                            imageView.setImageBitmap(turnBmp);
                        } else {
                            imageView.setImageBitmap(bmp);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } catch (Exception e) {
                // Any exception raised while starting the load is printed, and the cell is still
                // returned showing its default background.
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
