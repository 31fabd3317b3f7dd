package com.welmerex.gaea.client.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.bluetooth.BluetoothPrint;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.DisposeEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.MultiTouchEvent;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.QueryLatestAppEvent;
import com.welmerex.gaea.client.core.event.RefreshEvent;
import com.welmerex.gaea.client.core.event.ScreenScrollEvent;
import com.welmerex.gaea.client.core.event.ScrollEvent_X;
import com.welmerex.gaea.client.core.event.ScrollPageEvent;
import com.welmerex.gaea.client.core.event.SipCloseEvent;
import com.welmerex.gaea.client.core.event.SipOpenEvent;
import com.welmerex.gaea.client.core.logic.UrlUtil;
import com.welmerex.gaea.client.core.net.NetModule;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.css.MyStyle;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.AnimationMenuView;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.ContextMenuView;
import com.welmerex.gaea.client.html.view.FixsetView;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.html.view.ImageManager;
import com.welmerex.gaea.client.html.view.MarqueeView;
import com.welmerex.gaea.client.html.view.MenubarView;
import com.welmerex.gaea.client.html.view.TaskBarView;
import com.welmerex.gaea.client.html.view.ToggleView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.html.view.listview.ListView;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Point;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CacheManager;
import com.welmerex.gaea.client.view.SkinManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;


/**
 * The aSend and stopTimer calls used below are not declared in this class, so they come from
 * Module or a type above it.
 */
public class HtmlPage extends Module{

	public static final String tag = "HtmlPage";
	/**
	 * Used by paint on rotation: a system pop page keeps or restores its saved rectangle and is
	 * centered, while other pop pages are laid out again from poppageStyle_.
	 */
	public boolean isSysPop_;
	/**
	 * Copy of pageRect_ taken on the first paint. On later rotations of a system pop page it is
	 * compared with pageRect_ to choose between centering and restoring.
	 */
	public Rect_ popPageSrcRect_;
	/**
	 * When set, onStart shows the app's top view, and onStop and dispose hide it.
	 */
	public boolean isHasFix;


	/**
	 * Set to the javascript: URL text before it is parsed. getNumByErrorLineNum reports it as the
	 * function name in error text.
	 */
	public String callFunctionName; //call script function; 
	/**
	 * Serves as the url key for every cache database method and as the file name in script error
	 * text. While it is empty, the cache methods do nothing.
	 */
	public String hrefFilename_; //href file path;
	public View reportView_;
	public Context context_;
	public boolean isPopPage_;
	public boolean isPopPageNeedBg_;
	public boolean isShowTitle_;
	public String title_;
	/**
	 * The body handler names below are read by appendJs. A missing attribute leaves the name
	 * empty, and the lifecycle method then skips the call.
	 */
	public String ondestroy_;
	public String onload_;
	
	/**
	 * Set by the first paint that is not a page switch. It makes sure the delayed focus of
	 * focusView is scheduled only once.
	 */
	public boolean init;
	public boolean isFirstAnimation;
	
	public boolean isFullScreenState_;
	public boolean isNormalScreenState_;
	
	/**
	 * True between beignPreferenceChange and endPreferenceChange, and while paint runs onresize.
	 * endPreferenceChange makes one preferenceChanged pass on the root only when the flag is set.
	 */
	public boolean isBatchPreferenceChanged;
	
	public int activeIndex_;
	public int pageIndex_;
	public int pageSwitchCount; // pageSwitches count for the current page relative to the window;
    /**
     * When poppageStyle_ is empty and this count is positive, getPopPageRect lets Utils size the
     * pop-up from the count alone.
     */
    public int selectMenuSize;
	/**
	 * Screen rectangle of the page. For pop pages its origin is subtracted from pointer
	 * coordinates, and painting is clipped to it.
	 */
	public Rect_ pageRect_;
	/**
	 * Starts at -1. A pop page whose value is 30 keeps the back key without closing.
	 */
	public int pageType_ = -1;
	public String onunload_;
	private String onresize_;
	public String onstart_;
	public String onstop_;
	public String taskBarType_;
	public boolean isSwitchScreen_;
	
	/**
	 * Style text that Utils parses into a PopPageAttribute. A null value is treated as empty.
	 */
	public String poppageStyle_;
	/**
	 * Overwritten with the style's opacity each time getPopPageRect parses a style.
	 */
	public double opacity_ = 0.7;
	/**
	 * Set at the start of the pen handlers, after the screenLock check: 0 for down, 1 for move and
	 * 2 for up. It stays -1 until the first pen event.
	 */
	public int penState = -1;
	public boolean isDialogShow;
	/**
	 * Taken from the pop-up style. A pop dialog keeps the back key without closing.
	 */
	public boolean isPopDialog_;
	public ListView showList;
	
	/**
	 * Cleared by handleHoldDownEvent before the root handles the hold.
	 */
	public View pDownView_;  // click view; 
	public boolean penDown_;
	public int pagetype;
	public int fillType_;

	public String appid_;
	public String pageid_;
	protected int clientWidth_;
	public Point lastPenDown_;
	public Point lastPenMove_;
	/**
	 * 0 means no timer is running. handlePenUpEvent stops any nonzero timer and resets the id to
	 * 0.
	 */
	public int penMoveCheckTimerId_ = 0;
	public short target_;
	private Vibrator vibrator;
	private SensorManager sensorManager;
	private SensorEventListener sensorEventListener;
	/**
	 * Message code that the shake listener sends and that the handler created in onLoad matches
	 * on.
	 */
	private static final int SENSOR_SHAKE = 10;
	private static final String TAG = "TestSensorActivity";
	/**
	 * Name of the JS function to call on a shake. When it is non-empty at onLoad, the page starts
	 * listening to the accelerometer.
	 */
	public String shake;
	
	protected int clientHeight_;

	/**
	 * Static, so it is shared by every page. While it is true, the pen down, move and up handlers
	 * and the key-up handler return false at once.
	 */
	public static boolean screenLock;
	
	/**
	 * Set true by onCreate, onLoad, onStart, onResume and OnRestart, and false by OnPause, onStop
	 * and onDestroy. paintFixSetView draws fixset views whenever it is false.
	 */
	public boolean isPageactive;

	/**
	 * Set when a shake is handled and cleared by a Timer 2000 ms later. Shakes in that window are
	 * ignored.
	 */
	private boolean shakeLock;
	
	
	private static long HtmlPageUID = 0;//used to get all models by HtmlPageUID
	// This page's own UID: the counter right after this page's constructor incremented it.
	private long pageUID_;
	
	/**
	 * Flat list built by getAllClildViews, with children before parents. It drives the marquee
	 * timers, savePageData, clearing click status and the setInitial reset after a resize.
	 */
	public ArrayList<View> allCtrlViewList_;
	
	public boolean isPreferenceChanged_;
	public int openAnimation;
	public int closeAnimation;
	public View focusView;
	public boolean isUnLoadJs_;
	/**
	 * Replaced by appendJs. onDestroy sets it to null from a posted runnable.
	 */
	public JScript js_;
	public static MapType mapType = MapType.None;
	/**
	 * Both map lists are created lazily by their getters, and dispose destroys every view in them.
	 */
	private List<BaiduMapView> baidumapList;
	private List<GaodeMapView> gaodemapList;

	public static enum MapType{
		Gmap,
		BaiduMap,
		GaoDeMap,
		None
	}

	/**
	 * Reads the shared counter. Once a later page has been built, this no longer equals an earlier
	 * page's pageUID_.
	 */
	public static long getHtmlPageUID(){
		return HtmlPageUID;
	}

	/**
	 * Filled by Utils.getPopPageAttributeByStyle and read once by getPopPageRect. A field left at
	 * -1 is unset: a width or height of 0 or less becomes three quarters of the window, and a
	 * negative edge distance makes that axis centered.
	 */
	public class PopPageAttribute
	{
		/**
		 * getPopPageRect tests this by substring in a fixed order. The default value gives a
		 * centered pop-up.
		 */
		public String direction = "normal";
		public int height = -1;
		public int width = -1;
		public int y = -1;
		public int rightDis = -1;
		public int leftDis = -1;
		public int bottomDis = -1;
		public int topDis = -1;
		public int x = -1;
		/**
		 * When true, the pop-up is placed at the last click point and direction is ignored.
		 */
		public boolean isUseFreeStyleLocation = false;
		
		public boolean isDialog = false;
		public double opacity = 0.7D;
	}

	/**
	 * Resets every per-page field and builds the empty lookup maps and the shake listener. Both
	 * constructors call it before they set appid_ and the identifiers, so pWindow_ starts null and
	 * pageRect_ covers the whole window.
	 */
	private void init()
	{
		isPreferenceChanged_ = false;
		title_ = "";
		isShowTitle_ = true;
		penDown_  = false;
		isSwitchScreen_ = false;
		isPopPage_ = false;
		isPageactive = false;
		taskBarType_ = "";
		poppageStyle_ = "";
		onresize_ = "";
		pWindow_ = null;		
		pageIndex_ = -1;
		activeIndex_ = -1;
		pageSwitchCount = 0;
		selectMenuSize = 0;
		pageRect_ = new Rect_(0,0,GaeaMain.wndWidth_,GaeaMain.wndHeight_);

		popPageSrcRect_ = new Rect_();
		
		isFullScreenState_ = false;
		isNormalScreenState_ = true;
		
		isBatchPreferenceChanged = false;
		
		isNeedDrawRoundRect_ = false;
		
		isStartAnimation = false;
		isPopPageNeedBg_ = true;
		isHasFix = false;
		isDialogShow = false;
		
		
		useTopCanvas = false;
		lastPenDown_ = new Point();
		lastPenMove_ = new Point();
		bodySize_ = new Size();
		bodyContentSize_ = new Size();
		bodyVisiableSize_ = new Size();
		startColor_ = CSSUtil.parseColor("#fefefe", 0);
		endColor_ = CSSUtil.parseColor("#cecece", 0);
		
		// The listener is only created here. onLoad registers it when shake is set, after
		// assigning the vibrator and handler that the listener uses.
		sensorEventListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(final SensorEvent event) {
				float[] values = event.values;
				float x = values[0];
				float y = values[1];
				float z= values[2];
				int medumValue = 12;
				// Any axis beyond 12 in either direction counts as a shake. Android reports
				// acceleration in m/s², so gravity of about 9.8 on one axis at rest stays below
				// the threshold.
				if (Math.abs(x) > medumValue || Math.abs(y) > medumValue|| Math.abs(z) > medumValue) {
					Log.e(TAG, "x轴方向的重力加速度" + x +  "；y轴方向的重力加速度" + y +  "；z轴方向的重力加速度" + z);  
					//摇动手机后，再伴随震动提示~~
					if(!shakeLock){
						shakeLock = true;
						Timer timer = new Timer();  
						timer.schedule(new TimerTask() {
							@Override  
							public void run() {  
								shakeLock = false;
								timer.cancel();
							}
						}, 2000); 
						vibrator.vibrate(200);
						// The JS call is left to the handler, so it runs on the handler's thread
						// rather than inside the sensor callback.
						Message msg = new Message();
						msg.what = SENSOR_SHAKE;
						handler.sendMessage(msg);
					}
				}
			}
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		shakeLock = false;

		penMoveCheckTimerId_ = 0;
		// Both values at -1 tell paint that it is on its first call, where it records the screen
		// size instead of laying out again.
		clientWidth_ = -1;
		clientHeight_ = -1;
		pFocusView_ = null;
		pageParameters_ = new HashMap<String,String>();
		idMap_ = new HashMap<String,ArrayList<View>>();
		nameMap_ = new HashMap<String,ArrayList<View>>();
		tagMap_ = new HashMap<String,ArrayList<View>>();
		intIdMap_ = new HashMap<Integer,View>();
		allCtrlViewList_ = new ArrayList<View>();
		
		css_ = new MyStyle();
		pageUniqueIdentifier_ = "";
		isPreferenceChanged_ = false;
		openAnimation = -1;
		closeAnimation = -1;
		pagetype = -1;
		isFirstAnimation = true;
		isUseAnimation = true;
		pushidentifier_ = "";
		channelid_ = "";
	}

	/**
	 * Allocates the two page-switch buffers once. Later calls do nothing, even with a different
	 * alloc size. Each ARGB_8888 pixel takes 4 bytes, so a 720x1280 alloc costs 3,686,400 bytes
	 * per bitmap. dispose recycles both.
	 */
	public void initSwithchPageDcGraphic(Context context,Rect_ alloc)
	{
		if(currentBitmap == null)
		{
			currentBitmap = Bitmap.createBitmap(alloc.width_, alloc.height_, Bitmap.Config.ARGB_8888);
			currGcanvas = new Canvas(currentBitmap);
			currGgraphic = new Graphic(context,alloc.width_, alloc.height_, currGcanvas);
			
			desBitmap = Bitmap.createBitmap(alloc.width_, alloc.height_, Bitmap.Config.ARGB_8888);
			desGcanvas = new Canvas(desBitmap);
			desGgraphic = new Graphic(context,alloc.width_, alloc.height_, desGcanvas);
		}
	}
	
