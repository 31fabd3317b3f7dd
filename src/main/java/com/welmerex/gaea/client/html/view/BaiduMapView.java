/*
 * Turns an HTML map element into a Baidu MapView with marks, a popup, a my-location layer and
 * queued address searches whose results go back to page script. setPropertiesFromAttributes reads
 * the center, zoom and map type, and setParent splits child elements into marks that have
 * coordinates and searches that still need them. paint shows the native map when its page is in
 * front; otherwise it draws a bitmap snapshot of it, and on the first paint it posts onMaploaded,
 * which does the one-time setup. refresh rebuilds the parallel lists mGeoList and mGeoInfoList
 * from gmapInfoList, and the inner overlay reads those lists by index. The script-facing *JS
 * methods only enqueue into searchGmapInfoList; startSearch runs the head of the queue, and each
 * result listener calls keepOnSearch, so queued searches run one after another.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.GmapApiMan;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.js.JSAddrInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.GmapView.GmapInfo;
import com.welmerex.gaea.client.html.view.GmapView.SearchType;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;

public class BaiduMapView extends View {
	
	/**
	 * Every constructor overwrites this, so getInstance returns the most recently built view, even
	 * after it has been destroyed or disposed.
	 */
	private static BaiduMapView instance = null;
	
	/////////////////////////////////////////////////////////////////////////////
	public MapView mapView;
	/**
	 * Created lazily by startSearch; each search method builds and uses its own MKSearch instead.
	 */
	MKSearch mSearch;
	
	/**
	 * Set when the center attribute parses to two values that are not -1. While it is true, the
	 * handler does not animate the map to the first location fix.
	 */
	private boolean setCenter = false;
	
	/**
	 * Every mark known to the view, including hidden ones and ones with negative coordinates.
	 * selectedIndex indexes into it. destroy sets it to null only if it was non-empty.
	 */
	public ArrayList<GmapInfo> gmapInfoList;
	/**
	 * FIFO queue of pending searches. getNewSearchInfo removes and returns the head.
	 */
	public ArrayList<GmapInfo> searchGmapInfoList;
	
	/**
	 * Script callbacks. On success they are called with (result, 0), and on error or a null result
	 * with (null, -1). Each is read when the result arrives, not when the search is queued.
	 */
	private Function onAddGeoMarkResult;	
	private Function onGetGeoResult;
	private Function onAddMarkResult;
	private Function onGetAddrResult;
	
	/**
	 * Script run by onMaploaded once, after the first paint that has a mapView. An empty value
	 * skips it.
	 */
	private String onload;
	
	public int zoom = 13;		/** 地图缩放级别 */
	
	public boolean isSatellite = false;
	
	/**
	 * -1 means unset. moveToCenter only uses the center when both values are at least 0, so any
	 * negative coordinate makes it fall back.
	 */
	public double centerLongitude = -1;	/** 地图中心位置，经度 */
	
	public double centerLatitude = -1;	/** 地图中心位置，纬度 */
	Drawable marker;					/** 坐标 */
	/**
	 * Parallel to mGeoInfoList: index i in both lists is the same shown point. OverItemT relies on
	 * this to map a tapped item back to its mark.
	 */
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();	/** 用于生成地图上的坐标点 */
	private List<GmapInfo> mGeoInfoList = new ArrayList<GmapInfo>();	/** mGeoList 各点对应的 mark */
	public MapController mapController;	/** 地图控制器 */
	
	public Location currentLocation;	/** 当前地址 */
	
	public HtmlPage pPage;

	private int fontColor = UIbase.COLOR_Black;
	
	/**
	 * Set by a tap, or by refresh opening the popup on the first point. It is reset to -1 only
	 * when refresh finds gmapInfoList empty.
	 */
	public int selectedIndex = -1;		/** 地图上被选择点的序号 */
	MyLocationOverlay mLocationOverlay = null;
	/**
	 * Message code sent to handler when the location overlay gets its first fix.
	 */
	private final int FIRST_LOCATION = 1002;
	
	private android.view.View popView;		/** 地理点点击后，显示的弹出窗 */
	private TextView title;
	private ImageButton btn;
	private TextView description;
	/**
	 * True while a queued search is running. keepOnSearch clears it when the queue is empty;
	 * startSearch sets it.
	 */
	private boolean isSearching = false;
	public byte[] lock = new byte[0];// 锁
	/** 用于隐藏地图 */
	private Bitmap catchBitmap = null;
	/**
	 * paint draws the map into this canvas every time, so catchBitmap holds the latest frame to
	 * show while the native map view is hidden.
	 */
	private Canvas canvas = null;
	
	public BaiduMapView(Element pElem) {
		// size stays at (-1, -1) until getPreferredSpan fills in each axis.
		super(pElem);
		size = new Size(-1, -1);
		instance = this;
		setPropertiesFromAttributes();
	}
	public static BaiduMapView getInstance(){
		return instance;
	}
	
	private void setPropertiesFromAttributes() {
		
		// Reads the element attributes once, at construction; later changes to them are not
		// re-read.
		AttributeSet attrSet = this.getAttributes();
			
		onload = attrSet.getAttribute_Str(HtmlConst.ATTR_ONLOAD, "");
		
		String maptype = attrSet.getAttribute_Str(HtmlConst.ATTR_MAPTYPE, "normal");		/** 地图类型 */
			
		id_ = attrSet.getAttribute_Str(HtmlConst.ATTR_ID, "");
		// Attribute 739 replaces GmapApiMan.mStrKey when present; otherwise the current value is
		// kept.
		GmapApiMan.mStrKey = attrSet.getAttribute_Str(739, GmapApiMan.mStrKey);
		
		name_ = attrSet.getAttribute_Str(HtmlConst.ATTR_NAME, "");
		zoom = attrSet.getAttribute_Int(HtmlConst.ATTR_ZOOM, zoom);
		
		// Any map type other than "satellite", in any letter case, leaves the normal map.
		if (maptype.equalsIgnoreCase("satellite")) {
			
			isSatellite = true;
		}
			
		// The center is "longitude,latitude"; for example "116.404,39.915" gives centerLongitude
		// 116.404 and centerLatitude 39.915. Anything that does not split into exactly two parts
		// is ignored.
		String center = attrSet.getAttribute_Str(HtmlConst.ATTR_CENTER, "");
		if (center.length() > 0) {
			String[] str = center.split(",");
			if (str.length==2) {
				// If the first number parses and the second does not, centerLongitude keeps its
				// new value, centerLatitude stays -1, and setCenter stays false.
				try {
					this.centerLongitude = Double.parseDouble(str[0]);
					this.centerLatitude = Double.parseDouble(str[1]);
					if (centerLongitude != -1 && centerLatitude != -1) {
						this.setSetCenter(true);
					}
				} catch (NumberFormatException e) {
				}
				
			}
		}
	}
	
	public void setParent(View parent, Context context) {
		
		// Ties the page to the map activity and registers this view with window module 0, so that
		// later lookups find it there.
		super.setParent(parent, context);
		
		// 关联activity
		getPage().initActivityClass = GMapActivity.class;
		// 设置关联的应用类型
		HtmlPage.mapType = HtmlPage.MapType.BaiduMap;
		
		// 将本BaiduMapView对象添加至窗口管理模块的缓存中
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(0);
		wmm.putGmapView(this);
		
		pPage = getPage();
		// Registering on the page and marking it as having a system view, and marking a PageView
		// parent the same way, tells those classes that a native view is layered over them.
		pPage.getBaidumapList().add(this);
		pPage.hasWebview = true;
		
		View pView = this.getParent();
		if (pView instanceof PageView) {
			((PageView)pView).hasSystemView = true;
		}
		
		// setMapView sets this drawable's bounds, so setParent must run before setMapView.
		marker = context.getResources().getDrawable(R.drawable.map_marker);
		
		// Both lists are reused and emptied when the view is attached again, so marks from an
		// earlier attach do not pile up.
		if (gmapInfoList == null) {
			gmapInfoList = new ArrayList<GmapInfo>();
		} else {
			gmapInfoList.clear();
		}
		
		if (searchGmapInfoList == null) {
			searchGmapInfoList = new ArrayList<GmapInfo>();
		} else {
			searchGmapInfoList.clear();
		}
		
		// Each child element describes one mark, through its id, longitude, latitude, city, name
		// and description attributes.
		int n = pElement_.getElementCount();
		
		if (n>0) {
			for (int i = 0; i < n; i++) {
				GmapInfo info = new GmapInfo();
				Element opElement = pElement_.getElement(i);
				//marker 对象
				
				info.id = opElement.attributes_.getAttribute_Str(HtmlConst.ATTR_ID, "");		/** maker ID, 唯一 */
				
				// maker x, 经度 
				try {
					// A malformed longitude throws before the latitude is read, so both values
					// keep what the new GmapInfo starts with.
					info.longitude = Double.parseDouble(opElement.attributes_.getAttribute_Str(HtmlConst.ATTR_LONGITUDE, "-1"));
					// maker y, 纬度
					info.latitude = Double.parseDouble(opElement.attributes_.getAttribute_Str(HtmlConst.ATTR_LATITUDE, "-1"));
				} catch (NumberFormatException e) {
				}
				
				// 城市
				info.city = opElement.attributes_.getAttribute_Str(HtmlConst.ATTR_CITY, "");
				
				// marker标题
				info.storeName = opElement.attributes_.getAttribute_Str(HtmlConst.ATTR_NAME, "");
				
				// marker描述
				info.description = opElement.attributes_.getAttribute_Str(HtmlConst.ATTR_DESCRIPTION, "");
				
				// A child with both coordinates set becomes a mark. Without them, it is queued for
				// a search only if it has both a name and a city; otherwise it is dropped. The
				// queue runs from onMaploaded.
				if (info.latitude != -1 && info.longitude !=-1 ) {
					gmapInfoList.add(info);
				} else if(info.storeName.length()>0 && info.city.length()>0) {
					// 经纬度为-1，表示需要搜索获取经纬度
					// 搜索操作在地图加载后执行
					this.addSearch(info);
				} 
			}
			
			// 创建marker
			for (GmapInfo info : gmapInfoList) {
				// Only shown marks with non-negative coordinates become points. For example,
				// latitude 39.915 and longitude 116.404 become GeoPoint(39915000, 116404000) in
				// microdegrees; the int cast truncates any further digits.
				if (info.isshow && info.latitude>=0 && info.longitude>=0) {
					GeoPoint p = new GeoPoint((int) (info.latitude * 1E6), (int) (info.longitude * 1E6));
					mGeoList.add(new OverlayItem(p, info.storeName,
							info.description));
				}
			}
		}
		
	}

	/** 
	 * 根据轴来获取期望View的尺寸
	 * */
	public int getPreferredSpan(int axis, Context context) {
		// Axis 0 is width and axis 1 is height; any other axis returns 0. The result is also
		// stored in size.
		int len = 0;
		switch (axis) {
		case 0: {
				// A positive CSS width wins. Otherwise the screen width is used, minus the body's
				// left and right padding when the body is the parent, or the grandparent through a
				// PageView; for example 480 - 10 - 10 = 460.
				int iwidth = cssTable_.getStyleWidth(
						Global.getGlobal().screenAllWidth_, -1);
				if(iwidth>0){
					size.width_ = iwidth;
				}else{
					size.width_ = Global.getGlobal().screenAllWidth_;
					View pView = this.getParent();
					if(pView instanceof PageView){
						pView = pView.getParent();
					}
					if(pView!=null && pView instanceof BodyView){
						BodyView bodyView = (BodyView)pView;
						size.width_ = size.width_-bodyView.viewPadding.leftPadding
								-bodyView.viewPadding.rightPadding;
					}
				}
				len = size.width_;
				break;
			}
		case 1: {
				// A positive CSS height wins. Otherwise the visible body height is used, minus the
				// body's top and bottom padding, found the same way as for the width.
				int iht = cssTable_.getStyleHeight(0, -1);
				if(iht>0){
					size.height_ = iht;
				}else{
					size.height_ = getBodyVisibleSize(false);
					View pView = getParent();
					if (pView instanceof PageView) {
						pView = pView.getParent();
					}
					// 去除body的padding设置的值
					if (pView != null && pView instanceof BodyView) {
						BodyView bodyView = (BodyView) pView;
						size.height_ = size.height_
								- bodyView.viewPadding.topPadding
								- bodyView.viewPadding.bottomPadding;
					}
				}
				len = size.height_;
				break;
			}

		}
		return len;
	}
	
	/**
	 * 设置view大小
	 */
	public void setSize(int width, int height, int w, int h, Context context) {
		super.setSize(width,height,w,h, context);
	}
	
	/** 
	 * 初始化 
	 * */
	public void setMapView(MapView mapView) {

		// Gives the marker drawable a size equal to its intrinsic size. Without bounds, the
		// overlay could not place it; marker must already be loaded by setParent.
		this.mapView = mapView;
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());// 为maker定义位置和边界

	}
	
	/**
	 * 初始化，显示手机端定制的marker对应的弹出框
	 * @param myContext
	 */
	public void init(Context myContext) {
		// 弹出框
		popView = ((Activity) myContext).getLayoutInflater().inflate(R.layout.gmap_popview, null);
		// Inflates the popup and keeps its title, button and description views. refresh and onTap
		// reuse them, and onMaploaded attaches the popup, so this must run before the first paint.
		title = (TextView) popView.findViewById(R.id.map_pop_title);
		btn = (ImageButton) popView.findViewById(R.id.navigation_btn);
		description = (TextView) popView.findViewById(R.id.map_pop_description);
	}
	
	/** 
	 * 绘制
	 * */
	public void paint(Graphic g, Rect_ alloc, Context context, boolean isPageSwitch, boolean isSignature) {
		
		// Nothing is drawn until setMapView has supplied a map.
		if (mapView != null) {
			if (!isInitial_) {
				// First paint only: schedules the posted setup and sizes the snapshot bitmap to
				// this first allocation. Later size changes do not recreate the bitmap.
				onMaploaded();
				mapView.setDrawingCacheEnabled(true);
				catchBitmap = Bitmap.createBitmap(alloc.width_, alloc.height_, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(catchBitmap);
				isInitial_ = true;
			}
			mapView.draw(canvas);
			// When the page is inactive, the soft keyboard or a dialog or context menu is showing,
			// or a page switch is under way, the native map is hidden and the last snapshot is
			// drawn in its place.
			if ((!getPage().isPageactive || GaeaMain.softInputShow || isHasDialogShow() || getPage().currentShowContextMenu != null || isPageSwitch) && catchBitmap!=null) {
				hideWindow();
				g.drawImage(catchBitmap, alloc);
			} else {
				// isActive is false after hideWindow. The first visible paint after that posts one
				// refresh and marks the view active again.
				if (!isActive) {
					Utils.openPageHander.post(new Runnable() {
						public void run() {
							refresh();
						}
					});
					isActive = true;
				}
				// The native map is shown at the allocation's position and size only while this
				// view's page is the active window's page.
				if (!isNeedHide()) {
					fontColor = cssTable_.getColor(fontColor, false);
					MapView.LayoutParams mapLayOut = new MapView.LayoutParams(
							alloc.width_, alloc.height_, alloc.x_, alloc.y_,
							0);
					
					ScreenView.setGmapViewHide(false);
					GaeaMain.getInstance().showGmapView(mapLayOut);
				}
			}
		}
	}
	
	public void hideWindow() {
		// Clearing isActive makes refresh a no-op and makes the next visible paint post a refresh.
		isActive = false;
		if (popView != null) {
			popView.setVisibility(android.view.View.GONE);
		}
		GaeaMain.getInstance().hideGmapView(false);
	}
	
	private boolean isNeedHide() {
		
		// Returns true only when an active window shows a page other than pPage. A missing module,
		// window or page counts as not hidden.
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(0);
		if (wmm != null) {
			Window window = wmm.getActiveWindow();
			if (window != null) {
				HtmlPage activePage = window.getActivePage();
				if (activePage != null && activePage != this.pPage) {
					return true;
				}
			}
		}
		return false;
	}

	/********************************************************************
	 * 刷新mark
	 ********************************************************************/
	public void refresh() {

		// Does nothing while the map is hidden, or after dispose has cleared mGeoList.
		if (!isActive) {
			return;
		}
		
		if (mGeoList == null) {
			return;
		}
		
		Activity gMap = (Activity)GaeaMain.context_;
		android.view.View v = gMap.getWindow().peekDecorView();
		// Only when the activity window is attached: restores the full screen height on the global
		// state and the canvases, then hides the soft keyboard. Clearing softInputShow stops paint
		// from hiding the map because of the keyboard.
		if (v != null && v.getWindowToken() != null) {
			Global.getGlobal().setScreenHeight(ScreenView.screenFullHeight);
			GaeaMain.getInstance().getCanvas(null).setCanvasSize(ScreenView.screenFullHeight);
			if(GaeaMain.getTopCanvas()!=null){
				GaeaMain.getTopCanvas().setCanvasSize(ScreenView.screenFullHeight);
			}
			GaeaMain.wndHeight_ = Global.getGlobal().screenAllHeight_;
			InputMethodManager imm = (InputMethodManager) gMap.getSystemService(Context.INPUT_METHOD_SERVICE);  
		    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		    GaeaMain.softInputShow = false;
		}
		
		if (popView != null) {
			popView.setVisibility(android.view.View.GONE);
		}

		// Reapplies the satellite flag, which may have changed while the map was hidden.
		mapView.setSatellite(isSatellite);

		// Rebuilds all overlays from scratch. The location overlay is added first, so the mark
		// overlay draws over it.
		mGeoList.clear();
		mGeoInfoList.clear();
		mapView.getOverlays().clear();
		mapView.getOverlays().add(mLocationOverlay);
	
		// With no marks, nothing stays selected. Hidden marks still count as marks here.
		if (gmapInfoList.size() <= 0) {
			selectedIndex = -1;
		} else {
			// Fills both parallel lists in the same order, so an overlay index finds its mark in
			// mGeoInfoList.
			for (GmapInfo info : gmapInfoList) {
				if (info.isshow && info.latitude>=0 && info.longitude>=0) {
					GeoPoint p = new GeoPoint((int) (info.latitude * 1E6), (int) (info.longitude * 1E6));
					mGeoList.add(new OverlayItem(p, info.storeName,
							info.description));
					mGeoInfoList.add(info);
				}
			}
			
			

			// The overlay reads mGeoList through size and createItem, so it must be built after
			// the lists are filled.
			OverItemT overItem = new OverItemT(marker, GaeaMain.context_);
			mapView.getOverlays().add(overItem);
			
			if (mapView != null && mGeoList.size() > 0) {
				Utils.openPageHander.post(new Runnable() {
					public void run() {
				
						// Posted so the popup opens after the overlays are in place. It always
						// selects the first drawn point.
						GeoPoint pt = mGeoList.get(0).getPoint();
						// selectedIndex becomes the index of this point's mark in the full list.
						// For example, if mark 0 is hidden and mark 1 is drawn first,
						// selectedIndex is 1.
						final GmapInfo info = mGeoInfoList.get(0);
						selectedIndex = gmapInfoList.indexOf(info);
						popView.setVisibility(android.view.View.VISIBLE);
	
						title.setText(info.storeName);
						description.setText(info.description);
						
						btn.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(android.view.View v) {
								Intent it;
								String url;
								try {
									if (currentLocation == null) {
										Toast.makeText(v.getContext(), "正在获取当前位置，请稍候...", Toast.LENGTH_SHORT).show();
									} else {
										// Builds an intent URI that asks for driving directions
										// from the current location to the mark, with the mark
										// name URI-encoded. Intent.getIntent parses it, and a
										// failed startActivity shows a toast instead.
										url = "intent://map/direction?origin=name:当前位置|latlng:" + currentLocation.getLatitude() + "," + currentLocation.getLongitude()
												+ "&destination=name:" + Uri.encode(info.storeName) + "|latlng:" + info.latitude + "," + info.longitude + "&mode=driving"
												+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
										it = Intent.getIntent(url);
										try {
											GaeaMain.context_.startActivity(it);
										} catch (Exception e) {
											Toast.makeText(v.getContext(), "请安装百度地图...", Toast.LENGTH_SHORT).show();
										}
									}
								} catch (URISyntaxException e) {
								}
							}
						});
	
						// Moves the popup so that it is anchored at the selected point.
						mapView.updateViewLayout(popView, new MapView.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT, pt, 0));
					}
				});
			}
		}

	}
	
	/**
	 * 将地图中心移动至设定的经纬度点
	 */
	private void moveToCenter(){
		
		// The center is chosen in this order: an explicit center with both values at least 0, then
		// the current location, then the first point. With no center and no location yet, the map
		// moves to the first mark.
		GeoPoint center = null;
		if (centerLongitude>=0 && centerLatitude>=0) {		
			center = new GeoPoint((int) (centerLatitude*1E6), (int) (centerLongitude*1E6));
		} else if(currentLocation != null) {
			center = new GeoPoint((int) (currentLocation.getLatitude()*1E6), (int) (currentLocation
					.getLongitude()*1E6));
		} else if (mGeoList.size()>0 && mGeoList.get(0)!=null) {
			center = mGeoList.get(0).getPoint();
		}
		if(center != null && mapView!= null){
			
			// Exceptions from the controller are swallowed; the invalidate still runs.
			try{
				if(mapView.getController()!=null){
					mapView.getController().animateTo(center);	
				}
			}catch(Exception e){
			}
				
			mapView.invalidate();
		}
	}

	public boolean isSetCenter() {
		
		return setCenter;
	}

	public void setSetCenter(boolean setCenter) {
		
		this.setCenter = setCenter;
	}
	
	/**
	 * 设置当前地图中心
	 * @param longitude	经度
	 * @param latitude		纬度
	 */
	public void setMapCenter(double longitude, double latitude) {
		
		// The new center is stored even when it is negative, but moveToCenter then ignores it and
		// uses the fallbacks.
		this.centerLatitude = latitude;
		this.centerLongitude = longitude;
		
		moveToCenter();
	}
	
	public void add(GmapInfo gmapInfo) {
		
		// If the map is hidden, refresh returns at once, and the new mark appears on the refresh
		// posted by the next visible paint.
		gmapInfoList.add(gmapInfo);
		
		refresh();
	}
	
	public void remove(String id) {
	
		// Matches by suffix, so id "12" removes both "12" and "shop12". Walking backwards keeps
		// the indexes of the elements not yet visited valid as elements are removed.
		int size = gmapInfoList.size();
		GmapInfo info;
		
		for (int i = size-1; i >= 0; i--) {
			info = gmapInfoList.get(i);
			if (info.id != null && info.id.endsWith(id)) {
				gmapInfoList.remove(info);
			}
		}
		
		refresh();
	}
	
	public void removeAll() {
		
		// gmapInfoList can be null after destroy. The refresh still runs.
		if (gmapInfoList != null) {
			gmapInfoList.clear();
		}
		
		refresh();
	}
	
	
	/** 返回MapView对象 */
	public MapView getMapView() {

		return this.mapView;
	}
	
	/**
	 * 设置地图显示类型
	 * @param isSatellite false--普通类型 true--卫星类型
	 */
	public void setIsSatellite(boolean isSatellite) {
		// Needs a mapView; the stored flag is also reapplied by refresh and onMaploaded.
		this.isSatellite = isSatellite;
		
		mapView.setSatellite(isSatellite);
	}

	/**
	 * 当前位置到标注点导航
	 * @param markid 标注点的id
	 */
	public void startRoute(String markid) {
		
		Intent it;
		String url;
		
		// Without a location fix, it only shows a toast and returns.
		if(currentLocation == null){
			Toast.makeText(GaeaMain.context_, "正在获取当前位置，请稍候...", Toast.LENGTH_SHORT).show();
			return;
		}
		
		boolean find = false;
		// The first mark whose id equals markid and whose coordinates are both at least 0 gets the
		// navigation intent, built as in refresh.
		for (GmapInfo info : gmapInfoList) {
			if (markid.equals(info.id) && info.latitude>=0 && info.longitude>=0) {
				find = true;
				
				try {
					url = "intent://map/direction?origin=name:当前位置|latlng:" + currentLocation.getLatitude() + "," + currentLocation.getLongitude()
							+ "&destination=name:" + Uri.encode(info.storeName) + "|latlng:" + info.latitude + "," + info.longitude + "&mode=driving"
							+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
					it = Intent.getIntent(url);

					try {
						GaeaMain.context_.startActivity(it);
					} catch (Exception e) {
						Toast.makeText(GaeaMain.context_, "请安装百度地图", Toast.LENGTH_SHORT).show();
					}
				} catch (URISyntaxException e) {
				}
				
				// Appends to both parallel lists together so that their indexes stay aligned.
				GeoPoint p = new GeoPoint((int) (info.latitude * 1E6), (int) (info.longitude * 1E6));
				mGeoList.add(new OverlayItem(p, info.storeName,	info.description));
				mGeoInfoList.add(info);
				return;
			}
		}
		
		if (!find) {
			Toast.makeText(GaeaMain.context_, "未找到该标注点", Toast.LENGTH_SHORT).show();
		}
	}
	
	/*
	 * 根据关键字获取地址数据 
	 */
	public void getAddrResultJS(String addrName, String cityName) {
		
		// Only queues the request. If a search is already running, this one waits its turn and is
		// started by keepOnSearch.
		GmapInfo info = new GmapInfo();
		info.storeName = addrName;
		info.city = cityName;
		info.searchType = SearchType.Search_GetAddrResult;
		
		addSearch(info);
		
		startSearch();
	}
	
	public void getAddrResult(String addrName, String cityName) {
		
		// Each call builds a new MKSearch bound to the application's map manager; the application
		// must be a GmapApiMan. Only the POI callback does anything here.
		MKSearch search = new MKSearch();
	    search.init(((GmapApiMan)((Activity) mapView.getContext()).getApplication()).mBMapMan, new MKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult resList, int type,
					int error) {
				
				// The next queued search starts before this result reaches script, so the chain
				// keeps going even if the callback throws.
				keepOnSearch();
				
				ArrayList<Object> list;
				// An error or a null result sends (null, -1). A successful search with no POIs
				// sends an empty array with 0.
				if (error != 0 || resList == null) {
					if(onGetAddrResult != null)
						getPage().js_.callJSFunction(onGetAddrResult, new Object[]{null, -1});
				} else {
					list = new ArrayList<Object>();
					// 遍历所有poi，转换为地址信息
					if (resList.getCurrentNumPois() > 0) {
						for (int i = 0; i < resList.getCurrentNumPois(); i++) {
							JSAddrInfo info = new JSAddrInfo();
							MKPoiInfo res = resList.getPoi(i);
							// Coordinates go to script as strings; for example latitudeE6 39915000
							// becomes "39.915".
							info.latitude = res.pt.getLatitudeE6() / 1E6 + "";
							info.longitude = res.pt.getLongitudeE6() / 1E6 + "";
							info.name  = res.name;
							info.address = res.address;
							info.city = cityName;
							list.add(info);
						}
					}
					
					if(onGetAddrResult != null && getPage()!=null && getPage().js_!=null){
						NativeArray arg = new NativeArray(list.toArray());
						getPage().js_.callJSFunction(onGetAddrResult, new Object[]{arg, 0});
					}
				}
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
				
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
				
			}

			@Override
			public void onGetRGCShareUrlResult(String arg0, int arg1) {		
			}
	    });
	    
	    search.poiSearchInCity(cityName, addrName);
	}

	/**
	 * 根据所给关键字搜索，并将搜索到的结果打点标注在地图上
	 * @param addrName
	 * @param cityName
	 */
	public void addMarksByNameJS(String addrName, String cityName) {
		
		// Queues a POI search whose results become marks.
		GmapInfo info = new GmapInfo();
		info.storeName = addrName;
		info.city = cityName;
		info.searchType = SearchType.Search_AddMarksByName;
		
		addSearch(info);
		
		startSearch();
	}
	
	
	public void addMarksByName(String addrName, String cityName) {
		
		// Same search setup as getAddrResult; here every POI found becomes a mark.
		MKSearch search = new MKSearch();
	    search.init(((GmapApiMan)((Activity) mapView.getContext()).getApplication()).mBMapMan, new MKSearchListener() {
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult resList, int type,
					int error) {
				
				keepOnSearch();
				
				ArrayList<Object> list = null;
				if (error != 0 || resList == null) {
					if(onAddMarkResult != null)
						getPage().js_.callJSFunction(onAddMarkResult, new Object[]{null, -1});
				} else {
					list = new ArrayList<Object>();
					
					if (resList.getCurrentNumPois() > 0) {
						for (int i = 0; i < resList.getCurrentNumPois(); i++) {
							
							MKPoiInfo res = resList.getPoi(i);
							GmapInfo gmapInfo = new GmapInfo();
							gmapInfo.longitude = res.pt.getLongitudeE6() / 1E6;
							gmapInfo.latitude = res.pt.getLatitudeE6() / 1E6;
							gmapInfo.city = cityName;
							gmapInfo.storeName = res.name;
							gmapInfo.description = res.address;
							
							// Each POI becomes a mark in gmapInfoList, and also a JSMapMark for
							// the callback.
							if (gmapInfoList != null && gmapInfo.latitude != -1 && gmapInfo.longitude !=-1 ) {
								gmapInfoList.add(gmapInfo);
							}
							
							JSMapMark obj = new JSMapMark();
							obj.setMarkInfo(gmapInfo);
							list.add(obj);
						}
						// 更新后更新mark
						refresh();
					}
					
					// If no POIs are found, there is no refresh, and script gets an empty array
					// with 0.
					if(onAddMarkResult != null){
						NativeArray arg = new NativeArray(list.toArray());
						getPage().js_.callJSFunction(onAddMarkResult, new Object[]{arg, 0});
					}
				}
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
				
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
				
			}

			@Override
			public void onGetRGCShareUrlResult(String arg0, int arg1) {				
			}
	    });
	    
	    search.poiSearchInCity(cityName, addrName);
	}
	
	/*
	 * 获取指定地址的地理数据
	 */
	public void getGeoResultJS(String addrName, String cityName) {
		
		// Queues a geocode whose single result goes to onGetGeoResult.
		GmapInfo info = new GmapInfo();
		info.storeName = addrName;
		info.city = cityName;
		info.searchType = SearchType.Search_GetGeoResult;
		
		addSearch(info);
		
		startSearch();
	}
	
	public void getGeoResult(final String addrName, final String cityName) {
		
		MKSearch search = new MKSearch();
	    // Geocodes the address within the city. The result carries the queried name, the returned
	    // address and the point.
	    search.init(((GmapApiMan)((Activity) mapView.getContext()).getApplication()).mBMapMan, new MKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				
				keepOnSearch();
				
				if (error != 0 || res == null) {
					if(onGetGeoResult != null)
						getPage().js_.callJSFunction(onGetGeoResult, new Object[]{null, -1});
				} else {
					JSAddrInfo info = new JSAddrInfo();
					info.latitude = res.geoPt.getLatitudeE6() / 1E6 + "";
					info.longitude = res.geoPt.getLongitudeE6() / 1E6 + "";
					info.name = addrName;
					info.address = res.strAddr;
					info.city = cityName;
					
					if(onGetGeoResult != null)
						getPage().js_.callJSFunction(onGetGeoResult, new Object[]{info, 0});
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {	
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetRGCShareUrlResult(String arg0, int arg1) {				
			}	
	    });
	    
	    search.geocode(addrName, cityName);
	}
	
	/*
	 * 在地图上打点，根据地址名
	 */
	public void addGeoMarkByNameJS(String addrName, String cityName) {
		
		// Queues a geocode whose result becomes one mark.
		GmapInfo info = new GmapInfo();
		info.storeName = addrName;
		info.city = cityName;
		info.searchType = SearchType.Search_AddGeoMarkByName;
		
		addSearch(info);
		
		startSearch();
	}
	
	
	public void addGeoMarkByName(final String addrName, final String cityName) {
		
		MKSearch search = new MKSearch();
	    // Only the address callback is used; the geocoded point becomes a new mark before script
	    // is told.
	    search.init(((GmapApiMan)((Activity) mapView.getContext()).getApplication()).mBMapMan, new MKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				
				keepOnSearch();
				
				if (error != 0 || res == null) {
					if(onAddGeoMarkResult != null)
						getPage().js_.callJSFunction(onAddGeoMarkResult, new Object[]{null, -1});
					
				} else {
					GmapInfo gmapInfo = new GmapInfo();
					gmapInfo.latitude = res.geoPt.getLatitudeE6() / 1E6;
					gmapInfo.longitude = res.geoPt.getLongitudeE6() / 1E6;
					gmapInfo.storeName = addrName;
					gmapInfo.city = cityName;
					gmapInfo.description = res.strAddr;
					
					// The mark is added before the script callback runs, so a getSelectedMarkInfo
					// call inside the callback already sees it. gmapInfoList is null after destroy.
					if (gmapInfoList != null) {
						gmapInfoList.add(gmapInfo);
						
						// 添加后刷新mark
						refresh();
					}
					
					JSMapMark obj = new JSMapMark();
					obj.setMarkInfo(gmapInfo);
					if(onAddGeoMarkResult != null)
						getPage().js_.callJSFunction(onAddGeoMarkResult, new Object[]{obj, 0});
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {	
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetRGCShareUrlResult(String arg0, int arg1) {				
			}	
	    });
	    
	    search.geocode(addrName, cityName);
	}
	
	/** 添加新mark，根据地址名*/
	public void searchNewMark(final String addrName, final String cityName, final String id) {
		
		// Like addGeoMarkByName, but the new mark gets the given id and no script callback runs. A
		// failed lookup just continues the queue.
		MKSearch search = new MKSearch();
	    search.init(((GmapApiMan)((Activity) mapView.getContext()).getApplication()).mBMapMan, new MKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				
				keepOnSearch();
				
				if (error != 0 || res == null) {
				} else {
					GmapInfo gmapInfo = new GmapInfo();
					gmapInfo.latitude = res.geoPt.getLatitudeE6() / 1E6;
					gmapInfo.longitude = res.geoPt.getLongitudeE6() / 1E6;
					gmapInfo.storeName = addrName;
					gmapInfo.city = cityName;
					gmapInfo.description = res.strAddr;
					gmapInfo.id = id;
					
					if (gmapInfoList != null) {
						gmapInfoList.add(gmapInfo);
						
						// 添加后刷新mark
						refresh();
					}					
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
				
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
				
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
				
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
				
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
				
			}

			@Override
			public void onGetRGCShareUrlResult(String arg0, int arg1) {				
			}	
	    });
	    
	    search.geocode(addrName, cityName);
	}
	
	/** 获取当前被选中mark信息 */
	public GmapInfo getSelectedMarkInfo() {
		// Returns null when there are no marks or selectedIndex is outside the list.
		if (gmapInfoList.size() > 0 && selectedIndex>=0 && selectedIndex<gmapInfoList.size()) {
			return gmapInfoList.get(selectedIndex);
		} else {
			return null;
		}
	}
	
	public void destroy() {
		
		// 从窗口管理模块中移除本对象
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(0);
		// Unregisters from window module 0, undoing setParent.
		wmm.removeGmapView(this);
		
		// 手动清空集合和清理资源
		if (gmapInfoList != null && !gmapInfoList.isEmpty()) {
			gmapInfoList.clear();
			gmapInfoList = null;
		}
		
		if (searchGmapInfoList != null && !searchGmapInfoList.isEmpty()) {
			searchGmapInfoList.clear();
			searchGmapInfoList = null;
		}

		if (mGeoList != null && !mGeoList.isEmpty()) {
			mGeoList.clear();
			mGeoList = null;
		}
		
		if (mLocationOverlay != null) {
			// Stops the location updates started in onMaploaded.
			mLocationOverlay.disableMyLocation();
		}
		
		mapController = null;
	}

	/**
	 * Mark overlay that reads the outer mGeoList live. populate in the constructor loads the
	 * current items, which is why refresh builds a new overlay each time.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private Drawable marker;
		private Context mContext;

		public OverItemT(Drawable marker, Context context) {
			// boundCenterBottom anchors each marker at the middle of its bottom edge, so the tip
			// sits on the point.
			super(boundCenterBottom(marker));
			this.marker = marker;
			this.mContext = context;
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {

			// Draws only when there are points to draw.
			if (size() > 0) {
				super.draw(canvas, mapView, shadow);
				boundCenterBottom(marker);
			}
		}

		@Override
		protected OverlayItem createItem(int i) {

			return mGeoList.get(i);
		}

		@Override
		public int size() {

			return mGeoList.size();
		}

		@Override
		protected boolean onTap(final int i) {

			// i indexes both parallel lists. It selects the mark, fills the popup, binds the
			// navigation button as in refresh, and anchors the popup at the point.
			if (mGeoList.size() > 0) {

				setFocus(mGeoList.get(i));

				// The mark that the overlay point came from.
				final GmapInfo info = mGeoInfoList.get(i);
				GeoPoint pt = mGeoList.get(i).getPoint();
				popView.setVisibility(android.view.View.VISIBLE);

				title.setText(info.storeName);
				selectedIndex = gmapInfoList.indexOf(info);
				description.setText(info.description);
				
				btn.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(android.view.View v) {
						Intent it;
						String url;
						try {
							if (currentLocation == null) {
								Toast.makeText(v.getContext(), "正在获取当前位置，请稍候...", Toast.LENGTH_SHORT).show();
							} else {
								url = "intent://map/direction?origin=name:当前位置|latlng:" + currentLocation.getLatitude() + "," + currentLocation.getLongitude()
										+ "&destination=name:" + Uri.encode(info.storeName) + "|latlng:" + info.latitude + "," + info.longitude + "&mode=driving"
										+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
								it = Intent.getIntent(url);
								
								try {
									GaeaMain.context_.startActivity(it);
								} catch (Exception e) {
									Toast.makeText(v.getContext(), "请安装百度地图", Toast.LENGTH_SHORT).show();
								}
								
							}
						} catch (URISyntaxException e) {
							
						}
					}
				});

				mapView.updateViewLayout(popView,
						new MapView.LayoutParams(
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT, pt, 0));
			}
			// Returns true, which consumes the tap even when the list is empty.
			return true;
		}

		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1) {

			// Any tap on the map hides the popup first, then the base overlay handles the tap.
			popView.setVisibility(android.view.View.GONE);
			return super.onTap(arg0, arg1);
		}
	}
	
	/**
	 * Set from script. Because each search reads its callback only when the result arrives,
	 * changing one while searches are queued affects those pending results.
	 */
	public Function getOnGetAddrResult() {
		return onGetAddrResult;
	}
	public void setOnGetAddrResult(Function onGetAddrResult) {
		this.onGetAddrResult = onGetAddrResult;
	}
	public Function getOnAddMarkResult() {
		return onAddMarkResult;
	}
	public void setOnAddMarkResult(Function onAddMarkResult) {
		this.onAddMarkResult = onAddMarkResult;
	}
	public Function getOnGetGeoResult() {
		return onGetGeoResult;
	}
	public void setOnGetGeoResult(Function onGetGeoResult) {
		this.onGetGeoResult = onGetGeoResult;
	}
	public Function getOnAddGeoMarkResult() {
		return onAddGeoMarkResult;
	}
	public void setOnAddGeoMarkResult(Function onAddGeoMarkResult) {
		this.onAddGeoMarkResult = onAddGeoMarkResult;
	}
	
	private void onMaploaded(){
		// Posted to openPageHander, so the setup runs after the current paint.
		Utils.openPageHander.post(new Runnable() {
			public void run() {
				
				
				// dispose clears mGeoList, so a setup that was posted before dispose exits here.
				if(mGeoList == null)
					return;
			
				
				JScript js_ = getPage().js_;
				// Errors thrown by the onload script are logged and do not stop the setup.
				if (js_ != null && onload!=null && onload.length()>0) {
					try{
						js_.callJSFunction(onload);
					}catch(Exception e){
						Log.e("地图回调", "onMaploaded(): "+e.getMessage());
					}
				}
									
				// Detaches the popup from any MapView it was in by removing all of that map's
				// child views, then adds it to this map, hidden, until a point is selected.
				ViewParent viewPar=popView.getParent();		
				if(viewPar!=null){
					if(viewPar instanceof MapView){
						((MapView)viewPar).removeAllViews();
					}
				}
				mapView.addView(popView, new MapView.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT, null, 0));
				
				popView.setVisibility(android.view.View.GONE);

				// The first fix is forwarded as a FIRST_LOCATION message to handler instead of
				// being handled inside this runnable.
				mLocationOverlay = new MyLocationOverlay(GaeaMain.context_,mapView);
				mLocationOverlay.enableMyLocation();
				mLocationOverlay.runOnFirstFix(new Runnable() {
					public void run() {
						handler.sendMessage(Message.obtain(handler,FIRST_LOCATION));
					}
				});
				mapView.getOverlays().add(mLocationOverlay);	// 添加我的位置图层
				
				// 获取地图控制器
				mapController = mapView.getController();
				
				// 界面加载开始搜索
				if (searchGmapInfoList.size()>0) {
					// Starts the searches queued by setParent for children that had no
					// coordinates.
					startSearch();
				}
				
				// 设置缩放级别
				if(mapController != null && zoom != -1){
					mapController.setZoom(zoom);
				}
				
				// 设置地图是否显示卫星地图
				mapView.setSatellite(isSatellite);
		
				// Builds the overlays only after the location overlay exists, because refresh adds
				// it first; then moves the map to its chosen center.
				refresh();
				
				moveToCenter();
			}
		});
		
	}
	/********************************************************************
	 * 从队列中取搜索的数值出来，继续搜索
	 ********************************************************************/
	private void keepOnSearch() {
		// Called from each search listener. It starts the next queued search, leaving isSearching
		// true, or clears isSearching when the queue is empty.
		GmapInfo gmapInfo = getNewSearchInfo();
		if (gmapInfo != null) {
			switch (gmapInfo.searchType) {
			case Search_Mark:	// 添加mark
				searchNewMark(gmapInfo.storeName, gmapInfo.city, gmapInfo.id);
				break;
			case Search_GetAddrResult:	// 获取地理位置对象
				getAddrResult(gmapInfo.storeName, gmapInfo.city);
				break;
			case Search_GetGeoResult:	// 地址名称转成经纬度
				getGeoResult(gmapInfo.storeName, gmapInfo.city);
				break;
			case Search_AddMarksByName:	// 添加多个Mark
				addMarksByName(gmapInfo.storeName, gmapInfo.city);
				break;
			case Search_AddGeoMarkByName:	// 添加地理标记
				addGeoMarkByName(gmapInfo.storeName, gmapInfo.city);
				break;
			default:
				break;
			}

		} else {
			isSearching = false;
		}
	}
	
	/********************************************************************
	 * 从队列中取搜索的数值出来，开启搜索
	 ********************************************************************/
	private void startSearch() {		
		// The isSearching guard means a call made while a search runs only leaves the new entry in
		// the queue, for keepOnSearch to pick up.
		if (mSearch == null) {
			mSearch = new MKSearch();
		}
		if (!isSearching) {
			isSearching = true;
			GmapInfo gmapInfo = getNewSearchInfo();
			if (gmapInfo != null) {
				switch (gmapInfo.searchType) {
				case Search_Mark:	// 添加mark
					searchNewMark(gmapInfo.storeName, gmapInfo.city, gmapInfo.id);
					break;
				case Search_GetAddrResult:	// 获取地理位置对象
					getAddrResult(gmapInfo.storeName, gmapInfo.city);
					break;
				case Search_GetGeoResult:	// 地址名称转成经纬度
					getGeoResult(gmapInfo.storeName, gmapInfo.city);
					break;
				case Search_AddMarksByName:	// 添加多个Mark
					addMarksByName(gmapInfo.storeName, gmapInfo.city);
					break;
				case Search_AddGeoMarkByName:	// 添加地理标记
					addGeoMarkByName(gmapInfo.storeName, gmapInfo.city);
					break;
				default:
					break;
				}

			}
		}
	}
	
	/********************************************************************
	 * 添加搜索数据到队列中
	 ********************************************************************/
	private synchronized void addSearch(GmapInfo info) {
		// synchronized with getNewSearchInfo, so adding and taking entries never interleave.
		searchGmapInfoList.add(info);
	}
	
	/********************************************************************
	 * 从队列中取搜索的数值出来
	 ********************************************************************/
	private synchronized GmapInfo getNewSearchInfo() {
		GmapInfo info = null;
		// Returns null when the queue is empty, or null after destroy; the caller then stops the
		// chain.
		if (searchGmapInfoList != null && searchGmapInfoList.size()>0) {
			info = searchGmapInfoList.get(0);
			searchGmapInfoList.remove(info);
		}
			
		return info;
	}
	
	public void dispose() {

		// When the parent is a PageView, the native map is hidden only if that page is showing;
		// with any other parent it is always hidden.
		View pView = getParent();
		if (pView instanceof PageView) {
			if (((PageView) pView).isPageShow()) {
				GaeaMain.getInstance().hideGmapView(true);
			}
		} else {
			GaeaMain.getInstance().hideGmapView(true);
		}
		
		// Frees the snapshot bitmap that paint created; paint would not recreate it, because
		// isInitial_ stays set.
		if(catchBitmap != null && !catchBitmap.isRecycled()){
			catchBitmap.recycle();
			catchBitmap = null;
		}
		
		canvas = null;

		mapController = null;
		// With mGeoList null, a pending onMaploaded run exits early, and refresh returns once it
		// passes its isActive check.
		if (mGeoList != null) {
			mGeoList.clear();
			mGeoList = null;
		}
		if (mapView != null) {
			mapView.removeAllViews();
			mapView = null;
		}
		marker = null;
		currentLocation = null;
		mLocationOverlay = null;
	}
	/**
	 * Handles location messages: each one rebuilds currentLocation from the overlay's last point,
	 * which the route buttons and moveToCenter then use.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if(mLocationOverlay!=null){
				GeoPoint point = mLocationOverlay.getMyLocation();
				currentLocation = new Location("");
				// Converts microdegrees to degrees; for example 39915000 gives 39.915.
				currentLocation.setLatitude(point.getLatitudeE6() * 1.0 / 1E6);
				currentLocation.setLongitude(point.getLongitudeE6() * 1.0 / 1E6);
				// Only the first fix moves the map, and only when no explicit center was parsed
				// from the attributes.
				if (msg.what == FIRST_LOCATION && (mapController != null && !isSetCenter())) {
					mapController.animateTo(point);
				}
			}
		}
	};
}
