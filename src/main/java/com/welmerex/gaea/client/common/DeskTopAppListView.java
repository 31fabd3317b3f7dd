package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.util.FileUtils;

/**
 * AppManager 某一类应用的列表行：图标、名称、版本。
 */
public class DeskTopAppListView extends BaseAdapter {
	private Context mContext;
	private int widgetType;
	private final DataSetObserver observer_ = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public DeskTopAppListView(Context c, int type) {
		mContext = c;
		widgetType = type;
		AppManager.getInstance().addObserver(observer_);
	}

	/** 列表换下这个适配器或界面关闭时，从 AppManager 取下观察者 */
	public void release() {
		AppManager.getInstance().removeObserver(observer_);
	}

	public int getCount() {
		return AppManager.getInstance().size(widgetType);
	}

	public Object getItem(int position) {
		return AppManager.getInstance().get(position, widgetType);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = LayoutInflater.from(mContext).inflate(R.layout.desktop_appview_list_item, null);
		AppDataInfo app = (AppDataInfo) getItem(position);
		ImageView icon = (ImageView) v.findViewById(R.id.desktop_appview_list_item_icon);
		Drawable d = FileUtils.getDrawable(app.icon_, mContext);
		if (d == null)
			icon.setImageResource(R.drawable.applistview_deficon);
		else
			icon.setImageDrawable(d);
		((TextView) v.findViewById(R.id.desktop_appview_list_item_text)).setText(app.name_);
		((TextView) v.findViewById(R.id.desktop_appview_list_item_conment)).setText("V" + app.version_);
		((ImageView) v.findViewById(R.id.desktop_appview_list_item_tip)).setImageResource(R.drawable.icon_arrow);
		return v;
	}
}