	public void reCalSize()
	{
	
	}
	
	public Context getContext(){
		return context_;
	}
	
	//
	// set whether using animation or not
	//
	public void setPageUseAnimation(boolean is){
		isUseAnimation = is;
	}
	//
	// get whether using animation or not
	//
	public boolean getPageUseAnimation(){
		return isUseAnimation;
	}
	
	//every opened page will have the only UID to mark the page; 
	public static void increasePageUID(){
		HtmlPageUID++;
	}

	/**
	 * Serializes the DOM element back to text and loads it through the string overload with
	 * scripts enabled.
	 */
	public boolean loadXhtml(DomElement domElement,Context context){
		return loadXhtml(domElement.toXml(),false, context);
	}

	public boolean loadXhtml(String xhtml,boolean isUnLoadJs, Context context){
		HtmlDocument doc = new HtmlDocument(this);
		doc.loadXHtml(xhtml);
		return loadXhtml(doc,isUnLoadJs, context);
	}

	/**
	 * Builds the page from a parsed document. It returns false when the document has no root or
	 * the built root is not a BlockView; in both of those cases document_ and rootView_ may
	 * already have been replaced.
	 */
	public boolean loadXhtml(HtmlDocument doc,boolean isUnLoadJs, Context context) {
		// Only the id map is cleared here. reLoadXml and handleRefreshEvent clear the name and tag
		// maps before they call this.
		idMap_.clear();
		context_ = context;
		isUnLoadJs_ = isUnLoadJs;
		Element pRootElem = doc.getRootElement();
		if(pRootElem != null){
			//parse xml and append head or body tag...
			doc.setPage(this);
			document_ = doc;
			// The order matters: css_ is filled and a body is ensured before ViewFactory walks the
			// tree, and scripts are parsed only after the view tree exists.
			appendCss(context);
			appendBody(context);
			// The synthetic taskbar element goes in at index 0, so it becomes the root's first
			// child, which is where setName looks for it.
			Element el = new Element(document_,pRootElem,0,0);
			el.tagId = HtmlConst.TAG_TASKBAR;
			pRootElem.childElements.add(0,el);
			// parse <p> and other element...
			Log.e("htmlpage", "loadXhtml start create view");
			rootView_ = ViewFactory.create(pRootElem);
			Log.e("htmlpage", "loadXhtml stop create view");
			rootView_.setParent(null, context);
			// append js...
			appendJs(context);
			
			// The root is sized to the whole window, or to pageRect_ for a pop page.
			int width = GaeaMain.wndWidth_;
			int height = GaeaMain.wndHeight_;

			if(isPopPage_)
			{
				 width = pageRect_.width_;
				 height = pageRect_.height_;
			}
			
			if(rootView_ instanceof BlockView){
				BlockView block = (BlockView)rootView_;
				
				rootView_.setSize(width, height, -1, -1, context);
				block.setVisableSize(new Size(width,height), context);
				
				// The control list is flattened after sizing. initToggleViews then reads the
				// toggles through the tag map.
				getAllClildViews();
				
				initToggleViews();
			}else {
				return false;
			}
			return true;
		}else{
			return false;
		} 		
	}

	
	/**
	 * Rebuilds the page from the stored document text after resetting the title, pop and screen
	 * state, lookup maps, scroll, styles, target and charset. pageRect_ is left alone, but
	 * isPopPage_ is now false, so the page is laid out at full window size.
	 */
	public void reLoadXml(Context context) {
		String document = document_.getText();
		if(document != null){
			title_ = " ";
			isShowTitle_ = true;
			clickModule_ = null;
			
			
			isSwitchScreen_ = false;
			isPopPage_ = false;
			
			isFullScreenState_ = false;
			isNormalScreenState_ = true;
			
			if(idMap_ != null)
				idMap_.clear();
			if(nameMap_ != null)
				nameMap_.clear();
			if(tagMap_ != null)
				tagMap_.clear();
			if(intIdMap_ != null)
				intIdMap_.clear();
			
			scrollPos_ = 0;			
			css_ = new MyStyle();
			target_ = 1;
			inputFileView_ = null;
			charset_ = "";
			loadXhtml(document,false,context);
		}
	}

	public boolean isNewApp(){
		return pWindow_ != null ? pWindow_.isNewApp(): false;
	}

	public boolean handleSipOpenEvent(SipOpenEvent event){
		boolean ret = false;
		if (rootView_ != null)
			ret = rootView_.handleSipOpenEvent(event);

		return ret;
	}


	public boolean handleSipCloseEvent(SipCloseEvent event){
		boolean ret = false;
		if (rootView_ != null)
			ret = rootView_.handleSipCloseEvent(event);

		return ret;

	}
	
	/**
	 * rootView_ must be null or a BlockView. The method returns false when it is null.
	 */
	public boolean isBodyPenMove()
	{
		  BlockView blockview  = (BlockView)rootView_;
		  return blockview != null ? blockview.isBodyPenMove():false; 
	}
	
	/**
	 * Returns an empty map when the page has no form. With a null or empty formId it returns the
	 * first form's parameters; otherwise it returns the parameters of the first form whose id
	 * equals formId, and an unmatched id also gives the empty map. Every view listed under "form"
	 * is cast to FormView.
	 */
	public LinkeHashMap getPostParams(String formId){
		LinkeHashMap postParams = new LinkeHashMap();
		
		if(!tagMap_.containsKey("form")){
			return postParams;
		}
		ArrayList<View> list = tagMap_.get("form");
		if(list == null || list.size() == 0){
			return postParams;
		}
		if(formId == null || formId.equals("")){
			FormView formView = (FormView)list.get(0);
			postParams = formView.getPostParams();
			return postParams;
		}
		int sz = list.size();
		for(int i=0; i<sz; i++){
			FormView formView = (FormView)list.get(i);
			
			String id = formView.getID();
			if(id.equals(formId)){
				postParams = formView.getPostParams();
				return postParams;
			}
		}
		return postParams;
		
	}
	

