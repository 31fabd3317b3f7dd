/*
 * Runs a full-screen Android editor for drawing a signature or graffiti for a HandWritingView on
 * the active HTML page, found by the integer "viewid" passed in the launch extras. onCreate builds
 * a HandImage drawing surface and copies the page view's mode, pen size and colour index into the
 * shared InfoConstants, the slider and the image. Footer buttons toggle a pen-size slider and a
 * colour grid, and opening either one hides the other. Drawing is allowed only while the slider is
 * hidden. Title buttons open a popup that switches between handwriting and graffiti mode, and
 * confirm saves through the image, finishes the activity and then calls back the page view.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HandImage;
import com.welmerex.gaea.client.html.view.HandLinearLayout;
import com.welmerex.gaea.client.html.view.HandWritingView;
import com.welmerex.gaea.client.html.view.InfoConstants;
import com.welmerex.gaea.client.html.view.PaintSliderView;
import com.welmerex.gaea.client.html.view.RoundCornerImageView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.Utils;

/**
 * 笔迹图片的页面
 * 
 */
public class HandwritingActivity extends Activity 
{

	/**
	 * Drawing surface created in onCreate; its getMode() decides which size range, colour form and
	 * button highlight apply everywhere below.
	 */
	public HandImage image;
	private GridView colorGridview;
	public TextView handWrite,handWriteT;
	private HandLinearLayout colorPanel;
	private PaintSliderView sliderPanel;
	/**
	 * One InfoConstants instance is handed to both the image and the slider, and pen sizes set in
	 * this class are written into that shared object.
	 */
	public InfoConstants infoConstants;
	/**
	 * Holds the selected colour index, which drives the grid tick mark and the colour handed to
	 * the image.
	 */
	public ColorAdapter colorAdapter = null;
	/**
	 * Id of the page view being edited; stays 0 when the intent has no extras, and Bundle.getInt
	 * also gives 0 when the key is absent.
	 */
	private int viewId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
			viewId = bundle.getInt("viewid");
		
		infoConstants = new InfoConstants();
		colorAdapter = new ColorAdapter(this);
		
		setContentView(R.layout.handwriting_layout);
		
		// The drawing area is the full screen width and the full height less 96 dip; the layout
		// params below use the same size, so the view's allocation and its laid-out size match.
		Rect_ alloc = new Rect_(0, 0, Global.getGlobal().screenAllWidth_, 
				Global.getGlobal().screenAllHeight_ - Utils.changeDipToPx(96));
		
		image = new HandImage(this, alloc, infoConstants,viewId);
		
		LinearLayout.LayoutParams imageparams = new LinearLayout.LayoutParams(Global.getGlobal().screenAllWidth_,
				Global.getGlobal().screenAllHeight_ - Utils.changeDipToPx(96));
		LinearLayout scroll = ((LinearLayout)findViewById(R.id.handwriting_scrollview));
		scroll.addView(image, imageparams);
		
		
		sliderPanel = (PaintSliderView)findViewById(R.id.handwriting_paintslider);
		sliderPanel.setInfoConstants(infoConstants);
		sliderPanel.setMode(image.getMode());
		
