/*
 * Shows the stored alarm messages as a list screen. onCreate loads the show-flagged messages from
 * the MessageManage singleton and then binds them through MessageAdapter, which parses each
 * message's JSON data into a MessageResult to fill a recycled row. Tapping a row marks it read,
 * both in memory and in the saved file, and then opens MessageDetailFragment with that message's
 * URL. Every call to finish() reports result code 101 to the caller.
 */
package com.gallalia.gk.app.message;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.message.MessageResult;
import com.gallalia.gk.tools.DateUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 * 
 */
public class MessageActivity extends FatherFragmentActivity {

	private ListView mListView;

	private MessageManage messageManage;

	private ArrayList<AlarmMessage> mAlarmMessageList;

	private MessageAdapter mMessageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_message_layout);

		mListView = (ListView) findViewById(R.id.message_lv);

		findViewById(R.id.back_btn).setOnClickListener(
				new SoundClickListener() {

					@Override
					public void onSoundClick(View v) {
						finish();
					}
				});
		// loadData must run before the adapter is attached, because getCount reads
		// mAlarmMessageList straight away.
		loadData();
		mMessageAdapter = new MessageAdapter();
		mListView.setAdapter(mMessageAdapter);
	}

	@Override
	public void finish() {
		// This is set on every finish(), whether it comes from the back button listener or from
		// elsewhere, so the opener always receives 101.
		setResult(101);
		super.finish();
	}

	private void loadData() {
		messageManage = MessageManage.getInstance();
		messageManage.readSDToList(this);
		// getMessageList returns a new list that holds only the show-flagged entries, but those
		// entries are the same objects as in the manager's list at this moment.
		mAlarmMessageList = messageManage.getMessageList();
	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAlarmMessageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAlarmMessageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageActivity.this)
						.inflate(R.layout.rkgk_message_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.position = position;

				viewHolder.avatarIV = (ImageView) convertView
						.findViewById(R.id.avatar_iv);
				viewHolder.newMessageTagIV = (ImageView) convertView
						.findViewById(R.id.newmessage_tag_iv);
				viewHolder.nicknameTV = (TextView) convertView
						.findViewById(R.id.nickname_tv);
				viewHolder.timeTV = (TextView) convertView
						.findViewById(R.id.time_tv);
				viewHolder.contentTV = (TextView) convertView
						.findViewById(R.id.content_tv);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// This is reset on every bind because a recycled row view keeps the holder of the row
			// it showed before, and the click listener reads this field to find its message.
			viewHolder.position = position;

			AlarmMessage alarmMessage = mAlarmMessageList.get(position);

			// 解析消息数据
			JSONObject json = null;
			// On a parse error the stack trace is printed and json stays null when it is handed to
			// the factory.
			try {
				json = new JSONObject(alarmMessage.getData());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			final MessageResult message = GacObject.Factory.create((JSONObject) json, MessageResult.class);

			if (alarmMessage.isRead()) {
				viewHolder.newMessageTagIV.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.newMessageTagIV.setVisibility(View.VISIBLE);
			}
			if (!"".equals(message.getSenderAvatar())) {
				ImageLoader.getInstance().displayImage(
						message.getSenderAvatar(), viewHolder.avatarIV);
			} else {
				// With no avatar URL, the pending load is cancelled and the image is cleared, so a
				// recycled row neither keeps nor later receives the previous row's avatar.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.avatarIV);
				viewHolder.avatarIV.setImageDrawable(null);
			}
			viewHolder.nicknameTV.setText(message.getSenderNickname());
			// Send time is in seconds, hence the multiplication by 1000. When mOrientation is 0,
			// the full date and time are shown; otherwise a message sent today shows only HH:mm:ss
			// and an older one shows only yyyy-MM-dd.
			if (mOrientation == 0) {
				viewHolder.timeTV.setText(DateUtils.formatDate(
						message.getSendTime() * 1000, "yyyy-MM-dd HH:mm:ss"));
			} else {
				String date = (String) DateUtils.formatDate(message.getSendTime() * 1000,
						"yyyy-MM-dd");
				String currentDate = (String) DateUtils.formatDate(
						System.currentTimeMillis(), "yyyy-MM-dd");
				if (currentDate.equals(date)) {
					String time = (String) DateUtils.formatDate(
							message.getSendTime() * 1000, "HH:mm:ss");
					viewHolder.timeTV.setText(time);
				} else {
					viewHolder.timeTV.setText(date);
				}
			}
			viewHolder.contentTV.setText(message.getMessageTitle());
			
			// This is captured on each bind, so the listener set just below opens the URL of the
			// message that currently occupies this row.
			final String url =message.getMessageUrl();
					
			
			convertView.setOnClickListener(new SoundClickListener() {

				@Override
				public void onSoundClick(View v) {
					ViewHolder viewHolder = (ViewHolder) v.getTag();
					AlarmMessage alarmMessage = mAlarmMessageList.get(viewHolder.position);
					// Only an unread message triggers a rewrite of the file. The tag is hidden at
					// once, and notifyDataToSD marks the message by id, so the update also reaches
					// the manager's list if that list was reloaded in the meantime.
					if (!alarmMessage.isRead()) {
						viewHolder.newMessageTagIV
								.setVisibility(View.INVISIBLE);
						alarmMessage.setRead(true);
						messageManage.notifyDataToSD(MessageActivity.this,
								alarmMessage.getId());
					}
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					MessageDetailFragment.newInstance(url).show(ft, "message_detail");

				}
			});

			return convertView;
		}

	}

	class ViewHolder {
		/**
		 * 当前位置
		 */
		int position;

		ImageView avatarIV;
		ImageView newMessageTagIV;
		TextView nicknameTV;
		TextView timeTV;
		TextView contentTV;

	}
}