	/**
	 * Opens a resolved local path. "openpage:" paths become scripts, XHTML and UIXML files become
	 * an OpenLinkEvent for this or a new window, and any other existing file is handed to
	 * Utils.openFile. A missing file shows an error alert and returns false.
	 */
	private boolean openLocalFile(String url,String appid,boolean isNewWindow,short target,Context context,boolean isReloadApp)
	{
		String path = url;
		
		HashMap<String,String> map = new HashMap<String, String>();
		
		// Page parameters are split off the url into map, and they travel with the OpenLinkEvent.
		path = Utils.getPageParameter(url, map);
		
		// This script goes out through aSend(2, …) with the global context, before any file check.
		if(path.startsWith("openpage:")){
			ExecuteScriptEvent event = new ExecuteScriptEvent();
			event.script_ = path;
			event.appId = appid;
			aSend(2, event, GaeaMain.context_);
			return true;
		}
		File fi = new File(path);
		
		if(!fi.exists())
		{
			Utils.showAlert(UIbase.AlertType.ALERT_ERROR, ResMng.getResString("error"), ResMng.getResString("res_msg_linkfilenotexist"), 
					"", null,0, context);
			return false;
		}
		
		if(!path.endsWith("xhtml") && !path.endsWith("uixml")){
			
			Utils.openFile(path, context);
		}
		else
		{
			OpenLinkEvent event = new OpenLinkEvent();
			event.href_ = path;
			event.pageParameters_ = map;
			event.target_ = target;
			event.isNewWindow_ = isNewWindow;
			event.pushidentifier_ = pushidentifier_;
			event.channelid_ = channelid_;

			String version = "";
			// A new window needs the target app's config.xml to exist, be non-empty and parse.
			// Otherwise the method returns false without sending anything. The version read from
			// that file goes into the follow-up QueryLatestAppEvent.
			if(isNewWindow)
			{
				if(appid != null && appid.length() > 0)
				{	
					event.appId = appid;	
				}
					
					
				Global.getGlobal().currentApp_ = appid;
	
				String configXmlFilePath = Utils.getAppIdFilePath(appid, "config.xml");
	
				File configXmlFile = new File(configXmlFilePath);
			
			    if(!configXmlFile.exists() || configXmlFile.length() <= 0)
			    	return false;
			    
				DomElement appDomElement = DomParser.parseXmlFile(configXmlFilePath,context);
				
				if(appDomElement == null)
					return false;
			    DomElement DomVersion = appDomElement.selectChildNode("version");
			    version = DomVersion.getText();
			}
			else
			{
				// In the same window, the event uses this page's app id, whatever the link names.
				event.appId = appid_;
			}

			event.pageLocation_ = Utils.getpageLocation(path);
			aSend(1, event, context);
			
			// The follow-up app query is posted to openPageHander, so it runs after the open event
			// has been sent. It sets isHomepageUseNet_ to false, while the HTTP path sets it to
			// true.
			if(isNewWindow)
			{					
				final QueryLatestAppEvent resetappevent = new QueryLatestAppEvent(event.appId,version);
				resetappevent.isHomepageUseNet_ = false;
				Utils.openPageHander.post(new Runnable(){
					public void run()
					{
						aSend(1, resetappevent, context);
					}
				});
			}
		}
		
	    return true;
		
	}
	/**
	 * Dispatches a link by the URL type that UrlUtil.parseUrl reports. param receives the part of
	 * the href that several branches use. The method returns true only for some local-file, print
	 * and javascript results, and false for every other branch, including those that sent an
	 * event.
	 */
	public boolean handleLinkOpen(AttributeLink link,View pView,boolean isNewWindow,Context context){

		// Two calls in a row with equal links do nothing. lastLink is updated before the null and
		// empty check, so a null or empty link still replaces it.
		if(lastLink != null && lastLink.equals(link)){
			return false;
		}
		lastLink = link;

		if(link == null || link.href_ == null || link.href_.length() == 0){
			return false;
		}
		// When a pop page was opened from a view, links are handed to the page that owns that
		// view, and that page's result is returned.
		View view = (View)clickModule_;
		if(isPopPage_ && view != null)
		{
			HtmlPage parentPage = view.getPage();
			return parentPage.handleLinkOpen(link, pView, isNewWindow, context);
		}
		
		StringBuffer param = new StringBuffer();
		UrlUtil.URLType urlType = UrlUtil.parseUrl(link.href_,param);
		if(urlType == UrlUtil.URLType.URL_HTTP || urlType == UrlUtil.URLType.URL_FILE){
			// HTTP hrefs are used unchanged. File hrefs are resolved against the page location,
			// and a result that is not http or https is opened as a local file.
			String path = link.href_;
			if(urlType != UrlUtil.URLType.URL_HTTP){
				path = Utils.getUrlPath(appid_,link.href_,pageLocation_,pushidentifier_,pWindow_);
				// 服务器上的页面里的相对链接解析成 http 地址，同样到服务器上取
				if(!path.startsWith("http://") && !path.startsWith("https://"))
					return openLocalFile(path,link.appID_,isNewWindow,link.target_,context,link.isReloadApp);
			}
			
			// parsed url as software href..
			String appid = appid_;

			// For the app id named in the condition, a link that names an app switches the request
			// to that app.
			if(appid.equalsIgnoreCase("home_exmobi@welmerex") && link.appID_.length() > 0)
				appid = link.appID_; // set appid as the app that appid is equaled with user's input url. 

			Global.getGlobal().currentApp_ = appid;					
			
			if(isNewWindow){
				String configXmlFilePath = Utils.getAppIdFilePath(appid, "config.xml");
				File configXmlFile = new File(configXmlFilePath);
			    if(!configXmlFile.exists() || configXmlFile.length() <= 0)
			    	return true;
				DomElement appDomElement = DomParser.parseXmlFile(configXmlFilePath,context);
				if(appDomElement == null)
					return true;
				DomElement DomVersion = appDomElement.selectChildNode("version");
			    String version = DomVersion.getText();
			    
				ConnentURLEvent request = new ConnentURLEvent(appid,6);
				request.isNewWindow_ = isNewWindow;
				request.htmlPage_ = this;
				request.htmlPageUniqueIdentifier_ = uniqueIdentifier_;
				request.ctrlView_ = pView;
				request.srcModule_ = 0;
				request.target_ = link.target_;
				request.appId_ = appid;
				request.pageLocation_ = Utils.getpageLocation(path);
				request.postParam_.put("url", path);
				request.postParam_.put("appid", request.appId_);
				// The push identifier, channel id and charset are added to the post parameters
				// only when they are non-empty.
				if(request.htmlPage_!=null&&request.htmlPage_.pushidentifier_.length()>0)
					request.postParam_.put("pushidentifier", request.htmlPage_.pushidentifier_);
				if(request.htmlPage_!=null&&request.htmlPage_.channelid_.length()>0)
					request.postParam_.put("channelid", request.htmlPage_.channelid_);
				if(charset_.length() > 0)
					request.postParam_.put("charset",charset_);					
				// The new-window request goes out through aSend and the version query is queued
				// after it. The same-window request below goes through EventManager.postEvent and
				// has no version query.
				aSend(1, request, context);
				
				QueryLatestAppEvent resetappevent = new QueryLatestAppEvent(appid,version);
				resetappevent.isHomepageUseNet_ = true;
				Utils.openPageHander.post(new Runnable(){
					public void run()
					{
						aSend(1, resetappevent, context);
					}
				});
				
			}
			else{
				ConnentURLEvent request = new ConnentURLEvent(appid,6);
				request.isNewWindow_ = isNewWindow;
				request.htmlPage_ = this;
				request.htmlPageUniqueIdentifier_ = uniqueIdentifier_;
				request.ctrlView_ = pView;
				request.srcModule_ = 0;
				request.target_ = link.target_;
				request.appId_ = appid;
				request.pageLocation_ = Utils.getpageLocation(path);
				request.postParam_.put("url", path);
				request.postParam_.put("appid", request.appId_);
				if(request.htmlPage_!=null&&request.htmlPage_.pushidentifier_.length()>0)
					request.postParam_.put("pushidentifier", request.htmlPage_.pushidentifier_);
				if(request.htmlPage_!=null&&request.htmlPage_.channelid_.length()>0)
					request.postParam_.put("channelid", request.htmlPage_.channelid_);
				if(charset_.length() > 0)
					request.postParam_.put("charset",charset_);					
				EventManager.getInstance().postEvent(1, request, context);
			}
			return false;
		}
		else if(urlType == UrlUtil.URLType.URL_SYSFILE){
			return openLocalFile(param.toString(),link.appID_,isNewWindow,link.target_,context,link.isReloadApp);
			
		}else if(urlType == UrlUtil.URLType.URL_SCRIPT){

			
			ExecuteScriptEvent event = new ExecuteScriptEvent();
			event.script_ = link.href_;
			event.appId = appid_;
			// While the window manager shows the download manager, every script goes out
			// unchanged. Otherwise the print script opens the BluetoothPrint activity and other
			// scripts may pick up form data.
			WinManagerModule wmg = (WinManagerModule)EventManager.getInstance().getModule(0);	
			if(wmg.showView_==EventObj.ShowViewState.ShowDownLoadManager)
			{
				aSend(2, event, context);
			}else{

				
				if(event.script_.startsWith("script:print"))
				{
					Intent it = new Intent(context,BluetoothPrint.class);
					context.startActivity(it);
					return true;
				}
				// these scripts are sent without the form's post parameters
				if(!event.script_.startsWith("script:download.") 
						&& !event.script_.equalsIgnoreCase("close")
						&& !event.script_.equalsIgnoreCase("gohelp")	
						&& !event.script_.equalsIgnoreCase("goabout")
						&& !event.script_.equalsIgnoreCase("srvmng.list")
						&&	!event.script_.equalsIgnoreCase("godownload")
						&&	!event.script_.equalsIgnoreCase("goregister")
						&&	!event.script_.equalsIgnoreCase("gosetting")	
						&& !event.script_.equalsIgnoreCase(UrlUtil.SCRIPT_SHOWDOCLIST)
						&& !event.script_.equalsIgnoreCase("gogaeaupdate")	
						&&!event.script_.startsWith("tel:")
						&&!event.script_.startsWith("open:")
						&&!event.script_.startsWith("browser:")
						&&!event.script_.startsWith("browser:")
						&& !event.script_.startsWith("script:close")){
					// A pop page takes form data from the page just below the active one in the
					// active window. Active index 2 reads page 1, and index 0 is clamped so that
					// page 0 is read.
					if(isPopPage_){
						 WinManagerModule wmm = (WinManagerModule)EventManager.getInstance().getModule(0);
						 Window win = wmm.getActiveWindow();
						 if(win != null)
						 {
							 ArrayList<HtmlPage>   pages = win.getHtmlPages();
							 int i = win.getActivePageIndex() - 1;
							 if(i < 0)
								i = 0;
							 HtmlPage prePage = pages.get(i);
							 if(prePage != null){
								 event.postParam = prePage.getPostParams(null);
							 }
						 }
					}else{
						event.postParam = getPostParams(null);
					}
				}					
				aSend(2, event, context);
			}
		}else if(urlType == UrlUtil.URLType.URL_JAVASCRIPT){
			// JScript is created on first use. callFunctionName records the call for error text,
			// and the method returns the parse result.
			if(js_ == null){
				js_ = new JScript(this);
			}
			callFunctionName = param.toString();
			return js_.parseScript(param.toString(), false);
		}else if (urlType == UrlUtil.URLType.URL_DOWNLOADSCRIPT){
		  	StringBuffer href = new StringBuffer(); 
			String par = param.toString();
			String name = "";
			int indexOf = par.indexOf("@");
			if(indexOf > 0 && !par.startsWith("ftp")){
				name = par.substring(0, par.indexOf("@")); 
				par = par.substring(indexOf+1);
			}
			 
			 // The fields are joined with the literal separator in this order: app id, charset,
			 // push identifier, file name, payload and channel id. The preview, open-file and
			 // signature scripts below use the same layout.
			 href.append("script:download.").append(appid_).append(".@%#*")
					  .append(charset_).append(".@%#*").append(pushidentifier_).append(".@%#*").append("temp.data")
					  .append(".@%#*").append(par).append(".@%#*").append(channelid_);
			ExecuteScriptEvent event = new ExecuteScriptEvent();
			event.script_ = href.toString();
			if(!"".equals(name))
				event.fileName = name;
			aSend(2, event, context);
		}else if (urlType == UrlUtil.URLType.URL_PREVIEWSCRIPT){
			String file = "";
			StringBuffer href = new StringBuffer(); 
			
			 // Preview scripts carry an empty file name field.
			 href.append("script:preview.").append(appid_).append(".@%#*")
					  .append(charset_).append(".@%#*").append(pushidentifier_).append(".@%#*").append(file)
					  .append(".@%#*").append(param).append(".@%#*").append(channelid_);
			ExecuteScriptEvent event = new ExecuteScriptEvent();
			event.script_ = href.toString();
			aSend(2, event, context);
		}else if (urlType == UrlUtil.URLType.URL_OPENFILE){
			StringBuffer href = new StringBuffer();
			String fileName = "temp.data";
			if(link.name_ != null && link.name_.length()>0){
				//有name属性，使用name属性值
				fileName = link.name_;
			}
			 href.append("script:openfile.").append(appid_).append(".@%#*")
					  .append(charset_).append(".@%#*").append(pushidentifier_).append(".@%#*").append(fileName)
					  .append(".@%#*").append(param).append(".@%#*").append(channelid_);
			ExecuteScriptEvent exevent = new ExecuteScriptEvent();
			// The event's fileName is the raw name attribute, so it is null or empty when the
			// attribute is absent, while the script text carries temp.data in that case.
			exevent.fileName = link.name_;
			exevent.script_ = href.toString();
			exevent.page = this;
			
			aSend(2, exevent, context);
			
		}else if (urlType == UrlUtil.URLType.URL_SIGNATURE){
			String file = "temp.data";
			StringBuffer href = new StringBuffer(); 
			 href.append("script:signature.").append(appid_).append(".@%#*")
					  .append(charset_).append(".@%#*").append(pushidentifier_).append(".@%#*").append(file)
					  .append(".@%#*").append(param).append(".@%#*").append(channelid_);
			ExecuteScriptEvent event = new ExecuteScriptEvent();
			event.script_ = href.toString();
			event.page = this;
			EventManager.getInstance().postEvent(2, event,context);
		}else if(urlType == UrlUtil.URLType.URL_SIGNPREVIEW){
			String file = "temp.data";
			if(link.name_ != null && link.name_.length()>0){
				//有name属性，使用name属性值
				file = link.name_;
			}
			StringBuffer href = new StringBuffer(); 
			 href.append("script:signature.").append(appid_).append(".@%#*")
					  .append(charset_).append(".@%#*").append(pushidentifier_).append(".@%#*").append(file)
					  .append(".@%#*").append(param).append(".@%#*").append(channelid_).append(".@%#*").append("true");
			ExecuteScriptEvent event = new ExecuteScriptEvent();
			event.script_ = href.toString();
			EventManager.getInstance().postEvent(2, event,context);
			
		}
		else if(urlType == UrlUtil.URLType.URL_POPCONTEXTMENU)
		{
			// Without a view, the id is the text between the first '(' and the next ')'. For
			// example, "x(menu1)" looks up "menu1", and the menu pops only if that view is a
			// context menu.
			if(pView != null)
				pView.popContextmenu(link.href_);
			else{
				String script = link.href_;
				int pos = script.indexOf('(') + 1;
				int posend = script.indexOf(')', pos);
				String id = script.substring(pos, posend);
				View cView = getElementById(id);
				if (cView != null && cView.getElement() != null && cView.getTagType() == HtmlConst.TAG_CONTEXTMENU)
				{
					cView.popContextmenu(script);
				}
			}
				
		}
		
		return false;
	}

	/**
	 * Inserts an empty body element when the root has none. It goes right after the first child
	 * with tag id 14, or right before the first child with tag id 15, whichever comes first.
	 * If neither exists, no body is added.
	 */
	public void appendBody(Context context)
	{
		Element pRootElem = document_.getRootElement();
		boolean isHasbody = false;
		int size = pRootElem.getElementCount();
		
		// Only the root's direct children are scanned, so a body nested deeper is not found.
		for(int i=0;i<size;i++)
		{
			Element el = pRootElem.getElement(i);
			if (el.getTagId() == HtmlConst.TAG_BODY)
			{	
				isHasbody = true;
				break;				
			}	
		}
		if(isHasbody == false)
		{
			for(int i=0;i<size;i++)
			{
				Element el = pRootElem.getElement(i);
				if (el.getTagId() == HtmlConst.TAG_HEADER)
				{	
					Element bodyE = new Element(pRootElem.getDocument(),pRootElem,0,0);
					bodyE.tagId = HtmlConst.TAG_BODY;
					bodyE.name = "body";
					pRootElem.childElements.add(i+1,bodyE);
					break;
				}	
				else if(el.getTagId() == HtmlConst.TAG_FOOTER)
				{
					Element bodyE = new Element(pRootElem.getDocument(),pRootElem,0,0);
					bodyE.tagId = HtmlConst.TAG_BODY;
					bodyE.name = "body";
					pRootElem.childElements.add(i,bodyE);
					break;
				}
				
			}			
		}
		
		
	}
	
