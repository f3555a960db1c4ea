/*
 * Fills a ListView with one row per non-free battle result, showing rank, nickname, a crown icon
 * and two game counts. Rows reuse inflated views through a ViewHolder kept in the view's tag. Each
 * getView call first resets colours and backgrounds to the plain style, then writes that row's
 * values, so recycled rows carry no styling from their previous position.
 */
package com.gallalia.gk.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalia.gk.R;
import com.gallalia.gk.model.battle.NonFreeBattleResultItem;

import java.util.ArrayList;

/**
 * 对战结果Adapter
 */
public class BattleResultAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so later changes to it appear after
     * notifyDataSetChanged.
     */
    private ArrayList<NonFreeBattleResultItem> result;
    private Context context;

    /**
     * Context is needed both to inflate rows and to load colours and crown drawables.
     */
    public BattleResultAdapter(Context context, ArrayList<NonFreeBattleResultItem> result) {
        this.result = result;
        this.context = context;
    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int position) {
        return result.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across changes to the list.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Look-ups go through the holder, so findViewById runs only when a row is first inflated.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so root layout parameters from the XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.rkgk_battle_result_item, null);
            //查找控件
            viewHolder.nickname = ((TextView) convertView.findViewById(R.id.nick_name));
            viewHolder.bargain = ((TextView) convertView.findViewById(R.id.bargain));
            viewHolder.rank = ((TextView) convertView.findViewById(R.id.rank));
            viewHolder.exp = ((TextView) convertView.findViewById(R.id.exp));
            viewHolder.content = (LinearLayout) convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every row, whatever its rank, gets the same text colour and blue background, and these
        // are set again on each call because the view may be recycled.
        int textColor = context.getResources().getColor(R.color.rkgk_BattleResultAdapter_Tv_not_in_three);
        int textBg = R.drawable.rkgk_blue_bg;
        viewHolder.content.setBackgroundResource(textBg);
        viewHolder.rank.setBackgroundResource(textBg);
        viewHolder.nickname.setTextColor(textColor);
        viewHolder.bargain.setTextColor(textColor);
        viewHolder.rank.setTextColor(textColor);
        viewHolder.exp.setTextColor(textColor);

        //设置名次
        viewHolder.rank.setText("" + result.get(position).getRank());
        //根据名次设置昵称左侧的皇冠图标
        handleRankDrawable(result.get(position).getRank(), viewHolder.nickname);
        //设置昵称
        viewHolder.nickname.setText(result.get(position).getNickname());
        //设置盘数
        viewHolder.exp.setText(result.get(position).getBargain() + "");
        //设置累计盘数
        viewHolder.bargain.setText(result.get(position).getAccuBargain() + "");
        // The exp view shows getBargain and the bargain view shows getAccuBargain.
        return convertView;
    }

    /**
     * Caches one row's child views so recycling skips the lookups.
     */
    private final class ViewHolder {
        TextView nickname;
        TextView bargain;
        TextView rank;
        TextView exp;
        LinearLayout content;
    }


    /**
     * 根据对局的名次设置TextView左侧的皇冠图标
     *
     * @param rank         名次
     * @param battleResult 显示的控件
     */
    private void handleRankDrawable(int rank, TextView battleResult) {

        // Golden is the starting value, so any rank other than 2 or 3 ends up with the golden
        // crown; rank 5, for example, matches no case and keeps it.
        int resourceID = R.drawable.rkgk_imperial_crown_golden;
        switch (rank) {
            case 1:
                resourceID = R.drawable.rkgk_imperial_crown_golden;
                break;
            case 2:
                resourceID = R.drawable.rkgk_imperial_crown_silver;
                break;
            case 3:
                resourceID = R.drawable.rkgk_imperial_crown_copper;
                break;
        }
        // A new Drawable is loaded from resources on every call.
        Drawable drawable = this.context.getResources().getDrawable(resourceID);
        /// 这一步必须要做,否则不会显示.  
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Placed on the left of the nickname; the top, right and bottom slots are cleared.
        battleResult.setCompoundDrawables(drawable, null, null, null);
    }
}
