/*
 * Hands out drawables and bitmaps to the HTML view and keeps three database tables about image
 * files. Built-in images are named by an ImageMan value, mapped to a drawable resource and held in
 * a soft-reference map. Images loaded from a path are held the same way, keyed by the path. Both
 * maps record the page that first asked for an image, so one page's entries can be dropped. Page
 * bitmaps live in the caches of HtmlPage or Window objects, chosen by the mode read from
 * OaSetInfo, while downloaded bytes go to files under CACHE_PATH with one ImgInfoCacheTab row
 * each, trimmed by count and age. A single shared instance is reached through getInstance, and
 * createTable must run on one that has a database before the table methods are used.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.manager.OpenFileDataInfo;
import com.welmerex.gaea.client.os.DateTime;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class ImageManager {
	/**
	 * Monitor for every change to systemImageRefs and every drain of systemImageRefQueue;
	 * customLock does the same for the custom map and queue, so work on one cache does not wait on
	 * the other.
	 */
	private byte[] systemLock = new byte[0];
	private byte[] customLock = new byte[0];
	/**
	 * Database for the second-level cache and the start-up and photo tables. An instance made by
	 * getInstance() keeps it null until getInstance(BasicDataBase) fills it, and every table
	 * method dereferences it.
	 */
	private BasicDataBase sysDb_;
	
	public static final int IMAGECACHEMODE_WINDOW=1;	//窗口级缓存
	public static final int IMAGECACHEMODE_PAGE=2;		//页面级缓存
	/**
	 * Set only by the database constructor: an imageCacheMode_ of "page" in any case gives
	 * IMAGECACHEMODE_PAGE, and anything else gives IMAGECACHEMODE_WINDOW. An instance from
	 * getInstance() keeps 0, which getCustomImage(String, HtmlPage) treats as window mode because
	 * it only tests for the page value.
	 */
	private int cacheMode_;
	
	/**
	 * Location handed to Utils.getSysFilePath to find the directory that holds the cached image
	 * files; checkFiles scans the same directory.
	 */
	public static final String CACHE_PATH="sys:data/imagecache";
    /**
     * Column positions in each ImgInfoCacheTab row returned by executeQuery: uid, url, the cache
     * file path (stored as cachefilename) and updatetime.
     */
    public static final int IMAGECACHE_UID          = 0;
    public static final int IMAGECACHE_URL          = 1;
    public static final int IMAGECACHE_PATH          = 2;
    public static final int IMAGECACHE_UPDATETIME   = 3;
    /**
     * Row limit passed to deleteDataByCount before each insert. Trimming happens before the new
     * row is added, so right after an insert the table can hold one more: 200 rows are kept, then
     * the insert makes 201.
     */
    public static final int IMAGECACHE_COUNT     = 200;
	
	/**
	 * Column positions in StartUpTab rows, in the order createStartUpImageTab declares them: uid,
	 * id, url, msg, starttime, endtime, updatetime, path.
	 */
	public static class StartUpImageCacheValueIndex {
	    public static int STARTUPIMAGECACHE_UID          = 0;
	    public static int STARTUPIMAGECACHE_ID          = 1;
	    public static int STARTUPIMAGECACHE_URL         = 2;
	    public static int STARTUPIMAGECACHE_MSG         = 3;
	    public static int STARTUPIMAGECACHE_STARTTIME   = 4;
	    public static int STARTUPIMAGECACHE_ENDTIME   = 5;
	    public static int STARTUPIMAGECACHE_UPDATETIME   = 6;
	    public static int STARTUPIMAGECACHE_PATH   = 7;
	};

	/**
	 * Column positions in PhotoUploadInfoTab rows, matching the order createPhotoUploadImageTab
	 * declares: uid, foldername, filename, description, updatetime.
	 */
	public static class PhotoUploadImageCacheValueIndex {
	    public static int PHOTOUPLOADCACHE_UID          = 0;
	    public static int PHOTOUPLOADCACHE_FOLDERNAME         = 1;
	    public static int PHOTOUPLOADCACHE_FILENAME         = 2;
	    public static int PHOTOUPLOADCACHE_DESCRIPTION   = 3;
	    public static int PHOTOUPLOADCACHE_UPDATETIME   = 4;
	};
	/**
	 * Copies the image path when created. Once the collector clears the referent and enqueues this
	 * reference, get() returns null, so the copied path is the only way cleanCustomImageCache can
	 * find the map key to remove.
	 */
	private static class CustomImageRef extends SoftReference<CustomImage> {
		private String imageURL;

		public CustomImageRef(CustomImage image, ReferenceQueue<CustomImage> q) {
			super(image, q);
			imageURL = image.getImagePath();
		}
	}

	/**
	 * Same pattern for built-in images: the resource id is kept so cleanSystemImageCache can
	 * remove the map entry after the referent is cleared.
	 */
	private static class SystemImageRef extends SoftReference<SystemImage> {
		private int resourceID;

		public SystemImageRef(SystemImage image, ReferenceQueue<SystemImage> q) {
			super(image, q);
			resourceID = image.getResourceID();
		}
	}
	/**
	 * Shared instance; ImageInfo.getSystemImage reads it to reach resourceID, so it must be set
	 * before that method is called.
	 */
	private static ImageManager gInstance_ = null;

	/**
	 * Creates the instance without a database on first call. The database constructor is skipped,
	 * so sysDb_ stays null until getInstance(BasicDataBase) supplies one, and cacheMode_ stays 0.
	 */
	public static ImageManager getInstance() {
		if (gInstance_ == null) {
			gInstance_ = new ImageManager();
		}
		return gInstance_;
	}
	
	/**
	 * Creates the instance with the database on first call. On later calls the argument only fills
	 * sysDb_ while it is still null, so through this method an instance never swaps one database
	 * for another.
	 */
	public static ImageManager getInstance(BasicDataBase database) {
		if (gInstance_ == null) {
			gInstance_ = new ImageManager(database);
		}
		
		if (gInstance_ != null && gInstance_.sysDb_ == null){
			gInstance_.sysDb_ = database;
		}
		
		return gInstance_;
	}
	
	/**
	 * Chains to the private constructor to build the maps and queues and keeps a non-null
	 * database. It then reads the cache mode from the global OaSetInfo, whose imageCacheMode_ must
	 * be non-null.
	 */
	public ImageManager(BasicDataBase database){
		this();
		if (database != null) {
			sysDb_ = database;
		}
		
		OaSetInfo oset = Global.getOaSetInfo();
		if (oset.imageCacheMode_.equalsIgnoreCase("page")) {
			cacheMode_ = IMAGECACHEMODE_PAGE;
		} else {
			cacheMode_ = IMAGECACHEMODE_WINDOW;
		}
	}
	
	/**
	 * Builds the two soft-reference maps and their queues; both public routes to an instance pass
	 * through here.
	 */
	private ImageManager() {
		systemImageRefs = new HashMap<Integer, SystemImageRef>();
		systemImageRefQueue = new ReferenceQueue<SystemImage>();

		customImageRefs = new HashMap<String, CustomImageRef>();
		customImageRefQueue = new ReferenceQueue<CustomImage>();
	}
	
	/**
	 * Names for the built-in images; resourceID turns each into a drawable resource id or -1.
	 */
	public enum ImageMan {
		SYSTEM_IMAGE_FILESET_HEAD,
		SYSTEM_IMAGE_FILESET_EXPAND,
		SYSTEM_IMAGE_FILESET_COLLAPSE,
		SYSTEM_IMAGE_FILESET_ICON,
		SYSTEM_IMAGE_RADIO_NORMAL,
		SYSTEM_IMAGE_RADIO_NORMAL_DIS,
		SYSTEM_IMAGE_RADIO_SELECTED,
		SYSTEM_IMAGE_RADIO_SELECTED_DIS,
		SYSTEM_IMAGE_CHECKBOX_NORMAL,
		SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS,
		SYSTEM_IMAGE_CHECKBOX_SELECTED,
		SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS,
		SYSTEM_IMAGE_TREE_DEPLOY,
		SYSTEM_IMAGE_TREE_UNDEPLOY,
		SYSTEM_IMAGE_ERROR,
		SYSTEM_IMAGE_WAIT,
		SYSTEM_IMAGE_OPTION_SELECTED,
		SYSTEM_IMAGE_MENU_ARROW_RIGHT,
		SYSTEM_IMAGE_PREVIEW_PREV,
		SYSTEM_IMAGE_PREVIEW_PREV_S,
		SYSTEM_IMAGE_PREVIEW_PREV_D,
		SYSTEM_IMAGE_PREVIEW_NEXT,
		SYSTEM_IMAGE_PREVIEW_NEXT_S,
		SYSTEM_IMAGE_PREVIEW_NEXT_D, 
		SYSTEM_IMAGE_PREVIEW_UP,
		SYSTEM_IMAGE_PREVIEW_UP_S,
		SYSTEM_IMAGE_PREVIEW_UP_D,
		SYSTEM_IMAGE_PREVIEW_DOWNSIZING, 
		SYSTEM_IMAGE_PREVIEW_DOWNSIZING_S,
		SYSTEM_IMAGE_PREVIEW_DOWNSIZING_D,
		SYSTEM_IMAGE_PREVIEW_FULL,
		SYSTEM_IMAGE_PREVIEW_FULL_S,
		SYSTEM_IMAGE_PREVIEW_FULL_D,
		SYSTEM_IMAGE_PREVIEW_NORMAL,
		SYSTEM_IMAGE_PREVIEW_NORMAL_S,
		SYSTEM_IMAGE_PREVIEW_NORMAL_D,
		SYSTEM_IMAGE_PREVIEW_MENUBARBG,
		SYSTEM_IMAGE_TASKBAR_GOBACK,
		SYSTEM_IMAGE_TASKBAR_GOBACK_SELECTED,
		SYSTEM_IMAGE_TASKBAR_GOHOME,
		SYSTEM_IMAGE_TASKBAR_GOHOME_SELECTED,
		SYSTEM_ICON_DECODE,
		SYSTEM_IMAGE_TOASTBG,
		SYSTEM_ICON_HSWSCANDECODE,
		SYSTEM_ICON_PRINTER,
		SYSTEM_ICON_DATE,
		SYSTEM_ICON_TIME,
		SYSTEM_MSGBOX_INFO,
		SYSTEM_MSGBOX_ALARM,
		SYSTEM_MSGBOX_ASK,
		SYSTEM_MSGBOX_ERROR,
		SYSTEM_SELECT_ICON,
		SYSTEM_CAMERA_ICON,
		SYSTEM_RECORD_ICON,
		SYSTEM_RECORD_MIDDLE_ICON,
		SYSTEM_FILE_ICON,
    	SYSTEM_FILE_DOC, 
    	SYSTEM_FILE_PDF, 
    	SYSTEM_FILE_ZIP,
    	SYSTEM_FILE_REGULAR,
    	SYSTEM_FILE_PLAY,
    	SYSTEM_FILE_PIC,
    	SYSTEM_FILE_MUSIC,
    	SYSTEM_FILE_UNKOWN,
    	SYSTEM_FILE_EXCEL,
    	SYSTEM_FILE_PPT,
		SYSTEM_HANDSIGN_DELETE,
		SYSTEM_HANDSIGN_OK,
		SYSTEM_COMMON_OVERLAY,
		SYSTEM_COMMON_OVERLAY_CLICK,
		SYSTEM_IMAGE_FILEBROWER_UP_ICON,
		SYSTEM_POPMENU_ICON,
		SYSTEM_TITLEBAR_BACK_CLICK,
		SYSTEM_TITLEBAR_BACK,
		SYSTEM_TITLEBAR_OK,
		SYSTEM_TITLEBAR_OK_CLICK,
		SYSTEM_TITLEBAR_OVERLAY,
		SYSTEM_IMAGE_ATTACHBROWSER_FIRST,
		SYSTEM_IMAGE_ATTACHBROWSER_LAST,
		SYSTEM_IMAGE_ATTACHBROWSER_PREV,
		SYSTEM_IMAGE_ATTACHBROWSER_NEXT,
		SYSTEM_IMAGE_ATTACHBROWSER_TOPIC,
		SYSTEM_IMAGE_ATTACHBROWSER_TOTEXT,
		SYSTEM_IMAGE_ATTACHBROWSER_CLOSE,
		SYSTEM_IMAGE_ATTACHBROWSER_CLOSE_BACKGROUND,
		SYSTEM_IMAGE_ATTACHBROWSER_BACKGROUND,
		SYSTEM_IMAGE_CANERA_DELETE,
		SYSTEM_IMAGE_CANERA_PHOTO_NOPICTURE,
		SYSTEM_IMAGE_SMALLBUBBLES_OVERLAY,
		SYSTEM_IMAGE_SIGNATURE_EDIT,
		SYSTEM_IMAGE_SIGNATURE_EDIT_SELECTED,
		SYSTEM_IMAGE_SIGNATURE_PENSIZE,
		SYSTEM_IMAGE_SIGNATURE_PENSIZE_SELECTED,
		SYSTEM_IMAGE_SIGNATURE_PENCOLOR,
		SYSTEM_IMAGE_SIGNATURE_PENCOLOR_SELECTED,
		SYSTEM_IMAGE_SIGNATURE_DELETE,
		SYSTEM_IMAGE_SIGNATURE_DELETE_SELECTED,
		SYSTEM_IMAGE_SIGNATURE_SUBMIT,
		SYSTEM_IMAGE_SIGNATURE_SUBMIT_SELECTED,
		SYSTEM_IMAGE_SIGNATURE_CANCEL,
		SYSTEM_IMAGE_SIGNATURE_CANCEL_SELECTED,
		SYSTEM_IMAGE_HANDSIGN_SELECTED_PENCOLOR
	};

	public static final String tag = "ImageManager ";
	/**
	 * Loaded once, when the class is initialised, so GaeaMain must already hold a context the
	 * first time ImageManager is touched. Both SystemImage and ImageInfo load drawables through
	 * it.
	 */
	private static Resources resourcesMan = GaeaMain.getContext().getResources();

	/**
	 * Built-in image cache keyed by drawable resource id. An entry whose referent was collected
	 * stays until a queue drain removes it or getSystemImage overwrites it.
	 */
	private HashMap<Integer, SystemImageRef> systemImageRefs;
	private ReferenceQueue<SystemImage> systemImageRefQueue;

	/**
	 * Path-keyed cache of loaded custom images, managed like systemImageRefs but under customLock.
	 */
	private HashMap<String, CustomImageRef> customImageRefs;
	private ReferenceQueue<CustomImage> customImageRefQueue;

	/**
	 * Maps an ImageMan value to a drawable resource id, or to -1 when the switch has no case for
	 * it. id starts as the printer drawable, so SYSTEM_ICON_HSWSCANDECODE and SYSTEM_ICON_PRINTER,
	 * which only break, both return it. The taskbar and toast values have no case and return -1.
	 */
	private int resourceID(ImageMan systemID) {

		int id = R.drawable.printer;
		switch (systemID) {
		case SYSTEM_IMAGE_FILESET_HEAD:
			id = R.drawable.head_fileset;
			break;
		case SYSTEM_IMAGE_FILESET_EXPAND:
			id = R.drawable.fileset_expanded;
			break;
		case SYSTEM_IMAGE_FILESET_COLLAPSE:
			id = R.drawable.fileset_shrink;
			break;
		case SYSTEM_IMAGE_FILESET_ICON:
			id = R.drawable.fileset_icon;
			break;
		case SYSTEM_IMAGE_RADIO_NORMAL:
			id = R.drawable.radio_overlay;
			break;
		case SYSTEM_IMAGE_RADIO_NORMAL_DIS:
			id = R.drawable.radio_overlay_disabled;
			break;
		case SYSTEM_IMAGE_RADIO_SELECTED:
			id = R.drawable.radio_overlay_selected;
			break;
		case SYSTEM_IMAGE_RADIO_SELECTED_DIS:
			id = R.drawable.radio_overlay_selected_disabled;
			break;
		case SYSTEM_IMAGE_CHECKBOX_NORMAL:
			id = R.drawable.checkbox_overlay;
			break;
		case SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS:
			id = R.drawable.checkbox_overlay_disabled;
			break;
		case SYSTEM_IMAGE_CHECKBOX_SELECTED:
			id = R.drawable.checkbox_overlay_selected;
			break;
		case SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS:
			id = R.drawable.checkbox_overlay_selected_disabled;
			break;
		case SYSTEM_IMAGE_TREE_DEPLOY:
			id = R.drawable.tree_deploy;
			break;
		case SYSTEM_IMAGE_TREE_UNDEPLOY:
			id = R.drawable.tree_undeploy;
			break;
		case SYSTEM_IMAGE_ERROR:
			id = R.drawable.errorimage;
			break;
		case SYSTEM_IMAGE_WAIT:
			id = R.drawable.waitimage;
			break;
		case SYSTEM_IMAGE_OPTION_SELECTED:
			id = R.drawable.popmenu_selected;
			break;
		case SYSTEM_IMAGE_MENU_ARROW_RIGHT:
			id = R.drawable.menu_arrow_right;
			break;
		case SYSTEM_IMAGE_PREVIEW_PREV:
			id = R.drawable.prev_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_PREV_S:
			id = R.drawable.prev_s_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_PREV_D:
			id = R.drawable.prev_d_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_NEXT:
			id = R.drawable.next_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_NEXT_S:
			id = R.drawable.next_s_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_NEXT_D:
			id = R.drawable.next_d_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_UP:
			id = R.drawable.up_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_UP_S:
			id = R.drawable.up_s_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_UP_D:
			id = R.drawable.up_d_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_DOWNSIZING:
			id = R.drawable.downsizing_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_DOWNSIZING_S:
			id = R.drawable.downsizing_s_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_DOWNSIZING_D:
			id = R.drawable.downsizing_d_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_FULL:
			id = R.drawable.full_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_FULL_S:
			id = R.drawable.full_s_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_FULL_D:
			id = R.drawable.full_d_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_NORMAL:
			id = R.drawable.normal_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_NORMAL_S:
			id = R.drawable.normal_s_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_NORMAL_D:
			id = R.drawable.normal_d_preview;
			break;
		case SYSTEM_IMAGE_PREVIEW_MENUBARBG:
			id = R.drawable.menubarbg_preview;
			break;
		case SYSTEM_ICON_DECODE:
			id = R.drawable.decode_icon;
			break;
		// Both labels fall to the break and keep the printer drawable assigned before the switch.
		case SYSTEM_ICON_HSWSCANDECODE:
		case SYSTEM_ICON_PRINTER:
			break;
		case SYSTEM_ICON_DATE:
			id = R.drawable.date_icon;
			break;
		case SYSTEM_MSGBOX_INFO:
			id = R.drawable.alert_info;
			break;
		case SYSTEM_MSGBOX_ALARM:
			id = R.drawable.alert_alarm;
			break;
		case SYSTEM_MSGBOX_ASK:
			id = R.drawable.alert_aks;
			break;
		case SYSTEM_MSGBOX_ERROR:
			id = R.drawable.alert_error;
			break;
		case SYSTEM_ICON_TIME:
			id = R.drawable.time_icon;
			break;
		case SYSTEM_SELECT_ICON:
			id = R.drawable.select_icon;
			break;
		case SYSTEM_CAMERA_ICON:
			id = R.drawable.camera_icon;
			break;
		case SYSTEM_RECORD_ICON:
			id = R.drawable.mic_icon;
			break;
		case SYSTEM_RECORD_MIDDLE_ICON:
			id = R.drawable.record_middle;
			break;
		case SYSTEM_FILE_ICON:
			id = R.drawable.common_dir;
			break;
		case SYSTEM_FILE_DOC:
			id = R.drawable.common_doc;
			break;
		case SYSTEM_FILE_PDF:
			id = R.drawable.common_pdf;
			break;
		case SYSTEM_FILE_ZIP:
			id = R.drawable.common_zip;
			break;
		case SYSTEM_FILE_REGULAR:
			id = R.drawable.common_txt;
			break;
		case SYSTEM_FILE_PLAY:
			id = R.drawable.common_video;
			break;
		case SYSTEM_FILE_PIC:
			id = R.drawable.common_pic;
			break;
		case SYSTEM_FILE_EXCEL:
			id = R.drawable.common_excel;
			break;
		case SYSTEM_FILE_MUSIC:
			id = R.drawable.common_audio;
			break;
		case SYSTEM_FILE_PPT:
			id = R.drawable.common_ppt;
			break;
		case SYSTEM_FILE_UNKOWN:
			id = R.drawable.common_unkown;
			break;
		case SYSTEM_HANDSIGN_DELETE:
			id = R.drawable.handsign_delete;
			break;
		case SYSTEM_COMMON_OVERLAY:
			id = R.drawable.common_overlay;
			break;
		case SYSTEM_COMMON_OVERLAY_CLICK:
			id = R.drawable.common_overlay_click;
			break;
		case SYSTEM_IMAGE_FILEBROWER_UP_ICON:
			id = R.drawable.filebrowser_up;
			break;
		case SYSTEM_HANDSIGN_OK:
			id = R.drawable.handsign_ok;
			break;
		case SYSTEM_POPMENU_ICON:
			id = R.drawable.popmenu_icon;
			break;
		case SYSTEM_TITLEBAR_BACK_CLICK:
			id = R.drawable.titlebar_back_click;
			break;
		case SYSTEM_TITLEBAR_BACK:
			id = R.drawable.titlebar_back;
			break;
		case SYSTEM_TITLEBAR_OK:
			id = R.drawable.titlebar_ok;
			break;
		case SYSTEM_TITLEBAR_OK_CLICK:
			id = R.drawable.titlebar_ok_click;
			break;
		case SYSTEM_TITLEBAR_OVERLAY:
			id = R.drawable.titlebar_overlay;
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_FIRST:
			id = R.drawable.attachbrowser_start;
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_LAST:
			id = R.drawable.attachbrowser_end;
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_PREV:
			id = R.drawable.attachbrowser_prev;
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_NEXT:
			id = R.drawable.attachbrowser_next;
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_TOPIC:
			id = R.drawable.attachbrowser_pic;
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_TOTEXT:
			id = R.drawable.attachbrowser_file;
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_CLOSE:
			id = R.drawable.attachbrowser_close;
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_CLOSE_BACKGROUND:
			id = R.drawable.attachbrowser_close_bg;
			break;
		case SYSTEM_IMAGE_ATTACHBROWSER_BACKGROUND:
			id = R.drawable.attachbrowser_bg;
			break;
		case SYSTEM_IMAGE_CANERA_DELETE:
			id = R.drawable.camera_delete;
			break;
		case SYSTEM_IMAGE_CANERA_PHOTO_NOPICTURE:
			id = R.drawable.photo_big_nopicture;
			break;
		case SYSTEM_IMAGE_SMALLBUBBLES_OVERLAY:
			id = R.drawable.smallbubbles_overlay;
			break;
			
		case SYSTEM_IMAGE_SIGNATURE_EDIT:
			id = R.drawable.signature_edit;
			break;
		case SYSTEM_IMAGE_SIGNATURE_EDIT_SELECTED:
			id = R.drawable.signature_edit_click;
			break;
		case SYSTEM_IMAGE_SIGNATURE_PENSIZE:
			id = R.drawable.signature_pensize;
			break;
		case SYSTEM_IMAGE_SIGNATURE_PENSIZE_SELECTED:
			id = R.drawable.signature_pensize_click;
			break;
		case SYSTEM_IMAGE_SIGNATURE_PENCOLOR:
			id = R.drawable.signature_color;
			break;
		case SYSTEM_IMAGE_SIGNATURE_PENCOLOR_SELECTED:
			id = R.drawable.signature_color_click;
			break;
		case SYSTEM_IMAGE_SIGNATURE_DELETE:
			id = R.drawable.signature_delete;
			break;
		case SYSTEM_IMAGE_SIGNATURE_DELETE_SELECTED:
			id = R.drawable.signature_delete_click;
			break;
		case SYSTEM_IMAGE_SIGNATURE_SUBMIT:
			id = R.drawable.signature_submit;
			break;
		case SYSTEM_IMAGE_SIGNATURE_SUBMIT_SELECTED:
			id = R.drawable.signature_submit_click;
			break;
		case SYSTEM_IMAGE_SIGNATURE_CANCEL:
			id = R.drawable.signature_cancel;
			break;
		case SYSTEM_IMAGE_SIGNATURE_CANCEL_SELECTED:
			id = R.drawable.signature_cancel_click;
			break;
			
		case SYSTEM_IMAGE_HANDSIGN_SELECTED_PENCOLOR:
			id = R.drawable.toolsbar_color_current;
			break;
		default:
			id = -1;
		}
		return id;
	}

	/**
	 * Turns the value into a resource id, then returns the drawable of a live cached SystemImage,
	 * or loads and caches a new one. The page UID is stored only when the image is loaded. A
	 * drawable first asked for by page 1 and then by page 2 stays tagged with page 1, and only
	 * clearByPageUID(1) drops it. Values that map to -1 log a warning and return null.
	 */
	public Drawable getSystemImage(ImageMan imageID, long htmlPageUID) {
		int resourceID = resourceID(imageID);
		if (resourceID == -1) {
			Log.w(tag, "getSystemImage():Can not find system image,imageID = "
					+ imageID);
			return null;
		}

		SystemImage systemImage = null;
		// A mapped but cleared reference yields null here, which sends the call down the reload
		// path below.
		if (systemImageRefs.containsKey(resourceID)) {
			SystemImageRef ref = systemImageRefs.get(resourceID);
			systemImage = ref.get();
		}

		if (systemImage == null) {
			systemImage = new SystemImage(resourceID, htmlPageUID);
			cacheSystemImage(systemImage);
			Log.i(tag, "getSystemImage():Retrieve image: resourceID = "
					+ resourceID + ", htmlpageUID = " + htmlPageUID);
		}

		return systemImage.getSystemImage();
	}

	/**
	 * Drains the references the collector has enqueued and removes their entries by the resource
	 * id copied into each one.
	 */
	private void cleanSystemImageCache() {
		synchronized (systemLock) {
			SystemImageRef ref;
			while ((ref = (SystemImageRef) systemImageRefQueue.poll()) != null) {
				systemImageRefs.remove(ref.resourceID);
			}
		}
	}

	/**
	 * put replaces any cleared reference already stored under the same resource id.
	 */
	private void cacheSystemImage(SystemImage image) {
		synchronized (systemLock) {
			SystemImageRef ref = new SystemImageRef(image, systemImageRefQueue);
			systemImageRefs.put(ref.resourceID, ref);
		}
	}

	/**
	 * Same lookup as getSystemImage, but keyed by the path string and loaded through FileUtils. A
	 * null or empty path returns null without touching the cache.
	 */
	public Drawable getCustomImage(String imageURL, long htmlpageUID) {
		if (imageURL == null || imageURL.length() == 0) {
			return null;
		}

		CustomImage cusImage = null;
		if (customImageRefs.containsKey(imageURL)) {
			CustomImageRef ref = customImageRefs.get(imageURL);
			cusImage = ref.get();
		}

		if (cusImage == null) {
			cusImage = new CustomImage(imageURL, htmlpageUID);
			cacheCustomImage(cusImage);
			Log.i(tag, "getCustomImage():Retrieve image: imageURL = " + imageURL
					+ ", htmlpageUID = " + htmlpageUID);
		}

		return cusImage.getCustomImage();
	}

	/**
	 * Stores the image under the path it was loaded from, replacing any earlier reference for that
	 * path.
	 */
	private void cacheCustomImage(CustomImage image) {
		synchronized (customLock) {
			CustomImageRef ref = new CustomImageRef(image, customImageRefQueue);
			customImageRefs.put(ref.imageURL, ref);
		}
	}

	/**
	 * Removes map entries for custom images the collector has cleared, using the path kept in each
	 * reference.
	 */
	private void cleanCustomImageCache() {
		synchronized (customLock) {
			CustomImageRef ref;
			while ((ref = (CustomImageRef) customImageRefQueue.poll()) != null) {
				customImageRefs.remove(ref.imageURL);
			}
		}
	}

	/**
	 * Drains both queues first, then empties both maps, each under its own lock.
	 */
	public void clearCache() {
		cleanSystemImageCache();
		cleanCustomImageCache();

		synchronized (systemLock) {
			systemImageRefs.clear();
		}

		synchronized (customLock) {
			customImageRefs.clear();
		}
	}

	/**
	 * Drops every live cached image whose stored page UID equals the given one, custom images
	 * first, then built-in ones.
	 */
	public void clearByPageUID(long htmlpageUID) {
		clearCustomImageByPageUID(htmlpageUID);
		clearSystemImageByPageUID(htmlpageUID);
	}

	/**
	 * Walks the path keys and removes, through the iterator, each entry whose live image carries
	 * this page UID. Entries already cleared by the collector are skipped here and left for the
	 * queue drain at the end.
	 */
	private void clearCustomImageByPageUID(long htmlpageUID) {
		if (customImageRefs == null || customImageRefs.isEmpty()) {
			return;
		}
		
		Iterator<String> iter = customImageRefs.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			CustomImageRef customImageVal = customImageRefs.get(key);
			if (customImageVal != null) {
				CustomImage myCustomImage = customImageVal.get();

				if (myCustomImage != null
						&& htmlpageUID == myCustomImage.getHtmlPageUID()) {
					synchronized (customLock) {
						iter.remove();
						customImageRefs.remove(key);
						Log.i(tag,
										"clearCustomImageByPageUID():Clear custom image htmlpageUID = "
												+ htmlpageUID);
					}
				}
			}
		}

		cleanCustomImageCache();
	}

	/**
	 * Same walk over the built-in map, keyed by resource id and finishing with a drain of the
	 * system queue.
	 */
	private void clearSystemImageByPageUID(long htmlpageUID) {
		
		if (systemImageRefs == null || systemImageRefs.isEmpty()) {
			return;
		}
		
		Iterator<Integer> iter = systemImageRefs.keySet().iterator();
		while (iter.hasNext()) {
			Integer key = iter.next();
			SystemImageRef systemImageVal = systemImageRefs.get(key);
			if (systemImageVal != null) {
				SystemImage mySystemImage = systemImageVal.get();

				if (mySystemImage != null
						&& htmlpageUID == mySystemImage.getHtmlPageUID()) {
					synchronized (systemLock) {
						iter.remove();
						systemImageRefs.remove(key);
						Log.i(tag,
										"clearSystemImageByPageUID():Clear system image htmlpageUID = "
												+ htmlpageUID);
					}
				}
			}
		}

		cleanSystemImageCache();
	}

	/**
	 * Describes one image for a caller: either a built-in image named by systemID, with isSystem
	 * set, or a file named by imageURL. Its size is filled in once creatImageSize has run.
	 */
	public static class ImageInfo {
		public boolean exist = true;
		public boolean isNone;
		public boolean isSystem;
		public ImageMan systemID;
		public String imageURL;
		public Drawable imageDrawable;
		public int imageHeight;
		public int imageWith;

		public ImageInfo() {
			isNone = false;
			systemID = null;
		}

		public ImageInfo(String imageURL, ImageMan systemID) {
			this.imageURL = imageURL;
			this.systemID = systemID;
		}
		
		/**
		 * Fills imageWith and imageHeight. A non-empty imageURL is decoded to a bitmap only to
		 * read its size, and the bitmap is recycled right after. If isSystem is set and
		 * imageDrawable is present, the drawable's intrinsic size then overrides those values.
		 * When neither applies, the fields keep whatever they held.
		 */
		public void creatImageSize() {
			if (imageURL != null && imageURL.length() > 0) {
				Bitmap bitmap = FileUtils.getBitmap(imageURL,
						GaeaMain.getContext());
				if (bitmap != null) {
					imageWith = bitmap.getWidth();
					imageHeight = bitmap.getHeight();
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			if (isSystem && imageDrawable != null) {
				imageWith = imageDrawable.getIntrinsicWidth();
				imageHeight = imageDrawable.getIntrinsicHeight();
			}
		}

		public String getImagePath() {
			return imageURL;
		}
		
		public Drawable getCustomImage() {
			return FileUtils.getDrawable(imageURL, GaeaMain.getContext());
		}
		
		/**
		 * Looks up the resource id through the shared instance, so gInstance_ must exist and
		 * systemID must map to a real resource.
		 */
		public Drawable getSystemImage() {
			return resourcesMan.getDrawable(gInstance_.resourceID(systemID));
		}

	}

	/**
	 * Loads its drawable in the constructor, so the soft reference around this object decides how
	 * long the loaded image stays cached.
	 */
	private static class CustomImage {
		private String imageURL;
		private Drawable customDrawable;
		private long pageUID;

		public CustomImage(String imageURL, long custompageUID) {
			this.imageURL = imageURL;
			this.pageUID = custompageUID;

			customDrawable = FileUtils.getDrawable(imageURL, GaeaMain.getContext());
		}

		public String getImagePath() {
			return imageURL;
		}

		public Drawable getCustomImage() {
			return customDrawable;
		}

		public long getHtmlPageUID() {
			return pageUID;
		}
	}

	/**
	 * Built-in counterpart of CustomImage; it loads its drawable from resourcesMan when
	 * constructed.
	 */
	private static class SystemImage {

		private int resourceID;
		private Drawable systemDrawable;
		private long pageUID;

		public SystemImage(int resourceID, long systempageUID) {
			this.resourceID = resourceID;

			systemDrawable = resourcesMan.getDrawable(resourceID);

			pageUID = systempageUID;
		}

		public int getResourceID() {
			return resourceID;
		}

		public Drawable getSystemImage() {
			return systemDrawable;
		}

		public long getHtmlPageUID() {
			return pageUID;
		}
	}
	
	/**
	 * Reports whether the shared instance exists. This can differ from the object it is called on
	 * if that object came from the public constructor.
	 */
	public boolean isInit(){
		if(gInstance_ != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns null for a null or empty path or a null page; otherwise cacheMode_ picks the
	 * page-level or the window-level bitmap cache.
	 */
	public Bitmap getCustomImage(String path, HtmlPage page) {
		Bitmap bitmap = null;
		if (path != null && path.length() > 0 && page != null){
			if (cacheMode_ == IMAGECACHEMODE_PAGE) {
				bitmap = getPageLevelImage(path, page);
			} else {
				bitmap = getWindowLevelImage(path, page);
			}
		}
		return bitmap;
	}
	
	/**
	 * Searches every window whose appId_ matches the page's appid_ (ignoring case), last to first,
	 * and within each window its pages last to first. It returns the first cached bitmap for the
	 * path. On a miss, the decoded bitmap is stored only in the requesting page's cache, and other
	 * pages of the same app find it later through this same search.
	 */
	public Bitmap getPageLevelImage(String path, HtmlPage page) {
		Bitmap bitmap = null;
		if (path == null || page == null)
			return null;

		// The window list comes from the module EventManager returns for this index, cast to
		// WinManagerModule.
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		ArrayList<Window> windows = wmm.getWindows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			Window window = windows.get(i);
			if (!window.appId_.equalsIgnoreCase(page.appid_)) {
				continue;
			}

			ArrayList<HtmlPage> pages = window.getHtmlPages();
			for (int j = pages.size() - 1; j >= 0; j--) {
				bitmap = pages.get(j).imageCacheList_.get(path);
				if (bitmap != null)
					return bitmap;
			}
		}

		// Reached only on a miss, since every hit returns inside the loops.
		if (bitmap == null) {
			bitmap = FileUtils.getBitmap(path, GaeaMain.getContext());
			if (bitmap != null) {
				page.imageCacheList_.put(path, bitmap);
			}
		}
		return bitmap;
	}
	
	/**
	 * Checks the image cache of each window with a matching app id, last to first, and returns the
	 * first hit. On a miss, the decoded bitmap goes to currentWindow, the last match visited,
	 * which is the lowest-indexed one. With windows A (app x), B (app y) and C (app x) and a page
	 * of app x, C and then A are checked, and the bitmap is stored in A.
	 */
	public Bitmap getWindowLevelImage(String path, HtmlPage page) {
		Bitmap bitmap = null;
		if (path == null || page == null)
			return null;

		Window currentWindow = null;
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		ArrayList<Window> windows = wmm.getWindows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			Window window = windows.get(i);
			if (!window.appId_.equalsIgnoreCase(page.appid_)) {
				continue;
			}

			currentWindow = window;
			bitmap = window.imageCacheList_.get(path);
			if (bitmap != null)
				return bitmap;

		}

		// bitmap is always null here because every hit returns early. When no window matches, the
		// bitmap is still decoded and returned but not cached anywhere.
		if (bitmap == null) {
			bitmap = FileUtils.getBitmap(path, GaeaMain.getContext());
		}
		if (currentWindow != null && bitmap != null) {
			currentWindow.imageCacheList_.put(path, bitmap);
		}

		return bitmap;
	}
	
	/*data库初始化*/
	public void createTable(Context act) {

		// 创建二级缓存图片数据的数据表
		if(!sysDb_.isTableExist("ImgInfoCacheTab")){
			// Creates the second-level cache table from an SQL script file under the sys
			// directory, only when the table does not exist yet. A failure is logged and setup of
			// the other tables continues.
			String path = Utils.getSysFilePath("sys",
					"createimagetable.sql");
			String sql = FileUtils.readFile(path, act);
			if (!sysDb_.executeUpdate(sql)) {
				Log.e(tag ,"createTable():Can NOT create image table! ");
			}
		}

		// The start-up and photo tables come next. checkFiles runs last because it queries
		// ImgInfoCacheTab, which must exist by then.
		createStartUpImageTab();
		createPhotoUploadImageTab();
		// 启动时按设置的保留天数清理二级缓存
		checkFiles();
	}
	
	/**
     * <p>从数据库中获得图片缓存信息(二级缓存)</p>
     *
     */
    public OpenFileDataInfo getImageDataInfo(String url) {
    	// Returns the cached entry for a URL only if its file still exists on disk. A row whose
    	// file is gone is deleted here and null is returned, the same result as an unknown URL.
    	OpenFileDataInfo data = null;
    	if (url == null || url.trim().length() == 0)
    		return data;
    	
		// escapeSql doubles any quote in the URL before it goes into the literal. Data rows begin
		// at index 1 of the query result, so a hit needs a size above 1, and only the first
		// matching row is read.
		String sql = "select * from ImgInfoCacheTab where url = '" + escapeSql(url)
				+ "'; ";
		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		if (list != null && list.size() > 1) {
			String[] item = list.get(1);

			String path = getValueByIndex(item, IMAGECACHE_PATH);
			
			if (path != null) {
				File fi = new File(path);
				if (fi.exists()) {
					data = new OpenFileDataInfo();
					data.path = path;
					data.url  = getValueByIndex(item,IMAGECACHE_URL);
					data.updatetime = getValueByIndex(item,
							IMAGECACHE_UPDATETIME);
				} else {
					String sqldelete = "delete from ImgInfoCacheTab where url = '"
							+ escapeSql(url) + "' ;";
					sysDb_.executeUpdate(sqldelete);
				}

			}
		}
    	
    	return data;
    }
    
    /**
     * <p>添加一条图片缓存数据(二级缓存)</p>
     *
     */
    public boolean insertDataBase(String keyUrl, String filePath) {
    	// Rejects null or blank keys and paths before touching the table. Unlike the byte[]
    	// overload, this one records an existing file path and writes no file.
    	if(keyUrl == null || keyUrl.trim().length() == 0 || filePath == null || filePath.trim().length() == 0)
    		return false;
    	
    	//检查如果缓存的数据超过了设定的条数，则删除多余的数据
    	deleteDataByCount(IMAGECACHE_COUNT);
    	
    	// Stored as DateTime seconds, as in the byte[] overload, so that deleteDataByTime can
    	// compare it as a number.
    	int date = new DateTime().getSeconds();
    	
    	StringBuffer tmpSql = new StringBuffer(100);
    	tmpSql.append("insert into ImgInfoCacheTab(");						
		tmpSql.append("url,cachefilename,updatetime");		
		tmpSql.append(") values(");
		
		tmpSql.append('\'').append(escapeSql(keyUrl)).append('\'');	
		tmpSql.append(",").append('\'').append(escapeSql(filePath)).append('\'');	//cachefilename
		tmpSql.append(",").append('\'').append(date).append('\'');	//updatetime 
		
		tmpSql.append(");");
    	
		return sysDb_.executeUpdate(tmpSql.toString());
    	
    }
    
    /**
     * <p>添加一条图片缓存数据(二级缓存)</p>
     *
     * 
     */

	public boolean insertDataBase(byte[] data, String url) {

		// A URL whose row and file both exist counts as already stored and returns true without
		// rewriting. A row without its file has just been deleted by getImageDataInfo, so that URL
		// is written afresh.
		OpenFileDataInfo  dataInfo = getImageDataInfo(url);
		if (dataInfo != null) {
			return true;
		}
		
		deleteDataByCount(IMAGECACHE_COUNT);
		
		// The file name is the MD5 of the URL plus ".data", so a given URL always maps to the same
		// file. A file already at that path is deleted before the new bytes are written.
		String path = getCacheDirPath() + "/" + Utils.md5(url)
				+ ".data";

		File fi = new File(path);
		if (fi.exists()) {
			if(!fi.delete()){
				Log.e(tag ,"insertDataBase():Can NOT delete file = " + path);
			}
		}

		if (!FileUtils.writeFile(path, data)) {
			Log.e(tag ,"insertDataBase():Can NOT write file = " + path);
		}

		StringBuffer tmpSql = new StringBuffer(256);
		DateTime time = new DateTime();
		
		tmpSql.append("insert into ImgInfoCacheTab(");						
		tmpSql.append("url,cachefilename,updatetime");		
		tmpSql.append(") values(");
		
		tmpSql.append('\'').append(escapeSql(url)).append('\'');	//url
		tmpSql.append(",").append('\'').append(escapeSql(path)).append('\'');	//cachefilename
		tmpSql.append(",").append('\'').append(
				time.getSeconds()).append('\'');	//updatetime 
		
		tmpSql.append(");");

		return sysDb_.executeUpdate(tmpSql.toString());
	}
    
    /**
     * <p>取图片缓存文件目录(二级缓存)</p>
     *
     */
    public static String getCacheDirPath() {
    	return Utils.getSysFilePath(CACHE_PATH);
    }
    
    /**
     * <p>检查目录中的多余文件(二级缓存)</p>
     *
     */
    public void checkFiles(){
    	// Expired rows and their files go first, so the directory scan below is compared only
    	// against the rows that remain.
    	OaSetInfo set = Global.getOaSetInfo();
    	//如果超过了配置文件中的缓存时间，则删除多余的文件
    	deleteDataByTime(set.saveCacheDays_);
    	
    	String CachePath = Utils.getSysFilePath(CACHE_PATH);
		File fi = new File(CachePath);
		boolean fileOK = true;
		if (fi.exists()) {
			File[] subFile = fi.listFiles();
			// A non-directory file is kept only if its getPath() string equals the path stored in
			// some row, so stored paths must have the same form File produces. Unmatched files are
			// deleted and subdirectories are left alone. The check costs files times rows string
			// comparisons.
			ArrayList<OpenFileDataInfo> cachelist = getAllCacheDatas();
			for(int i=0;i<subFile.length;i++){
				boolean isFind = false;
				File file = subFile[i];
				if(!file.isDirectory()){
					for(int j=0;j<cachelist.size();j++){
						OpenFileDataInfo info = cachelist.get(j);
						if(file.getPath().equals(info.path)){
							isFind = true;
							break;
						}
					}
					if(isFind){
						continue;
					}else{
						if(file.exists()){
							fileOK &= file.delete();
						}

					}
				} 
			}
		} else {
			// A missing directory is created rather than scanned; fileOK gathers failures from
			// both branches into a single log line.
			fileOK &= fi.mkdirs();
		}
		if(!fileOK){
			Log.e(tag ,"checkFiles():delete or make files failed!");
		}
    }
    
    /**
     * <p>删除超过指定日期的缓存数据(二级缓存)</p>
     *
     */
    public void deleteDataByTime(String day) {
    	
    	Resources rs = GaeaMain.getContext().getResources();
    	
    	// A null setting, or one equal to the localized "never" string, turns age-based cleanup
    	// off.
    	if (day == null || day.equalsIgnoreCase(rs.getString(R.string.cache_threshold_day_never))){
    		return;
    	}
    	
    	// The localized unit text is removed and the rest is parsed as a whole number of days.
    	int n = Utils.parseToInt(day.replace(rs.getString(R.string.cache_threshold_unit), ""), 3);
    	
    	// Zero or a negative count removes every cache row and file through deleteDataByCount(0).
    	if (n <= 0) {
    		//n小于等于0，则删除所有缓存数据
    		deleteDataByCount(0);
    	} else {
	    	DateTime date = new DateTime();
	    	
	    	// Cutoff in seconds: for 7 days it is now minus 7*24*60*60 = 604800, and rows whose
	    	// updatetime is below it are expired. The product is int arithmetic, so it stays in
	    	// range only for day counts up to about 24855.
	    	int time = date.getSeconds()-n*24*60*60;
			
			String sqlquery = "select * from ImgInfoCacheTab where updatetime < "
					+ time+ "; ";
			ArrayList<String[]> list = sysDb_.executeQuery(sqlquery);
			
			if (list != null && list.size() > 1) {
				ArrayList<OpenFileDataInfo> caches = new ArrayList<OpenFileDataInfo> ();
				
				//依次将数据库的数据放入caches里
				for (int i = 1; i < list.size(); i++) {
					// Rows without a path are skipped, so neither they nor any file of theirs is
					// removed by this pass.
					String[] item = list.get(i);

					String path = getValueByIndex(item, IMAGECACHE_PATH);
					if (path != null) {
						OpenFileDataInfo data = new OpenFileDataInfo();
						data.path = path;
						data.url  = getValueByIndex(item,IMAGECACHE_URL);
						data.updatetime  = getValueByIndex(item,IMAGECACHE_UPDATETIME);
						caches.add(data);
					}
				}
				// File and row deletions run in one transaction, in reverse list order. A file
				// that cannot be deleted is logged, but its row is still removed.
				sysDb_.beginTransaction();
				for (int i = caches.size()-1 ; i >= 0; i--) {
					
					OpenFileDataInfo data = caches.get(i);
					
					File fi = new File(data.path);
					if (fi.exists() && !fi.delete()) {
						Log.e(tag ,"deleteDataByTime():Can NOT delete file = "
								+ data.path);
					}

					String sqldelete = "delete from ImgInfoCacheTab where url = '"
							+ escapeSql(data.url) + "' ;";
					sysDb_.executeUpdate(sqldelete);
				}
				sysDb_.commitTransaction();
			}
    	}
    }
    
    /**
     * <p>删除多余的缓存数据(二级缓存)</p>
     *
     */
    private void deleteDataByCount(int count) {
    	// Removes entries from the front of getAllCacheDatas until at most count remain, deleting
    	// each file and then its row inside one transaction. The select has no ORDER BY, so the
    	// database's return order decides which rows go: 203 rows with count 200 removes the first
    	// 3 returned. Rows with a null path are missing from the list, so they are neither counted
    	// nor removed.
    	ArrayList<OpenFileDataInfo> cachelist = getAllCacheDatas();
    	if (cachelist.size() > count){
    		sysDb_.beginTransaction();
    		while (cachelist.size() > count){
    			OpenFileDataInfo data = cachelist.get(0);
    			File fi = new File(data.path);
				if(fi.exists() && !fi.delete()){
					Log.e(tag ,"deleteDataByCount():Can NOT delete file = " + data.path);
				}
				// Rows are deleted by URL, so every row sharing that URL disappears with this one.
				String sql = "delete from ImgInfoCacheTab where url = '" + escapeSql(data.url) + "' ;";
				sysDb_.executeUpdate(sql);
				cachelist.remove(0);
    		}
    		sysDb_.commitTransaction();
    	}
    }
    
    /**
     * <p>获取所有的二级缓存数据(二级缓存)</p>
     *
     */
    private ArrayList<OpenFileDataInfo> getAllCacheDatas() {
    	// Turns every ImgInfoCacheTab row that has a path into an OpenFileDataInfo, skipping index
    	// 0 of the query result; with no rows it returns an empty list.
    	ArrayList<OpenFileDataInfo> caches = new ArrayList<OpenFileDataInfo> ();
    	
    	String sql = "select * from ImgInfoCacheTab;";
		ArrayList<String[]> list = sysDb_.executeQuery(sql);
        if (list!=null && list.size() > 1) {
            
        	//依次将数据库的数据放入caches里
            for (int i = 1; i < list.size(); i++) {
                String[] item = list.get(i);
                
                String path = getValueByIndex(item, IMAGECACHE_PATH);
	            if (path != null) {
		            OpenFileDataInfo data = new OpenFileDataInfo();
		            data.path = path;
		            data.url  = getValueByIndex(item,IMAGECACHE_URL);
		            data.updatetime  = getValueByIndex(item,IMAGECACHE_UPDATETIME);
		            caches.add(data);
	            }
            }
        }
        return caches;
    }
    
    /**
     * Returns null instead of throwing for a null row or an out-of-range index, so a short row
     * yields null fields.
     */
    public String getValueByIndex(String[] list, int index) {
        if (list == null || index < 0 || index >= list.length) return null;
        return list[index];
    }
    
    // 转义单引号，防止SQL注入
    private static String escapeSql(String value) {
        // String.valueOf turns null into the text "null" instead of failing, and each single quote
        // is doubled for SQL literals, so it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }
    
    // 读取启动画面数据
    public static class StartUpImageInfo {
    	/**
    	 * Fields start as empty strings, but readers fill them through getValueByIndex, which can
    	 * store null.
    	 */
    	public String id ="";
    	public String msg="";
    	public String startTime="";
    	public String endTime="";
    	public String url = "";
    	public String path = "";
    	public String updateTime ="";
    }
    
    /**
     * Returns true at once if the table exists. Otherwise it creates the table with columns in the
     * order StartUpImageCacheValueIndex expects and ensures the start-up image directory exists.
     * It then deletes, by id, each stored entry whose path names a missing file. The return value
     * reflects only the create statement.
     */
    public boolean createStartUpImageTab() {
    	
		 if(sysDb_.isTableExist("StartUpTab")){
			 return true;
		 }

		 boolean bCreate = false;

		 StringBuffer tmp = new StringBuffer();
		tmp.append("create table ");
		tmp.append("StartUpTab");
		 tmp.append("(");
		 tmp.append("uid INTEGER primary key autoincrement").append(',');
		 tmp.append("id nvarchar(256)").append(',');
		 tmp.append("url nvarchar(256)").append(',');
		 tmp.append("msg nvarchar(256)").append(',');
		 tmp.append("starttime nvarchar(50)").append(',');
		 tmp.append("endtime nvarchar(50)").append(',');
		 tmp.append("updatetime nvarchar(50)").append(',');
		 tmp.append("path nvarchar(256)");
		 tmp.append(")");

		 String SQL = tmp.toString();

		 bCreate = sysDb_.executeUpdate(SQL);

		 String path = Utils.getSysFilePath("sys:data/startupimg");
			File fi = new File(path);
			if(!fi.exists()){
				fi.mkdirs();
			}
			ArrayList<StartUpImageInfo> list = getAllStartUpImages();
			for (int i=0; i<list.size(); i++) {
				StartUpImageInfo info = list.get(i);
				File fi1 =new File(info.path);
				if(!fi1.exists()){
					deleteStartUpImage(info.id);
				}
			}

		 return bCreate;

	}
    /**
     * Builds a delete statement matching rows by id, with quotes in the id doubled.
     */
    public String getStartUpImageSQLDeleteScript(String id) {

		 StringBuffer s = new StringBuffer();
		 s.append("delete from StartUpTab where ");

		 s.append("id = '").append(escapeSql(id)).append("' ");

		 s.append(';');

		 return s.toString();

	}
    /**
     * Builds the select used by getStartUpImageInfoById, matching rows by escaped id.
     */
    public String getStartUpImageSQLQueryScript(String id) {

		 StringBuffer s = new StringBuffer();

		 s.append("select * from StartUpTab where ");
		 s.append("id = '").append(escapeSql(id)).append("' ");

		 s.append(';');

		 return s.toString();

	} 

    /*
	 *
	 * 获取启动画面信息列表
	 *
	 */

	public ArrayList<StartUpImageInfo> getAllStartUpImages( ) {

		// Returns every StartUpTab row that has a non-null path, in query order, or an empty list
		// when there are none.
		ArrayList<StartUpImageInfo> caches = new ArrayList<StartUpImageInfo>();

		String sql = new String("select * from StartUpTab;");

		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		if(list != null && list.size() > 1){
			for(int i=1; i<list.size(); i++){
				String[] item = list.get(i);

				String path = getValueByIndex(item, StartUpImageCacheValueIndex.STARTUPIMAGECACHE_PATH);
				if (path != null) {
					StartUpImageInfo data = new StartUpImageInfo();
					data.path = path;
					data.url  = getValueByIndex(item,StartUpImageCacheValueIndex.STARTUPIMAGECACHE_URL);
					data.startTime = getValueByIndex(item,StartUpImageCacheValueIndex.STARTUPIMAGECACHE_STARTTIME);
					data.endTime  = getValueByIndex(item,StartUpImageCacheValueIndex.STARTUPIMAGECACHE_ENDTIME);
					data.id  = getValueByIndex(item,StartUpImageCacheValueIndex.STARTUPIMAGECACHE_ID);
					data.msg  = getValueByIndex(item,StartUpImageCacheValueIndex.STARTUPIMAGECACHE_MSG);
					data.updateTime  = getValueByIndex(item,StartUpImageCacheValueIndex.STARTUPIMAGECACHE_UPDATETIME);
					caches.add(data);
				}
			}

		}
		return caches;
	}
	
	public void insertStartUpImageToDataBase(StartUpImageInfo info) {
		
		// An id already stored (compared ignoring case) makes this a no-op. Otherwise the caller's
		// updateTime is overwritten with the current date string before the insert. msg is not
		// among the columns written.
		ArrayList<StartUpImageInfo> list = getAllStartUpImages();
		for(int i=0; i<list.size(); i++){
			StartUpImageInfo cache = list.get(i);
			if(cache.id.equalsIgnoreCase(info.id))
				return;
		}
		
		DateTime time = DateTime.getNow();
		info.updateTime = time.toDateString();
		StringBuffer tmpSql = new StringBuffer();
		tmpSql.append("insert into StartUpTab(");						
		tmpSql.append("id,url,starttime,endtime,updatetime,path");		
		tmpSql.append(") values(");
		
		tmpSql.append('\'').append(escapeSql(info.id)).append('\'');	//id
		tmpSql.append(",").append('\'').append(escapeSql(info.url)).append('\'');	//url
		tmpSql.append(",").append('\'').append(escapeSql(info.startTime)).append('\'');	//starttime 
		tmpSql.append(",").append('\'').append(escapeSql(info.endTime)).append('\'');	//endtime 
		tmpSql.append(",").append('\'').append(escapeSql(info.updateTime)).append('\'');	//updatetime 
		tmpSql.append(",").append('\'').append(escapeSql(info.path)).append('\'');	//path 
		tmpSql.append(");");
		
		String sql = tmpSql.toString();
		sysDb_.executeUpdate(sql);
		
	}
	
	/**
	 * Changes only the path of rows with this id; every other column keeps its value.
	 */
	public void updateStartUpImageToDataBase(StartUpImageInfo info) {
		StringBuffer tmpSql = new StringBuffer(100);
		tmpSql.append("UPDATE StartUpTab ");
		tmpSql.append("SET path='").append(escapeSql(info.path)).append("' ");

		tmpSql.append("where id = '").append(escapeSql(info.id)).append("' ;");
		
		String sql = tmpSql.toString();
		sysDb_.executeUpdate(sql);
	}
	
	/**
	 * Returns the first row for the id that has a non-null path, or null when no row does.
	 */
	public StartUpImageInfo getStartUpImageInfoById(String id){
		StartUpImageInfo data = null;
		String SQL = getStartUpImageSQLQueryScript(id);
		ArrayList<String[]> list = sysDb_.executeQuery(SQL);
		if(list != null && list.size() > 1){
			for(int i=1;i<list.size();i++){
				String[] item = list.get(i);
				String path = getValueByIndex(item, StartUpImageCacheValueIndex.STARTUPIMAGECACHE_PATH);
				if (path != null) {
					data = new StartUpImageInfo();
					data.path = path;
					data.url  = getValueByIndex(item,StartUpImageCacheValueIndex.STARTUPIMAGECACHE_URL);
					data.startTime = getValueByIndex(item,StartUpImageCacheValueIndex.STARTUPIMAGECACHE_STARTTIME);
					data.endTime  = getValueByIndex(item,StartUpImageCacheValueIndex.STARTUPIMAGECACHE_ENDTIME);
					data.id  = getValueByIndex(item,StartUpImageCacheValueIndex.STARTUPIMAGECACHE_ID);
					data.msg  = getValueByIndex(item,StartUpImageCacheValueIndex.STARTUPIMAGECACHE_MSG);
					data.updateTime  = getValueByIndex(item,StartUpImageCacheValueIndex.STARTUPIMAGECACHE_UPDATETIME);
					return data;
				}
			}
		}
		
		return data;
	}
	public void deleteStartUpImage(String id){
		String SQL = getStartUpImageSQLDeleteScript(id);
		sysDb_.executeUpdate(SQL);
	}
	
	public static class PhotoUploadImageInfo {
    	public String foldername="";
    	public String filename ="";
    	public String description ="";
    	public String updateTime ="";
    	
    }
	
	/**
	 * Returns true whether or not the create statement succeeds, and returns true at once when the
	 * table already exists. The table is declared with columns in the order
	 * PhotoUploadImageCacheValueIndex expects.
	 */
	public boolean createPhotoUploadImageTab() {
    	
		 if(sysDb_.isTableExist("PhotoUploadInfoTab")){
			 return true;
		 }

		 StringBuffer tmp = new StringBuffer();
		tmp.append("create table ");
		tmp.append("PhotoUploadInfoTab");
		 tmp.append("(");
		 tmp.append("uid INTEGER primary key autoincrement").append(',');
		 tmp.append("foldername nvarchar(100)").append(',');
		 tmp.append("filename nvarchar(100)").append(',');
		 tmp.append("description nvarchar(256)").append(',');
		 tmp.append("updatetime nvarchar(50)");
		 tmp.append(")");

		 String SQL = tmp.toString();

		 sysDb_.executeUpdate(SQL);

		 String cameraPath = Utils.getSysDirectory("data/camera");
		 
		 ArrayList<PhotoUploadImageInfo> list = getAllPhotoUploadImages();
			for (int i=0; i<list.size(); i++) {
				PhotoUploadImageInfo info = list.get(i);

				StringBuffer filetmp = new StringBuffer();
				filetmp.append(cameraPath).append('/');
				if(info.foldername!=null && info.foldername.length()>0){
					tmp.append(info.foldername).append('/');
				}
				 tmp.append(info.filename);
				 String path = tmp.toString();
				 File fi = new File(path);
				 if(!fi.exists()){
					 deletePhotoUploadImage(info.filename);
				 }
			}

		 return true;

	}
	
	 /**
	  * Deletes every row with this file name, with quotes in the name doubled.
	  */
	 public void deletePhotoUploadImage(String filename) {
			String SQL = getPhotoUploadImageSQLDeleteScript(filename	);
			sysDb_.executeUpdate(SQL);

		}

	 private String getPhotoUploadImageSQLDeleteScript(String filename) {

		 StringBuffer s = new StringBuffer();
		 s.append("delete from PhotoUploadInfoTab where ");
		 s.append("filename = '").append(escapeSql(filename)).append("' ");
		 s.append(';');

		 return s.toString();

	}
	 
	 /**
	  * Unlike getAllStartUpImages, this keeps every row, including any whose file name reads as
	  * null.
	  */
	 public ArrayList<PhotoUploadImageInfo> getAllPhotoUploadImages( ) {
			ArrayList<PhotoUploadImageInfo> caches = new ArrayList<PhotoUploadImageInfo>();

			String sql = "select * from PhotoUploadInfoTab";

			ArrayList<String[]> list = sysDb_.executeQuery(sql);
			if(list != null && list.size() > 1){
				for(int i=1; i<list.size(); i++){
					String[] item = list.get(i);
					PhotoUploadImageInfo data = new PhotoUploadImageInfo();
					data.filename = getValueByIndex(item,PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_FILENAME);
					data.foldername  = getValueByIndex(item,PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_FOLDERNAME);
					data.description = getValueByIndex(item,PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_DESCRIPTION);
					data.updateTime  = getValueByIndex(item,PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_UPDATETIME);
					caches.add(data);
				}

			}
			return caches;
		}
	 
	 public String getPhotoUploadImageSQLQueryScript(String filename) {

		 StringBuffer sb = new StringBuffer();
		 sb.append("select * from PhotoUploadInfoTab where ");
		 sb.append("filename = '").append(escapeSql(filename)).append("' ");
		 sb.append(';');

		 return sb.toString();

	}
	 
	 /**
	  * Reads only the first row that matches the file name, or returns null when none matches.
	  */
	 public PhotoUploadImageInfo getPhotoUploadImageInfoById(String filename){
			PhotoUploadImageInfo data = null;
			String SQL = getPhotoUploadImageSQLQueryScript(filename);
			ArrayList<String[]> list = sysDb_.executeQuery(SQL);
			if(list != null && list.size() > 1){

				String[] item = list.get(1);
				data = new PhotoUploadImageInfo();
				data.filename = getValueByIndex(item,PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_FILENAME);
				data.foldername  = getValueByIndex(item,PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_FOLDERNAME);
				data.description = getValueByIndex(item,PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_DESCRIPTION);
				data.updateTime  = getValueByIndex(item,PhotoUploadImageCacheValueIndex.PHOTOUPLOADCACHE_UPDATETIME);

			}
			
			return data;
		}
	 
	 /**
	  * A file name already stored (compared ignoring case) makes this a no-op. Otherwise the
	  * caller's updateTime is set to a 14-digit local timestamp of year, month, day, hour, minute
	  * and second before the insert.
	  */
	 public void insertPhotoUploadImageToDataBase(PhotoUploadImageInfo info) {
			
			ArrayList<PhotoUploadImageInfo> list = getAllPhotoUploadImages();
			for(int i=0; i<list.size(); i++){
				PhotoUploadImageInfo cache = list.get(i);
				if(cache.filename.equalsIgnoreCase(info.filename))
					return;
			}
 			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
			String tempDate = sdf.format(Calendar.getInstance().getTime());  
			info.updateTime = tempDate;
			StringBuffer tmpSql = new StringBuffer();
			tmpSql.append("insert into PhotoUploadInfoTab(");						
			tmpSql.append("foldername,filename,description,updatetime");		
			tmpSql.append(") values(");
			
			tmpSql.append('\'').append(escapeSql(info.foldername)).append('\'');	//foldername
			tmpSql.append(",").append('\'').append(escapeSql(info.filename)).append('\'');	//filename
			tmpSql.append(",").append('\'').append(escapeSql(info.description)).append('\'');	 
			tmpSql.append(",").append('\'').append(escapeSql(info.updateTime)).append('\'');	
			tmpSql.append(");");
			
			String sql = tmpSql.toString();
			sysDb_.executeUpdate(sql);
			
		}
	 
	 /**
	  * Sets the description and a fresh timestamp on rows matching the file name. Unlike the
	  * insert, this leaves the caller's updateTime field unchanged.
	  */
	 public void updatePhotoUploadImageToDataBase(PhotoUploadImageInfo info) {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
			String tempDate = sdf.format(Calendar.getInstance().getTime());  
			StringBuffer tmpSql = new StringBuffer();
			tmpSql.append("UPDATE PhotoUploadInfoTab ");
			tmpSql.append("SET description='").append(escapeSql(info.description)).append("' ");
			tmpSql.append(" ,updatetime='").append(tempDate).append("' ");
			tmpSql.append("where filename = '").append(escapeSql(info.filename)).append("' ;");
			
			String sql = tmpSql.toString();
			sysDb_.executeUpdate(sql);
			
		}

}
