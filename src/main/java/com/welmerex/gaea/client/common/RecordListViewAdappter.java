/*
 * Lists audio recordings and plays one at a time through the hosting RecordListActivity. The list
 * is held by reference, and each play click changes isPlaying on the items. currentPlayIndex marks
 * the row that is playing, or -1 for none. Each row's ViewHolder keeps the position it was last
 * bound to, so the single click listener made at inflation acts on whatever record the recycled
 * row now shows. After changing the flags the adapter redraws, and getView turns them into the
 * play or pause icons.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.activity.RecordListActivity;

import java.util.ArrayList;

public class RecordListViewAdappter extends BaseAdapter {
	private RecordListActivity mContext;
	/**
	 * The list passed to the constructor is used as is, so changes made here or by callers through
	 * this public field show up on both sides.
	 */
	public ArrayList<RecordInfo> mRecordList;
	public int currentPlayIndex = -1;

	public RecordListViewAdappter(RecordListActivity context,
			ArrayList<RecordInfo> records) {
		this.mContext = context;
		mRecordList = records;
	}

	public int getCount() {
		return mRecordList.size();
	}

	public Object getItem(int position) {
		return mRecordList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		RecordInfo recordItem = mRecordList.get(position);
		final ViewHolder vh;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.record_list_item, null);
			vh = new ViewHolder();
			vh.left_icon = (ImageView) convertView
					.findViewById(R.id.record_left);
			vh.right_icon = (ImageView) convertView
					.findViewById(R.id.record_right);
			vh.text_time = (TextView) convertView.findViewById(R.id.record_time);
			vh.text_date = (TextView) convertView.findViewById(R.id.record_date);
			vh.text_long = (TextView) convertView.findViewById(R.id.record_long);
			
			// Created once per inflated row. It reads vh.position at click time, not the position
			// captured during inflation.
			vh.right_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click on the current row toggles between pause and resume according to the
					// activity's status. After a failed resume the flags are left as they were.
					if (currentPlayIndex == vh.position) {
						if (mContext.getStatus() == RecordListActivity.MEDIA_RUNNING) {
							mContext.pause();
							mRecordList.get(currentPlayIndex).isPlaying = false;
							
						} else if (mContext.getStatus() == RecordListActivity.MEDIA_PAUSED) {
							if (mContext.resume()) {
								
								setPlay(currentPlayIndex);
							}
						}
					} else {
						// Starting another row either fails, which clears every flag and resets
						// the index to -1, or succeeds, and then only that row is marked as
						// playing.
						if(!startPlay(vh.position)) {
							currentPlayIndex = -1;
							setPlay(currentPlayIndex);
							Toast.makeText(mContext, "音频播放失败！", Toast.LENGTH_LONG).show();
							return ;
						}
						currentPlayIndex = vh.position;
						setPlay(vh.position);
					}
					notifyDataSetChanged();
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 复用的行需要记录当前对应的位置
		vh.position = position;

		 if(recordItem.checked){
			 vh.left_icon.setImageResource(R.drawable.record_radio_c);
		 }
		 else{
			 vh.left_icon.setImageResource(R.drawable.record_radio);
		 }
		 
		 if(recordItem.isPlaying){
			 vh.right_icon.setImageResource(R.drawable.record_play_pause);
		 }
		 else{
			 vh.right_icon.setImageResource(R.drawable.record_play);
		 }
		 
		vh.text_date.setText(recordItem.date);
		vh.text_time.setText(recordItem.time);
		vh.text_long.setText(getShowTime(recordItem.totalTime));

		return convertView;
	}
	
	/**
	 * Always appends seconds and adds minutes only when there is at least one. So 125 gives
	 * "2分5秒", 45 gives "45秒" and 120 gives "2分0秒". A negative input such as -5 gives minute 0 and
	 * second -5, so the result is "".
	 */
	public static String getShowTime(long totalSecond){
		StringBuffer sb = new StringBuffer();
		long minute = totalSecond/60;
		if(minute > 0){
			sb.append(minute);
			sb.append("分");
		}
		long second = totalSecond%60;
		if(second>=0){
			sb.append(second);
			sb.append("秒");
		}
		return sb.toString();
	}

	public void setPushList(RecordInfo itemInfo) {
		this.mRecordList.add(itemInfo);
		notifyDataSetChanged();
	}

	/**
	 * Inserts at the front, which shifts every existing position up by one.
	 */
	public void refreshPushList(RecordInfo itemInfo) {
		this.mRecordList.add(0, itemInfo);
		notifyDataSetChanged();
	}

	/**
	 * Indices outside the list are ignored without a redraw.
	 */
	public void removePushListDataByIndex(int index) {
		if (index >= 0 && index < mRecordList.size()) {
			mRecordList.remove(index);
			notifyDataSetChanged();
		}
	}

	public void refreshPushList() {
		notifyDataSetChanged();
	}

	public void clearPushList() {
		mRecordList.clear();
		notifyDataSetChanged();
	}
	private static class ViewHolder {
		ImageView left_icon;
		ImageView right_icon;
		TextView text_time;
		TextView text_date;
		TextView text_long;
		int position;
	}
	
	public static class RecordInfo{
		public boolean checked;
		
		public String viewTime;
		public long totalTime;
		public String path;
		
		
		/**
		 * These placeholders are shown until a caller sets real values.
		 */
		public String time = "15:00";
		public String date = "12-02-02";
		
		public boolean isPlaying;
		public String saveDirectory; 
		
		public void setPlay() {
			if(isPlaying) {
				isPlaying = false;
			} else {
				isPlaying = true;
			}
		}
	}

	/**
	 * A null or empty path fails without calling the activity. Otherwise the result reports
	 * whether the activity started playback.
	 */
	private boolean startPlay(int position){
		String path = mRecordList.get(position).path;
		if(path!=null && path.length()>0){
			return mContext.start(path, false);
		}else{
			return false;
		}
	}
	
	/**
	 * Marks only the given position as playing. Passing -1 also resets currentPlayIndex and clears
	 * every flag, while an index outside the list clears the flags but leaves currentPlayIndex
	 * unchanged.
	 */
	public void setPlay(int position) {
		if(position == -1) {
			currentPlayIndex = -1;
		}
		for(int i = 0; i < mRecordList.size(); i++) {
			RecordInfo info = mRecordList.get(i);
			if(i == position) {
				info.isPlaying = true;
			} else {
				info.isPlaying = false;
			}
		}
	}
	

}
