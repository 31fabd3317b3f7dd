/*
 * Shows a native map widget as a page element, with markers, an optional line joining them, a tap
 * popup and keyword search. Callers fill gmapInfoList through add, remove and removeAll, and
 * nothing is drawn until refresh runs. refresh copies visible entries into the index-aligned
 * pointList and pointInfoList, picks one overlay type and centres the map. The required order is
 * setParent, then setMapView, then init, then refresh, and destroy unregisters the view. paint
 * either places the live map over its layout box or draws a cached snapshot of it.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.PoiOverlay;
import com.baidu.mapapi.Projection;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.GmapApiMan;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.js.JSGmapInfo;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Function;

public class GmapView extends View {
	
	public static final String tag = "GmapView";
	/**
	 * Holds the most recently constructed view, so with several maps only the last one is
	 * reachable through getInstance.
	 */
	private static GmapView instance; 
	
	/**
	 * Set in setParent; isNeedHide compares it with the active page to decide whether the map may
	 * be shown.
	 */
	public HtmlPage pPage;
	/**
	 * Created in init, so search must not be called before init has run.
	 */
	private MKSearch seach;
	public boolean isSatellite = false;
	public boolean isLine = false; 
	public boolean isSystemcontrol = false;
	
	/**
	 * A value of -1 means unset. moveToCenter uses this centre only when both coordinates are >=
	 * 0, and otherwise falls back to the first marker.
	 */
	public double centerLongitude = -1;//中心点经度
	public double centerLatitude = -1;//中心点纬度
	private int fontColor = UIbase.COLOR_Black;
	private PopClickLisntener popClickLisntener;

	/**
	 * Marker entries kept by the caller. Changes show on the map only after refresh, and destroy
	 * may set this to null.
	 */
	public ArrayList<GmapInfo> gmapInfoList = new ArrayList<GmapInfo>();
	/**
	 * Rebuilt by refreshMKmapInfoList in step with pointInfoList. Index i in both lists is the
	 * same entry, and the overlays and showPop rely on that alignment.
	 */
	private  ArrayList<MKPoiInfo> pointList = new ArrayList<MKPoiInfo>();
	private  ArrayList<GmapInfo> pointInfoList = new ArrayList<GmapInfo>();
	
	public List<GmapInfo> searchResult = new ArrayList<GmapInfo>();
	
	private android.view.View popView ;
	
	private MapView mapView;
	/**
	 * JavaScript function called with no arguments once a search returns at least one point.
	 */
	private Function callback;
	/**
	 * Set by refreshMKmapInfoList when at least one entry's image loads, and it makes refresh use
	 * CustomOverlay instead of MyOverlay.
	 */
	private boolean isCustom;
	/**
	 * The first image that loaded during the last rebuild, used for every marker in CustomOverlay.
	 */
	private Drawable marker;
	
	public GmapView(Element pElem) {
		super(pElem);
		// Both dimensions start at -1 until getPreferredSpan fills them in.
		size = new Size(-1, -1);
		instance=this;
		
		setPropertiesFromAttributes();
	}
	
	public static GmapView getInstance() {
		return instance;
	}

	private void setPropertiesFromAttributes() {
		AttributeSet as = getAttributes();

		// ID
		id_ = as.getAttribute_Str(HtmlConst.ATTR_ID, "");

		// NAME
		name_ = as.getAttribute_Str(HtmlConst.ATTR_NAME, "");
		isSatellite = as.getAttribute_Bool(HtmlConst.ATTR_SATELLITE, false);
		isLine = as.getAttribute_Bool(HtmlConst.ATTR_LINE, false);
		isSystemcontrol = as.getAttribute_Bool(HtmlConst.ATTR_SYSTEMCONTROL, false);
	}
	
	/**
	 * Sets the page to open GMapActivity and the map type, then registers this view with
	 * window-manager module 0, which destroy later undoes.
	 */
	public void setParent(View parent, Context context) {
		super.setParent(parent, context);
		getPage().initActivityClass = GMapActivity.class;
		HtmlPage.mapType = HtmlPage.MapType.Gmap;
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		pPage = getPage();
		pPage.hasWebview = true;
		isActive = true;
		wmm.putGmapView(this);
	}
	
	/**
	 * The width is the CSS width when it is positive, otherwise the screen width minus the body's
	 * horizontal padding. For example, a 720 screen with 16 and 16 padding gives 688. A PageView
	 * parent is skipped to reach its BodyView. The height follows the same rule using the visible
	 * body height, and any other axis returns 0.
	 */
	public int getPreferredSpan(int axis/*0:width; 1:height*/, Context context) {
		switch (axis) {
		case 0: {
			int w = this.cssTable_.getStyleWidth(Global.getGlobal().screenAllWidth_, -1);
			if (w > 0) {
				this.size.width_ = w;
			} else {
				this.size.width_ = Global.getGlobal().screenAllWidth_;
				View pv = getParent();
				if (pv instanceof PageView) {
					pv = pv.getParent();
				}
				if (pv != null && pv instanceof BodyView) {
					BodyView bv = (BodyView) pv;
					this.size.width_ -= (bv.viewPadding.leftPadding + bv.viewPadding.rightPadding);
				}
			}
			return this.size.width_;
		}
		case 1: {
			int h = this.cssTable_.getStyleHeight(0, -1);
			if (h > 0) {
				this.size.height_ = h;
			} else {
				this.size.height_ = getBodyVisibleSize(false);

				View pv = getParent();
				if (pv instanceof PageView) {
					pv = pv.getParent();
				}
				if (pv != null && pv instanceof BodyView) {
					BodyView bv = (BodyView) pv;
					this.size.height_ -= (bv.viewPadding.topPadding + bv.viewPadding.bottomPadding);
				}
			}
			return this.size.height_;
		}
		}
		return 0;
	}
	
	public void setSize(int w, int h, int aw, int ah, Context context) {
		super.setSize(w, h, aw, ah, context);
	}
	
	/**
	 * setMapView must already have been called, because the popup is added to mapView here. The
	 * context must be an Activity whose Application is a GmapApiMan. The popup uses wrap-content
	 * sizing, has no anchor point and stays hidden until showPop places it.
	 */
	public void init(Context myContext) {
		popView = ((Activity)myContext).getLayoutInflater().inflate(R.layout.gmap_popview, null);
		mapView.addView(
				popView, 
				new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT, 
						MapView.LayoutParams.WRAP_CONTENT,
						null, 
						0));
		popView.setVisibility(android.view.View.GONE);
		
		// On an emulator serachInit registers no listener, so searches never fill searchResult
		// there.
		seach = new MKSearch(); 
		serachInit((GmapApiMan)((Activity)myContext).getApplication());
		// One listener instance is shared by every popup, and showPop points it at the tapped
		// entry.
		popClickLisntener = new PopClickLisntener();
	}
	
	private void serachInit(GmapApiMan app) {
		if (!Utils.isEmulator()) {
		 	seach.init(app.mBMapMan, new MKSearchListener() {
	 			
				public void onGetPoiResult(MKPoiResult resList, int type,
						int error) {
					// Results are cleared before the error check, so a failed or empty search
					// leaves searchResult empty. After destroy searchResult may be null.
					if (searchResult == null)
						return;
					searchResult.clear();
					if (error != 0 || resList == null) {
						return;
					}
					
					// Coordinates arrive as integer micro-degrees and are divided by 1E6. For
					// example, 39915000 becomes 39.915.
					if( resList.getCurrentNumPois() > 0 ) {
						for (int i = 0; i < resList.getCurrentNumPois(); i++) {
							GmapInfo info = new GmapInfo();
							MKPoiInfo res = resList.getPoi(i);
							info.latitude = res.pt.getLatitudeE6() / 1E6;
							info.longitude = res.pt.getLongitudeE6() / 1E6;
							info.storeName = res.name;
							info.description = res.address;
							searchResult.add(info);
						}
						// Runs only when at least one point was found, so an empty result does not
						// notify the page.
						getPage().getJS().callJSFunction(callback, new Object[0]);
					} else if (resList.getCityListNum() > 0) {
						// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
					}
				}
	 			
	 			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
	 					int error) {
	 			}
	 			public void onGetTransitRouteResult(MKTransitRouteResult res,
	 					int error) {
	 			}
	 			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
	 					int error) {
	 			}
				public void onGetAddrResult(MKAddrInfo res, int error) {
				}
				@Override
				public void onGetBusDetailResult(MKBusLineResult busLineResult,
						int iError) {
				}
				@Override
				public void onGetRGCShareUrlResult(String shareUrl, int iError) {
				}
				@Override
				public void onGetSuggestionResult(MKSuggestionResult arg0,
						int arg1) {
				}

	 		});
		}
	}
	public void add(GmapInfo gmapInfo) {		
		gmapInfoList.add(gmapInfo);
	}

	public void remove(int index) {
		if(gmapInfoList != null && index >= 0 && index < gmapInfoList.size()) {
			gmapInfoList.remove(index);
		}
	}

	public void removeAll() {
		if(gmapInfoList != null)
			gmapInfoList.clear();
	}
	
	/**
	 * Results come back later through the listener registered in serachInit, not as a return
	 * value.
	 */
	public void search(String city, String key) {
		seach.poiSearchInCity(city, key);
		isCustom = false;
	}

	/**
	 * Only stores the values. The map moves on the next refresh through moveToCenter.
	 */
	public void setGmapCenter(double latitude, double longitude) {		

		this.centerLatitude = latitude;
		this.centerLongitude = longitude;    	
		
	}
	
	/**
	 * Uses GaeaMain.context_ as the Activity. While its decor view is attached, this restores the
	 * full screen height and hides the soft keyboard before rebuilding the markers.
	 */
	public void refresh() {
		Activity gMap = (Activity)GaeaMain.context_;
		android.view.View v = gMap.getWindow().peekDecorView();
    	if(v != null && v.getWindowToken() != null){
			Global.getGlobal().setScreenHeight(ScreenView.screenFullHeight);
			GaeaMain.getInstance().getCanvas(null).setCanvasSize(ScreenView.screenFullHeight);
			if(GaeaMain.getTopCanvas() != null){
				GaeaMain.getTopCanvas().setCanvasSize(ScreenView.screenFullHeight);
			}
			GaeaMain.wndHeight_ = Global.getGlobal().screenAllHeight_;
			InputMethodManager imm = (InputMethodManager) gMap.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			GaeaMain.softInputShow = false;
    	}
        
        if (popView != null)
        	popView.setVisibility(android.view.View.GONE);
        // Must run before the overlay is chosen, because it sets isCustom and marker.
        refreshMKmapInfoList(); 
        Overlay overlay = null;
        if (isCustom) {
			overlay = new CustomOverlay();
		} else {
			MyOverlay mapoverlay = new MyOverlay(gMap,mapView) ;
			mapoverlay.setData(pointList);
			overlay = mapoverlay;
		}
        
		if (mapView != null) {
			// Clearing before adding leaves exactly one overlay on the map, so the old markers are
			// dropped.
			mapView.getOverlays().clear();
			if (overlay != null) {
				mapView.getOverlays().add(overlay);
			}					
		} 
		moveToCenter();
	}
	
	/**
	 * Bitmap that paint draws in place of the live map while the map is hidden.
	 */
	private Bitmap catchBitmap;
	public void paint(Graphic g, 
			Rect_ alloc,
			Context context,
			boolean isPageSwitch,
			boolean isSignature) {
		
		if(!isInitial_) {
			// The first paint allocates a blank bitmap the size of the box, so there is something
			// to draw before the map has a drawing cache.
			catchBitmap = Bitmap.createBitmap(alloc.width_, alloc.height_, Bitmap.Config.ARGB_8888);
			isInitial_ = true;
		}
		if(!GaeaMain.softInputShow) {
			// While the keyboard is shown the previous snapshot is kept. If the cache returns
			// null, the snapshot branch below is skipped.
			catchBitmap = mapView.getDrawingCache();
		}
		// While the page is inactive, the keyboard is up, a dialog or context menu is open, or
		// isPageSwitch is set, the native map is hidden and its snapshot is drawn in its place.
		if((!getPage().isPageactive  || GaeaMain.softInputShow
				|| isHasDialogShow()
				|| this.getPage().currentShowContextMenu!=null || isPageSwitch)&& catchBitmap != null){

			// Draw a cached snapshot instead of the live map
			hideWindow();
			if(!GaeaMain.softInputShow) {
				catchBitmap = mapView.getDrawingCache();
			}
			g.drawImage(catchBitmap, alloc);
			return;
		}
		
		// 当前活动页不是本页时不显示地图
		if(isNeedHide()){	
			return;	
		}else{
			fontColor = cssTable_.getColor(fontColor,false);
				
			// Places the native map at the box's position and size.
			MapView.LayoutParams mapLayOut = new MapView.LayoutParams(alloc.width_, alloc.height_, alloc.x_, alloc.y_, 0);
			ScreenView.setGmapViewHide(false);
			GaeaMain.getInstance().showGmapView(mapLayOut);
		}
	}

	/**
	 * Returns true only when an active window has a non-null active page other than pPage. A
	 * missing module, window or page means false.
	 */
	private boolean isNeedHide() {
		boolean needHide = false;
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		if (wmm != null) {
			Window window = wmm.getActiveWindow();
			if (window != null) {
				HtmlPage activePage = window.getActivePage();
				if(activePage != null && activePage != pPage){
					needHide = true;
				}
			}
		} 
		return needHide;
	}
	
	
	public boolean handlePenDownEvent(
            PenDownEvent evt) {		
		// Every pen-down is consumed, and the flag marks that a matching pen-up should be handled.
		penDown_ = true;
		
		playSoundEffect();
		setFocus(true);
		return true;
	}

	//长按
	public boolean handleHoldDownEvent(
			EventObj.HoldDownEvent evt) {
		// Clearing the flag makes the following pen-up return false without invalidating.
		penDown_ = false;
		setFocus(true);
		return execLongClick();
	}
	
	public boolean handlePenUpEvent(PenUpEvent evt) {
		if (penDown_) {
			penDown_ = false;
			// When bodyPenMove reports a drag, invalidate is skipped.
			if(bodyPenMove()){
				return true;
			}
			invalidate();
			return true;
		} else{

			return false;
		}
	}
	private void refreshMKmapInfoList() {
		// Clears both aligned lists and isCustom, so every refresh starts from scratch.
		pointList.clear();
		pointInfoList.clear();
		isCustom = false;
        for(GmapInfo info:gmapInfoList) {
        	// Keeps shown entries whose coordinates are both >= 0. The -1 default is excluded, and
        	// so is any negative coordinate.
        	if(info.isshow == true&&info.latitude>=0&&info.longitude>=0) {
        		MKPoiInfo mkInfo = new MKPoiInfo();
        		// Converts degrees to micro-degrees. For example, 116.404 becomes 116404000.
        		mkInfo.pt = new GeoPoint((int) (info.latitude * 1E6), (int) (info.longitude * 1E6));
        		mkInfo.name = info.storeName;
        		if(info.imgPath!=null){
        			Drawable image = FileUtils.getDrawable(getUrlPath(info.imgPath), GaeaMain.context_)	;
        			if (image != null) {
						// Only the first image that loads becomes the marker, and later images are
						// ignored.
						if (!isCustom) {
							isCustom = true;
							marker = image;
						}
					}
        		}
				pointList.add(mkInfo);
				pointInfoList.add(info);
        	}
        }
	}
	
    private void moveToCenter() {
    	GeoPoint center = null;
    	// An explicit centre takes priority, then the first marker, and with neither the map does
    	// not move.
    	if(centerLongitude >= 0 && centerLatitude >= 0) {
    		center = new GeoPoint((int)(centerLatitude * 1E6), (int)(centerLongitude * 1E6));
    	}
    	else if(pointList.size() > 0) {      
    		MKPoiInfo info = pointList.get(0);
    		if(info != null)
    			center = info.pt;
    	}
    	if(center != null) {
    		if(mapView != null) { 
    			try {		
			    	if(mapView.getController() != null)
			    		mapView.getController().animateTo(center);
    			} catch (Exception e) {
    				Log.e(tag, "moveToCenter(): "+e.getMessage());
    			}
		    	// The map is invalidated even when animateTo threw.
		    	mapView.invalidate();
    		}
    	} 		
	}
	
	@Override
	public void dispose() {
		// Differs from hideWindow only in the flag passed to hideGmapView.
		GaeaMain.getInstance().hideGmapView(true);
	}

	/**
	 * Unregisters from the window manager. Each list is cleared and set to null only when it is
	 * non-empty, so empty lists stay allocated, and popView and mapView are left as they are.
	 */
	public void destroy() {
		WinManagerModule wmm = (WinManagerModule)EventManager.getInstance().getModule(0);
		wmm.removeGmapView(this);
		if(gmapInfoList != null && !gmapInfoList.isEmpty()) {
			gmapInfoList.clear();
			gmapInfoList = null;
		}
		if(searchResult != null && !searchResult.isEmpty()) {
			
			searchResult.clear();
			searchResult = null;
		}
		if(pointList != null && !pointList.isEmpty()) {
			pointList.clear();
			pointList = null;
		}
		if(seach != null) {
			seach = null;
		}
	}
	

	/**
	 * Every item uses the shared marker, anchored at its bottom centre, and items come from
	 * pointList. populate in the constructor reads size and createItem, so pointList must already
	 * be rebuilt.
	 */
	private class CustomOverlay extends ItemizedOverlay<OverlayItem> {

		public CustomOverlay() {
			super(boundCenterBottom(marker)); 
			populate();
		}
		@Override
		protected OverlayItem createItem(int i) {
			MKPoiInfo p = pointList.get(i);
			
			return new OverlayItem(p.pt, p.name, "");
		}
		@Override
		protected boolean onTap(int i) {
			showPop(i);
			return true;
			}

		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1) {
			hidePop();
			return super.onTap(arg0, arg1);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			final Projection projection = mapView.getProjection();
			final int size = size();

			// Markers are drawn first by super.draw. When isLine is set, semi-transparent green
			// lines joining each point to the one before it are then drawn over them, from the
			// last point back to the first.
			for (int i = size - 1; i >= 0; i--) {
				MKPoiInfo p = pointList.get(i);
				Point p1 = projection.toPixels(p.pt, null);
				// 画线
				Paint linePaint = new Paint();
				if (i != 0) {
					if (isLine) {
						linePaint.setColor(Color.GREEN);
						linePaint.setAlpha(190);
						linePaint.setStrokeWidth(5);
						MKPoiInfo p2 = pointList.get(i-1);
	 					Point p11 = projection.toPixels(p2.pt, null);
	 					canvas.drawLine(p1.x, p1.y, p11.x, p11.y, linePaint);
	
					}
				}
			}
			boundCenterBottom(marker);
		}
		
		@Override
		public int size() {
			return pointList.size();
		}
		
	}
	/**
	 * Draws the overlay's default markers for the list given to setData. When isLine is set, it
	 * joins consecutive items with semi-transparent dark-grey lines drawn over the markers.
	 */
	private class MyOverlay extends PoiOverlay{
		
		public MyOverlay(Activity activity, MapView mapView) {
			super(activity, mapView);
		}

		public void draw(Canvas canvas, MapView mapView,boolean shadow){  
		super.draw(canvas, mapView, shadow);  
			if (isLine) {

				Projection projection = mapView.getProjection();

				Paint linePaint = new Paint();
				linePaint.setColor(Color.DKGRAY);
				linePaint.setAlpha(125);
				linePaint.setStrokeWidth(5);
				final int size = size();
				for (int i = size - 1; i >= 0; i--) {
					OverlayItem item = this.getItem(i);
					Point p1 = projection.toPixels(item.getPoint(), null);

					// 连接相邻两点
					if (i != 0) {

						OverlayItem item2 = this.getItem(i-1);
	 					Point p11 = projection.toPixels(item2.getPoint(), null);
	 					canvas.drawLine(p1.x, p1.y, p11.x, p11.y, linePaint);
	
					}

				}
			}
		}  

		//当覆盖物获得点击事件时调用  
		@Override  
		protected boolean onTap(int index) {
			// The index lines up with pointList because refresh passed pointList to setData.
			showPop(index);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1) {
			// A tap anywhere on the map hides the popup before the default handling runs.
			hidePop();
			return super.onTap(arg0, arg1);
		}

	}
	
	/**
	 * Anchors the popup at the tapped point, sizing it to its content, and shows the entry's name
	 * and description. The popup is clickable only when the GmapInfo that the point came from has
	 * a callback. The single shared listener is pointed at that entry.
	 */
	public void showPop(int i) {
		popView.setVisibility(android.view.View.VISIBLE);
		GeoPoint p = pointList.get(i).pt;
		// Re-anchors the popup at the point's geographic position with the same wrap-content
		// sizing.
		mapView.updateViewLayout(popView,new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, p, 0));
		GmapInfo info = pointInfoList.get(i);
		((TextView) popView.findViewById(R.id.map_pop_title)).setText(info.storeName);
		((TextView) popView.findViewById(R.id.map_pop_description)).setText(info.description);
		
		if(info.callback != null){
			popClickLisntener.setChoice(info);
			popView.setOnClickListener(popClickLisntener);
			popView.setClickable(true);
		}else{
			popView.setOnClickListener(null);
			popView.setClickable(false);
		}
			
	}
	
	public void hidePop() {
		popView.setVisibility(android.view.View.GONE);
		
	}
	
	
	/**
	 * Wraps the chosen entry in a JSGmapInfo and passes it as the only argument to that entry's
	 * callback.
	 */
	private class PopClickLisntener implements android.view.View.OnClickListener {

		private GmapInfo choice;
		
		public void setChoice(GmapInfo choice) {
			this.choice = choice;
		}

		public void onClick(android.view.View v) {
			JSGmapInfo obj = new JSGmapInfo();
			obj.setGmapInfo(choice);
			getPage().js_.callJSFunction(choice.callback,new Object[]{obj});
			
		}
    }
		
	public MapView getMapView() {
		return mapView;
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	public Function getCallback() {
		return callback;
	}

	public void setCallback(Function callback) {
		this.callback = callback;
	}
	
	/**
	 * None of these values is read in this class, and GmapInfo only stores Search_Mark as its
	 * default.
	 */
	public static enum SearchType {
		Search_Mark, Search_GetAddrResult, Search_AddMarksByName,
		Search_GetGeoResult, Search_AddGeoMarkByName
	}

	/**
	 * Data for one marker. Coordinates are in degrees, with -1 meaning unset. The constructor
	 * takes longitude before latitude.
	 */
	public static class GmapInfo {
		public GmapInfo() {}
		
		public GmapInfo(String storeName, double longitude, double latitude, 
				String description,boolean isShow) {
			this.storeName = storeName;
			this.longitude = longitude;
			this.latitude = latitude;
			this.description = description;
			this.isshow = isShow;
		}

		public String storeName;
		public String id;
		public double longitude = -1;
		public double latitude = -1;
		public String description = "";
		public boolean isshow = true;
		public Function callback = null;
		
		/**
		 * The default is non-null, so refresh tries to load an image for every entry unless
		 * imgPath is set to null.
		 */
		public String imgPath = "";
		
		public String city = "";
		public SearchType searchType = SearchType.Search_Mark;
	}

	@Override
	public void hideWindow() {
		GaeaMain.getInstance().hideGmapView(false);
	}
}