		// Event module 0 is cast to the window manager, and the view is looked up in the active
		// page's int-id map; its settings are copied only when that entry is a HandWritingView.
		WinManagerModule wmm = (WinManagerModule)EventManager.getInstance().getModule(0);
		HtmlPage htmlPage = wmm.getActiveWindow().getActivePage();
		com.welmerex.gaea.client.html.view.View pageView =  htmlPage.intIdMap_.get(this.viewId);
		if(pageView instanceof HandWritingView )
		{
			pHandSignView_ = (HandWritingView)pageView;
			sliderPanel.setWritingView(pHandSignView_);
			// In graffiti mode the stored colour is an index into color_list and the image gets
			// the resolved RGB; in handwriting mode the stored value is passed to the image as is.
			if(pHandSignView_.getMode() == InfoConstants.HANDWRITINGMODE_GRAFFITI)
			{
				infoConstants.setGraffitiPenSize(pHandSignView_.getgraffitiSize());
				image.setColor(colorAdapter.color_list[pHandSignView_.getPaintColor()]);
			}
			else
			{
				infoConstants.setPenSize(pHandSignView_.getBrushSize());
				image.setColor(pHandSignView_.getPaintColor());
			}
			colorAdapter.setColor(pHandSignView_.getPaintColor());
		}
		colorPanel = (HandLinearLayout)findViewById(R.id.handwriting_color);
		sliderPanel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// Get event coordinates
					sliderPanel.lastPoint_.x_ = (int) event.getX();
					sliderPanel.lastPoint_.y_ = (int) event.getY();
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// The knob moves by the x distance since the last event and is then clamped so
					// its centre stays on the bar: with bar x 20, width 200 and knob width 40,
					// knob x stays within 0..200, so its centre stays within 20..220.
					int len = ((int) event.getX()) - sliderPanel.lastPoint_.x_;
					sliderPanel.lastPoint_.x_ = (int) event.getX();
					sliderPanel.brushPosRect_.x_ += len;
					if (sliderPanel.brushPosRect_.x_ < (sliderPanel.brushProgressBarRect_.x_ - sliderPanel.brushPosRect_.width_ / 2)) {
						sliderPanel.brushPosRect_.x_ = sliderPanel.brushProgressBarRect_.x_
								- sliderPanel.brushPosRect_.width_ / 2;
					}
					if (sliderPanel.brushPosRect_.x_ > (sliderPanel.brushProgressBarRect_.x_
							+ sliderPanel.brushProgressBarRect_.width_ - sliderPanel.brushPosRect_.width_ / 2)) {
						sliderPanel.brushPosRect_.x_ = sliderPanel.brushProgressBarRect_.x_
								+ sliderPanel.brushProgressBarRect_.width_ - sliderPanel.brushPosRect_.width_ / 2;
					}
					sliderPanel.brushPos_ = sliderPanel.brushPosRect_.x_;
					// The knob centre maps linearly to a size: min + (max - min) / barWidth *
					// (centre - 20 dip). With a 200 px bar, a 10-unit range and 20 dip = 20 px, a
					// centre at 120 gives 10 / 200 * 100 = 5 above the minimum.
					int pos = sliderPanel.brushPosRect_.x_ + sliderPanel.brushPosRect_.width_ / 2;
					if (image.getMode() == InfoConstants.HANDWRITINGMODE_HANDWRITING) {
						double len1 = (double) (InfoConstants.maxBrushSize - InfoConstants.minBrushSize) / sliderPanel.brushProgressBarRect_.width_
								* (pos - Utils.changeDipToPx(20));
						// The new size goes to the slider, the shared constants and the page view,
						// so the page view keeps the size after this screen closes.
						sliderPanel.penSize_ = (int) (InfoConstants.minBrushSize + len1);
						infoConstants.setPenSize(sliderPanel.penSize_);
						pHandSignView_.setBrushSize(sliderPanel.penSize_);
					} else {
						double len1 = (double) (InfoConstants.maxGraffiti - InfoConstants.minGraffiti) / sliderPanel.brushProgressBarRect_.width_
								* (pos - Utils.changeDipToPx(20));
						sliderPanel.penSize_ = (int) (InfoConstants.minGraffiti + len1);
						infoConstants.setGraffitiPenSize(sliderPanel.penSize_);
						pHandSignView_.setgraffitiSize(sliderPanel.penSize_);
					}
					sliderPanel.postInvalidate();
					break;
				}
				
				}
				// Returning true for every event, ACTION_DOWN included, keeps the ACTION_MOVE
				// events coming to this listener.
				return true;
			}
		});
		
		ImageView sliderImage = (ImageView)this.findViewById(R.id.handlewrit_footer_write);
		sliderImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the slider restarts the image's cursor timer; showing it also hides the
				// colour panel, so at most one panel is open.
				if(HandwritingActivity.this.sliderPanel.getVisibility() == View.VISIBLE)
				{
					HandwritingActivity.this.sliderPanel.setVisibility(View.GONE);
					HandwritingActivity.this.sliderPanel.setSliderShow(false);
					HandwritingActivity.this.image.startCurorTimer();
				}
				else
				{
					HandwritingActivity.this.sliderPanel.setVisibility(View.VISIBLE);
					HandwritingActivity.this.sliderPanel.setSliderShow(true);
					HandwritingActivity.this.colorPanel.setVisibility(View.GONE);
				}
				// Drawing is enabled exactly when the slider is not visible.
				HandwritingActivity.this.image.setIsCanDraw(HandwritingActivity.this.sliderPanel.getVisibility() == View.VISIBLE ? false :true);
			}
		});
		ImageView deleteImage = (ImageView)this.findViewById(R.id.handlewrit_footer_delete);
		deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the image's font data and clears its memory DC, then posts a repaint so
				// the cleared surface shows.
				HandwritingActivity.this.image.onDeleteFont();
				HandwritingActivity.this.image.clearMemDC();
				HandwritingActivity.this.image.postInvalidate();
			}
		});
		ImageView colorImage = (ImageView)this.findViewById(R.id.handlewrit_footer_color);
		colorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Showing the colour panel hides the slider, so the line below re-enables drawing
				// in that case too.
				if(HandwritingActivity.this.colorPanel.getVisibility() == View.VISIBLE)
				{
					HandwritingActivity.this.colorPanel.setVisibility(View.GONE);
					HandwritingActivity.this.image.startCurorTimer();
				}
				else
				{
					HandwritingActivity.this.colorPanel.setVisibility(View.VISIBLE);
					HandwritingActivity.this.sliderPanel.setVisibility(View.GONE);
				}
				HandwritingActivity.this.image.setIsCanDraw(HandwritingActivity.this.sliderPanel.getVisibility() == View.VISIBLE ? false :true);
			}
		});
		
		colorGridview = (GridView) findViewById(R.id.handwritting_gridView);
		// A transparent selector leaves the tick drawn in getView as the only mark of the chosen
		// colour.
		colorGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		colorGridview.setAdapter(colorAdapter);
		colorGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen position becomes the pen colour index in both the adapter and the
				// page view; the image gets RGB in graffiti mode and the index in handwriting
				// mode, and notifyDataSetChanged redraws the ticks.
				colorAdapter.setColor(position);
				pHandSignView_.setPenColor(position);
				if(image.getMode() != InfoConstants.HANDWRITINGMODE_HANDWRITING)
					image.setColor(colorAdapter.color_list[colorAdapter.selectColor]);
				else
					image.setColor(colorAdapter.getSelectColor());
				colorPanel.setVisibility(View.GONE);
				image.startCurorTimer();
				colorAdapter.notifyDataSetChanged();
			}
		});
		handWrite = (TextView)this.findViewById(R.id.hand_write);
		handWrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Each title button opens the mode popup only when its own mode is not already
				// active; hand_write2 below does the same for graffiti.
				if(image.getMode() != InfoConstants.HANDWRITINGMODE_HANDWRITING)
				{
					HandwritingActivity.this.menuWindow = new SelectPicPopupWindow(
							HandwritingActivity.this,  itemsOnClick,image.getMode());
					menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		
		handWriteT = (TextView)this.findViewById(R.id.hand_write2);
		handWriteT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(image.getMode() != InfoConstants.HANDWRITINGMODE_GRAFFITI)
				{
					HandwritingActivity.this.menuWindow = new SelectPicPopupWindow(
							HandwritingActivity.this, itemsOnClick,image.getMode());
					menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		
		LinearLayout confimClick = (LinearLayout)HandwritingActivity.this.findViewById(R.id.handwriting_taskbar_ok);
		confimClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside graffiti mode, confirm is ignored while image.isPainting_ is set or
				// image.isWrite_ is clear.
				if(image.getMode() != InfoConstants.HANDWRITINGMODE_GRAFFITI && (image.isPainting_ || !image.isWrite_))
				{
					return;
				}
				// The cursor timer is stopped and the cursor hidden before saving; finish() only
				// requests closing, so the page-view callback after it still runs in this handler.
				image.stopTimer();
				image.setDrawCursor(false);
				image.saveAndExit();
				finish();
				pHandSignView_.onCallBack();
			}
		});
		
		TextView backClick = (TextView)HandwritingActivity.this.findViewById(R.id.handwriting_back);
		backClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				HandwritingActivity.this.finish();
				
			}
		});
		
		// Orientation is locked to the global landscape flag rather than following the sensor.
		initOrientation();
		
		// The active mode's button gets the titlebar_ok_click background and the other gets
		// titlebar_ok; itemsOnClick swaps them on each mode change.
		if(image.getMode() == InfoConstants.HANDWRITINGMODE_HANDWRITING)
		{
			handWrite.setBackgroundResource(R.drawable.titlebar_ok_click);
			handWriteT.setBackgroundResource(R.drawable.titlebar_ok);
		}else{
			
			handWrite.setBackgroundResource(R.drawable.titlebar_ok);
			handWriteT.setBackgroundResource(R.drawable.titlebar_ok_click);
			
		}
		
		
		
	}
	
	/**
	 * Returns the selected index into color_list, not an RGB value.
	 */
	public int getPenColor()
	{
		return colorAdapter.getSelectColor();
	}
	
	private void initOrientation()
	{
		if (Global.getGlobal().isLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * Recreated on each title-button click, with itemsOnClick as its listener; itemsOnClick
	 * dismisses it before acting.
	 */
	private SelectPicPopupWindow menuWindow; // 自定义的弹出框类
	/**
	 * Set only by showSelectColorPopUpWindow and cleared by dismissPopUpWindow.
	 */
	private PopupWindow popupWindow;
	
	/**
	 * 为弹出窗口实现监听类
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
	    
	    // For btn_take_photo, the slider and image modes are both flipped and the pen size resets
	    // to the new mode's minimum. The button highlight swaps, and the colour is re-sent in the
	    // form the new mode uses. The cursor timer is restarted only when switching into
	    // handwriting mode.
	    public void onClick(View v) {
	    	menuWindow.dismiss();
	        switch (v.getId()) {
	        case R.id.btn_take_photo:
	        	HandwritingActivity.this.sliderPanel.changeMode();
	        	if(HandwritingActivity.this.image.getMode() == InfoConstants.HANDWRITINGMODE_HANDWRITING)
				{
					HandwritingActivity.this.image.changeMode();
					HandwritingActivity.this.sliderPanel.setPenSize(InfoConstants.minGraffiti);
					HandwritingActivity.this.handWriteT.setBackgroundResource(R.drawable.titlebar_ok_click);
					HandwritingActivity.this.handWrite.setBackgroundResource(R.drawable.titlebar_ok);
					HandwritingActivity.this.image.setColor(colorAdapter.color_list[HandwritingActivity.this.colorAdapter.getSelectColor()]);
					HandwritingActivity.this.image.setHandType(false);
				}
				else
				{
					HandwritingActivity.this.image.changeMode();
					HandwritingActivity.this.sliderPanel.setPenSize(InfoConstants.minBrushSize);
					HandwritingActivity.this.handWrite.setBackgroundResource(R.drawable.titlebar_ok_click);
					HandwritingActivity.this.handWriteT.setBackgroundResource(R.drawable.titlebar_ok);
					HandwritingActivity.this.image.setColor(HandwritingActivity.this.colorAdapter.getSelectColor());
					HandwritingActivity.this.image.setHandType(true);
					HandwritingActivity.this.image.startCurorTimer();
				}
	        	HandwritingActivity.this.image.postInvalidate();
	            break;
	        default:
	            break;
	        }     
	    }
	};	
	
	/**
	 * Hides both the slider and the colour panel without changing whether drawing is allowed.
	 */
	public void hidenView()
	 {
		 this.sliderPanel.setVisibility(View.GONE);
		 this.colorPanel.setVisibility(View.GONE);
	 }

	 /**
	  * Any showing popup is dismissed first, so only one exists. The new one is full width and 160
	  * dip tall, dropped below v and shifted by bottom[1] - 160 dip - task bar height, so bottom
	  * needs at least two elements.
	  */
	 public void showSelectColorPopUpWindow(View v,int bottom[]) {
		 LayoutInflater layoutInflater = (LayoutInflater) this
				 .getSystemService(LAYOUT_INFLATER_SERVICE);
		 View layout = layoutInflater.inflate(R.layout.handwriting_selectcolor, null);
		 if (popupWindow != null && popupWindow.isShowing()) {
			 dismissPopUpWindow();
		 }
		 popupWindow = new PopupWindow(layout,
				 Global.getGlobal().screenAllWidth_,Utils.changeDipToPx(160));
		 popupWindow.showAsDropDown(v, 0, bottom[1] - Utils.changeDipToPx(160) - Global.getGlobal().taskBarHeight_);
		 popupWindow.setOutsideTouchable(true);
		 popupWindow.setFocusable(false);
		 // Settings changed after showing take effect only through update.
		 popupWindow.update();

	 }

	 /**
	  * Exceptions from dismiss are ignored, and the field is cleared whenever it was set, so the
	  * next show always builds a new popup.
	  */
	 public void dismissPopUpWindow() {
		 if (popupWindow != null) {
			 if (popupWindow.isShowing()) {
				 try {

					 popupWindow.dismiss();
				 } catch (Exception e) {
				 }
			 }
			 popupWindow = null;
		 }
	 }
	
	/**
	 * Grid adapter over ten fixed colours; the selection defaults to index 9, the black entry
	 * rgb(0, 0, 0).
	 */
	class ColorAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private int selectColor = 9;

		public ColorAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getSelectColor()
		{
			return selectColor;
		}
		
		public void setColor(int color)
		{
			selectColor = color;
		}
		
		/**
		 * Positions in this array are the colour indices stored in the adapter and the page view.
		 */
		public Integer[] color_list = { Color.rgb(255, 17, 119), Color.rgb(254, 0, 0), Color.rgb(255, 151, 0),
				Color.rgb(255, 255, 1), Color.rgb(35, 221, 34), Color.rgb(16, 221, 204), Color.rgb(101, 169, 254),
				Color.rgb(103, 102, 204),Color.rgb(136, 136, 136),Color.rgb(0, 0, 0) };

		@Override
		public int getCount() {
			return color_list.length;
		}

		@Override
		public Object getItem(int position) {
			return color_list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reused views keep their inflated layout; each cell is forced to 32 by 32 dip and
			// shows the tick only at the selected position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.hand_color_item, null);
			}
			convertView.setLayoutParams(new AbsListView.LayoutParams(Utils.changeDipToPx(32),Utils.changeDipToPx(32)));
			RoundCornerImageView img = (RoundCornerImageView) convertView.findViewById(R.id.hand_ImageView);
			ImageView cBox = (ImageView) convertView.findViewById(R.id.hand_CheckBox);
			
			img.setColor(color_list[position]);
			
			if(position == getSelectColor())
				cBox.setVisibility(View.VISIBLE);
			else
				cBox.setVisibility(View.GONE);
			cBox.setImageResource(R.drawable.photo_album_selected);

			return convertView;
		}

		public final class ViewHolder {
			public ImageView img;
			public ImageView cBox;
		}
	}
	
	/**
	 * The page view being edited; assigned in onCreate only when the id lookup finds a
	 * HandWritingView, and written back to by the slider, grid and confirm handlers.
	 */
	HandWritingView pHandSignView_;
}
