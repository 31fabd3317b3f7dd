/*
 * Shows pushed documents in a list, holding its own DocInfo list that starts empty. setPushList
 * appends an item at the end, and refreshPushList with an item inserts it at the top. Removal by
 * index and clearing shrink the list. Each method that changes the list then calls
 * notifyDataSetChanged so the list view redraws.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.xpush.valueobj.DocInfo;

import java.util.ArrayList;

public class DeskTopPushListViewAdappter extends BaseAdapter {
  private Context mContext;
  /**
   * Public so callers can read it. Direct edits need a notifyDataSetChanged call, which the
   * methods below make themselves.
   */
  public ArrayList<DocInfo> mPushList;

  public DeskTopPushListViewAdappter(Context c) {
    mContext = c;
    mPushList = new ArrayList<DocInfo>();
  }

  @Override
  public int getCount() {
    return mPushList.size();
  }

  @Override
  public Object getItem(int position) {
    return mPushList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final View cellView;
    ViewHolder holder;

    DocInfo pushListItem = mPushList.get(position);
    // Inflates a row once and caches its views in a ViewHolder tag for reuse.
    if (convertView == null) {
      LayoutInflater li =
          (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      cellView = li.inflate(R.layout.push_list_item, null);
      holder = new ViewHolder();
      holder.pushListItemIcon =
          (ImageView) cellView.findViewById(R.id.push_list_item_icon);
      holder.pushListItemTip =
          (ImageView) cellView.findViewById(R.id.push_list_tip);
      holder.pushListItemTitle =
          (TextView) cellView.findViewById(R.id.push_list_item_text_title);
      holder.pushListItemDate =
          (TextView) cellView.findViewById(R.id.push_list_item_text_revdate);
      cellView.setTag(holder);
    } else {
      cellView = convertView;
      holder = (ViewHolder) cellView.getTag();
    }

    // A docType of "true", in any letter case, picks the attachment icon; any other value picks
    // the plain message icon.
    if (pushListItem.docType.equalsIgnoreCase("true")) {
      holder.pushListItemIcon
          .setBackgroundResource(R.drawable.syspage_pushmsg_attach);
    } else {
      holder.pushListItemIcon.setBackgroundResource(R.drawable.syspage_pushmsg);
    }
    holder.pushListItemTip.setBackgroundResource(R.drawable.icon_arrow);
    holder.pushListItemTitle.setText(pushListItem.title);
    holder.pushListItemDate.setText(pushListItem.updated);
    return cellView;
  }

  public void setPushList(DocInfo itemInfo) {
    mPushList.add(itemInfo);
    this.notifyDataSetChanged();

  }

  public void refreshPushList(DocInfo itemInfo) {
    mPushList.add(0, itemInfo);
    this.notifyDataSetChanged();

  }

  public void removePushListDataByIndex(int index) {
    // An index outside 0 to size-1 is ignored, and no notification is sent.
    if (index >= 0 && index < mPushList.size()) {
      mPushList.remove(index);
      this.notifyDataSetChanged();
    }
  }

  /**
   * Redraws from the current list without changing it, for use after callers edit mPushList
   * directly.
   */
  public void refreshPushList() {
    this.notifyDataSetChanged();
  }

  public void clearPushList() {
    mPushList.clear();
    this.notifyDataSetChanged();
  }

  private static class ViewHolder {
    ImageView pushListItemIcon;
    ImageView pushListItemTip;
    TextView pushListItemTitle;
    TextView pushListItemDate;

  }

}