	/** 样式表、脚本文件：http 地址经 1 号模块向管理服务器取，其他读本地文件；取不到时为 "" */
	private String readPageFile(String path) {
		if (!path.startsWith("http://") && !path.startsWith("https://"))
			return FileUtils.readFile(path, GaeaMain.getContext());
		byte[] data = NetModule.readServerFile(path, appid_);
		// Server bytes are decoded as UTF-8, whatever charset_ holds.
		return data == null ? "" : new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * Loads styles from each head child of the root in two passes: first every linked file in
	 * document order, then every inline style block. Inline rules are therefore loaded after all
	 * linked ones.
	 */
	public void appendCss(Context context)
	{
		Element pRootElem = document_.getRootElement();
		int size = pRootElem.getElementCount();
		for(int i=0;i<size;i++)
		{
			Element el = pRootElem.getElement(i);
			if (el.getTagId() == HtmlConst.TAG_HEAD &&  el.getElementCount() >0)
			{
				int headSize = el.getElementCount();
				for (int j = 0; j< headSize;j++ )
				{
					Element headEl = el.getElement(j);
					StringBuffer _cssStr = new StringBuffer();
					if(headEl.getTagId() == HtmlConst.TAG_LINK) //open css file
					{
						String _cssLinkPath = headEl.getAttributes().getAttribute_Str(HtmlConst.ATTR_HREF, "");
						if(_cssLinkPath.length() > 0)
						{
							// Stylesheet hrefs are resolved with the same getUrlPath call used for
							// links and scripts. A file that cannot be read adds nothing.
							String filepath = Utils.getUrlPath(appid_,_cssLinkPath,pageLocation_,pushidentifier_,pWindow_);
							if (filepath.length() > 0)
							{
								StringBuffer sbsrc = new StringBuffer();
								
								sbsrc.append(readPageFile(filepath));
								if (sbsrc.toString().length() > 0)
								{
									_cssStr.append(sbsrc.toString());
								}
							}
						}
					}
					if (css_ != null)
					{
						css_.loadCss(_cssStr.toString(),isNewApp());
					}
				}
				for(int j=0;j<headSize;j++)
				{
					Element headEl = el.getElement(j);
					StringBuffer _cssStr = new StringBuffer();
					if(headEl.getTagId() == HtmlConst.TAG_STYLE)// get css attribute in head
					{
						// The inline style text is the value attribute of the style element's
						// first child. Blocks that come out empty are skipped.
						Element ep = headEl.getElement(0);
						if(ep != null)
						{
							_cssStr.append(ep.attributes_.getAttribute_Str(HtmlConst.ATTR_VALUE, ""));	
						}
						
					}
					
					
					if(css_ != null && _cssStr.length()>0)
						css_.loadCss(_cssStr.toString(),isNewApp());
				}	
			}
		}
		
	}

	/**
	 * Maps a line number in the concatenated head script back to its source. It walks the head's
	 * script elements in order and subtracts each one's line span until the error falls inside
	 * one. External files report their own path and the remaining line; inline scripts report
	 * hrefFilename_ and the line shifted by the text before their tag.
	 */
	public String getNumByErrorLineNum(int errorLineNum)
	{
		String jserrorfilename = ResMng.getResString("res_msg_jserrorfilename");
		String jserrorlinenumber = ResMng.getResString("res_msg_jserrorlinenumber");
		String jserrorfunctionname = ResMng.getResString("res_msg_jserrorfunctionname");
		String jserrornotget  = ResMng.getResString("res_msg_jserrornotget");
		
		// A line of 1 or less cannot be placed, so the text says the line number is not available.
		if(errorLineNum <= 1)
		{
			StringBuffer s = new StringBuffer();
			s.append(jserrorfilename).append(this.hrefFilename_);
			s.append("\r\n").
			  append(jserrorlinenumber).append(jserrornotget);
			s.append("\r\n").
			  append(jserrorfunctionname).append(this.callFunctionName);
			
		     return s.toString();
		}
		Element pRootElem = document_.getRootElement();
		int size = pRootElem.getElementCount();
		
		StringBuffer sb = new StringBuffer();
		
		for(int i=0;i<size;i++)
		{
			Element el = pRootElem.getElement(i);
			if (el.getTagId() == HtmlConst.TAG_HEAD &&  el.getElementCount() >0)
			{
				int scriptFileCount = 0;
				int scriptAt = -1;
				int headSize = el.getElementCount();
				for (int j = 0; j< headSize;j++ )
				{
					Element headEl = el.getElement(j);
					if(headEl.getTagId() == HtmlConst.TAG_SCRIPT)
					{
						// scriptAt moves to the next "<script" in the raw text for every script
						// element, external or inline. This keeps it on the same tag as the
						// element being checked, provided the raw text has one such occurrence per
						// script element.
						scriptAt = document_.getText().indexOf("<script", scriptAt + 1);
						String src = headEl.attributes_.getAttribute_Str(HtmlConst.ATTR_SRC, "");
						if(src.length() > 0)
						{
							src = Utils.getUrlPath(appid_, src, pageLocation_, pushidentifier_, pWindow_);
							String fc = FileUtils.readFile(src, GaeaMain.getContext());
							// The +1 matches the "\r\n" that appendJs adds after each script's
							// text.
							int lineJS = Utils.getLineNumFromJString(fc) + 1;
							sb.append(fc).append("\r\n");
							scriptFileCount++;
							
							if(errorLineNum - lineJS <= 0)
							{
								int newErrorLineNum = errorLineNum;
								StringBuffer s = new StringBuffer();
								s.append(jserrorfilename).append(src);
								s.append("\r\n").
								  append(jserrorlinenumber).append(newErrorLineNum);
								s.append("\r\n").
								  append(jserrorfunctionname).append(this.callFunctionName);
								return s.toString();
							}
							else
							{
								errorLineNum = errorLineNum - lineJS;
							}
						}
						else if(headEl.getElementCount() > 0)
						{
							//  <head>
							//   <script></script></head>
							String documentValue = document_.getText();
							String js = headEl.getElement(0).attributes_.getAttribute_Str(HtmlConst.ATTR_VALUE, "");
							// The script text starts on the line of its own <script> tag; if the
							// tag is not found, this head is not scanned further.
							if(scriptAt < 0)
							{
								break;
							}
							int line = Utils.getLineNumFromJString(documentValue.substring(0,scriptAt));
							if(js.length() > 0)
							{	
								int lineJS = Utils.getLineNumFromJString(js);
								sb.append(js).append("\r\n");
								lineJS =  lineJS + 1;
								if(errorLineNum - lineJS <= 0)
								{
									// Inline script lines are offset by the lines before the
									// script's own <script> tag.
									int newErrorLineNum = errorLineNum + line;
									StringBuffer s = new StringBuffer();
									s.append(jserrorfilename).append(this.hrefFilename_);
									s.append("\r\n").
									  append(jserrorlinenumber).append(newErrorLineNum);
									s.append("\r\n").
									  append(jserrorfunctionname).append(this.callFunctionName);
									return s.toString();
								}
								else
								{
									errorLineNum = errorLineNum - lineJS;
								}
							}
						}
					}
				}
			}
		}
		// The result is empty when the error line lies past every head script.
		return "";
	}
	public void appendJs(Context context)
	{
		Element pRootElem = document_.getRootElement();
		int size = pRootElem.getElementCount();
		
		StringBuffer sb = new StringBuffer();
		
		for(int i=0;i<size;i++)
		{
			Element el = pRootElem.getElement(i);
			if (el.getTagId() == HtmlConst.TAG_HEAD &&  el.getElementCount() >0)
			{
				int headSize = el.getElementCount();
				for (int j = 0; j< headSize;j++ )
				{
					Element headEl = el.getElement(j);
					
					if(headEl.getTagId() == HtmlConst.TAG_SCRIPT)
					{
						String src = headEl.attributes_.getAttribute_Str(HtmlConst.ATTR_SRC, "");
						if(src.length() > 0)
						{
							// For an external script, the file text goes in first and then any
							// inline text of the same element, each followed by "\r\n". All pieces
							// are parsed together as one script.
							sb.append(readPageFile(Utils.getUrlPath(appid_, src, pageLocation_, pushidentifier_, pWindow_))).append("\r\n");//读js文件
							if(headEl.getElementCount() > 0)  //head->script 
							{
								//<head>	
								// <script></script></head>
								String js = headEl.getElement(0).attributes_.getAttribute_Str(HtmlConst.ATTR_VALUE, "");
								if(js.length() >0)
								{
									sb.append(js).append("\r\n");
								}
							}
						}
						else if(headEl.getElementCount() > 0)  //head->script 
						{
							//  <head>
							//   <script></script></head>
							String js = headEl.getElement(0).attributes_.getAttribute_Str(HtmlConst.ATTR_VALUE, "");
							if(js.length() >0)
							{
								sb.append(js).append("\r\n");
							}
						}
					}
				}		
			}
			else if(el.getTagId()==HtmlConst.TAG_BODY)
			{
				// The body's handler and key-binding names are read in the same pass, and a
				// missing attribute gives an empty string.
				onload_ = el.attributes_.getAttribute_Str(HtmlConst.ATTR_ONLOAD, "");
                onstart_ = el.attributes_.getAttribute_Str(HtmlConst.ATTR_ONSTART, "");
                
                onstop_ = el.attributes_.getAttribute_Str(HtmlConst.ATTR_ONSTOP, "");
                ondestroy_ = el.attributes_.getAttribute_Str(HtmlConst.ATTR_ONDESTROY, "");
                
                onresize_ =el.attributes_.getAttribute_Str(HtmlConst.ATTR_ONRESIZE, "");
                menuBind_ = el.attributes_.getAttribute_Str(HtmlConst.ATTR_MENUBIND, "");
                backBind_ = el.attributes_.getAttribute_Str(HtmlConst.ATTR_BACKBIND, "");
			}
		}
		
		String js = sb.toString();
		
		// With isUnLoadJs_ false, a new JScript replaces js_ even when the page has no script.
		// With it true, js_ is replaced only when there is script text; otherwise the earlier
		// engine stays.
		if(isUnLoadJs_ == false)
        {
			js_ = new JScript(this);
			if(js != null && js.length() > 0){
				js_.parseScript(js, false);
			}
        }else{
        	if(js != null && js.length() > 0){
        		js_ = new JScript(this);
				js_.parseScript(js, false);
			}        	
        }
	}

	public String getName() {
		return title_;
	}
	
	/**
	 * rootView_ must be a BlockView. The name goes to the first taskbar among the root's direct
	 * children and, when context_ is set, to the Activity title, so context_ must then be an
	 * Activity.
	 */
	public void setName(String name){
		title_ = name;
		BlockView block = (BlockView)rootView_;
		for(int i = 0; i < block.childViews_.size(); i++){
			View view = block.childViews_.get(i);
			if(view.getTagType() == HtmlConst.TAG_TASKBAR){
				((TaskBarView)view).setTitle(name);
				break;
			}
		}
		if(context_!= null){
			Activity activity = (Activity)context_;
			activity.setTitle(title_);
		}
	}
	
	public void showAlertDialog(Context context)
	{
		
	}
	
	// event processing...
	public void onResume()
	{
		isPageactive = true;
	}
	
	public void OnRestart(){
		isPageactive = true;
	}
	public void OnPause()
	{
		isPageactive = false;
	}
	public void onCreate()
	{
		isPageactive = true;
	}
	public void setContext(Context con)
	{
		context_ = con;
	}
	public void release()
	{

	}

	/**
	 * Paints the page, first laying it out again if the screen size changed since the last paint.
	 */
	public void paint(Graphic graphic, Rect_ alloc, Context context,boolean isPageSwitch,boolean isTopCanvas,boolean isSignature) {
		// The first paint only records the screen size and saves pageRect_ as the source
		// rectangle; nothing is laid out again.
		if(clientHeight_ == -1 && clientWidth_ == -1)
		{
			clientWidth_ = Utils.getScreenWidth();
			clientHeight_ = Utils.getScreenHeight();
			popPageSrcRect_.copy(pageRect_);
		}else{
			int w = Utils.getScreenWidth();
			int h = Utils.getScreenHeight();
			
			int width = w;
			int height = h;
			
			// A new layout happens only when both width and height differ from the recorded
			// values, as on rotation; a change in only one of them keeps the old layout.
			if(clientWidth_ != w && h != clientHeight_ && rootView_!=null){
				
				if(isPopPage_)
				{
					{
						if(isSysPop_)
						{

							// A system pop page whose rectangle still equals the saved copy is
							// pulled back inside each axis it overflows and then centered, with a
							// negative origin set to 0. A rectangle that differs from the copy is
							// restored to it. For example, a 600x400 rectangle on a 1280x720
							// screen is centered at (340,160).
							if(popPageSrcRect_.x_ == pageRect_.x_ && popPageSrcRect_.y_ == pageRect_.y_ && popPageSrcRect_.width_ == pageRect_.width_ && popPageSrcRect_.height_ == pageRect_.height_   )	
						    {
								if(pageRect_.y_ + pageRect_.height_ > h)
								{
									pageRect_.y_ = h -pageRect_.height_ ;
									if(pageRect_.y_ + pageRect_.height_ > h)
									{
										pageRect_.y_ = 0;
										pageRect_.height_ = h;
									}
								}
						    	
						    	
								if(pageRect_.x_ + pageRect_.width_> w)
								{
									pageRect_.x_ = w - pageRect_.width_;
									if(pageRect_.x_ + pageRect_.width_> w)
									{
										pageRect_.x_ = 0;
										pageRect_.width_ = w;
									}
								}
								pageRect_.x_ = (w-pageRect_.width_)/2;//通过计算得到弹出页面的座标
								pageRect_.y_ = (h-pageRect_.height_)/2;
								
								if (pageRect_.y_ <=0 )
									pageRect_.y_ = 0;
								
								if (pageRect_.x_ <=0 )
									pageRect_.x_ = 0;
								
						    }else{
						    	pageRect_.copy(popPageSrcRect_);
						    }
							
							width = pageRect_.width_;
					    	height = pageRect_.height_;
						}
						else
						{
							// Other pop pages recompute their size and position from
							// poppageStyle_.
							getPopPageRect();
							width = pageRect_.width_;
					    	height = pageRect_.height_;
						}
					}
				}
				else
				{
					// A full page takes the new screen size and keeps its origin.
					pageRect_.width_ = width;
					pageRect_.height_ = height;
				}				
			
				// onresize runs with the batch flag set. The flag is cleared again before the root
				// is resized, with no separate preferenceChanged pass.
				isBatchPreferenceChanged = true;
				onResize();
				isBatchPreferenceChanged = false;
				
				BlockView block = (BlockView)rootView_;
				rootView_.setSize(width, height, -1, -1, context);		
				block.setVisableSize(new Size(width,height), context);
				clientWidth_ = w;
				clientHeight_ = h;
				// After the new size is set, setInitial(false) is called on every flattened
				// control.
				for(int ii=0; ii<allCtrlViewList_.size(); ii++){
					View view = allCtrlViewList_.get(ii);
					view.setInitial(false);
				}
				if(GaeaMain.getInstance().getTopView() != null)
					GaeaMain.getInstance().getTopView().setVisibility(android.view.View.GONE);
			}
		}
		if (rootView_ != null){
			// 弹出页面只在其区域内绘制
			if(isPopPage_ && pageRect_!=null && rootView_!=null)
			{
				// The root paints only the part of alloc that lies inside pageRect_. The context
				// menu is then painted against the full alloc.
				Rect_ visibleRc = Rect_.Intersect(pageRect_, alloc);
				rootView_.paint(graphic,visibleRc,context,isPageSwitch,isSignature);
				//叠加层单独的菜单为了跟随浮动视图，需要单独绘制
				if(currentShowContextMenu!= null)
				currentShowContextMenu.paint(graphic, alloc, context, isPageSwitch, isSignature);
			}
			else if (rootView_ != null){
				// Non-pop pages are filled white before painting. On the top canvas the root view
				// is not painted at all.
				if(!isTopCanvas){
					graphic.drawRect(alloc, Color.WHITE, 0, -1, Paint.Style.FILL);
					rootView_.paint(graphic,alloc,context,isPageSwitch,isSignature);
				}

			}
			
			paintFixSetView(graphic, alloc, context,isPageSwitch,isTopCanvas,isSignature);

			// The first paint that is not a page switch sets init. When focusView is set, it gets
			// focus 100 ms later on openPageHander.
			if (!init && !isPageSwitch) {
				init = true;
				if(focusView != null)
					Utils.openPageHander.postDelayed(new Runnable() {
						@Override
						public void run() {
							focusView.setFocus();
						}

					}, 100L);
			}
		}
	}

	public void paintFixSetView(Graphic graphic, Rect_ alloc, Context context,boolean isPageSwitch,boolean isTopCanvas,boolean isSignature)
	{
		// Draws only when the root is the html element and at least one of these holds: top
		// canvas, inactive page, soft keyboard shown, or no embedded web view. On an active page
		// with a web view and the keyboard hidden, that leaves only the top-canvas case.
		if (rootView_.getTagType() == HtmlConst.TAG_HTML 
				&& 
				(
						isTopCanvas //优先绘制
						|| !isPageactive || GaeaMain.softInputShow || !hasWebview //处理内嵌webview的页面
				)
			){

			// In that top-canvas case the canvas is first cleared to transparent, so only the
			// menus and fixset views drawn next appear on it.
			if(!GaeaMain.softInputShow && isPageactive && hasWebview)
				graphic.canvas_.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			// An open menubar pop menu takes precedence. The context menu is drawn only when no
			// pop menu is showing.
			if(currentShowMenubar!= null && currentShowMenubar.isShowPopMenu_){
				currentShowMenubar.onPaintPopMenu(graphic, isPageSwitch);
			}
			else if(currentShowContextMenu!= null){
				currentShowContextMenu.paint(graphic, alloc, context, isPageSwitch, isSignature);
			}
			
			for(View view : rootView_.getChilds()){
				// The root's fixset children are drawn after the menus, in child order. Each one
				// that passes the CSS visibility and display checks is marked visible if it is not
				// already.
				if(view.getTagType() == HtmlConst.TAG_FIXSET && view.isCSSVisibility() && view.isCSSDisplay()){
					if(!view.isVisible_){
						view.setVisible(true);
					}
					view.paint(graphic, alloc, context,isPageSwitch,isSignature);
				}
			}	
		}
	}
	/**
	 * Marks the page active and calls the onload function, then onpush for pages that carry a push
	 * identifier. An exception stops the rest of that try block but not the shake setup.
	 */
	public void onLoad(){
		isPageactive = true;
		try {
			if(js_ != null && onload_ != null && onload_.length() > 0){
				js_.callJSFunction(onload_);
			}
			// 从推送消息打开的页面随后执行 onpush
			if(js_ != null && onpush != null && onpush.length() > 0 && pushidentifier_.length() > 0){
				js_.callJSFunction(onpush);
			}
		} catch (Exception e) {
			Log.e(tag, "onLoad(): " + e.getMessage());
		}
		
		if(shake != null && shake.length() > 0){
			// The vibrator and handler are assigned before the listener is registered, because the
			// listener uses both on its first shake.
			sensorManager = (SensorManager) GaeaMain.context_.getSystemService(Context.SENSOR_SERVICE);
			vibrator = (Vibrator) GaeaMain.context_.getSystemService(Context.VIBRATOR_SERVICE);
			// The Handler binds to the looper of the thread that calls onLoad, so the shake
			// function runs on that thread and not inside the sensor callback.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case SENSOR_SHAKE:
						if(js_ != null){
							js_.callJSFunction(shake);
						}
						break;
					}
				}
				
			};
			// Registered at the normal sensor rate; dispose unregisters it.
			sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	Handler handler;
	public void onStart(){
		isPageactive = true;
		// When isHasFix is set, the top view is shown before the onstart function runs.
		if(isHasFix)
		{
			GaeaMain.getInstance().showTopView();
		}
		try {
			if(js_ != null && onstart_ != null && onstart_.length() > 0){
				js_.callJSFunction(onstart_);
			}
		} catch (Exception e) {
			Log.e(tag, "onStart(): " + e.getMessage());
		}
		
		// The body is the first direct root child with the body tag. Its penDown_ is cleared so
		// that no pen-down state remains from before the start.
		BodyView bodyView = null;
		BlockView block = (BlockView)rootView_;
		if(block != null){
			int cnt = block.getChildSize();
			for(int i=0;i<cnt;i++){
				View childView = block.getChildView(i);
				if(childView.getTagType() == HtmlConst.TAG_BODY){
					bodyView = (BodyView)childView;
					break;
				}
			}
			if(bodyView!= null){
				bodyView.penDown_ = false;
			}
		}
		startMarqueeTimer();
	}
	
