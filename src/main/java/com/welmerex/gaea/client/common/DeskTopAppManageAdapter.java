/*
 * Backs a list of apps from the shared AppManager, filtered by the type given at construction, and
 * keeps it current by registering an observer whose callbacks re-notify this adapter. Each row
 * shows the app's icon, name and setup status, plus a hidden panel of actions. Tapping the icon or
 * the row toggles that panel, and the adapter remembers the last opened panel so that opening
 * another one closes it. The arrow and detail buttons open AppViewActivity for the app. Install,
 * update, sync and uninstall first ask for confirmation in a CustomDialog, then call addWidget or
 * removeWidget on AppManager. Call release() when done so the manager drops the observer.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.activity.AppViewActivity;
import com.welmerex.gaea.client.html.activity.CustomDialog;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;

public class DeskTopAppManageAdapter extends BaseAdapter {
  /**
   * Singleton from AppManager.getInstance(). Every count and item lookup reads through it, so rows
   * reflect the manager's current lists; the adapter holds no list of its own.
   */
  private AppManager mWidgetManager;
  private LayoutInflater inflater;
  /**
   * Forwards AppManager change callbacks to this adapter. It is kept in a field so release() can
   * unregister the same instance.
   */
  private MyDataSetObserver mObserver;
  /**
   * Action panel and arrow of the row opened last, shared across all rows so a click on another
   * row can collapse it first. The click listeners always set this field and lastClickImg
   * together.
   */
  private LinearLayout lastAppOperate;
  private ImageView lastClickImg;
  public SrvManager srvManager_;
  /**
   * Selects which of AppManager's lists this adapter shows; getCount and getItem pass it to size()
   * and get().
   */
  private int widgetType;

  public DeskTopAppManageAdapter(Context c, int type) {
    inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mWidgetManager = AppManager.getInstance();
    mObserver = new MyDataSetObserver();
    widgetType = type;
    // Registered last, after the fields it relies on are set. Until release() runs, the manager
    // holds a reference to this adapter through the observer.
    mWidgetManager.addObserver(mObserver);
  }

  /** Takes the observer off the shared AppManager when the list or its screen drops this adapter. */
  public void release() {
    mWidgetManager.removeObserver(mObserver);
  }

  public int getCount() {
    return mWidgetManager.size(widgetType);
  }

  public Object getItem(int position) {
    return mWidgetManager.get(position, widgetType);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    final View v;
    ViewHolder holder;
    // Looked up before the view is bound and captured as final, so every listener below acts on
    // the app of this particular binding.
    final AppDataInfo appData = mWidgetManager.get(position, widgetType);
    // Inflates a row once and caches its child views in a ViewHolder stored as the tag. A recycled
    // convertView reuses that holder, so everything below must reset each widget it touches.
    if (convertView == null) {
      v = inflater.inflate(R.layout.desktop_appmanage_item, null);
      holder = new ViewHolder();
      holder.applist = (RelativeLayout) v.findViewById(R.id.widget_view_app);
      holder.appOperate = (LinearLayout) v.findViewById(R.id.widget_view_operate);
      holder.appSetup = (TextView) v.findViewById(R.id.widget_view_operate_setup);
      holder.appSetuped = (TextView) v.findViewById(R.id.widget_view_operate_setuped);
      holder.appUpdate = (TextView) v.findViewById(R.id.widget_view_operate_update);
      holder.appSync = (TextView) v.findViewById(R.id.widget_view_operate_sync);
      holder.appUninstall = (TextView) v.findViewById(R.id.widget_view_operate_uninstall);
      holder.appUninstallDisable =
          (TextView) v.findViewById(R.id.widget_view_operate_uninstall_disable);
      holder.appDetail = (TextView) v.findViewById(R.id.widget_view_operate_detail);
      holder.appArrow = (ImageView) v.findViewById(R.id.widget_arrow);
      holder.leftIcon = (ImageView) v.findViewById(R.id.widget_icon);
      holder.name = (TextView) v.findViewById(R.id.widget_name);
      holder.setup = (TextView) v.findViewById(R.id.widget_setup);
      v.setTag(holder);
    } else {
      v = convertView;
      holder = (ViewHolder) v.getTag();
    }


    Drawable drawable = FileUtils.getDrawable(appData.icon_, v.getContext());
    // The default icon is used for apps that are not set up, and whenever FileUtils returns no
    // drawable.
    if (appData.setupStatus_ == AppDataInfo.SETUP_STATUS.NOTSETUP || drawable == null)
      holder.leftIcon.setImageResource(R.drawable.applistview_deficon);
    else
      holder.leftIcon.setImageDrawable(drawable);

    // Collapsed on every bind because a recycled row may still have its panel open from the app it
    // showed before.
    holder.appOperate.setVisibility(View.GONE);
    holder.appArrow.setBackgroundResource(R.drawable.icon_arrow);
    holder.name.setText(appData.name_);
    // Each status sets the label and chooses which action buttons show. Installed and locally
    // installed offer uninstall, needs-update offers update, and higher version offers sync. Not
    // set up offers install, with the disabled uninstall shown instead. A status outside these
    // five leaves the label and buttons as the recycled row last had them.
    if (appData.setupStatus_ == AppDataInfo.SETUP_STATUS.SETUPED) { // 已安装
      holder.setup.setText(v.getContext().getString(R.string.setuped));
      holder.appSetup.setVisibility(View.GONE);
      holder.appSetuped.setVisibility(View.VISIBLE);
      holder.appUpdate.setVisibility(View.GONE);
      holder.appSync.setVisibility(View.GONE);
      holder.appUninstall.setVisibility(View.VISIBLE);
      holder.appUninstallDisable.setVisibility(View.GONE);
    } else if (appData.setupStatus_ == AppDataInfo.SETUP_STATUS.LOCALSETUPED) {
      holder.setup.setText(v.getContext().getString(R.string.localsetuped));
      holder.appSetup.setVisibility(View.GONE);
      holder.appSetuped.setVisibility(View.VISIBLE);
      holder.appUpdate.setVisibility(View.GONE);
      holder.appSync.setVisibility(View.GONE);
      holder.appUninstall.setVisibility(View.VISIBLE);
      holder.appUninstallDisable.setVisibility(View.GONE);
    } else if (appData.setupStatus_ == AppDataInfo.SETUP_STATUS.NEEDUPDATE) {
      holder.setup.setText(v.getContext().getString(R.string.needupdate));
      holder.appSetup.setVisibility(View.GONE);
      holder.appSetuped.setVisibility(View.GONE);
      holder.appUpdate.setVisibility(View.VISIBLE);
      holder.appSync.setVisibility(View.GONE);
      holder.appUninstall.setVisibility(View.VISIBLE);
      holder.appUninstallDisable.setVisibility(View.GONE);
    } else if (appData.setupStatus_ == AppDataInfo.SETUP_STATUS.NOTSETUP) {
      holder.setup.setText(v.getContext().getString(R.string.unsetup));
      holder.appSetup.setVisibility(View.VISIBLE);
      holder.appSetuped.setVisibility(View.GONE);
      holder.appUpdate.setVisibility(View.GONE);
      holder.appSync.setVisibility(View.GONE);
      holder.appUninstall.setVisibility(View.GONE);
      holder.appUninstallDisable.setVisibility(View.VISIBLE);
    } else if (appData.setupStatus_ == AppDataInfo.SETUP_STATUS.HIGHVERSION) {
      holder.setup.setText(v.getContext().getString(R.string.needsync));
      holder.appSetup.setVisibility(View.GONE);
      holder.appSetuped.setVisibility(View.GONE);
      holder.appUpdate.setVisibility(View.GONE);
      holder.appSync.setVisibility(View.VISIBLE);
      holder.appUninstall.setVisibility(View.VISIBLE);
      holder.appUninstallDisable.setVisibility(View.GONE);
    }


    // Final copy of the holder so the anonymous listeners below can capture it.
    final ViewHolder holder2 = holder;

    holder2.leftIcon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Before this row toggles, closes another row's panel if it is still visible and resets
        // that row's arrow. When the stored panel is this row's own view, this step is skipped and
        // the toggle below decides.
        if (lastAppOperate != null && lastAppOperate != holder2.appOperate) {
          if (lastAppOperate.getVisibility() == View.VISIBLE) {
            lastAppOperate.setVisibility(View.GONE);
            lastClickImg.setBackgroundResource(R.drawable.icon_arrow);
          }
        }
        if (holder2.appOperate.getVisibility() != View.VISIBLE) {
          holder2.appOperate.setVisibility(View.VISIBLE);
          holder2.appArrow.setBackgroundResource(R.drawable.icon_arrowdown);
        } else {
          holder2.appOperate.setVisibility(View.GONE);
          holder2.appArrow.setBackgroundResource(R.drawable.icon_arrow);
        }
        // Recorded even when the panel was just closed, so the next click elsewhere finds it GONE
        // and leaves it alone.
        lastAppOperate = holder2.appOperate;
        lastClickImg = holder2.appArrow;
      }
    });

    // Shows the pressed background on ACTION_DOWN. On UP or CANCEL it keeps that background only
    // while the icon is selected. Returning false lets the click listener still receive the tap.
    holder2.leftIcon.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          holder2.leftIcon.setBackgroundResource(R.drawable.click);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
          if (holder2.leftIcon.isSelected()) {
            holder2.leftIcon.setBackgroundResource(R.drawable.click);
          } else {
            holder2.leftIcon.setBackgroundColor(android.graphics.Color.TRANSPARENT);
          }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
          if (holder2.leftIcon.isSelected()) {
            holder2.leftIcon.setBackgroundResource(R.drawable.click);
          } else {
            holder2.leftIcon.setBackgroundColor(android.graphics.Color.TRANSPARENT);
          }
        }
        return false;
      }
    });
    // Same toggle as the icon's click listener, so tapping the row body also opens or closes its
    // panel.
    holder2.applist.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (lastAppOperate != null && lastAppOperate != holder2.appOperate) {
          if (lastAppOperate.getVisibility() == View.VISIBLE) {
            lastAppOperate.setVisibility(View.GONE);
            lastClickImg.setBackgroundResource(R.drawable.icon_arrow);
          }
        }
        if (holder2.appOperate.getVisibility() != View.VISIBLE) {
          holder2.appOperate.setVisibility(View.VISIBLE);
          holder2.appArrow.setBackgroundResource(R.drawable.icon_arrowdown);
        } else {
          holder2.appOperate.setVisibility(View.GONE);
          holder2.appArrow.setBackgroundResource(R.drawable.icon_arrow);
        }
        lastAppOperate = holder2.appOperate;
        lastClickImg = holder2.appArrow;
      }
    });

    holder2.appArrow.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Maps the status to the list type that AppViewActivity is told to show: 2 for not set up,
        // 3 for update or sync, and 1 for installed. For type 3, updatetype tells update and sync
        // apart. pos is this app's index in that list, from AppManager.get(appData, type).
        Intent intent = new Intent(v.getContext(), AppViewActivity.class);
        int pos = -1;
        if (appData.setupStatus_ == AppDataInfo.SETUP_STATUS.NOTSETUP) {
          intent.putExtra("type", 2);
          pos = AppManager.getInstance().get(appData, 2);

        } else if (appData.setupStatus_ == AppDataInfo.SETUP_STATUS.NEEDUPDATE) {
          intent.putExtra("type", 3);
          intent.putExtra("updatetype", "update");
          pos = AppManager.getInstance().get(appData, 3);

        } else if (appData.setupStatus_ == AppDataInfo.SETUP_STATUS.HIGHVERSION) {
          intent.putExtra("type", 3);
          intent.putExtra("updatetype", "sync");
          pos = AppManager.getInstance().get(appData, 3);

        } else if (appData.setupStatus_ == AppDataInfo.SETUP_STATUS.SETUPED
            || appData.setupStatus_ == AppDataInfo.SETUP_STATUS.LOCALSETUPED) {
          intent.putExtra("type", 1);
          pos = AppManager.getInstance().get(appData, 1);

        }
        // If the status matched none of the branches, no type extra is added and item stays -1.
        intent.putExtra("item", pos);
        v.getContext().startActivity(intent);

      }
    });

    // Opens the same screen with the same extras as the arrow click above.
    holder2.appDetail.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        Intent intent = new Intent(v.getContext(), AppViewActivity.class);
        int pos = -1;
        if (appData.setupStatus_ == AppDataInfo.SETUP_STATUS.NOTSETUP) {
          intent.putExtra("type", 2);
          pos = AppManager.getInstance().get(appData, 2);

        } else if (appData.setupStatus_ == AppDataInfo.SETUP_STATUS.NEEDUPDATE) {
          intent.putExtra("type", 3);
          intent.putExtra("updatetype", "update");
          pos = AppManager.getInstance().get(appData, 3);

        } else if (appData.setupStatus_ == AppDataInfo.SETUP_STATUS.HIGHVERSION) {
          intent.putExtra("type", 3);
          intent.putExtra("updatetype", "sync");
          pos = AppManager.getInstance().get(appData, 3);

        } else if (appData.setupStatus_ == AppDataInfo.SETUP_STATUS.SETUPED
            || appData.setupStatus_ == AppDataInfo.SETUP_STATUS.LOCALSETUPED) {
          intent.putExtra("type", 1);
          pos = AppManager.getInstance().get(appData, 1);

        }
        intent.putExtra("item", pos);
        v.getContext().startActivity(intent);
      }
    });

    // Confirms before installing. The OK listener is set after show(); it dismisses the dialog,
    // then asks the manager to add the app at its server version. It passes the application-wide
    // GaeaMain.context_ rather than the row's context.
    holder2.appSetup.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        final CustomDialog dialog =
            new CustomDialog(v.getContext(), UIbase.AlertType.ALERT_ASK, "您确定要安装应用吗?", "提示");
        dialog.show();
        dialog.setOkClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            dialog.dismiss();

            mWidgetManager.addWidget(appData.appid_, appData.serversion_, GaeaMain.context_);

          }
        });
      }
    });

    // Update reuses the install prompt text and makes the same addWidget call as install.
    holder2.appUpdate.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        final CustomDialog dialog =
            new CustomDialog(v.getContext(), UIbase.AlertType.ALERT_ASK, "您确定要安装应用吗?", "提示");
        dialog.show();
        dialog.setOkClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            dialog.dismiss();

            mWidgetManager.addWidget(appData.appid_, appData.serversion_, GaeaMain.context_);

          }
        });
      }
    });

    // Sync also goes through addWidget with the server version; it differs from install only in
    // its prompt.
    holder2.appSync.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        final CustomDialog dialog =
            new CustomDialog(v.getContext(), UIbase.AlertType.ALERT_ASK, "您确定要同步应用吗?", "提示");
        dialog.show();
        dialog.setOkClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            dialog.dismiss();

            mWidgetManager.addWidget(appData.appid_, appData.serversion_, GaeaMain.context_);

          }
        });
      }
    });

    // Removes the app through removeWidget after confirmation. appUninstallDisable gets no
    // listener, so the disabled button does nothing when tapped.
    holder2.appUninstall.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        final CustomDialog dialog =
            new CustomDialog(v.getContext(), UIbase.AlertType.ALERT_ASK, "您确定要卸载应用吗?", "提示");
        dialog.show();
        dialog.setOkClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            dialog.dismiss();

            mWidgetManager.removeWidget(appData.appid_, appData.serversion_, GaeaMain.context_);

          }
        });
      }
    });

    return v;
  }

  /**
   * Child views of one row, found once at inflation and stored as the row's tag.
   */
  private static class ViewHolder {
    RelativeLayout applist;
    ImageView leftIcon;
    TextView name;
    TextView setup;
    LinearLayout appOperate;
    TextView appSetup;
    TextView appSetuped;
    TextView appUpdate;
    TextView appDetail;
    ImageView appArrow;
    TextView appSync;
    TextView appUninstall;
    TextView appUninstallDisable;
  }

  /**
   * Relays AppManager's notifications. onChanged makes the list re-query count and rows;
   * onInvalidated tells the list the data is no longer valid.
   */
  private class MyDataSetObserver extends DataSetObserver {
    public void onChanged() {
      DeskTopAppManageAdapter.this.notifyDataSetChanged();
    }

    public void onInvalidated() {
      DeskTopAppManageAdapter.this.notifyDataSetInvalidated();
    }
  }

  private void showAlertDialog(UIbase.AlertType type, String msg, String title, final int nextAction,
      Context context) {
    final CustomDialog dialog = new CustomDialog(context, type, msg, title);
    dialog.show();
    dialog.setOkClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        switch (nextAction) {
          case 1:

            break;
          default:
            break;
        }
      }
    });

  }

}
