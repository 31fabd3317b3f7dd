/*
 * Fills a desktop grid with one cell per installed app, taking the list from AppManager when
 * constructed. Each cell shows a logo scaled to a capped height, the app's name and version, and a
 * main image. Depending on its height, that image is drawn either as a rounded background or as a
 * plain image. A button in the cell opens the app through Utils.openApp.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class DeskTopGridAdapter extends BaseAdapter {
  private Context mContext;
  /**
   * Taken once in the constructor. Changes to it reach the grid only after the owner calls
   * notifyDataSetChanged.
   */
  public ArrayList<AppDataInfo> mInstalledWidgets;

  public DeskTopGridAdapter(Context c) {
    mInstalledWidgets = AppManager.getInstance().getInstalledWidgets();
    mContext = c;
  }

  public int getCount() {
    return mInstalledWidgets.size();
  }

  public Object getItem(int position) {
    // Returns null when position equals the list size. getCount never reports that position, so
    // normal access gets the app at the given index.
    return (position != mInstalledWidgets.size()) ? mInstalledWidgets.get(position) : null;
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    final View cellView;
    ViewHolder holder;

    // Captured as final so the enter button opens the app of this binding, not whatever the
    // recycled cell showed before.
    final AppDataInfo appItem = mInstalledWidgets.get(position);

    // Inflates a cell once and caches its children in a ViewHolder stored as the tag; recycled
    // cells reuse that holder.
    if (convertView == null) {
      LayoutInflater li =
          (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      cellView = li.inflate(R.layout.desktop_grid_item, null);
      holder = new ViewHolder();
      holder.deskTopGridItemView =
          (RelativeLayout) cellView.findViewById(R.id.desktop_grid_item_layout);
      holder.deskTopGridEnterApp = (Button) cellView.findViewById(R.id.desktop_grid_item_entery);
      holder.deskTopGridItemIcon = (ImageView) cellView.findViewById(R.id.desktop_grid_item_icon);
      holder.deskTopGridItemLogo = (ImageView) cellView.findViewById(R.id.desktop_grid_item_logo);
      holder.deskTopGridItemName = (TextView) cellView.findViewById(R.id.desktop_grid_item_name);
      holder.deskTopGridItemVersion =
          (TextView) cellView.findViewById(R.id.desktop_grid_item_version);

      cellView.setTag(holder);
    } else {
      cellView = convertView;
      holder = (ViewHolder) cellView.getTag();
    }
    // Bound on every call so a recycled cell opens its current app
    holder.deskTopGridEnterApp.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Utils.openApp(appItem.appid_, v.getContext());

      }
    });
    if (position == mInstalledWidgets.size()) {
      holder.deskTopGridItemView.setBackgroundResource(R.drawable.desktop_application_add);
      holder.deskTopGridItemLogo.setBackgroundDrawable(null);
      holder.deskTopGridItemLogo.setImageDrawable(null);
      holder.deskTopGridItemName.setText(" ");
      holder.deskTopGridItemVersion.setText(" ");
    }
    else {
      Drawable logoIcon = FileUtils.getDrawable(appItem.icon_, mContext);
      // Falls back to the bundled default logo when FileUtils finds no drawable.
      if (logoIcon == null) {
        logoIcon =
            mContext.getResources().getDrawable(R.drawable.desktopview_defaultlogo);
      }
      if (logoIcon != null) {
        // Height is capped at Utils.changeDipToPx(50), or at the drawable's own height if that is
        // smaller. Width keeps the aspect ratio. With a cap of 100 and a 300x200 drawable, height
        // is 100 and width is round(300*100/200) = 150. An 80x60 drawable keeps height 60 and
        // width round(80*60/60) = 80.
        int logoHeight = Utils.changeDipToPx(50);
        int drawableHeight = logoIcon.getIntrinsicHeight();
        if (drawableHeight < logoHeight) {
          logoHeight = drawableHeight;
        }
        int drawableWidth = logoIcon.getIntrinsicWidth();
        int logoWidth = Math.round((float) (drawableWidth * logoHeight) / drawableHeight);

        ViewGroup.LayoutParams iconParams = holder.deskTopGridItemIcon.getLayoutParams();
        // Reuses the layout params the layout supplies, if any. Otherwise it builds RelativeLayout
        // params with top and left margins.
        if (iconParams != null) {
          iconParams.width = logoWidth;
          iconParams.height = logoHeight;
          holder.deskTopGridItemIcon.setLayoutParams(iconParams);
        } else {
          RelativeLayout.LayoutParams reaParams =
              new RelativeLayout.LayoutParams(logoWidth, logoHeight);
          reaParams.topMargin = Utils.changeDipToPx(8);
          reaParams.leftMargin = Utils.changeDipToPx(10);
          holder.deskTopGridItemIcon.setLayoutParams(reaParams);
        }
        holder.deskTopGridItemIcon.setImageDrawable(logoIcon);
      }
      holder.deskTopGridItemName.setText(appItem.name_);
      holder.deskTopGridItemVersion.setText(" V" + appItem.version_);

      // A loaded main image gets rounded corners only when it is at least changeDipToPx(168) high.
      // The default image is always rounded.
      Bitmap bg = FileUtils.getBitmap(appItem.centerImage_, mContext);
      if (bg != null) {
        if (bg.getHeight() >= Utils.changeDipToPx(168)) {
          bg = DrawableUtil.getRoundedCornerBitmap(bg, Utils.changeDipToPx(6));
        }
      } else {
        Bitmap defaultBg = BitmapFactory.decodeResource(mContext.getResources(),
            R.drawable.desktopview_defaultmain);

        bg = DrawableUtil.getRoundedCornerBitmap(defaultBg, Utils.changeDipToPx(6));
      }
      // A tall bitmap becomes the logo view's background and the image is cleared. A shorter one
      // is set as the image and the background is cleared, so a recycled cell keeps neither from
      // its previous app.
      if (bg.getHeight() >= Utils.changeDipToPx(168)) {
        BitmapDrawable bgDrawable = new BitmapDrawable(bg);
        holder.deskTopGridItemLogo.setBackgroundDrawable(bgDrawable);
        holder.deskTopGridItemLogo.setImageDrawable(null);

      } else {
        holder.deskTopGridItemLogo.setBackgroundDrawable(null);
        holder.deskTopGridItemLogo.setImageBitmap(bg);
      }
    }
    return cellView;
  }

  private static class ViewHolder {
    RelativeLayout deskTopGridItemView;
    ImageView deskTopGridItemIcon;
    ImageView deskTopGridItemLogo;
    TextView deskTopGridItemName;
    TextView deskTopGridItemVersion;
    Button deskTopGridEnterApp;
  }

}