	/**
	 * Stops each marquee's timer and clears its isSetTimer_ flag; no timer is started here.
	 */
	public void startMarqueeTimer(){
		for(int j=0; j<allCtrlViewList_.size(); j++){
			View view = allCtrlViewList_.get(j);
			if(view.getTagType() == HtmlConst.TAG_MARQUEE){
				MarqueeView marqueeView = (MarqueeView)view;
				marqueeView.stopTimer(); // prevent new timer
				marqueeView.isSetTimer_ = false;
			}
			
		}
	}
	
	/**
	 * Calls the ondestroy function right away. js_.onDestroyed() and clearing js_ are posted to
	 * openPageHander, so js_ can still be used until that runnable runs.
	 */
	public void onDestroy(){
		isPageactive = false;
		try {
			if(js_ != null && ondestroy_ != null && ondestroy_.length() > 0)
				js_.callJSFunction(ondestroy_);
			if(js_!=null)
			{
				Utils.openPageHander.post(new Runnable(){

					@Override
					public void run()
					{
						js_.onDestroyed();
						js_ = null;
					}
				});
			}
		} catch (Exception e) {
			Log.e(tag, "onDestroy(): " + e.getMessage());
		}
	}

	/**
	 * Hides the top view, marks the page inactive, calls onstop and stops the marquee timers.
	 * onstop is called through js_context_ directly, with an inner catch that prints the stack
	 * instead of logging.
	 */
	public void onStop(){
		if(isHasFix)
		{
			GaeaMain.getInstance().hidTopView();
		}		
		
		isPageactive = false;
		try {
			if(js_ != null && onstop_ != null && onstop_.length() > 0){
				try {
					js_.js_context_.callFunction(onstop_);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Log.e(tag, "onStop(): " + e.getMessage());
		}
		stopMarqueeTimer();
	}
	
	public void stopMarqueeTimer(){
		for(int j=0; j<allCtrlViewList_.size(); j++){
			View view = allCtrlViewList_.get(j);
			if(view.getTagType() == HtmlConst.TAG_MARQUEE){
				MarqueeView marqueeView = (MarqueeView)view;
				marqueeView.stopTimer();
			}
		}
	}

	/**
	 * Several views can share an id, and the last one in the list is returned. Returns null when
	 * idMap_ is null, as after dispose, or when the id is unknown.
	 */
	public View getElementById(String id) {
		View view = null;
		if(idMap_ != null){
			ArrayList<View> list = idMap_.get(id);
			if(list != null && list.size() > 0){
			view = list.get(list.size()-1);
			}
		}
		return view;
	}
	/**
	 * Returns null for an unknown name.
	 */
	public ArrayList<View> getElementsByName(String name){
		return nameMap_.get(name);
	}
	public ArrayList<View> getElmentsByTagName(String tagName){
		return tagMap_== null ? null : tagMap_.get(tagName);
	}
	
	public JScript getJS(){
		return js_;
	}

	public void closeWindow(Context context,boolean isJsClose) {
		ClosePageEvent event = new ClosePageEvent();
		event.htmlPage_ = this;
		EventManager.getInstance().postEvent(0,event,context);
	}


	/**
	 * Key-down goes only to the focused view, and the method returns false when there is none.
	 * Unlike key-up, it does not check screenLock.
	 */
	public boolean handleKeyDownEvent(KeyDownEvent event, Context context) {
		return pFocusView_ == null ? false : pFocusView_.handleKeyDownEvent(event, context);
	}

	
	public View getView(){
		return rootView_;
	}

	/**
	 * Menu and back keys go through a priority chain, and the first handler that applies takes the
	 * key. Volume keys call the body's bound functions and still fall through to the focused view,
	 * as does any key nothing took.
	 */
	public boolean handleKeyUpEvent(KeyUpEvent event, Context context){
		if(screenLock)
			return false;
		Log.e("htmlpage","========== handleKeyUpEvent=================== = ");
		if(event.keyCode_ == KeyEvent.KEYCODE_MENU){
			
			// A view bound to the menu key comes before the body's menubind function. With
			// neither, the key falls through to the focused view.
			if(bindMenuKeyView_ != null){
				bindMenuKeyView_.handleBindKeyEvent(KeyEvent.KEYCODE_MENU,context);
				return true;
			}else if(js_ != null && menuBind_ != null && menuBind_.trim().length() > 0){
				try {
					js_.callJSFunction(menuBind_);
				} catch (Exception e) {
					Log.e(tag, "menubind(): " + e.getMessage());
				}
				return true;
			}
			
		}else if(event.keyCode_ == KeyEvent.KEYCODE_BACK){
			
			
			// While a visible screen view has no web view, back is consumed and nothing else
			// happens.
			if(GaeaMain.getInstance().screenView != null 
					&& GaeaMain.getInstance().screenView.isVisiable() && GaeaMain.getInstance().screenView.getWebView() == null)
				return true;
			
			// Back priority: the bound view, then closing a shown context menu, then the backbind
			// function, then closing an open animation submenu inside a fixset, and last closing
			// the pop-ups.
			if(bindBackKeyView_ != null){
				bindBackKeyView_.handleBindKeyEvent(KeyEvent.KEYCODE_BACK,context);
				return true;
			}else if(currentShowContextMenu != null){
				currentShowContextMenu.hideContextMenu();
				return true;
			}
			else if(js_ != null && backBind_ != null && backBind_.trim().length() > 0){
				try {
					js_.callJSFunction(backBind_);
				} catch (Exception e) {
					Log.e(tag, "backbind(): " + e.getMessage());
				}
				return true;
			} else {
			
				// Only the root's direct fixset children and their direct AnimationMenuView
				// children are searched. The first one with an open submenu is closed and consumes
				// the key.
				List<View> childViews = rootView_.getChilds();
				for(View childView : childViews){
					if(childView instanceof FixsetView){
						for(View child : childView.getChilds()){
							if(child instanceof AnimationMenuView){
								if(((AnimationMenuView)child).isShowSubMenu){
									((AnimationMenuView)child).hideMenu();
									return true;
								}
							}
						}
					}
				}
				
				if(this.isPopPage_){
					// A pop dialog, or a pop page whose pageType_ is 30, keeps the back key
					// without closing.
					if(this.isPopDialog_)
						return true;					
					if(pageType_ == 30)
						return true;
					//应该发送退出所有弹出框的请求，而不是仅仅通知上一级弹出框进行退出
					ClosePageEvent closeevent = new ClosePageEvent();
					closeevent.closeAllPopupPage_ = true;
					EventManager.getInstance().handleEvent((short)0, closeevent, context);
					return true;
				}else{
					Log.e("htmlpage","========== isDeskTopPopPage=================== = ");
					WinManagerModule wmm = (WinManagerModule)EventManager.getInstance().getModule(0);
					// A non-pop page sends the same close-all event unless the window manager
					// reports a desktop pop page. In that case back falls through to the focused
					// view.
					if(!wmm.isDeskTopPopPage()){
						ClosePageEvent topcloseevent = new ClosePageEvent();
						topcloseevent.closeAllPopupPage_ = true;
						EventManager.getInstance().handleEvent((short)0, topcloseevent, context);
						return true;
					}
				}
			}
		}else if(event.keyCode_ == KeyEvent.KEYCODE_VOLUME_DOWN){
				// Each direct body child of the root that has a volumedownbind function gets it
				// called, and the key still goes on to the focused view.
				List<View> childViews = rootView_.getChilds();
				for(View childView : childViews){
					if(childView instanceof BodyView){
						BodyView bodyView = (BodyView) childView;
						if(bodyView.volumedownbind != null && bodyView.volumedownbind.length() > 0){
							if(js_ != null){
								js_.callJSFunction(bodyView.volumedownbind);
							}
						}
						
					}
				}
		}
		else if(event.keyCode_ == KeyEvent.KEYCODE_VOLUME_UP){
			// Same as volume down, using volumeupbind.
			List<View> childViews = rootView_.getChilds();
			for(View childView : childViews){
				if(childView instanceof BodyView){
					BodyView bodyView = (BodyView) childView;
					if(bodyView.volumeupbind != null && bodyView.volumeupbind.length() > 0){
						if(js_ != null){
							js_.callJSFunction(bodyView.volumeupbind);
						}
					}
					
				}
			}
	     }
		return pFocusView_ != null ? pFocusView_.handleKeyUpEvent(event, context) : false;
	}

	public void getAllClildViews() {
		allCtrlViewList_.clear();
		getAllClildViews(rootView_, allCtrlViewList_);
	}
	
	/**
	 * Walks the tree in post-order, so a container's descendants are added before the container
	 * and the root is the last entry. A view counts as a container, and is cast to BlockView, when
	 * its tag id is 0 to 33 other than TAG_TEXT, or is 32. For example, a root with two leaf
	 * children gives [child1, child2, root].
	 */
	private void getAllClildViews(View view, ArrayList<View> list) {
		if(view != null){
			int tagid = view.getTagType();
			if((tagid >= 0 && tagid <=33 && tagid != HtmlConst.TAG_TEXT) || tagid == 32){
				BlockView blockView = (BlockView)view;
				
				for(int i=0; i<blockView.getChildSize(); i++){
					View childview = blockView.getChildView(i);
					getAllClildViews(childview, list);
				}
				list.add(view);
			}else{
				list.add(view);
			}
		}
	}		
	
	private int handSignViewFileID_ = 0;
	public boolean isAlertPage_ = false;
	/**
	 * Its bitmaps are recycled in dispose.
	 */
	public HashMap<String,Bitmap> imageCacheList_ = new HashMap<String,Bitmap>();
	public int fontColor;
	public int titleBackGourndColor;
	public boolean isNeedDrawRoundRect_;
	public int borderColor;
	public boolean isStartAnimation;
	public int borderSize;
	public int itemBackGourndColor;
	public int itemClickBackGourndColor;
	public int titleColor;
	
	/**
	 * Hands out 0, 1 and so on up to 90000, then starts again at 0: after returning 90000 the
	 * counter reaches 90001, which is over the limit and resets.
	 */
	public int getHandSignFileID(){
		int ret = handSignViewFileID_;
		handSignViewFileID_++;
		if(handSignViewFileID_>90000)
			handSignViewFileID_ = 0;
		return ret;
	}
	/**
	 * Coordinates are first shifted into the pop-up. The focused view loses focus and the
	 * reference is dropped, and the pressed view is forgotten, before the root handles the hold.
	 */
	public boolean handleHoldDownEvent(EventObj ev)
	{
		EventObj.HoldDownEvent event = (EventObj.HoldDownEvent)ev;
		
		if(isPopPage_){
			event.x_ = event.x_ - pageRect_.x_;
			event.y_ = event.y_ - pageRect_.y_;
		}
		boolean ret = false;
		if(rootView_ != null){

			if(pFocusView_ != null){
				pFocusView_.setFocus(false);
				pFocusView_ = null;
			}
			pDownView_ = null;
			ret = rootView_.handleHoldDownEvent(event);
		}
		return ret;
	}

	/**
	 * Reloads from the stored document text like reLoadXml, but also resets pageRect_ to the full
	 * screen, clears focus, recreates any lookup map that is null, and asks for a whole-page
	 * invalidate by passing a null rc. Returns false when the document has no text.
	 */
	public boolean handleRefreshEvent(RefreshEvent event)
	{
		boolean ret = false;
		String document = document_.getText();
		if(document != null){
			title_ = " ";
			clickModule_ = null;
			isPopPage_ = false;
			isPopPageNeedBg_ = true;
			pageRect_ = new Rect_(0,0,Utils.getScreenWidth(),Utils.getScreenHeight());
			pFocusView_ = null;
			
			if(idMap_ != null)
				idMap_.clear();
			else
				idMap_ = new HashMap<String,ArrayList<View>>();
			if(nameMap_ != null)
				nameMap_.clear();
			else
				nameMap_ = new HashMap<String,ArrayList<View>>();
			if(tagMap_ != null)
				tagMap_.clear();
			else
				tagMap_ = new HashMap<String,ArrayList<View>>();
			
			scrollPos_ = 0;
			css_ = new MyStyle();
			target_ = 1;
			inputFileView_ = null;
			charset_ = "";
			loadXhtml(document,false,GaeaMain.getContext());
			
			EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
			initEvent.rc = null;
			initEvent.page = this;
			GaeaMain.getInstance().invalidate(initEvent);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * When true, horizontal scrolls reach the views only while the web view is hidden, fixsets are
	 * drawn only in the cases paintFixSetView checks, and dispose hides the window's html and map
	 * views.
	 */
	public boolean hasWebview=false;

	public boolean useTopCanvas;
	public ByteArrayOutputStream previewImgdata_;
	public HtmlDocument document_;
	public View rootView_;
	public StringBuffer script = new StringBuffer();
	public int scrollPos_;
	public String pageLocation_; //set pageLocation; 
	/**
	 * Set by the constructors and carried in link requests as htmlPageUniqueIdentifier_.
	 */
	public String uniqueIdentifier_;
	public Class<?> initActivityClass;
	public HashMap<String, String> pageParameters_; //store the page parament list;
	/**
	 * The id, name and tag maps hold lists because several views can share a key. This class only
	 * reads and clears them.
	 */
	public HashMap<String, ArrayList<View>> idMap_;
	public HashMap<String, ArrayList<View>> nameMap_;
	public HashMap<String, ArrayList<View>> tagMap_;

	public HashMap<Integer, View> intIdMap_;
	/**
	 * Cleared on reload and refresh. When it is a View on a pop page, handleLinkOpen sends links
	 * to that view's page.
	 */
	public Module clickModule_;
	
	public MyStyle css_;

	public String pageUniqueIdentifier_;

	/**
	 * Owning window. init sets it to null and this class never assigns it. getUnitType, isNewApp
	 * and onResize check it for null, and the session methods use it when reaching into another
	 * app.
	 */
	public Window  pWindow_;
	public View pFocusView_; // current focus view; 
	public AttributeLink lastLink;

	public String pushidentifier_;

	public String channelid_;
	public View inputFileView_; //the file view used for input;
	/**
	 * Added to link requests only when non-empty, and carried as a field in the download, preview,
	 * open-file and signature scripts.
	 */
	public String charset_; //coding format;
	public AnimationMenuView currentShowMenu;
	public ContextMenuView currentShowContextMenu;
	public MenubarView currentShowMenubar;
	
	/**
	 * Read from the body in appendJs. handleKeyUpEvent calls these functions when no view is bound
	 * to the key.
	 */
	private String menuBind_;
	private String backBind_;
	public View bindBackKeyView_; //  keyback view; 
	public View bindMenuKeyView_; //  key view; 
	
	public Size bodySize_;
	public Size bodyContentSize_;
	public Size bodyVisiableSize_;
	
	/**
	 * Created once by initSwithchPageDcGraphic. dispose drops the canvases and graphics and
	 * recycles both bitmaps.
	 */
	public Bitmap   currentBitmap;
	public Canvas   currGcanvas;
	public Graphic  currGgraphic;
	
	public Bitmap   desBitmap;
	public Canvas   desGcanvas;
	public Graphic  desGgraphic;
	
	public int startColor_;
	public int endColor_;

	public boolean isUseAnimation;
	/**
	 * Called after onload, and only when pushidentifier_ is non-empty.
	 */
	public String onpush;
	
	/**
	 * Takes appid_ from the window manager's active window when there is one. Otherwise appid_
	 * stays null and the identifier begins with the text "null".
	 */
	public HtmlPage() {
		init();
		Window win =null;
		WinManagerModule wmg = (WinManagerModule)EventManager.getInstance().getModule(0);
		if(wmg!=null)
			win = wmg.getActiveWindow();
			
		if(win!=null&&win.appId_!=null)
			this.appid_ = win.appId_;
			
		this.pageid_ ="";	
		this.pageLocation_ ="";
		Calendar time = Calendar.getInstance();
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minute = time.get(Calendar.MINUTE);
		int second = time.get(Calendar.SECOND);
		
		// The app id followed by hour, minute and second, with no padding or separators, then "_"
		// and the UID this page gets below. E.g. app "a" at 09:05:07 as page 4 gives "a957_4", so
		// pages created in the same second still differ.
		this.uniqueIdentifier_ = this.appid_ + hour + minute+ second + "_" + (HtmlPageUID + 1);
		this.inputFileView_ =null;
		this.charset_ = "";
        this.pushidentifier_ = "";
        this.channelid_="";
        this.hrefFilename_ = "";

        if(penMoveCheckTimerId_ != 0)
		{
			stopTimer(penMoveCheckTimerId_);
			penMoveCheckTimerId_ = 0;
		}
        
		// The counter is raised only after uniqueIdentifier_ was built from HtmlPageUID + 1, so
		// the identifier suffix and pageUID_ name the same number.
		increasePageUID();
		pageUID_ = HtmlPageUID;
	}
	
	/**
	 * A null or empty appid means the active window's app; if that also gives null, the given
	 * appid is kept. This constructor sets target_ to 1, which the default one leaves at 0.
	 */
	public HtmlPage(String appid,String  pageid,String pageLocation)
	{

		init();
		WinManagerModule wmg;

		if(appid == null ||  appid.length() == 0)
		{
			wmg = (WinManagerModule)EventManager.getInstance().getModule(0);
			Window win = wmg.getActiveWindow();
			if(win != null)
				this.appid_ = win.appId_;
		}
		
		if(this.appid_ == null)
			this.appid_ = appid;

		//uniqueIdentifier
		Calendar time = Calendar.getInstance();
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minute = time.get(Calendar.MINUTE);
		int second = time.get(Calendar.SECOND);
		
		this.uniqueIdentifier_ = this.appid_ + hour + minute+ second + "_" + (HtmlPageUID + 1);
		this.pageid_ =pageid; 
		this.pageLocation_ =pageLocation; 
		
		this.target_ = 1;
		this.inputFileView_ =null;
		this.charset_ = "";
    	this.pushidentifier_ = "";
    	this.channelid_="";
    	this.hrefFilename_ = "";

		increasePageUID();
		pageUID_ = HtmlPageUID;
	}
	
	/**
	 * Sets defaults first and then lets skin entry 709 for this app override them. borderSize and
	 * itemClickBackGourndColor are set only when that skin entry exists.
	 */
	public void loadSkinStyle()
	{
		SkinManager.SkinInfo info = SkinManager.getInstance().getControlSkinInfo(709,appid_,null);
		
		titleBackGourndColor = ResMng.DEFAULT_BORDER_COLOR;
		borderColor = ResMng.DEFAULT_BORDER_COLOR;
		itemBackGourndColor = Color.rgb(238, 238, 238);
		titleColor = Color.WHITE;
	    fontColor = ResMng.DEFAULT_FONT_COLOR;

		if(info != null)
		{
			titleBackGourndColor = info.cssTable.getTitleBackGourndColor(titleBackGourndColor, true);
			itemBackGourndColor =  info.cssTable.getBackgroundColor(itemBackGourndColor, true);
			
			borderColor = info.cssTable.getBorderColor(borderColor, false);
			borderSize =  info.cssTable.getBorderSize(Utils.changeDipToPx(1));
			itemClickBackGourndColor = info.cssTable.getBackgroundClickColor(Color.rgb(255, 136, 0), true);
			
			titleColor =  info.cssTable.getTitleFontColor(titleColor, false);
		    fontColor = info.cssTable.getColor(fontColor, false);
		}

	}
	
	public int getUnitType()
	{
		return pWindow_ != null ? pWindow_.getUnitType() : AppDataInfo.UNIT.UNIT_UNKOWN;
	}
	/**
	 * Stores the value in the active window's session. When the active window belongs to another
	 * app and this page has an owning window, the page's own window gets it instead.
	 */
	public void setStringSession(String key, String keyValue) {

		WinManagerModule wmg = (WinManagerModule) EventManager.getInstance()
				.getModule(0);

		Window win = wmg.getActiveWindow();
			if (!win.appId_.equalsIgnoreCase(appid_)// 跨应用存取session以打开他的应用为标准
					&& pWindow_ != null)
				pWindow_.stringSession_.put(key, keyValue);
			else
				// 正常情况
				win.stringSession_.put(key, keyValue);
	}

	/**
	 * Reads from the same window that setStringSession would write to, and returns an empty string
	 * for a missing key.
	 */
	public String getStringSession(String key) {

		String keyValue;
		WinManagerModule wmg = (WinManagerModule) EventManager.getInstance()
				.getModule(0);

		Window win = wmg.getActiveWindow();
			if (!win.appId_.equalsIgnoreCase(appid_)// 跨应用存取session以打开他的应用为标准
					&& pWindow_ != null)
			{
				keyValue = pWindow_.stringSession_.get(key);
				if (keyValue == null)
					keyValue = "";
				return keyValue;
			} else {
				keyValue = win.stringSession_.get(key);
				if (keyValue == null)
					keyValue = "";
				return keyValue;
			}
	}
	
	/**
	 * Page-local memory caches, created on first write and cleared in dispose.
	 */
	private HashMap<String,String[]> cacheArrayMap;
	private HashMap<String,String> cacheMap;

	// 将key-value对存入内存缓存
	public boolean set(String key, String value) {
		if(cacheMap == null){
			cacheMap = new HashMap<String,String>();
		}
		cacheMap.put(key, value);
		return true;
	}
	
	// 存取数组类型
	public boolean setArray(String key, String []array) {
		if(cacheArrayMap == null){
			cacheArrayMap = new HashMap<String,String[]>();
		}
		cacheArrayMap.put(key, array);
		return true;
	}

	/**
	 * Returns null when nothing was stored, when the key is null, or when the key is missing.
	 */
	public String get(String key) {
		if(cacheMap != null && key != null){
			return cacheMap.get(key);
		}else{
			return null;
		}
	}
	
	//返回值为对象数组的json字符串
	public String getArray(String key) {
		StringBuffer sb = new StringBuffer();
		if(cacheArrayMap != null && key != null){
			sb.append("[");
			String [] result = cacheArrayMap.get(key);
			if(result !=null)
			{
				for(String str:result)
				{
					sb.append("'").append(str).append("'").append(",");
				}
				
			}
			if(sb.length()>1)
				sb.deleteCharAt(sb.length()-1);
			
			sb.append("]");
			return sb.toString();
		}else{
			return sb.toString();
		}
	}

	// 支持数组类型成为对象形式
	public String[] getArrayObj(String key) {
		if(cacheArrayMap == null)
			cacheArrayMap = new HashMap<String,String[]>();
		return cacheArrayMap.get(key);
	}
	
	/**
	 * Returns true whether or not the key existed.
	 */
	public boolean remove(String key) {
		if(cacheMap != null){
			cacheMap.remove(key);
		}
		return true;
	}
	
	public boolean removeArray(String key) {
		if(cacheArrayMap != null){
			cacheArrayMap.remove(key);
		}
		return true;
	}

	// 判断指定缓存数据是否存在
	public boolean isSavedPageData(String key) {
		boolean ret = false;
		String url = hrefFilename_;
		if(url != null && url.length()>0){
			ret = CacheManager.getInstance(null).isExist(url, key, null);
		}
		return ret;
	}

	// 将指定特定控件数据存入DB缓存，如果存在，则更新
	public boolean saveCtrlData(String key,String id) {

		String url = hrefFilename_;
		if(url != null && url.length()>0){
			View view = getElementById(id);
			if(view != null){
				String value = view.getCacheValue();
				if(value != null){
					String name = view.getCtrlName();
					CacheManager.CacheDataInfo info = new CacheManager.CacheDataInfo();
					
					info.url_ = url;
					info.key_ = key;
					info.id_ = id;
					info.value_ = value;
					info.type_ = name;
					
					if(CacheManager.getInstance(null).isExist(url, key, id)){
						return CacheManager.getInstance(null).upDate(info);
					}else{
						return CacheManager.getInstance(null).insert(info);
					}
				}
			}
		}
		

		return false;
	}
	
	
	// 从缓存加载指定控件的数据
	public boolean loadCtrlData(String key, String id) {
		boolean ret = false;
		String url = hrefFilename_;
		if(url != null && url.length()>0){
			ArrayList<CacheManager.CacheDataInfo> list = CacheManager.getInstance(null).query(url, key, id);
			if(list != null && list.size() >0 ){
				CacheManager.CacheDataInfo info = list.get(0);
				View view = getElementById(info.id_);
				if(view != null){
					view.setCacheValue(info.value_);
					ret = true;
				}
				
			}
		}
		
		return ret;
	}
	
	
	// 删除指定控件ID的数据缓存
	public boolean removeCtrlData(String key, String id) {
		boolean ret = false;
		String url = hrefFilename_;
		if(url != null && url.length()>0){
			CacheManager.CacheDataInfo info = new CacheManager.CacheDataInfo();
			info.url_ = url;
			info.key_ = key;
			info.id_ = id;
			ret = CacheManager.getInstance(null).deleteData(info);
		}
		return ret;
	}

	// 判断指定控件缓存是否存在
	public boolean isSavedCtrlData(String key, String id) {
		boolean ret = false;
		String url = hrefFilename_;
		if(url != null && url.length()>0){
			ret = CacheManager.getInstance(null).isExist(url, key, id);
		}
		return ret;
	}

	// 删除特定页面数据
	public boolean removePageData(String key) {
		boolean ret = false;
		String url = hrefFilename_;
		if(url != null && url.length()>0){
			CacheManager.CacheDataInfo info = new CacheManager.CacheDataInfo();
			info.url_ = url;
			info.key_ = key;
			ret = CacheManager.getInstance(null).deleteData(info);
		}
		return ret;
	}

	// 保存页面所有控件缓存,如果存在，则更新
	public boolean savePageData(String key ) {
		boolean ret = false;
		String url = hrefFilename_;
		if(url != null && url.length()>0){

			ArrayList<View> list = allCtrlViewList_;
			for(int i=0; i<list.size(); i++){
				View view = list.get(i);
				String value = view.getCacheValue();
				String id = view.getID();
				if(value != null && id != null && id.length() >0){
					String name = view.getCtrlName();
					CacheManager.CacheDataInfo info = new CacheManager.CacheDataInfo();
					
					info.url_ = url;
					info.key_ = key;
					info.id_ = id;
					info.value_ = value;
					info.type_ = name;
					
					if(CacheManager.getInstance(null).isExist(url, key, id)){
						ret = CacheManager.getInstance(null).upDate(info);
					}else{
						ret = CacheManager.getInstance(null).insert(info);
					}
				}
			}
		}

		return ret;
	}

	// 加载页面所有控件数据
	public boolean loadPageData(String key) {
		boolean ret = false;
		String url = hrefFilename_;
		if(url != null && url.length()>0){
			ArrayList<CacheManager.CacheDataInfo> list = CacheManager.getInstance(null).query(url, key, null);
			for(int i=0; i<list.size(); i++){
				CacheManager.CacheDataInfo info = list.get(i);
				View view =getElementById(info.id_);
				if(view != null){
					view.setCacheValue(info.value_);
				}
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * initialize Toggle ; 
	 */
	public void initToggleViews(){
		String tagName = HtmlConst.TagIdToName(HtmlConst.TAG_TOGGLE);
		ArrayList<View> list = getElmentsByTagName(tagName);
 		if(list != null && list.size() >0){
			HashMap<String, ArrayList<View>> map = new HashMap<String, ArrayList<View>>();
			for(int i=0; i<list.size(); i++){
				View view = list.get(i);
				ToggleView Toggle = (ToggleView)view;

				boolean isFind = false;
				Iterator<Map.Entry<String, ArrayList<View>>> iter = map.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ArrayList<View>> entry = iter.next();
					String key = entry.getKey();

					if(key != null && key.equalsIgnoreCase(Toggle.groupid_)){
						isFind = true;
						ArrayList<View> groups = entry.getValue();
						groups.add(view);
						break;
					}
				}

				if(!isFind){
					String key = Toggle.groupid_;
					ArrayList<View> groups = new ArrayList<View>();
					groups.add(view);

					map.put(key, groups);
				}
			}

			Iterator<Map.Entry<String, ArrayList<View>>> iter = map.entrySet().iterator();
			// keep only the first selected one in each group unless it allows multiple.
			while (iter.hasNext()) {
				Map.Entry<String, ArrayList<View>> entry = iter.next();
				ArrayList<View> groups = entry.getValue();
				int index = -1;
				// For example, the group [A selected, B selected, C selected and multiple] ends
				// with A and C selected and B cleared.
				for(int j=0;j <groups.size(); j++ ){
					View view = groups.get(j);
					ToggleView Toggle = (ToggleView)view;
					if(index == -1 && Toggle.isSelected_){
						index = j;
					}

					if(index != -1 && Toggle.isSelected_ && j > index && !Toggle.isMultiple_){
						Toggle.isSelected_ = false;
					}
				}

			}

			iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ArrayList<View>> entry = iter.next();
				ArrayList<View> groups = entry.getValue();
				// init runs only after every group has been corrected, so each toggle starts from
				// its final selection.
				for(int j=0;j <groups.size(); j++ ){
					View view = groups.get(j);
					ToggleView Toggle = (ToggleView)view;
					Toggle.init();
				}
			}
		}
	}

	public List<BaiduMapView> getBaidumapList() {
		if(baidumapList == null){
			baidumapList = new ArrayList<BaiduMapView>();
		}
		return baidumapList;
	}

	public List<GaodeMapView> getGaodemapList() {
		if(gaodemapList == null){
			gaodemapList = new ArrayList<GaodeMapView>();
		}
		return gaodemapList;
	}

	/**
	 * Sets penState to 1. With the menubar's pop menu open, a move inside it is consumed;
	 * otherwise a shown context menu may consume it. Coordinates are then shifted into the pop-up,
	 * and lastPenMove_ is updated only when the root does not take the move.
	 */
	public boolean handlePenMoveEvent(PenMoveEvent event){
		if(screenLock)
			return false;
		{//contextmenu不为null和显示时，操作上下文菜单，处理菜单内事件，不影响页面数据
			penState  = 1;
			if(currentShowMenubar != null && currentShowMenubar.isShowPopMenu_){
				Point point = new Point(event.x_,event.y_);
				if(currentShowMenubar.isContainPoint(point))
				{
					return true;
				}
			}
			else if(currentShowContextMenu != null){
				if(currentShowContextMenu.handlePenMoveEvent(event))
					return true;
			}
		}
		if(isPopPage_)
		{
			event.x_ -= pageRect_.x_;
			event.y_ -= pageRect_.y_;
		}
		boolean result = false;
		if(rootView_ != null && rootView_.handlePenMoveEvent(event)){
			result = true;
		}else{
			lastPenMove_.x_ = event.x_;
			lastPenMove_.y_ = event.y_;
		}
		return result;
	}

	/**
	 * Horizontal scrolls reach the root only when there is no web view or it is hidden, and
	 * coordinates are shifted for pop pages.
	 */
	public boolean handleScroll_XEvent(ScrollEvent_X event){
		boolean result = false;
		if((!hasWebview || GaeaMain.getInstance().getWebViewHiden()) && rootView_ != null){
			if(isPopPage_)
			{
				event.x_ -= pageRect_.x_;
				event.y_ -= pageRect_.y_;
			}
			if(rootView_.handleScroll_XEvent(event))
				result = true;
		}
		return result;
	}

	/**
	 * Sets penState to 2. A menubar pop menu that contains the point, or a context menu that
	 * accepts the event, consumes it first. Any running pen-move check timer is stopped before the
	 * root gets the event.
	 */
	public boolean handlePenUpEvent(PenUpEvent event){
		if(screenLock)
			return false;
		{//contextmenu不为null和显示时，操作上下文菜单，处理菜单内事件，不影响页面数据
			penState  = 2;
			if(currentShowMenubar != null && currentShowMenubar.isShowPopMenu_){
				Point point = new Point(event.x_,event.y_);
				if(currentShowMenubar.isContainPoint(point))
				{
					currentShowMenubar.handlePenUpEvent(event);
					return true;
				}
			}
			else if(currentShowContextMenu != null){
				//点击事件交给contextmenu处理，会发出点击事件
				if(currentShowContextMenu.handlePenUpEvent(event))
					return true;
			}
		}
		if(isPopPage_)
		{
			event.x_ -= pageRect_.x_;
			event.y_ -= pageRect_.y_;
		}
		if(penMoveCheckTimerId_ != 0)
		{
			stopTimer(penMoveCheckTimerId_);
			penMoveCheckTimerId_ = 0;
		
		}
		
		boolean result = false;
		if(rootView_ != null){
			result = rootView_.handlePenUpEvent(event);
		}
		return result;
	}
	//释放资源
	public void dispose()
	{
		if(sensorManager != null){
			sensorManager.unregisterListener(sensorEventListener);
			sensorManager =null;
		}
		
		if(hasWebview)
		{
			WinManagerModule winModule = (WinManagerModule)EventManager.getInstance().getModule(0);
			winModule.setHtmlViewHidden(null);
			winModule.setGmapViewHidden();

		}
		
		// getHtmlPageUID returns the static counter, i.e. the UID of the most recently constructed
		// page, so this page's images are cleared by its own UID.
		ImageManager.getInstance().clearByPageUID(pageUID_);
		DisposeEvent event = new DisposeEvent();
		if(rootView_ != null){
			event.rootView = rootView_;
			rootView_.dispose();
		}
		EventManager.getInstance().postEvent(3, event, GaeaMain.getContext());
		
		// A map is set to null only when it was non-empty. An empty map is left in place, so code
		// running after dispose may find either.
		if(idMap_ != null && !idMap_.isEmpty()){
			idMap_.clear();
			idMap_ = null;
		}
		if(nameMap_ != null && !nameMap_.isEmpty()){
			nameMap_.clear();
			nameMap_ = null;
		}
		if(tagMap_ != null && !tagMap_.isEmpty()){
			tagMap_.clear();
			tagMap_ = null;
		}
		if(intIdMap_ != null && !intIdMap_.isEmpty()){
			intIdMap_.clear();
			intIdMap_ = null;
		}
		if(pageParameters_ != null && !pageParameters_.isEmpty()){
			pageParameters_.clear();
			pageParameters_ = null;
		}
		// Bitmaps in imageCacheList_ are recycled before the map is dropped, skipping any already
		// recycled.
		if(imageCacheList_ != null && !imageCacheList_.isEmpty()){
			Iterator<Map.Entry<String,Bitmap>> iter = imageCacheList_.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String,Bitmap> entry = iter.next();
				Bitmap valBitmap = entry.getValue();
				if(valBitmap != null && !valBitmap.isRecycled()){
					valBitmap.recycle();
				}
			}
			imageCacheList_.clear();
			imageCacheList_ = null;
		}
		script = null;
		previewImgdata_ = null;
		reportView_ = null;
		document_ = null;
		rootView_ = null;
		script = null;
		pFocusView_ = null;
		
		if(cacheArrayMap != null){
			cacheArrayMap.clear();
			cacheArrayMap = null;
		}
		if(cacheMap != null){
			cacheMap.clear();
			cacheMap = null;
		}
		if(baidumapList != null){
			for(BaiduMapView baiduMapView : baidumapList){
				if(baiduMapView != null){
					baiduMapView.destroy();
				}
			}
			baidumapList.clear();
		}
		if(gaodemapList != null){
			for(GaodeMapView gaodemapView : gaodemapList){
				if(gaodemapView != null){
					gaodemapView.destroy();
				}
			}
			gaodemapList.clear();
		}
		// The top view is hidden for isHasFix pages and while the menubar pop menu is open.
		if(isHasFix || (currentShowMenubar != null && currentShowMenubar.isShowPopMenu_)){
			GaeaMain.getInstance().hidTopView();
		}
		currGcanvas = null;
		currGgraphic = null;
		desGcanvas = null;
		desGgraphic = null;
		if(desBitmap != null && !desBitmap.isRecycled()){
			desBitmap.recycle();
			desBitmap = null;
		}
		if(currentBitmap != null && !currentBitmap.isRecycled()){
			currentBitmap.recycle();
			currentBitmap = null;
		}
	}
	
	/**
	 * rootView_ must be a BlockView. Unlike the other pointer handlers, this one applies no pop-up
	 * offset.
	 */
	public boolean handleScrollPageEvent(ScrollPageEvent event){
		boolean ret = false;
		if (rootView_ != null){
			BlockView block = (BlockView)rootView_;
			ret = block.handleScrollPageEvent(event);
		}

		return ret;
	}

	/**
	 * For pop pages, all three stored points of the scroll are shifted by pageRect_'s origin, and
	 * the event object itself is changed.
	 */
	public boolean handleScreenScrollEvent(EventObj ev){
		ScreenScrollEvent event = (ScreenScrollEvent)ev;
		if(isPopPage_){
			event.lastPenDown_.x_ -= pageRect_.x_;
			event.lastPenDown_.y_ -= pageRect_.y_;
			event.lastPenMove_.x_ -= pageRect_.x_;
			event.lastPenMove_.y_ -= pageRect_.y_;
			event.lastPenUp_.x_ -= pageRect_.x_;
			event.lastPenUp_.y_ -= pageRect_.y_;
		}
		boolean ret = false;
		if(rootView_ != null){
			ret = rootView_.handleScreenScrollEvent(event);
		}
		return ret;
	}

	public boolean handleMultiTouchEvent(MultiTouchEvent ev){
		boolean ret = false;
		if(rootView_ != null){
			ret = rootView_.handleMultiTouchEvent(ev);
		}
		return ret;
	}

	public void clearViewPenClickStatus(){
		for(int i=0; i<allCtrlViewList_.size(); i++){
			View view = allCtrlViewList_.get(i);
			view.clearViewPenClickStatus();
		}
	}

	/**
	 * Does the same as clearViewPenClickStatus and returns false.
	 */
	public boolean handleClearViewStatusEvent(EventObj ev){
		for(int i=0; i<allCtrlViewList_.size(); i++){
			View view = allCtrlViewList_.get(i);
			view.clearViewPenClickStatus();
		}
		return false;
	}
	
	
	/**
	 * Sets penState to 0. With the menubar pop menu open, a press inside it is consumed, while a
	 * press outside both the pop menu and the menubar's own rectangle closes the pop menu and
	 * still reaches the page. A shown context menu consumes every press. Otherwise coordinates are
	 * shifted, saved as the last down and move points, and the focused view is unfocused; unlike
	 * handleHoldDownEvent, pFocusView_ keeps its reference.
	 */
	public boolean handlePenDownEvent(PenDownEvent event){

		if(screenLock)
			return false;
		{//contextmenu不为null和显示时，操作上下文菜单，处理菜单内事件，不影响页面数据
			penState  = 0;
			if(currentShowMenubar != null && currentShowMenubar.isShowPopMenu_){
				Point point = new Point(event.x_,event.y_);
				if(currentShowMenubar.isContainPoint(point))
				{
					currentShowMenubar.handlePenDownEvent(event);
					return true;
				}else if(!currentShowMenubar.viewRc_.contains(event.x_, event.y_)) //在图标之外点击事务
					//!图标内的事务被control处理
					currentShowMenubar.hidePopMenu();
			}
			else if(currentShowContextMenu != null){
				//点击事件交给contextmenu处理，会发出点击事件
				
				currentShowContextMenu.handlePenDownEvent(event);
				return true;
			}
		}
		boolean ret = false;
		
		if(isPopPage_)
		{
			event.x_ -= pageRect_.x_;
			event.y_ -= pageRect_.y_;
		}
		
		lastPenDown_.x_ = event.x_;
		lastPenDown_.y_ = event.y_;

		lastPenMove_.x_ = event.x_;
		lastPenMove_.y_ = event.y_;
		
		if(rootView_ != null){
			if(pFocusView_ != null){
				pFocusView_.setFocus(false);
			}
			if(rootView_ != null)
				ret = rootView_.handlePenDownEvent(event);
		}
		return ret;
	}
	
	public HtmlDocument getDocument(){
		return document_;
	}

	public void beignPreferenceChange(){
		isBatchPreferenceChanged = true;
	}
	/**
	 * Lays out the root once with preferenceChanged, and only if a batch was begun, so a second
	 * call does nothing.
	 */
	public void endPreferenceChange(){
		if(isBatchPreferenceChanged)
		{
			isBatchPreferenceChanged = false;
			
			if(rootView_ != null)
				rootView_.preferenceChanged(null, true,true);
		}
	}
	
	/**
	 * Places the rectangle at the last click point, moved left or up just enough to stay inside
	 * the window. For example, a 600-wide rectangle clicked at x 700 on an 800-wide window gets x
	 * 200.
	 */
	private void getPopPagePosition(Rect_ rc) {
		

		int x = GaeaMain.clickPoint_.x_;
		int y = GaeaMain.clickPoint_.y_;
		int w = GaeaMain.wndWidth_;
		int h = GaeaMain.wndHeight_;
		rc.x_ = x;
		rc.y_ = y;
		if(rc.width_ + rc.x_ > w)
		{
			rc.x_ = w - rc.width_;
		}
		if(rc.height_ + rc.y_ > h)
		{
			rc.y_ = h - rc.height_;
		}
	}
    
    /**
     * Sets pageRect_ for a non-system pop page. With no style and a positive selectMenuSize, Utils
     * lays the page out from that count and nothing else changes. Otherwise the style sets
     * isPopDialog_, opacity_ and the size, which defaults to three quarters of the window and is
     * capped at the window, and then the position.
     */
    public void getPopPageRect(){
    	
        int w = GaeaMain.wndWidth_;
        int h = GaeaMain.wndHeight_;
    	
    	Size size = new Size();
    	
        if(poppageStyle_ == null)
        	poppageStyle_ = "";
        
		if (poppageStyle_.length() <= 0) // 直接通过弹出页面数量设置来布局
        {
			if(selectMenuSize > 0)
			{	
				Utils.getPopPageRect(pageRect_, selectMenuSize,-1);
				return;
			}
        }
		
		PopPageAttribute poppageAttr = new PopPageAttribute();
		Utils.getPopPageAttributeByStyle(poppageStyle_,isNewApp(),getUnitType(), poppageAttr);	

        isPopDialog_ = poppageAttr.isDialog;
        opacity_ = poppageAttr.opacity;
        
		size.width_ = poppageAttr.width;
		size.height_ = poppageAttr.height;
		
		{
			// For example, on an 800x1280 window with no width or height in the style, the size is
			// 600x960, and the normal direction places it at (100,160).
			if(size.width_ <=0)
				size.width_ = w * 3/4;
			if(size.width_ > w){
				size.width_ = w;
			}
			if(size.height_ <=0)
				size.height_ = h * 3/4;
			if(size.height_ > h){
				size.height_ = h;
			}
			pageRect_.width_ = size.width_;
			pageRect_.height_ = size.height_;
		}
		
		
		if(poppageAttr.isUseFreeStyleLocation)	
		{
			getPopPagePosition(pageRect_);
		}
		else
		{
			// Directions are tested by substring in a fixed order, so a value containing both
			// "top" and "left" is treated as top. A value that matches none leaves x and y
			// unchanged.
			if (poppageAttr.direction.indexOf("normal")>=0){
				pageRect_.x_ = (w-size.width_)/2;
				pageRect_.y_ = (h-size.height_)/2;
			}
			else if(poppageAttr.direction.indexOf("top")>=0){
				pageRect_.x_ = (w-size.width_)/2;
				pageRect_.y_ = 0;
			}
			else if(poppageAttr.direction.indexOf("right")>=0){
				pageRect_.x_ = w- size.width_;
				pageRect_.y_ = (h-size.height_)/2;
			}
			else if(poppageAttr.direction.indexOf("bottom")>=0){
				pageRect_.x_ = (w- size.width_)/2;
				pageRect_.y_ = h- size.height_;
			}
			else if(poppageAttr.direction.indexOf("left")>=0){
				pageRect_.x_ = 0;
				pageRect_.y_ = (h-size.height_)/2;
			}
			else if(poppageAttr.direction.indexOf("owndefine")>=0){
				// The style's x and y are used exactly as given, including -1 when they are unset.
				pageRect_.x_= poppageAttr.x;
				pageRect_.y_ = poppageAttr.y;
			}
			else if(poppageAttr.direction.indexOf("position")>=0){
				//计算纵坐标
				if(poppageAttr.topDis >= 0)
				{
					// Top distance wins over bottom, and left wins over right. A missing pair
					// centers that axis. For example, bottomDis 20 with a height of 960 on a
					// 1280-high window gives y 300.
					pageRect_.y_ = poppageAttr.topDis;
				}
				else if(poppageAttr.bottomDis >= 0){
					pageRect_.y_= h - poppageAttr.bottomDis - size.height_;
				}else
				{
					pageRect_.y_ = (h-size.height_)/2;
				}
				//计算横坐标
				if(poppageAttr.leftDis >= 0){
					pageRect_.x_= poppageAttr.leftDis;
				}else if(poppageAttr.rightDis >= 0){
					pageRect_.x_ = w - poppageAttr.rightDis - size.width_;
				}else
				{
					pageRect_.x_ = (w- size.width_)/2;
				}

			}
			
		}
    }

	/**
	 * Calls onresize only when the owning window exists and reports landscape through isLand_. A
	 * script error is logged.
	 */
	private void onResize() {
		try {
			if(js_ != null && onresize_ != null && onresize_.length() > 0 && pWindow_!=null && pWindow_.isLand_){
				js_.callJSFunction(onresize_);
			}
		} catch (Exception e) {
			Log.e(tag, "onResize(): " + e.getMessage());
		}
	}

}
