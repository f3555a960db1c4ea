/*
 * Shows an in-battle ranking list whose rows hold an avatar loaded from a URL, a player name, and
 * a state icon with a matching background. setData has to run before the list view asks for rows,
 * because getCount returns the count it records and getView reads the string arrays it stores.
 * Each array carries the avatar URL, the name and a numeric state written as text.
 */
package com.gallalia.gk.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RankInBattleAdapter extends BaseAdapter {

    private int mCount;// 列表项的数量
    private ArrayList<String[]> mDataArray;// [0]:是游戏头像的网址[1]:是玩家的游戏名称[2]：是游戏状态，
    private JSONArray mArrayData;
    private int mPlayerIndex;// 玩家自己的索引
    private LayoutInflater mInflater;

    @Override
    public int getCount() {
        // Returns the size recorded by setData, which is zero until setData is first called.
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup container){
        ViewHolder holder;
        // Only a fresh row is inflated and has its children looked up; a recycled row reuses the
        // holder kept in its tag.
        if(view == null){
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.rkgk_in_battle_rank_item_layout, null);
            holder = new ViewHolder();
            holder.avatar =(ImageView)view.findViewById(R.id.rkgk_in_battle_rank_item_avatar_iv);
            holder.name = (TextView)view.findViewById(R.id.rkgk_in_battle_rank_item_name_tv);
            holder.state = (ImageView)view.findViewById(R.id.rkgk_in_battle_rank_item_state_iv);

            view.setId(position);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        // Each array needs at least three elements, since indexes 0, 1 and 2 are all read for
        // every row.
        ImageLoader.getInstance().displayImage(
                mDataArray.get(position)[0], holder.avatar);
        holder.name.setText(mDataArray.get(position)[1]);

        // The state text must parse as an integer or Integer.parseInt throws
        // NumberFormatException. States 1, 2 and 3 select the win, in-progress and loss images
        // with their backgrounds; any other value leaves the row's background and state icon as
        // they already were.
        int nState = Integer.parseInt(mDataArray.get(position)[2]);
        switch (nState) {
            case 1:
                view.setBackgroundResource(R.drawable.rkgk_in_battle_rank_bg_1_img);
                holder.state.setImageResource(R.drawable.rkgk_in_battle_rank_win_img);
                break;
            case 2:
                view.setBackgroundResource(R.drawable.rkgk_in_battle_rank_bg_2_img);
                holder.state.setImageResource(R.drawable.rkgk_in_battle_rank_process_img);
                break;
            case 3:
                view.setBackgroundResource(R.drawable.rkgk_in_battle_rank_bg_3_img);
                holder.state.setImageResource(R.drawable.rkgk_in_battle_rank_loss_img);
                break;
            default:
                break;
            }

            return (View) view;
    }


    /**
     * The given list is kept by reference and its size is fixed into the count here, so items
     * added to it later are not counted until setData is called again.
     */
    public void setData(ArrayList<String[]> array) throws JSONException{
        // 这里array的结构为：[][][] => [[a,b,c],[a,b,c],...],a表示代表人物的url
        // ,b,玩家名字,c玩家游戏状态
        mCount = array.size();
        mDataArray = array;
    }

    public void setPlayerIndex(int index){
        //设置当前玩家的索引
        this.mPlayerIndex = index;
    }

    public void setLayoutInflater(LayoutInflater inflater){
        this.mInflater=inflater;
    }


    private class ViewHolder{
        ImageView avatar;
        TextView name;
        ImageView state;
    }

}
