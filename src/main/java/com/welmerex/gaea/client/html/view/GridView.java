/*
 * Draws a grid of tappable cells built from the element's child elements. Each cell can show an
 * icon, a text label and a tip bubble, and a tapped cell opens its link. The constructor reads
 * skin defaults, then the element's attributes, then the child cells, and then gives each cell a
 * row and column. setParent chooses the font, setSize and the first paint compute the cell
 * rectangles, and paint draws each cell as normal, current or pressed. Styling is held twice: def
 * fields come from the skin, and resolved fields are set on the first paint, where page CSS
 * overrides those defaults. Pen-down marks the pressed cell, and pen-up makes it current and
 * follows its href.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.SkinManager;

import java.util.ArrayList;

public class GridView extends View {
	/**
	 * Layout modes for cellType_: text only, icon only, or icon above text. setGridCellSize, paint
	 * and onPaintSmallBubbles all branch on these values.
	 */
	public static final int GRIDCELLTYPE_TEXT = 0;
	public static final int GRIDCELLTYPE_IMAGE = 1;
	public static final int GRIDCELLTYPE_MIX = 2;
	/**
	 * Skin-level spacing in pixels. setSize uses these when page CSS returns -1, and a -1 left
	 * here is later clamped to 0.
	 */
	public int defColspacing_ = -1;
	public int defRowspacing_ = -1;
	public int colspacing_ = -1;
	public int rowspacing_ = -1;
	/**
	 * Fixed cell width from CSS, or -1 when none is set. setGridCellSize caps it at
	 * width/colCount_ and then derives colspacing_ from it.
	 */
	public int cellTotalWidth_ = -1;
	/**
	 * setSize stores -1 here when CSS gives no positive height. Any positive value replaces the
	 * computed cell height in every layout mode.
	 */
	public int cellTotalHeight_;
	/**
	 * Skin defaults, set by loadSkinStyle only when a skin entry is found. Otherwise they keep
	 * Java's zero defaults, and a zero color means nothing is painted for it.
	 */
	public int defBackGrondColor_;
	public int defFontColor_;
	public int defFontClickColor_;
	public int defFontCurrentColor_;
	public int defCellBackGroundColor_;
	public int defCellBackGroundClickColor_;
	public int defCellBackGroundCurrentColor_;
		
	/**
	 * Skin image defaults. loadSkinStyle and paint create them if they are null, and load their
	 * URL only when the matching resolved image gets no URL of its own.
	 */
	public ImageManager.ImageInfo defBackGroundImage_;
	public ImageManager.ImageInfo defCellBackGroundImage_;
	public ImageManager.ImageInfo defCellBackGroundClickImage_;
	public ImageManager.ImageInfo defCellBackGroundCurrentImage_;
	public ImageManager.ImageInfo defCellBottomOverLayImage_;
	public ImageManager.ImageInfo defCellTopOverLayImage_;
	public ImageManager.ImageInfo defCellTopClickOverLayImage_;
	public int defaultBorderRadius_;// 转角大小
	
	public double defOpacity_;// 不透明度
	
	/**
	 * Fallbacks for the showtype and col attributes. Without a skin entry both stay 0: 0 is
	 * GRIDCELLTYPE_TEXT, and 0 is an out-of-range column count that setPropertiesFromAttributes
	 * replaces with 4.
	 */
	public int defCellType_;// 网格视图样式
	public int defColCount_;// 网格视图列数
	
	
	
	/**
	 * Resolved styling, computed on the first paint from page CSS, with the matching def fields as
	 * fallbacks.
	 */
	public int backgroundColor_;
	public int fontColor_;
	public int fontClickColor_;
	public int fontCurrentColor_;
	public int cellBackGroundColor_;
	public int cellBackGroundClickColor_;
	public int cellBackGroundCurrentColor_;
		
	/**
	 * Resolved images. Each holds a URL filled by checkImage and a drawable from the image
	 * manager, and the drawable may be null.
	 */
	public ImageManager.ImageInfo backGroundImage_;
	public ImageManager.ImageInfo cellBackGroundImage_;
	public ImageManager.ImageInfo cellBackGroundClickImage_;
	public ImageManager.ImageInfo cellBackGroundCurrentImage_;
	public ImageManager.ImageInfo cellBottomOverLayImage_;
	public ImageManager.ImageInfo cellTopOverLayImage_;
	public ImageManager.ImageInfo cellTopClickOverLayImage_;
	public int cornerSize_ = 0;// 转角大小
	public double opacity_;// 不透明度
	/**
	 * Label font, assigned only in setParent. Every layout mode reads font_.size_, so setParent
	 * must run before setSize or paint.
	 */
	public Font font_;
	private int fontSize_;
	/**
	 * Index of the cell under the pen between pen-down and pen-up, or -1 when none. When painting,
	 * it takes precedence over currentIndex_.
	 */
	public int clickIndex_ = -1;
	/**
	 * Selected cell index, or -1 when none. It is set from the selected attribute, by a tap, or by
	 * setSelectIndex.
	 */
	public int currentIndex_ = -1;
	public int cellType_ = GRIDCELLTYPE_MIX;// 网格视图样式
	public int colCount_ = 4;// 网格视图列数
	
	/**
	 * Icon margins in pixels, 4dp when CSS gives none. Left and top shift the icon, top and bottom
	 * also reduce its size, and right and top position the tip bubble.
	 */
	public int iconMarginLeft_;
	public int iconMarginRight_;
	public int iconMarginTop_;
	public int iconMarginBottom_;
	
	/**
	 * Cells in child-element order. The list index equals cellIndex_ and decides each cell's row
	 * and column.
	 */
	public ArrayList<GridCell> cellLists_ = new ArrayList<GridCell>();
	
	/**
	 * One grid entry. Its three rects are relative to the view's top-left corner, and paint shifts
	 * them by the allocation origin when drawing.
	 */
	public static class GridCell {
		public String id_;
		public String name_;
		/**
		 * Link target code from Utils.getTargetTypebyString, passed to AttributeLink when the cell
		 * is tapped.
		 */
		public short target_;
		public ImageManager.ImageInfo icon_ ;
		public String text_ = "";
		/**
		 * Row and column set by refreshData from the list index and colCount_; both are -1 until
		 * then.
		 */
		public int row_ = -1;
		public int col_ = -1;
		public int cellIndex_ = -1;
		public int cellType_ = -1;
		/**
		 * totalRc_ covers the whole cell and is the hit area for pen events. iconRc_ and textRc_
		 * are zero-sized in the modes that leave them out.
		 */
		public Rect_ totalRc_ = new Rect_();
		public Rect_ textRc_ = new Rect_();
		public Rect_ iconRc_ = new Rect_();
		
		public String href_ = "";
		public boolean isshowtip_ = false;
		/**
		 * Tip bubble for this cell, whose text comes from the tipvalue attribute in loadData.
		 */
		public SmallBubbles smallBubbles_ = new SmallBubbles();
		public GridCell() {
			icon_ = null;
		}
		
	}

	/**
	 * 构造方法
	 * @param pElem
	 */
	public GridView(Element pElem) {
		super(pElem);

		// Spacing starts at 0 here; setSize later replaces it with the value from CSS or the skin.
		colspacing_ = 0;
		rowspacing_ = 0;
		cornerSize_ =0;
		this.clickIndex_ = -1;
		this.currentIndex_ = -1;
		// Placeholder opacity. The first paint replaces it with the CSS opacity, or with
		// defOpacity_ when CSS sets none.
		this.opacity_ = 0.7;
		smallBubblesInfo_ = new SmallBubbles.SmallBubblesInfo();
		
		// The order of these calls matters. loadSkinStyle fills defColCount_ and defCellType_,
		// which setPropertiesFromAttributes uses as fallbacks. refreshData needs the final
		// colCount_ and cellType_ to place the cells that loadData created.
		loadSkinStyle();
		setPropertiesFromAttributes();
		loadData();
		refreshData();
	}

	/**
	 * 覆盖父方法,返回指定方向(0:宽,1:高)的尺寸
	 */
	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Returns the size that setSize computed: viewWidth_ for axis 0, viewHeight_ for axis 1,
		// and 0 for any other axis.
		int span;
		switch (axis) {
		case 0:
			span = this.viewWidth_;
			break;
		case 1:
			span = this.viewHeight_;
			break;
		default:
			span = 0;
			break;
		}
		return span;
	}


	/**
	 * Reads the element's id, column count and show type. Missing values fall back to the skin
	 * defaults that loadSkinStyle set.
	 */
	private void setPropertiesFromAttributes() {
		// 解析出基础属性
		parseBaseAttribute();
		AttributeSet attr = getAttributes();
		
		id_ = attr.getAttribute_Str(HtmlConst.ATTR_ID, "");

		// An empty col attribute uses defColCount_, and text that cannot be parsed also falls back
		// to it through parseToInt.
		String strCol = attr.getAttribute_Str(HtmlConst.ATTR_COL, "");
		if (strCol != null && strCol.length() > 0) {
			this.colCount_ = Utils.parseToInt(strCol, defColCount_);
		} else {
			colCount_ = defColCount_;
		}
		// Any count outside 1..10 becomes 4, for example col=12 or a missing skin default of 0.
		// This also keeps colCount_ from being 0 when later code divides by it.
		if (colCount_ < 1 || colCount_ > 10) {
			colCount_ = 4;
		}

		// showtype is matched without regard to case; any other value, including an empty one,
		// takes defCellType_.
		String strType = attr.getAttribute_Str(HtmlConst.ATTR_SHOWTYPE, "");
		if (strType.equalsIgnoreCase("img")) {
			cellType_ = GRIDCELLTYPE_IMAGE;
		} else if (strType.equalsIgnoreCase("text")) {
			cellType_ = GRIDCELLTYPE_TEXT;
		} else if (strType.equalsIgnoreCase("mix")) {
			cellType_ = GRIDCELLTYPE_MIX;
		} else {
			cellType_ = defCellType_;
		}
	}

	/**
	 * 覆盖父方法,设置节点的尺寸
	 */
	@Override
	public void setSize(int rWidth, int rHeight, int width_, int height_,
			Context context) {
		// An explicit element width replaces the width offered by the parent, both for CSS
		// percentages and for cell layout.
		if (width_ != -1) {
			rWidth = width_;
		}
		
		// A CSS result of -1 means unset, so the skin value is used instead. If the skin value is
		// also -1, the clamp below turns it into 0.
		colspacing_= this.cssTable_.getColspacing(rWidth) ;
		
		if(colspacing_ == -1 )
		{
			colspacing_ = this.defColspacing_ ;
		}
		
		rowspacing_= this.cssTable_.getRowspacing(0.0) ;
		
		if(rowspacing_ == -1)
		{
			rowspacing_ = this.defRowspacing_ ;
		}
		
		// A non-positive CSS width becomes -1, which tells setGridCellSize to divide the width
		// evenly instead of using a fixed cell width.
		cellTotalWidth_ = this.cssTable_.getCellWidth(rWidth) ;
		if(cellTotalWidth_ <= 0)
		{
			cellTotalWidth_= -1;
		}
		
		// getCellHeight takes the body's layout height as its reference, so the body size is
		// fetched first.
		Size VisibleSize = new Size() ;
		Size LayoutSize = new Size();
		getBodySize( VisibleSize,LayoutSize) ;
		cellTotalHeight_ = this.cssTable_.getCellHeight(LayoutSize.height_) ;
		
		if(cellTotalHeight_ <= 0)
		{
			cellTotalHeight_= -1;
		}
		// Icon margins default to 4dp. Left and right use viewWidth_ as their reference, while top
		// and bottom use 0.
		iconMarginTop_ = this.cssTable_.getIconMarginTop(0, Utils.changeDipToPx(4)) ;
		iconMarginBottom_ = this.cssTable_.getIconMarginBottom(0, Utils.changeDipToPx(4)) ;
		iconMarginLeft_ = this.cssTable_.getIconMarginLeft(this.viewWidth_, Utils.changeDipToPx(4)) ;
		iconMarginRight_ = this.cssTable_.getIconMarginRight(this.viewWidth_, Utils.changeDipToPx(4)) ;
		
		if(colspacing_ <= 0)
			colspacing_= 0;
		if(rowspacing_ <= 0)
			rowspacing_= 0;
		
		// The view always takes the full screen width, whatever rWidth is; rWidth is used only for
		// the cell layout below.
		this.viewWidth_ = Utils.getScreenWidth() ;  
		// Height is the number of rows times the last cell's height, plus the gaps between rows.
		// For example, 10 cells in 4 columns put the last cell in row 2, so 3 rows of 80px with
		// 10px spacing give 3*80+2*10 = 260. This relies on row_ from refreshData and on every
		// cell sharing one height, which setGridCellSize ensures.
		if (this.cellLists_.size() > 0) {
			setGridCellSize(rWidth);
			GridCell cell = this.cellLists_.get(this.cellLists_.size()-1);
			int iiRowCont = cell.row_+1;
			viewHeight_ = iiRowCont*cell.totalRc_.height_+(iiRowCont-1)*rowspacing_;
		
		} else {
			// With no cells, the view has zero height.
			viewHeight_ = 0;
		}

	}

	/**
	 * 覆盖父方法 设置父容器,取得字体大小
	 */
	@Override
	public void setParent(View parent, Context context) {
		super.setParent(parent, context);
		// fontSize_ must reach its final value before getFont is called, because layout reads
		// font_.size_ for the text line height.
		fontSize_ = ResMng.gInstance_.getFontSize(16);// 取缺省字号
		// 字体大小可能会有变化
		fontSize_=this.cssTable_.getFontSize(fontSize_,this.isNewApp());
		font_ = ResMng.gInstance_.getFont(8, fontSize_);
	}

	/**
	 * 加载皮肤信息 
	 */
	private void loadSkinStyle() {
		// Skin style is looked up by tag id, app id and class attribute. When nothing matches,
		// every def field and skin image keeps its Java default.
		HtmlPage page = this.getPage();
		int nSkinID = SkinManager.getInstance().getTagid(this);
		AttributeSet attrSet = this.getAttributes();
		ImageManager imagemanager = GaeaMain.imagemanager_;
		String  strclass = attrSet.getAttribute_Str(HtmlConst.ATTR_CLASS, "");
		SkinManager.SkinInfo skinInfo = SkinManager.getInstance().getControlSkinInfo(nSkinID, page.appid_, strclass);
		
		String imgName = "";
		if (skinInfo != null) {

			// The skin's background color becomes the default that paint lets page CSS override.
			this.defBackGrondColor_ = skinInfo.cssTable.getBackgroundColor(
					0, true);
			imgName = skinInfo.cssTable.getBackgroundImage("");
			if (this.backGroundImage_ == null) {
				this.backGroundImage_ = new ImageManager.ImageInfo();
			}
			if (this.defBackGroundImage_ == null) {
				this.defBackGroundImage_ = new ImageManager.ImageInfo();
			}
			// checkImage fills imageURL from the skin's image name. When no URL results, the
			// default image's URL is tried instead, and a load that fails leaves the drawable
			// null.
			Utils.checkImage(imgName, this.backGroundImage_, this,
					null);
			if (this.backGroundImage_.imageURL != null && this.backGroundImage_.imageURL.length() > 0) {
				this.backGroundImage_.imageDrawable = imagemanager
						.getCustomImage(this.backGroundImage_.imageURL,
								HtmlPage.getHtmlPageUID());
			} else {
				if (this.defBackGroundImage_.imageURL != null && this.defBackGroundImage_.imageURL.length() > 0){
					this.backGroundImage_.imageDrawable = imagemanager.getCustomImage(this.defBackGroundImage_.imageURL, HtmlPage.getHtmlPageUID());
				}
			}

			this.defFontColor_ = skinInfo.cssTable.getColor(
					ResMng.DEFAULT_FONT_COLOR, true);
			// Click and current font colors default to ResMng.SELECT_COLOR when the skin does not
			// set them.
			this.defFontClickColor_ = skinInfo.cssTable.getClickColor(ResMng.SELECT_COLOR);
			this.defFontCurrentColor_ = skinInfo.cssTable.getCurrentColor(ResMng.SELECT_COLOR);
			
			this.defCellBackGroundColor_ = skinInfo.cssTable.getCellBackGroundColor(0);
			// Click and current cell colors fall back to the skin's plain cell color.
			this.defCellBackGroundClickColor_ = skinInfo.cssTable.getCellBackGroundClickColor(defCellBackGroundColor_);
			this.defCellBackGroundCurrentColor_ = skinInfo.cssTable.getCellBackGroundCurrentColor(defCellBackGroundColor_);
			
			// Each of the cell images below follows the same pattern: its own URL first, then the
			// def image's URL, each loaded through the image manager keyed by the page UID.
			imgName = skinInfo.cssTable.getCellBackGroundImage();
			if (this.cellBackGroundImage_ == null) {
				this.cellBackGroundImage_ = new ImageManager.ImageInfo();
			}
			if (this.defCellBackGroundImage_ == null) {
				this.defCellBackGroundImage_ = new ImageManager.ImageInfo();
			}
			Utils.checkImage(imgName, this.cellBackGroundImage_, this,
					null);
			if (this.cellBackGroundImage_.imageURL != null && this.cellBackGroundImage_.imageURL.length() > 0) {
				this.cellBackGroundImage_.imageDrawable = imagemanager.getCustomImage(
						this.cellBackGroundImage_.imageURL, HtmlPage.getHtmlPageUID());
			} else {
				if (this.defCellBackGroundImage_.imageURL != null	&& this.defCellBackGroundImage_.imageURL.length() > 0) {
					this.backGroundImage_.imageDrawable = imagemanager.getCustomImage( this.defCellBackGroundImage_.imageURL,HtmlPage.getHtmlPageUID());
				}
			}

			imgName = skinInfo.cssTable.getCellBackGroundClickImage();
			if (this.cellBackGroundClickImage_ == null) {
				this.cellBackGroundClickImage_ = new ImageManager.ImageInfo();
			}
			if (this.defCellBackGroundClickImage_ == null) {
				this.defCellBackGroundClickImage_ = new ImageManager.ImageInfo();
			}
			Utils.checkImage(imgName, this.cellBackGroundClickImage_,
					this, null);
			if (this.cellBackGroundClickImage_.imageURL != null && this.cellBackGroundClickImage_.imageURL.length() > 0) {
				this.cellBackGroundClickImage_.imageDrawable = imagemanager
						.getCustomImage(this.cellBackGroundClickImage_.imageURL,
								HtmlPage.getHtmlPageUID());
			} else {
				if (this.defCellBackGroundClickImage_.imageURL != null
						&& this.defCellBackGroundClickImage_.imageURL.length() > 0){
					this.cellBackGroundClickImage_.imageDrawable = imagemanager.getCustomImage(this.defCellBackGroundClickImage_.imageURL, HtmlPage.getHtmlPageUID());
				}
			}

			imgName = skinInfo.cssTable.getCellBackGroundCurrentImage();
			if (this.cellBackGroundCurrentImage_ == null) {
				this.cellBackGroundCurrentImage_ = new ImageManager.ImageInfo();
			}
			if (this.defCellBackGroundCurrentImage_ == null) {
				this.defCellBackGroundCurrentImage_ = new ImageManager.ImageInfo();
			}
			Utils.checkImage(imgName, this.cellBackGroundCurrentImage_,
					this, null);
			if (this.cellBackGroundCurrentImage_.imageURL != null && this.cellBackGroundCurrentImage_.imageURL.length() > 0 ) {
				this.cellBackGroundCurrentImage_.imageDrawable = imagemanager
						.getCustomImage(this.cellBackGroundCurrentImage_.imageURL,
								 HtmlPage.getHtmlPageUID());
			} else {
				if (this.defCellBackGroundCurrentImage_.imageURL != null
						&& this.defCellBackGroundCurrentImage_.imageURL.length() > 0 ){
					this.cellBackGroundCurrentImage_.imageDrawable = imagemanager.getCustomImage(this.defCellBackGroundCurrentImage_.imageURL,  HtmlPage.getHtmlPageUID());
				}
			}

			imgName = skinInfo.cssTable.getIconBottomOverLay();
			if (this.cellBottomOverLayImage_ == null) {
				this.cellBottomOverLayImage_ = new ImageManager.ImageInfo();
			}
			if (this.defCellBottomOverLayImage_ == null) {
				this.defCellBottomOverLayImage_ = new ImageManager.ImageInfo();
			}
			Utils.checkImage(imgName, this.cellBottomOverLayImage_,
					this, null);
			if (this.cellBottomOverLayImage_.imageURL != null && this.cellBottomOverLayImage_.imageURL.length() > 0 ) {
				this.cellBottomOverLayImage_.imageDrawable = imagemanager.getCustomImage(cellBottomOverLayImage_.imageURL,HtmlPage.getHtmlPageUID());
			} else {
				if (this.defCellBottomOverLayImage_.imageURL != null
						&& this.defCellBottomOverLayImage_.imageURL.length() > 0 ){
					this.cellBottomOverLayImage_.imageDrawable = imagemanager.getCustomImage(defCellBottomOverLayImage_.imageURL,HtmlPage.getHtmlPageUID());
				}
			}

			imgName = skinInfo.cssTable.getIconTopOverLay();
			if (this.cellTopOverLayImage_ == null) {
				this.cellTopOverLayImage_ = new ImageManager.ImageInfo();
			}
			if (this.defCellTopOverLayImage_ == null) {
				this.defCellTopOverLayImage_ = new ImageManager.ImageInfo();
			}
			Utils.checkImage(imgName, this.cellTopOverLayImage_, this,
					null);
			if (this.cellTopOverLayImage_.imageURL != null && this.cellTopOverLayImage_.imageURL.length() > 0 ) {
				this.cellTopOverLayImage_.imageDrawable = imagemanager.getCustomImage(this.cellTopOverLayImage_.imageURL,HtmlPage.getHtmlPageUID());
			} else {
				if (this.defCellTopOverLayImage_.imageURL != null
						&& this.defCellTopOverLayImage_.imageURL.length() > 0) {
					this.cellTopOverLayImage_.imageDrawable = imagemanager.getCustomImage(this.defCellTopOverLayImage_.imageURL,HtmlPage.getHtmlPageUID());
				}
			}
			
			imgName = skinInfo.cssTable.getIconTopClickOverLay();
			if (this.cellTopClickOverLayImage_ == null) {
				this.cellTopClickOverLayImage_ = new ImageManager.ImageInfo();
			}
			if (this.defCellTopClickOverLayImage_ == null) {
				this.defCellTopClickOverLayImage_ = new ImageManager.ImageInfo();
			}
			Utils.checkImage(imgName, this.cellTopClickOverLayImage_, this,
					null);
			if (this.cellTopClickOverLayImage_.imageURL != null && this.cellTopClickOverLayImage_.imageURL.length() > 0 ) {
				this.cellTopClickOverLayImage_.imageDrawable = imagemanager
						.getCustomImage(this.cellTopClickOverLayImage_.imageURL,
								HtmlPage.getHtmlPageUID());
			} else {
				if (this.defCellTopClickOverLayImage_.imageURL != null
						&& this.defCellTopClickOverLayImage_.imageURL.length() > 0 ) {
					this.cellTopClickOverLayImage_.imageDrawable = imagemanager
					.getCustomImage(this.defCellTopClickOverLayImage_.imageURL,
							HtmlPage.getHtmlPageUID());
				}
			}
				
			// 转角大小
			String roundSize = (String) skinInfo.cssTable.getCSSTab().get("cell-background-radius");
			// The radius stays 0 unless the skin gives one. A trailing dp is removed and the
			// number is taken as is, so 6dp gives 6 with no density conversion here.
			this.defaultBorderRadius_ = 0;
			if (roundSize != null && roundSize.length() > 0) {
				if (roundSize.endsWith("dp")){
					roundSize = roundSize.substring(0, roundSize.length() - 2);
				}
				this.defaultBorderRadius_ = Utils.parseToInt(roundSize, 0);
			}

			// 不透明度
			this.defOpacity_ = skinInfo.cssTable.getCellBackGroundOpacity(1.0);
			// 网格视图样式
			String gridCellStyleString = skinInfo.cssTable.getShowType();
			// An unknown or missing show type defaults to MIX.
			this.defCellType_ = GRIDCELLTYPE_MIX;
			if (gridCellStyleString != null && gridCellStyleString.length() > 0) {
				if (gridCellStyleString.equalsIgnoreCase("mix")) {
					this.defCellType_ = GRIDCELLTYPE_MIX;
				} else if (gridCellStyleString.equalsIgnoreCase("text")) {
					this.defCellType_ = GRIDCELLTYPE_TEXT;
				} else if (gridCellStyleString.equalsIgnoreCase("img")) {
					this.defCellType_ = GRIDCELLTYPE_IMAGE;
				} else {
					this.defCellType_ = GRIDCELLTYPE_MIX;
				}
			}
			// 网格视图列数
			String colCountString = skinInfo.cssTable.getCol();
			// The column count defaults to 4, and text that cannot be parsed also gives 4;
			// setPropertiesFromAttributes applies the 1..10 range later.
			this.defColCount_ = 4;
			if (colCountString != null && colCountString.length() > 0) {
				this.defColCount_ = Utils.parseToInt(colCountString, 4);
			}
			
			//列（横向）间隔
			this.defColspacing_ = skinInfo.cssTable.getColspacing(0.0);
			
			//行（纵向）间隔
			this.defRowspacing_ = skinInfo.cssTable.getRowspacing(0.0) ;
		}
	}

	/**
	 * 加载数据源
	 */
	public void loadData(){
		
		// The list is rebuilt from scratch, dropping all earlier cells and the selection, so
		// repeated calls do not duplicate cells.
		cellLists_.clear();
		this.currentIndex_ = -1;
		// Each child element becomes one cell, in order. refreshData must run afterwards to give
		// the new cells their rows and columns.
		int eCount = this.pElement_.getElementCount();
		ImageManager imageManager = GaeaMain.imagemanager_;
		for (int i = 0; i < eCount; i++) {
			Element cellElem = this.pElement_.getElement(i);
			AttributeSet cellAttrs =cellElem.getAttributes();
			GridCell cell = new GridCell();
			
			cell.id_ = cellAttrs.getAttribute_Str(HtmlConst.ATTR_ID, "");
			cell.text_ = cellAttrs.getAttribute_Str(HtmlConst.ATTR_TEXT, "");
			cell.href_ = cellAttrs.getAttribute_Str(HtmlConst.ATTR_HREF, "");
			cell.name_ = cellAttrs.getAttribute_Str(HtmlConst.ATTR_NAME,  "");
			
			String strTarget = cellAttrs.getAttribute_Str(HtmlConst.ATTR_TARGET,  "");
			// The target text is turned into a code once here, so a tap does not need to parse it
			// again.
			cell.target_ = Utils.getTargetTypebyString(strTarget);
			
            String strSrc = cellAttrs.getAttribute_Str(HtmlConst.ATTR_ICON, "");
 			// A new GridCell's icon_ is null, so an ImageInfo is always created here. An empty
 			// icon attribute leaves its drawable null, and no icon is drawn.
 			if (cell.icon_ == null) {
 				cell.icon_ = new ImageManager.ImageInfo();
 			}
			Utils.checkImage(strSrc, cell.icon_, this, null);
			if (cell.icon_.imageURL != null && cell.icon_.imageURL.length() > 0) {
				cell.icon_.imageDrawable = imageManager.getCustomImage(cell.icon_.imageURL, HtmlPage.getHtmlPageUID());
			}
            // If several children are marked selected, the last one becomes currentIndex_.
            boolean checked = cellAttrs.getAttribute_Bool(HtmlConst.ATTR_SELECTED, false);
            if (checked) {
            	this.currentIndex_ = i;
            }
            
            String isShowTipStr = cellAttrs.getAttribute_Str(HtmlConst.ATTR_ISSHOWTIP, "");
            // Only the text true, in any case, turns the tip on. Even then the bubble is drawn
            // only in MIX or IMAGE mode.
            if(isShowTipStr.equalsIgnoreCase("true")){
            	cell.isshowtip_ = true;
            }else{
            	cell.isshowtip_ = false;
            }
			String tipValueStr = cellAttrs.getAttribute_Str(HtmlConst.ATTR_TIPVALUE, "");
            cell.smallBubbles_.setText(tipValueStr );
            

            cellLists_.add(cell);
		}
		

	}

	/**
	 * 数据改变后调用此方法来重新计算单元格的行列信息
	 */
	public void refreshData() {
		// Cells fill each row from left to right: with colCount_ 4, index 9 goes to row 2, column
		// 1. cellType_ is copied onto each cell, so changing the view's type later needs another
		// call.
		for (int i = 0; i < this.cellLists_.size(); i++) {
			GridCell cell = this.cellLists_.get(i);
			cell.row_ = i / this.colCount_;
			cell.col_ = i % this.colCount_;
			cell.cellType_ = this.cellType_;
			cell.cellIndex_ = i;
		}

	}
	
	/**
	 * 设置网格视图Cell的尺寸
	 * @param width
	 */
	public void setGridCellSize(int width) {
				
		// With no cells, nothing is computed and colspacing_ is left unchanged.
		if(this.cellLists_.size() <= 0)
		{
			return;
		}
		// A fixed cell width is capped so that all columns fit, and the leftover width becomes the
		// column gap. For example, width 400, 4 columns and cell width 90 give a cap of 100 and a
		// gap of (400-360)/3 = 13.
		if(this.cellTotalWidth_ > 0)
		{
			int maxCellWidth = width/this.colCount_;
			if(this.cellTotalWidth_ > maxCellWidth)
			{
				this.cellTotalWidth_ = maxCellWidth;
			}
			if(this.colCount_ > 1)
			{
				this.colspacing_= (width - this.colCount_*this.cellTotalWidth_)/(this.colCount_-1);
			}
		}

		if (this.cellType_ == GRIDCELLTYPE_MIX) {
			// 网格显示为图片和文本混合
			int iiTotalWidth = (width-(this.colCount_-1)*colspacing_)/this.colCount_;
			int iiRightTotalWidth = (width-(this.colCount_-1)*iiTotalWidth-(this.colCount_-1)*colspacing_);
			int iiInternalSpace = Utils.changeDipToPx(4);
			// The icon is a square whose side is the column width minus 4dp of padding on each
			// side and the top and bottom icon margins. The automatic cell height stacks that
			// padding, the margins, one text line and the square.
			int iconWidth = iiTotalWidth-iiInternalSpace*2-this.iconMarginBottom_-this.iconMarginTop_;

			int cellHeight = iiInternalSpace*2+this.iconMarginBottom_+this.iconMarginTop_+font_.size_+iconWidth;
			if(this.cellTotalHeight_>0)
			{
				cellHeight = this.cellTotalHeight_ ;
			}
			int gridx = 0;
			int gridy = 0;
			// gridx and gridy track the column and row. Both wrap when i+1 is a multiple of
			// colCount_, which matches what refreshData stored.
			for (int i = 0; i < this.cellLists_.size(); i++) {
				GridCell cell = this.cellLists_.get(i);
				// Without a fixed height, the icon stays square and the text line sits 4dp above
				// the cell's bottom edge.
				if(this.cellTotalHeight_ < 0)
				{
					cell.totalRc_.width_ = iiTotalWidth;
					if((i+1)%this.colCount_ == 0)
					{
						cell.totalRc_.width_ = iiRightTotalWidth;
					}
						
					
					cell.totalRc_.height_ = cellHeight;
					// x uses the ordinary column width even for the wider last column, so x =
					// column*(width+gap), relative to the view.
					cell.totalRc_.x_ = gridx * (iiTotalWidth + this.colspacing_);
					cell.totalRc_.y_ = gridy * (cellHeight + this.rowspacing_);

					cell.iconRc_.width_ = iconWidth ;
					cell.iconRc_.height_ = cell.iconRc_.width_;
					cell.iconRc_.x_ = cell.totalRc_.x_ + iiInternalSpace+this.iconMarginLeft_;
					cell.iconRc_.y_ = cell.totalRc_.y_ + iiInternalSpace+this.iconMarginTop_;
					

					cell.textRc_.width_ = iiTotalWidth-iiInternalSpace*2;
					cell.textRc_.height_ = font_.size_;
					cell.textRc_.x_ = cell.totalRc_.x_+iiInternalSpace;
					cell.textRc_.y_ = cell.totalRc_.y_ + cell.totalRc_.height_
							- cell.textRc_.height_ - iiInternalSpace;

					gridx++;

					if ((i + 1) % this.colCount_ == 0) {
						gridx = 0;
						gridy++;
					}
				}else
				{
					// With a fixed height, the icon takes whatever height is left after the
					// padding, the margins and the text line, so it may no longer be square.
					cell.totalRc_.width_ = iiTotalWidth;
					if((i+1)%this.colCount_ == 0)
					{
						cell.totalRc_.width_ = iiRightTotalWidth;
					}
						
					
					cell.totalRc_.height_ = cellHeight;
					cell.totalRc_.x_ = gridx * (iiTotalWidth + this.colspacing_);
					cell.totalRc_.y_ = gridy * (cellHeight + this.rowspacing_);
					
					cell.textRc_.width_ = iiTotalWidth-iiInternalSpace*2;
					cell.textRc_.height_ = font_.size_;
					cell.textRc_.x_ = cell.totalRc_.x_+iiInternalSpace;
					cell.textRc_.y_ = cell.totalRc_.y_ + cell.totalRc_.height_
							- cell.textRc_.height_ - iiInternalSpace;
					
					
					
					cell.iconRc_.width_ = iconWidth ;
					cell.iconRc_.height_ = cellHeight-iiInternalSpace*2-this.iconMarginBottom_-this.iconMarginTop_-font_.size_;
					cell.iconRc_.x_ = cell.totalRc_.x_ + iiInternalSpace+this.iconMarginLeft_;
					cell.iconRc_.y_ = cell.totalRc_.y_ + iiInternalSpace+this.iconMarginTop_;



					gridx++;

					if ((i + 1) % this.colCount_ == 0) {
						gridx = 0;
						gridy++;
					}
				}

			}
		}
		else if (this.cellType_ == GRIDCELLTYPE_IMAGE) {
			// 网格显示为图片
			int iiTotalWidth = (width-(this.colCount_-1)*colspacing_)/this.colCount_;
			int iiRightTotalWidth = (width-(this.colCount_-1)*iiTotalWidth-(this.colCount_-1)*colspacing_);
			int iiInternalSpace = Utils.changeDipToPx(4);
			int iconWidth = iiTotalWidth-iiInternalSpace*2-this.iconMarginBottom_-this.iconMarginTop_;

			// Image mode has no text line, so the automatic cell height is the padding plus the
			// margins plus the square icon.
			int cellHeight = iiInternalSpace*2+this.iconMarginBottom_+this.iconMarginTop_+iconWidth;
			if(this.cellTotalHeight_>0)
			{
				cellHeight = this.cellTotalHeight_ ;
			}
			int gridx = 0;
			int gridy = 0;
			for (int i = 0; i < this.cellLists_.size(); i++) {
				GridCell cell = this.cellLists_.get(i);
				if(this.cellTotalHeight_ <= 0)
				{
					cell.totalRc_.width_ = iiTotalWidth;
					if((i+1)%this.colCount_ == 0)
					{
						cell.totalRc_.width_ = iiRightTotalWidth;
					}
						
					
					cell.totalRc_.height_ = cellHeight;
					cell.totalRc_.x_ = gridx * (iiTotalWidth + this.colspacing_);
					cell.totalRc_.y_ = gridy * (cellHeight + this.rowspacing_);
					
					cell.iconRc_.width_ = iconWidth ;
					cell.iconRc_.height_ = cell.iconRc_.width_;
					cell.iconRc_.x_ = cell.totalRc_.x_ + iiInternalSpace+this.iconMarginLeft_;
					cell.iconRc_.y_ = cell.totalRc_.y_ + iiInternalSpace+this.iconMarginTop_;

					// A zero text rect gives the label no space; paint still passes this rect to
					// drawString.
					cell.textRc_.width_ = 0;
					cell.textRc_.height_ = 0;
					cell.textRc_.x_ = 0;
					cell.textRc_.y_ = 0;
					
					gridx++;

					if ((i + 1) % this.colCount_ == 0) {
						gridx = 0;
						gridy++;
					}
				}else
				{
					cell.totalRc_.width_ = iiTotalWidth;
					if((i+1)%this.colCount_ == 0)
					{
						cell.totalRc_.width_ = iiRightTotalWidth;
					}
					
					cell.totalRc_.height_ = cellHeight;
					cell.totalRc_.x_ = gridx * (iiTotalWidth + this.colspacing_);
					cell.totalRc_.y_ = gridy * (cellHeight + this.rowspacing_);
					
					cell.iconRc_.width_ = iconWidth ;
					// With a fixed height, the icon fills the cell height minus the padding and
					// the top and bottom margins.
					cell.iconRc_.height_ = this.cellTotalHeight_-iiInternalSpace*2-this.iconMarginTop_-this.iconMarginBottom_;
					cell.iconRc_.x_ = cell.totalRc_.x_ + iiInternalSpace+this.iconMarginLeft_;
					cell.iconRc_.y_ = cell.totalRc_.y_ + iiInternalSpace+this.iconMarginTop_;
					

					cell.textRc_.width_ = 0;
					cell.textRc_.height_ = 0;
					cell.textRc_.x_ = 0;
					cell.textRc_.y_ = 0;
					gridx++;

					if ((i + 1) % this.colCount_ == 0) {
						gridx = 0;
						gridy++;
					}
				}	
				
			}
		} 
		else if (this.cellType_ == GRIDCELLTYPE_TEXT) {
			int iiInternalSpace = Utils.changeDipToPx(4);
            int iiTotalWidth = (width-(this.colCount_-1)*colspacing_)/this.colCount_;
            int iiRightTotalWidth = (width-(this.colCount_-1)*iiTotalWidth-(this.colCount_-1)*colspacing_);
			// Text mode height is one text line with 4dp above and below, unless a fixed height
			// replaces it.
			int cellHeight = font_.size_+iiInternalSpace*2;
			if(this.cellTotalHeight_>0)
			{
				cellHeight = this.cellTotalHeight_ ;
			}
			int gridx = 0;
			int gridy = 0;
			for (int i = 0; i < this.cellLists_.size(); i++) {
				GridCell cell = this.cellLists_.get(i);

				if(this.cellTotalHeight_ <= 0)
				{
					cell.totalRc_.width_ = iiTotalWidth;
					if((i+1)%this.colCount_ == 0)
					{
						cell.totalRc_.width_ = iiRightTotalWidth;
					}
						
					
					cell.totalRc_.height_ = cellHeight;
					cell.totalRc_.x_ = gridx * (iiTotalWidth + this.colspacing_);
					cell.totalRc_.y_ = gridy * (cellHeight + this.rowspacing_);
					
					// The icon rect is zeroed, so the overlays and the tip bubble have no area in
					// text mode.
					cell.iconRc_.width_ = 0;
					cell.iconRc_.height_ = 0;
					cell.iconRc_.x_ = 0;
					cell.iconRc_.y_ = 0;
					
					cell.textRc_.width_ = iiTotalWidth-iiInternalSpace*2;
					cell.textRc_.height_ = font_.size_;
					cell.textRc_.x_ = cell.totalRc_.x_+iiInternalSpace;
					cell.textRc_.y_ = cell.totalRc_.y_+iiInternalSpace;
					

					gridx++;

					if ((i + 1) % this.colCount_ == 0) {
						gridx = 0;
						gridy++;
					}
				}else
				{
					cell.totalRc_.width_ = iiTotalWidth;
					if((i+1)%this.colCount_ == 0)
					{
						cell.totalRc_.width_ = iiRightTotalWidth;
					}
						
					
					cell.totalRc_.height_ = cellHeight;
					cell.totalRc_.x_ = gridx * (iiTotalWidth + this.colspacing_);
					cell.totalRc_.y_ = gridy * (cellHeight + this.rowspacing_);
					
					cell.iconRc_.width_ = 0;
					cell.iconRc_.height_ = 0;
					cell.iconRc_.x_ = 0;
					cell.iconRc_.y_ = 0;
					
					cell.textRc_.width_ = iiTotalWidth-iiInternalSpace*2;
					cell.textRc_.height_ = font_.size_;
					cell.textRc_.x_ = cell.totalRc_.x_+iiInternalSpace;
					cell.textRc_.y_ = cell.totalRc_.y_+iiInternalSpace;
					// A fixed height centers the label vertically. If 4dp is 8px, a 60px cell with
					// a 16px font gets (60-16-16)/2 = 14px of extra offset. A cell too short for
					// the text gets 0 rather than a negative shift.
					int iiOffset = (this.cellTotalHeight_-iiInternalSpace*2-font_.size_)/2;
					iiOffset = Math.max(iiOffset, 0);
					cell.textRc_.y_ += iiOffset;

					gridx++;

					if ((i + 1) % this.colCount_ == 0) {
						gridx = 0;
						gridy++;
					}
				}
			}
		}
	}

	/**
	 * 覆盖父类的绘制方法,完成控件的绘制
	 * 
	 * @param g
	 * @param allocation
	 *            控件在显示容器中的位置和大小
	 * @param context
	 * @param isOnlyChangeOffset 
	 */
	@Override
	public void paint(Graphic g, Rect_ allocation, Context context, boolean isOnlyChangeOffset, boolean isNeedPaint) {
		
		
		ImageManager imagemanager = GaeaMain.imagemanager_;
		// Styling is resolved only on the first paint and then kept through isInitial_; later
		// paints go straight to drawing.
		if (isInitial_ == false) {
			
			// 背景颜色
			this.backgroundColor_ = this.cssTable_.getBackgroundColor(
					this.defBackGrondColor_, true);
			
						
			// 圆角半径
			this.cornerSize_ = this.cssTable_.getCellBackGroundRadius(this.defaultBorderRadius_);
						
			
			// 背景图片
			String imageString = this.cssTable_.getBackgroundImage("");
			if (backGroundImage_ == null) {
				backGroundImage_ = new ImageManager.ImageInfo();
			}
			if (defBackGroundImage_ == null) {
				defBackGroundImage_ = new ImageManager.ImageInfo();
			}
			
			Utils.checkImage(imageString, backGroundImage_, this, null);
			if (backGroundImage_.imageURL != null && backGroundImage_.imageURL.length() > 0) {
				backGroundImage_.imageDrawable = imagemanager.getCustomImage(backGroundImage_.imageURL, HtmlPage.getHtmlPageUID());
			} else {
				if (defBackGroundImage_.imageURL != null && defBackGroundImage_.imageURL.length() > 0){
					backGroundImage_.imageDrawable = imagemanager.getCustomImage(defBackGroundImage_.imageURL, HtmlPage.getHtmlPageUID());
				}
			}		
			
			
			this.fontColor_ = this.cssTable_.getColor(
					 this.defFontColor_, false);
			this.fontClickColor_ = this.cssTable_.getClickColor(this.defFontClickColor_);
			this.fontCurrentColor_ = this.cssTable_.getCurrentColor(this.defFontCurrentColor_);
			
			// The page CSS cell color overrides the skin's cell color.
			this.cellBackGroundColor_ = this.cssTable_.getCellBackGroundColor(this.defCellBackGroundColor_);
			// The click and current defaults are reset to the resolved cell color. So when page
			// CSS sets no click or current color, those states match the plain cell color rather
			// than the skin's click or current color.
			if(this.defCellBackGroundClickColor_!= this.cellBackGroundColor_)
			{
				this.defCellBackGroundClickColor_= this.cellBackGroundColor_;
			}
			this.cellBackGroundClickColor_ = this.cssTable_.getCellBackGroundClickColor(this.defCellBackGroundClickColor_);
			if(this.defCellBackGroundCurrentColor_ != this.cellBackGroundColor_)
			{
				this.defCellBackGroundCurrentColor_ = this.cellBackGroundColor_;
			}
			this.cellBackGroundCurrentColor_ = this.cssTable_.getCellBackGroundCurrentColor(this.defCellBackGroundCurrentColor_);
			
			imageString = this.cssTable_.getCellBackGroundImage();
			if (cellBackGroundImage_ == null) {
				cellBackGroundImage_ = new ImageManager.ImageInfo();
			}
			if (defCellBackGroundImage_ == null) {
				defCellBackGroundImage_ = new ImageManager.ImageInfo();
			}
			
			Utils.checkImage(imageString, cellBackGroundImage_, this, null);
			if (cellBackGroundImage_.imageURL != null && cellBackGroundImage_.imageURL.length() > 0) {
				cellBackGroundImage_.imageDrawable = imagemanager.getCustomImage(
						cellBackGroundImage_.imageURL, HtmlPage.getHtmlPageUID());
			
				// When a corner radius is set, the cell image is redrawn into a rounded bitmap so
				// it matches the rounded cell background. This happens only for an image with its
				// own URL.
				Bitmap bm;
				if(cellBackGroundImage_.imageDrawable!= null && this.cornerSize_ > 0)
				{
					bm = DrawableUtil.drawabletoBitmap(cellBackGroundImage_.imageDrawable);
					bm= DrawableUtil.getRoundedCornerBitmap(bm , this.cornerSize_) ;	
					cellBackGroundImage_.imageDrawable = new BitmapDrawable(bm);
				}
			} else {
				if (defCellBackGroundImage_.imageURL != null
						&& defCellBackGroundImage_.imageURL.length() > 0){
					backGroundImage_.imageDrawable = imagemanager.getCustomImage(
							defCellBackGroundImage_.imageURL	, HtmlPage.getHtmlPageUID());
				}
			}
			
			imageString = this.cssTable_.getCellBackGroundClickImage();
			if (cellBackGroundClickImage_ == null) {
				cellBackGroundClickImage_ = new ImageManager.ImageInfo();
			}
			if (defCellBackGroundClickImage_ == null) {
				defCellBackGroundClickImage_ = new ImageManager.ImageInfo();
			}
			Utils.checkImage(imageString, cellBackGroundClickImage_, this, null);
			if (cellBackGroundClickImage_.imageURL != null && cellBackGroundClickImage_.imageURL.length() > 0) {
				cellBackGroundClickImage_.imageDrawable = imagemanager.getCustomImage(
						cellBackGroundClickImage_.imageURL, HtmlPage.getHtmlPageUID());
			} else {
				if (defCellBackGroundClickImage_.imageURL != null
						&& defCellBackGroundClickImage_.imageURL.length() > 0) {
					cellBackGroundClickImage_.imageDrawable = imagemanager.getCustomImage(
							defCellBackGroundClickImage_.imageURL, HtmlPage.getHtmlPageUID());
				}
			}
			
			// Pressed and current images are rounded whether they came from their own URL or from
			// the default.
			if(cellBackGroundClickImage_.imageDrawable!= null && this.cornerSize_ > 0)
			{
				Bitmap bm = DrawableUtil.drawabletoBitmap(cellBackGroundClickImage_.imageDrawable);
				bm= DrawableUtil.getRoundedCornerBitmap(bm , this.cornerSize_) ;	
				cellBackGroundClickImage_.imageDrawable = new BitmapDrawable(bm);
			}
			imageString = this.cssTable_.getCellBackGroundCurrentImage();
			if (cellBackGroundCurrentImage_ == null) {
				cellBackGroundCurrentImage_ = new ImageManager.ImageInfo();
			}
			if (defCellBackGroundCurrentImage_ == null) {
				defCellBackGroundCurrentImage_ = new ImageManager.ImageInfo();
			}
			Utils.checkImage(imageString, cellBackGroundCurrentImage_, this, null);
			if (cellBackGroundCurrentImage_.imageURL != null && cellBackGroundCurrentImage_.imageURL.length() > 0) {
				cellBackGroundCurrentImage_.imageDrawable = imagemanager.getCustomImage(
						cellBackGroundCurrentImage_.imageURL, HtmlPage.getHtmlPageUID());
			} else {
				if (defCellBackGroundCurrentImage_.imageURL != null
						&& defCellBackGroundCurrentImage_.imageURL.length() > 0 ){
					cellBackGroundCurrentImage_.imageDrawable = imagemanager.getCustomImage(
							defCellBackGroundCurrentImage_.imageURL,HtmlPage.getHtmlPageUID());
				}
			}
			
			if(cellBackGroundCurrentImage_.imageDrawable!=null && this.cornerSize_ > 0)
			{
				Bitmap bm = DrawableUtil.drawabletoBitmap(cellBackGroundCurrentImage_.imageDrawable);
				bm= DrawableUtil.getRoundedCornerBitmap(bm , this.cornerSize_) ;				
				cellBackGroundCurrentImage_.imageDrawable = new BitmapDrawable(bm);
			}
			
			imageString = this.cssTable_.getIconBottomOverLay();
			if (cellBottomOverLayImage_ == null) {
				cellBottomOverLayImage_ = new ImageManager.ImageInfo();
			}
			if (defCellBottomOverLayImage_ == null) {
				defCellBottomOverLayImage_ = new ImageManager.ImageInfo();
			}
			Utils.checkImage(imageString, cellBottomOverLayImage_, this, null);
			if (cellBottomOverLayImage_.imageURL != null && cellBottomOverLayImage_.imageURL.length() > 0) {
				cellBottomOverLayImage_.imageDrawable = imagemanager.getCustomImage(
						cellBottomOverLayImage_.imageURL,HtmlPage.getHtmlPageUID());
			} else {
				if (defCellBottomOverLayImage_.imageURL != null
						&& defCellBottomOverLayImage_.imageURL.length() > 0 ){
					cellBottomOverLayImage_.imageDrawable = imagemanager.getCustomImage(
							defCellBottomOverLayImage_.imageURL,HtmlPage.getHtmlPageUID());
				}
			}
			
			imageString = this.cssTable_.getIconTopOverLay();
			if (cellTopOverLayImage_ == null) {
				cellTopOverLayImage_ = new ImageManager.ImageInfo();
			}
			if (defCellTopOverLayImage_ == null) {
				defCellTopOverLayImage_ = new ImageManager.ImageInfo();
			}
			Utils.checkImage(imageString, cellTopOverLayImage_, this, null);
			if (cellTopOverLayImage_.imageURL != null && cellTopOverLayImage_.imageURL.length() > 0) {
				cellTopOverLayImage_.imageDrawable = imagemanager.getCustomImage(
						cellTopOverLayImage_.imageURL, HtmlPage.getHtmlPageUID());
			} else {
				if (defCellTopOverLayImage_.imageURL != null
						&& defCellTopOverLayImage_.imageURL.length() > 0) {
					cellTopOverLayImage_.imageDrawable = imagemanager.getCustomImage(
							defCellTopOverLayImage_.imageURL, HtmlPage.getHtmlPageUID());
				}
			}
			imageString = this.cssTable_.getIconTopClickOverLay();
			if (cellTopClickOverLayImage_ == null) {
				cellTopClickOverLayImage_ = new ImageManager.ImageInfo();
			}
			if (defCellTopClickOverLayImage_ == null) {
				defCellTopClickOverLayImage_ = new ImageManager.ImageInfo();
			}
			Utils.checkImage(imageString, cellTopClickOverLayImage_, this, null);
			if (cellTopClickOverLayImage_.imageURL != null && cellTopClickOverLayImage_.imageURL.length() > 0) {
				cellTopClickOverLayImage_.imageDrawable = imagemanager.getCustomImage(
						cellTopClickOverLayImage_.imageURL, HtmlPage.getHtmlPageUID());
			} else {
				if (defCellTopClickOverLayImage_.imageURL != null
						&& defCellTopClickOverLayImage_.imageURL.length() > 0) {
					cellTopClickOverLayImage_.imageDrawable = imagemanager.getCustomImage(
							defCellTopClickOverLayImage_.imageURL, HtmlPage.getHtmlPageUID());
				}
			}
			
			
			  
			// Cells are laid out against the allocation width. This layout uses the icon margins
			// from setSize, because they are read from CSS again only after this call.
			this.setGridCellSize(allocation.width_);
			// 不透明度
			this.opacity_ = this.cssTable_.getCellBackGroundOpacity(this.defOpacity_);
			
			// These margins feed later layouts done by setSize and the tip bubble position in
			// onPaintSmallBubbles.
			this.iconMarginTop_ = this.cssTable_.getIconMarginTop(0, Utils.changeDipToPx(4)) ;
			this.iconMarginBottom_ = this.cssTable_.getIconMarginBottom(0, Utils.changeDipToPx(4)) ;
			this.iconMarginLeft_ = this.cssTable_.getIconMarginLeft(this.viewWidth_, Utils.changeDipToPx(4)) ;
			this.iconMarginRight_ = this.cssTable_.getIconMarginRight(this.viewWidth_, Utils.changeDipToPx(4)) ;
			
			// Bubble styling is read once here and then shared by every cell's bubble.
			SmallBubbles.parseSmallBubblesInfo(this.cssTable_, smallBubblesInfo_, this);  
			
			isInitial_ = true;
		}

		
		// A background color of zero is treated as none.
		if (this.backgroundColor_ != 0) {
			g.drawRect(allocation, backgroundColor_, 0, -1.0, Paint.Style.FILL);
		}
		if (backGroundImage_.imageDrawable != null) {
			g.drawImageInfo(
					backGroundImage_.imageDrawable,
							g.getCanvas(), allocation, this);
		}

		
		// Cell rects are view-relative, so each one is shifted by the allocation origin. Cells
		// that do not overlap the allocation are skipped entirely, bubbles excepted.
		for (int i = 0; i < this.cellLists_.size(); i++) {
			GridCell cell = this.cellLists_.get(i);
			// This value is replaced in every state branch below, so the label always uses the
			// resolved color for that state.
			int fontC = defFontColor_;
			Rect_ cellRc = new Rect_(cell.totalRc_);
			cellRc.x_ += allocation.x_;
			cellRc.y_ += allocation.y_;
			
			Rect_ intersectRc = Rect_.Intersect(cellRc, allocation) ;
			if(intersectRc.width_ <= 0 || intersectRc.height_ <= 0)
			{
				// 要绘制的Cell在显示的范围之外
				continue;
			}
			
			// The pressed state takes precedence over current, and current over normal. In the
			// pressed and current states, a zero state color falls back to the plain cell color,
			// and a missing state image falls back to the plain cell image.
			if(i == this.clickIndex_)
			{
				if (this.cellBackGroundClickColor_ != 0) {
					this.onPaintBackGroundColor(g,this.cellBackGroundClickColor_, cellRc);
				} else {
					this.onPaintBackGroundColor(g, this.cellBackGroundColor_, cellRc);
				}
				
				if (cellBackGroundClickImage_.imageDrawable != null){
					g.drawRoundImage(cellBackGroundClickImage_.imageDrawable, g.getCanvas(), cellRc, 0);	
				}else if (cellBackGroundImage_.imageDrawable != null) {
					g.drawRoundImage(cellBackGroundImage_.imageDrawable, g.getCanvas(), cellRc, 0);					
				}
				
				fontC = this.fontClickColor_;
			}else if(i == this.currentIndex_)
			{
				if (cellBackGroundCurrentColor_ != 0) {
					this.onPaintBackGroundColor(g,this.cellBackGroundCurrentColor_, cellRc);
				} else {
					this.onPaintBackGroundColor(g, this.cellBackGroundColor_, cellRc);
				}
				
				if (cellBackGroundCurrentImage_.imageDrawable != null) {
					g.drawRoundImage(cellBackGroundCurrentImage_.imageDrawable, g.getCanvas(), cellRc, 0);
				} else if(cellBackGroundImage_.imageDrawable != null){
					g.drawRoundImage(cellBackGroundImage_.imageDrawable, g.getCanvas(), cellRc, 0);
				}
				fontC = this.fontCurrentColor_;
			}
			else
			{
				if (this.cellBackGroundColor_ != 0) {
					this.onPaintBackGroundColor(g,this.cellBackGroundColor_, cellRc);
				}
				
				if (cellBackGroundImage_.imageDrawable != null) {
					g.drawRoundImage(cellBackGroundImage_.imageDrawable, g.getCanvas(), cellRc,0);
				} 
				
				fontC = this.fontColor_;
			}
			
			// Layers inside the icon area are drawn in this order: bottom overlay, then the cell
			// icon, then the top overlay.
			Rect_ iconRc_ = new Rect_(cell.iconRc_);
			iconRc_.x_+=allocation.x_;
			iconRc_.y_+=allocation.y_;
			 
			if (this.cellBottomOverLayImage_ != null
					&& this.cellBottomOverLayImage_.imageDrawable != null) {
				g.drawImageInfo(cellBottomOverLayImage_.imageDrawable,g.getCanvas(), iconRc_, this);
			}
			  
			if (cell.icon_ != null && cell.icon_.imageDrawable != null) {
				// The icon is drawn 8dp smaller in each dimension than its area, in the rect
				// returned by getCenterImageRect.
				Rect_ innerRc = Utils.getCenterImageRect(iconRc_,iconRc_.width_-Utils.changeDipToPx(8), iconRc_.height_-Utils.changeDipToPx(8));
				
				g.drawImageInfo(cell.icon_.imageDrawable, g.getCanvas(),innerRc, this);
			}
			
			
			// A pressed cell uses the top click overlay when there is one, and otherwise the
			// ordinary top overlay.
			if(i == this.clickIndex_)
			{
				if (this.cellTopClickOverLayImage_ != null
						&& this.cellTopClickOverLayImage_.imageDrawable != null) {
					g.drawImageInfo(cellTopClickOverLayImage_.imageDrawable, g.getCanvas(),iconRc_, this);
				} else if (this.cellTopOverLayImage_ != null
					&& this.cellTopOverLayImage_.imageDrawable != null) {
					g.drawImageInfo(cellTopOverLayImage_.imageDrawable, g.getCanvas(),iconRc_, this);
				}
			}
			else
			{
				if (this.cellTopOverLayImage_ != null
					&& this.cellTopOverLayImage_.imageDrawable != null) {
						g.drawImageInfo(cellTopOverLayImage_.imageDrawable, g.getCanvas(),iconRc_, this);
				}
			}
			
			Rect_ textRc_ = new Rect_(cell.textRc_);
			textRc_.x_+=allocation.x_;
			textRc_.y_+=allocation.y_;
			// The label uses the state color chosen above; in IMAGE mode its rect is zero-sized.
			g.drawString(cell.text_, fontC, textRc_, 50, 50,font_, -1);	
		}
		
		// Tip bubbles are painted after every cell, so neighbouring cells never cover them.
		onPaintSmallBubbles(g, allocation);
	}

	/**
	 * Fills a cell with a rounded rectangle in the given color, using cornerSize_ and borderSize.
	 * Color 0 draws nothing. An opacity_ of 1 or more draws it solid, a value between 0 and 1
	 * draws it translucent, and 0 or less draws nothing.
	 */
	public void onPaintBackGroundColor(Graphic g, int color,Rect_ cellRc) {
		if (color != 0) {
			if(this.opacity_ >=1)
			{
				g.drawRoundRect(cellRc,color,  this.cornerSize_,this.borderSize,Paint.Style.FILL) ;
			}else if(this.opacity_> 0)
			{
				g.drawOpacityRoundRect(cellRc,color,   this.cornerSize_,this.borderSize,this.opacity_,Paint.Style.FILL) ;
			}
			
		}

	}

	// 设置选中项(调用此方法后会刷新视图！)
	public void setSelectIndex(int index){
		// The index is not range-checked; an index that matches no cell, such as -1, leaves no
		// cell drawn as current.
		this.currentIndex_ = index;
		this.invalidate();
	}
	
	
	
	/**
	 * 覆盖父类的按下事件处理
	 */
	@Override
	public boolean handlePenDownEvent(PenDownEvent event) {
		// Event coordinates are compared directly with the view-relative cell rects.
		int xpos = event.x_;
		int ypos = event.y_ ;
		// penDown_ is set even when no cell is hit, so the following pen-up still runs its own hit
		// test.
		penDown_ = true;
		
		for (int i = 0; i < this.cellLists_.size(); i++) {
			GridCell cell = this.cellLists_.get(i);
			// The first cell containing the point becomes pressed and the view is redrawn. The
			// event is always consumed.
			if(cell.totalRc_.contains(xpos, ypos))
			{
				clickIndex_=i;
				invalidate() ;
				break;
			}
		}
		return true;
	}

	/**
	 * 覆盖父类的抬起事件处理
	 */
	@Override
	public boolean handlePenUpEvent(PenUpEvent event) {
		boolean  bRet = false;
		// Only a pen-up that follows a pen-down on this view is handled; otherwise false is
		// returned.
		if (penDown_ == true) {
			penDown_ = false;
			// If the body was dragged, the press is cancelled without selecting anything, and
			// false is returned.
			if (bodyPenMove()) {
				clickIndex_ = -1;
				this.invalidate();
				return false;
			}
			clickIndex_=-1;
			int xpos = event.x_;
			int ypos = event.y_ ;
			// The hit cell becomes current even without an href; for such a cell the tap only
			// changes the selection.
			for (int i = 0; i < this.cellLists_.size(); i++) {
				GridCell cell = this.cellLists_.get(i);
				if(cell.totalRc_.contains(xpos, ypos))
				{
					this.currentIndex_= i;
					invalidate();
					if(cell.href_ != null && cell.href_.length() > 0)
					{
						// The href is resolved against the page's URL path before it is used.
						String originUrl = this.getUrlPath(cell.href_);
						HtmlPage page = this.getPage();
						
						//起泡操作
						absRect.x_ = event.abs_x + cell.totalRc_.x_;
						absRect.y_ = event.abs_y + cell.totalRc_.y_;
						absRect.width_ = cell.totalRc_.width_;
						absRect.height_ = cell.totalRc_.height_;
						// absRect is filled before popContextmenu is called. When that call
						// reports a menu, the link is not opened.
						boolean hasPop = this.popContextmenu(originUrl);
						if(hasPop){
							return true;
						}
						
						// Otherwise the link opens with the cell's target within the page's app.
						AttributeLink al=new AttributeLink(originUrl,cell.target_,page.appid_);
						if(al!=null)
						{
							page.handleLinkOpen(al, this, false, GaeaMain.getContext());
						}
					}
					break;
				}
			}	
			// true means the pen-up was handled, whether or not any cell was hit.
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Shared bubble style, parsed from CSS on the first paint and passed to every cell's bubble.
	 */
	public SmallBubbles.SmallBubblesInfo smallBubblesInfo_ ;
	public void onPaintSmallBubbles(Graphic g, Rect_ allocation)
	{
		for (int i = 0; i < this.cellLists_.size(); i++) {
			GridCell cell = this.cellLists_.get(i);
			// Tips are drawn only for cells with isshowtip_ set, and only while the grid shows
			// icons.
			if(cell.isshowtip_ && ( this.cellType_ ==GridView.GRIDCELLTYPE_MIX || this.cellType_ == GRIDCELLTYPE_IMAGE)){
				Size tipSize = cell.smallBubbles_.getSize(smallBubblesInfo_);   
				
				// The bubble's right edge sits 2dp beyond the icon's right margin, and its top
				// sits 2dp above the icon's top margin, both then shifted by the allocation. For
				// example, icon x 10, width 60, right margin 8, 2dp as 4px and a 20px bubble give
				// x = 10+60+8+4-20 = 62.
				Rect_ tipRc = new Rect_(0, 0, tipSize.width_, tipSize.height_);
				
				// 固定显示在图标右上角
				tipRc.x_ = cell.iconRc_.x_+cell.iconRc_.width_+this.iconMarginRight_+Utils.changeDipToPx(2)-tipRc.width_;
				tipRc.x_ += allocation.x_;
				tipRc.y_ = cell.iconRc_.y_-this.iconMarginTop_-Utils.changeDipToPx(2);
				tipRc.y_+= allocation.y_;
				// The top is clamped so the bubble never starts above the allocation, which
				// matters for cells in the first row.
				if (tipRc.y_ < allocation.y_) {
					tipRc.y_ = allocation.y_;
				}

				cell.smallBubbles_.onPaint(g, tipRc, cell.smallBubbles_, smallBubblesInfo_);				
			}
		}
	}

}
