/*
 * Supplies the grid of animation icons, choosing the open or close table once in the constructor.
 * Each row pairs a normal drawable with a highlighted one. getView shows the highlighted drawable
 * only for selectPosition_, and setSelectPosition refreshes the grid. Cell views are recycled
 * through ViewHolder tags.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.util.Utils;

/**
 * 设置界面里页面打开/关闭动画的选择网格。项的顺序与 OpenSwitchManner、CloseSwitchManner 的 nativeInt 一致。
 */
public class SwitchAdapter extends BaseAdapter {

	// 打开：左滑、右滑、下滑、上滑、淡入、放大
	private static final int[][] OPEN_IMAGES = { { R.drawable.icon_slideleft, R.drawable.icon_slideleft_click },
			{ R.drawable.icon_slideright, R.drawable.icon_slideright_click },
			{ R.drawable.icon_slidettop, R.drawable.icon_slidetop_click },
			{ R.drawable.icon_slidetbottom, R.drawable.icon_slidebottom_click },
			{ R.drawable.icon_fadein, R.drawable.icon_fadein_click },
			{ R.drawable.icon_zoomin, R.drawable.icon_zoomin_click } };
	// 关闭：右滑、左滑、上滑、下滑、淡出、缩小
	private static final int[][] CLOSE_IMAGES = { { R.drawable.icon_slideright, R.drawable.icon_slideright_click },
			{ R.drawable.icon_slideleft, R.drawable.icon_slideleft_click },
			{ R.drawable.icon_slidetbottom, R.drawable.icon_slidebottom_click },
			{ R.drawable.icon_slidettop, R.drawable.icon_slidetop_click },
			{ R.drawable.icon_fadeout, R.drawable.icon_fadeout_click },
			{ R.drawable.icon_zoomout, R.drawable.icon_zoomout_click } };

	private final Context context_;
	private final int[][] images_;
	/**
	 * -1 matches no position, so no cell is highlighted.
	 */
	private int selectPosition_ = -1;

	/**
	 * Stored as the cell's tag so that recycled views skip findViewById. Every field is rewritten
	 * on each getView.
	 */
	public static class ViewHolder {
		public ImageView mImg;
		public boolean isClick;
		public int imgDrawableId;
		public int imgClickDrawableId;
	}

	public SwitchAdapter(Context context, boolean isOpen) {
		context_ = context;
		images_ = isOpen ? OPEN_IMAGES : CLOSE_IMAGES;
	}

	public int getImageWidth() {
		return Utils.changeDipToPx(48);
	}

	public void setSelectPosition(int position) {
		selectPosition_ = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return images_.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the two-element pair of normal and highlighted drawable ids.
		return images_[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent and false takes layout params from the grid without
			// attaching the view.
			convertView = LayoutInflater.from(context_).inflate(R.layout.gridview_item, parent, false);
			holder = new ViewHolder();
			holder.mImg = (ImageView) convertView.findViewById(R.id.mImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imgDrawableId = images_[position][0];
		holder.imgClickDrawableId = images_[position][1];
		// Recomputed on every bind, so a recycled view that was highlighted for another position
		// goes back to normal.
		holder.isClick = position == selectPosition_;
		holder.mImg.setBackgroundResource(holder.isClick ? holder.imgClickDrawableId : holder.imgDrawableId);
		return convertView;
	}
}
