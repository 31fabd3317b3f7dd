/*
 * Implements an HTML select control drawn inside a page: a rounded field shows the selected
 * option's text, with a button area that holds an icon on one side. The constructor reads the
 * element's attributes and the skin defaults. setParent then builds the Option list from the child
 * elements, and the first paint applies the element's own CSS. A tap on a one-row control posts a
 * generated XHTML popup page, and the chosen index comes back through handleEvent. A multi-row
 * control instead works out the tapped row on pen up. The current choice is kept in selectedIndex,
 * in each Option's optionSelected flag and in the element's value attribute, which the
 * form-posting code reads.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.PopupFinishEvent;
import com.welmerex.gaea.client.core.event.PopupPageEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.SkinManager;

import java.util.ArrayList;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * Most mutators update only some of the three selection stores (selectedIndex, the per-option
 * flags and the value attribute), so check which ones a caller relies on: getText reads the flags,
 * paint reads selectedIndex and posting reads the attribute.
 */
public class SelectView extends View{

	/**
	 * Built in the five-argument setSize from defaultFontSize. paintSelect draws with it, so
	 * layout has to run before the first paint.
	 */
	public Font font;
	
    /**
     * The skin's font size, or 1em when the skin gives one. setSize passes it as the fallback for
     * the element's own CSS font size.
     */
    private int defaultFontSize;

	/**
	 * The onchange URL, empty when the attribute is absent. linkOnChange opens it only when it is
	 * non-empty.
	 */
	public String onChange;
    public String target;

	/**
	 * The number of visible rows. setPropertiesFromAttributes sets it to 1, and only setSize(int)
	 * changes it later. A value of 1 or less makes a tap open the popup menu, while larger values
	 * hit-test rows in place.
	 */
	public int itemSize;
    
    // 背景图片属性
    private String backgroundImage;
    /**
     * Drawn stretched over the text area at the end of onPaintBackGround.
     */
    private ImageManager.ImageInfo defBackgroundImage;

    // 颜色存
    private int borderColor;
    /**
     * Each colour starts from a ResMng default. The skin overrides it in loadSkinStyle, then the
     * element CSS in initialViewCSS, and each lookup gets the current value as its fallback, so
     * the later source wins.
     */
    private int backgroundColor;
    private int buttonBackgroundColor;
    
    // 视图矩形
    private Rect_ leftImgRect;
    /**
     * Recomputed by changeViewRect on every paint. leftImgRect is the button strip, always
     * defIconWidth wide despite its name, and rightTextRect is the rest of the field where the
     * text goes.
     */
    private Rect_ rightTextRect;

    // 显示图标属性
    private String 	icon;
    private String 	overlay;
    private String 	overlayClick;
    /**
     * The ImageInfo objects are created in loadSkinStyle, or in initialViewCSS when no skin
     * matched. Their drawables are resolved only in initialViewCSS, on the first paint.
     */
    private ImageManager.ImageInfo buttonImage;
    private ImageManager.ImageInfo overlayImage;
    private ImageManager.ImageInfo overlayClickImage;
    /**
     * When true, setPropertiesFromAttributes sets borderSize to 0. Later skin and CSS lookups
     * receive 0 only as their default, so they can still set a border width.
     */
    private boolean isHideborder;
    /**
     * Holds one entry per child option element. Blank entries flagged isPaint are added when
     * itemSize exceeds the number of children.
     */
    private ArrayList<Option> optionsList = new ArrayList<Option>(0);
    /**
     * Can be -1 between pen down and pen up on a multi-row control. Readers check the range before
     * indexing.
     */
    private int selectedIndex;
    // The selection before pen down cleared it; pen up compares the tapped row with it.
    private int penDownIndex_;
    private boolean isMultiple;
    /**
     * Fixed at attribute-reading time. isMultiple is always false there, so the default is
     * "select-one" unless the type attribute says otherwise.
     */
    private String type; // Multiple or one

    // 下拉列表展开的标志
    private boolean isExpandable;
    /**
     * Set on pen down and cleared by the next paint. The click overlay therefore shows for exactly
     * one frame before the normal overlay returns.
     */
    private boolean isPenDown;
    /**
     * Worked out afresh on each pen up and each popup result. It decides whether linkOnChange
     * runs.
     */
    private boolean inNeedChange;
    /**
     * Starts at 1 and can be overridden by the CSS window type. A value of 2 makes showMenu
     * request popup page type 30; any other value requests type 3.
     */
    private int winType;

    /**
     * Option texts gathered in setParent and again by setOption. dispose clears the list.
     */
    private ArrayList<String> strOptions;   
    public Function onChangeFunc;
    
    private int disBgColor; 
    private int disFontColor;
    
    /**
     * The height of one row when pen up hit-tests the rows of a multi-row control.
     */
    private int DEFAULT_OPTION_HEIGHT;

    // 当前视图的矩形区域
    private Rect_ viewRc;

    /**
     * Taps inside this rectangle toggle isExpandable on a multi-row control and skip row
     * selection. When the list has more rows than are visible, row hit-testing starts at its
     * bottom edge.
     */
    private Rect_ expandRc;
    
    /**
     * The index chosen by setParent, which setDefaultValue restores.
     */
    private int defaultselectedindex_;

    /**
     * The button strip width, 40dp. setSize also uses it as the minimum view height.
     */
    private int defIconWidth;
    public ScriptableObject thisObj ;
    
    /**
     * The button icon is drawn centred in leftImgRect at this 24dp by 24dp size.
     */
    private Size iconSize;
    // 100: icon on the right side
    private int iconAlign;

    /**
     * Reassigned from iconAlign during every onPaintBackGround and then passed as the direction
     * argument of drawHalfRoundRect.
     */
    private int fillDrection;
    
    /**
     * The number of rows the popup shows at once: 6 on a "pad" device, otherwise 4. The shownumber
     * attribute can override it, with the device value as the fallback.
     */
    private int showNumber;
    
	/**
	 * The order matters here: the hard-coded defaults are set first, then
	 * setPropertiesFromAttributes and loadSkinStyle overwrite them. Options are not read until
	 * setParent.
	 */
	public SelectView(Element pElem)
    {
		super(pElem);
		size = new Size(-1, -1);
        selectedIndex = 0;
        isExpandable = false;
        isPenDown = false;
        inNeedChange = false;
        winType = 1;
        strOptions = new ArrayList<String>();
        expandRc = new Rect_();
        viewRc = new Rect_();
        leftImgRect = new Rect_();
        rightTextRect = new Rect_();
        isHideborder  = false;

        DEFAULT_OPTION_HEIGHT = Utils.getScreenHeightNum(20);
        style_ |= 1;
        viewPadding = new EventObj.ViewPadding(12,8,12,8);
        defIconWidth = Utils.changeDipToPx(40);
        iconSize = new Size(Utils.changeDipToPx(24),Utils.changeDipToPx(24));
        iconAlign = 100;
        fillDrection  =  (Graphic.DIRECTION_LEFT);
        
        strOptions = new ArrayList<String>();
        showNumber = (Global.getGlobal().getDeviceType().equalsIgnoreCase("pad")?6:4);
        setPropertiesFromAttributes();
        loadSkinStyle();
    }
	
    /**
     * Returns -1 when the option is not in the list, because ArrayList.indexOf compares with
     * equals.
     */
    public int getIndex(Option option) {
        return optionsList.indexOf(option);
    }

    /**
     * Writes the selected option's plain value to the value attribute and appends every option
     * text to strOptions. Calling it twice adds the texts twice. If selectedIndex is out of range,
     * for example -1 or an empty list, the get call throws IndexOutOfBoundsException.
     */
    public void setOption(String text){
        AttributeSet set = this.getAttributes();
        Option seloption = optionsList.get(selectedIndex);
        set.setAttribute(HtmlConst.ATTR_VALUE, seloption.optionValue);
        int len = optionsList.size();
        for (int i = 0; i < len; i++) {
            strOptions.add(optionsList.get(i).optionText);
        }
    }
    
    public void setPropertiesFromAttributes(){
		// Nothing is read when the element has no attribute set. In that case name_, id_, onChange
		// and type keep their Java defaults.
		AttributeSet set = getAttributes();
        if(set != null ){
            value_ = set.getAttribute_Str(HtmlConst.ATTR_VALUE,"");
            name_ = set.getAttribute_Str(HtmlConst.ATTR_NAME,"select");
            id_ = set.getAttribute_Str(HtmlConst.ATTR_ID,"");

            itemSize = 1;
            onChange = set.getAttribute_Str(HtmlConst.ATTR_ONCHANGE,"");
            target = set.getAttribute_Str(HtmlConst.ATTR_TARGET,"_blank");

            isMultiple = false;

            isDisabled_  = set.getAttribute_Bool(HtmlConst.ATTR_DISABLED,false);            
            isReadOnly_ = set.getAttribute_Bool(HtmlConst.ATTR_READONLY,false);

            // this attributes can not be modified
            if(isMultiple)
                type = set.getAttribute_Str(HtmlConst.ATTR_TYPE,"select-multiple");
            else 
                type = set.getAttribute_Str(HtmlConst.ATTR_TYPE,"select-one");
            
            isHideborder = set.getAttribute_Bool(HtmlConst.ATTR_HIDEBORDER, false);
            if(isHideborder) borderSize = 0;
            String shownmuber = set.getAttribute_Str(HtmlConst.ATTR_SHOWNUMBER, "");
            // The device-based showNumber is passed as the fallback for the shownumber attribute.
            showNumber = Utils.parseToInt(shownmuber, showNumber);
            ispersistnormal = set.getAttribute_Bool(HtmlConst.ATTR_PERSISTNORMAL, false);
        }
	}
    
    /*
     * 读取皮肤效果
     */
    private void loadSkinStyle(){
        // The ResMng defaults are assigned first, so the control still has colours when no skin
        // matches. The skin is looked up by tag id, page app id and the element's class attribute.
        borderColor = ResMng.DEFAULT_BORDER_COLOR;
        backgroundColor = ResMng.DEFAULT_INPUT_BGCOLOR;
        buttonBackgroundColor = ResMng.VIEW_BUTTON_BGCOLOR;
        inputtextColor_ = ResMng.DEFAULT_FONT_COLOR;
        disBgColor = ResMng.VIEW_DISAGLED_BGCOLOR;
        disFontColor = ResMng.FONT_DISABLED_COLOR;
        HtmlPage page = getPage();
        int tagid = SkinManager.getInstance().getTagid(this);
        String className = this.getAttributes().getAttribute_Str(HtmlConst.ATTR_CLASS, "");
        SkinManager.SkinInfo info = SkinManager.getInstance().getControlSkinInfo(tagid, page.appid_, className);
        if(null != info){
        	 // Each CSS getter here takes the current value as its fallback, so padding keeps the
        	 // constructor values unless the skin sets them.
        	 viewPadding.topPadding = info.cssTable.getPaddingTop(viewPadding.topPadding);
			 viewPadding.rightPadding = info.cssTable.getPaddingRight(viewPadding.rightPadding);
			 viewPadding.bottomPadding = info.cssTable.getPaddingBottom(viewPadding.bottomPadding);
			 viewPadding.leftPadding = info.cssTable.getPaddingLeft(viewPadding.leftPadding);
        	 borderColor = info.cssTable.getBorderColor(borderColor,false);
             inputtextColor_ = info.cssTable.getColor(inputtextColor_,false);
             backgroundColor = info.cssTable.getBackgroundColor(backgroundColor,false);
             buttonBackgroundColor = info.cssTable.getButtonBackgroundColor(buttonBackgroundColor,true);
             borderRadius = info.cssTable.getBorderRadius(Utils.changeDipToPx(4));
             defaultFontSize = info.cssTable.getFontSize(Utils.getFontSizeByEm(1.0,this.isNewApp()),this.isNewApp());
             iconAlign = info.cssTable.getButtonLocation(iconAlign);

             backgroundImage = info.cssTable.getBackgroundImage("");
             borderSize = info.cssTable.getBorderSize(borderSize);
             defBackgroundImage = new ImageManager.ImageInfo();       
             // checkImage fills defBackgroundImage from the skin's background image string. No
             // system fallback id is passed, unlike the three button images below.
             Utils.checkImage(backgroundImage, defBackgroundImage, this,null);
             
             icon = info.cssTable.getIcon();
             buttonImage = new ImageManager.ImageInfo();
             Utils.checkImage(icon, buttonImage, this,ImageManager.ImageMan.SYSTEM_SELECT_ICON);
             
             overlay = info.cssTable.getOverlayImage();
             overlayImage = new ImageManager.ImageInfo();
             Utils.checkImage(overlay, overlayImage, this,ImageManager.ImageMan.SYSTEM_COMMON_OVERLAY);
             
             overlayClick = info.cssTable.getOverlayClickImage();
             overlayClickImage = new ImageManager.ImageInfo();
             Utils.checkImage(overlayClick, overlayClickImage, this,ImageManager.ImageMan.SYSTEM_COMMON_OVERLAY_CLICK);
        }
    }
    /*
     * 初始读取CSS参数信息
     */
    private void initialViewCSS(){
    	// Runs once, on the first paint, because isInitial_ guards it. The element's own cssTable_
    	// is layered over the skin values.
    	winType = cssTable_.getWindowType(winType);
    	borderColor = cssTable_.getBorderColor(borderColor, false);  
        inputtextColor_ = cssTable_.getColor(inputtextColor_, false);  
        backgroundColor = cssTable_.getBackgroundColor(backgroundColor, true);  
        buttonBackgroundColor = cssTable_.getButtonBackgroundColor(buttonBackgroundColor, true);        
        borderRadius = cssTable_.getBorderRadius(borderRadius);
        borderSize = cssTable_.getBorderSize(borderSize);
        iconAlign = cssTable_.getButtonLocation(iconAlign);
        ImageManager imagemanager = GaeaMain.imagemanager_;
        
        backgroundImage = cssTable_.getBackgroundImage("");
        // The ImageInfo is reused when loadSkinStyle already created it, and a new one is made
        // only when no skin matched.
        if(null == defBackgroundImage) defBackgroundImage = new ImageManager.ImageInfo();
        Utils.checkImage(backgroundImage,defBackgroundImage, this, null);
        // The background only ever uses a custom image, fetched by URL and only when the URL is
        // non-empty.
        if (defBackgroundImage.imageURL != null && defBackgroundImage.imageURL.length() > 0)
        	defBackgroundImage.imageDrawable = imagemanager.getCustomImage(defBackgroundImage.imageURL, HtmlPage.getHtmlPageUID());
       
        icon = cssTable_.getIcon();
        if(null == buttonImage)
        	buttonImage = new ImageManager.ImageInfo();
        Utils.checkImage(icon,buttonImage,this,ImageManager.ImageMan.SYSTEM_SELECT_ICON);
        // System images are fetched by systemID. Custom images are fetched by URL unless
        // checkImage marked the image as none, in which case no drawable is loaded.
        if(buttonImage.isSystem){
            buttonImage.imageDrawable = imagemanager.getSystemImage(buttonImage.systemID, HtmlPage.getHtmlPageUID());
        }else if(!buttonImage.isNone)
            buttonImage.imageDrawable = imagemanager.getCustomImage(buttonImage.imageURL, HtmlPage.getHtmlPageUID());
        
        overlay = cssTable_.getOverlayImage();
        if(null == overlayImage)
        	overlayImage = new ImageManager.ImageInfo();
        Utils.checkImage(overlay,overlayImage,this,ImageManager.ImageMan.SYSTEM_COMMON_OVERLAY);
        if(overlayImage.isSystem){
            overlayImage.imageDrawable = imagemanager.getSystemImage(overlayImage.systemID, HtmlPage.getHtmlPageUID());
        }else if(!overlayImage.isNone)
            overlayImage.imageDrawable = imagemanager.getCustomImage(overlayImage.imageURL, HtmlPage.getHtmlPageUID());
        
        overlayClick = cssTable_.getOverlayClickImage();
        if(null == overlayClickImage) 
        	overlayClickImage = new ImageManager.ImageInfo();
        Utils.checkImage(overlayClick,overlayClickImage,this,ImageManager.ImageMan.SYSTEM_COMMON_OVERLAY_CLICK);
        if(overlayClickImage.isSystem){
            overlayClickImage.imageDrawable =  imagemanager.getSystemImage(overlayClickImage.systemID, HtmlPage.getHtmlPageUID());
        }else if(!overlayClickImage.isNone)
            overlayClickImage.imageDrawable = imagemanager.getCustomImage(overlayClickImage.imageURL, HtmlPage.getHtmlPageUID());
    }

    public void setParent(View v,Context cxt){
    	// iconAlign is read again here, after super.setParent, so the element's CSS button
    	// location overrides the skin's.
    	super.setParent(v, cxt);
        iconAlign = cssTable_.getButtonLocation(iconAlign);
        getPadding();
        Element element = pElement_ ;
        int n = element.getElementCount();
        Option option;
        int i;
        if(n > 0){
            // Each child element becomes one Option. If several children are marked selected and
            // enabled, the last one wins. For example, selected flags on children 0 and 2 leave
            // selectedIndex at 2, and with none marked it stays 0.
            for(i = 0; i < n; i++){
                option = new Option();
                Element opElement = element.getElement(i);
                option.optionValue = opElement.attributes_.getAttribute_Str(HtmlConst.ATTR_VALUE, "");
                option.optionDisabled = opElement.attributes_.getAttribute_Bool(HtmlConst.ATTR_DISABLED,false);
                option.optionId = opElement.attributes_.getAttribute_Str(HtmlConst.ATTR_ID, "");
                option.optionOnClick = opElement.attributes_.getAttribute_Str(HtmlConst.ATTR_ONCLICK, "");
                option.optionSelected = opElement.attributes_.getAttribute_Bool(HtmlConst.ATTR_SELECTED,false);
                option.optionUrlType = opElement.attributes_.getAttribute_Str(HtmlConst.ATTR_URLTYPE, "");
                option.downloadFileName = opElement.attributes_.getAttribute_Str(HtmlConst.ATTR_FILENAME, "");
                if(option.optionSelected && !option.optionDisabled ){
                	selectedIndex = i;
                }
                option.optionTarget = opElement.attributes_.getAttribute_Str(HtmlConst.ATTR_TARGET, "_blank");

                option.defaultSelected = option.optionSelected;

                // The option's display text is the value attribute of the option element's first
                // child element. It keeps the Option default when there is no such child.
                Element textElement = opElement.getElement(0);
                if(textElement != null )
                	option.optionText = textElement.attributes_.getAttribute_Str(HtmlConst.ATTR_VALUE, "");
                
                option.index = i;
                optionsList.add(option);
                strOptions.add(option.optionText);
            }

            // Blank rows pad the list up to itemSize. The padding makes the list exactly itemSize
            // long and also sets isExpandable.
            if(itemSize > n){
                for(i = 0; i < itemSize - n; i++){
                    option = new Option();
                    option.isPaint = true;
                    optionsList.add(option);
                }
                isExpandable = true;
            }
            // A one-row control stores "value.@%#*text" and records it in defaultvalue_. A
            // multi-row control stores the flagged values joined with ';'.
            if(itemSize <= 1)
                resetValue();
            else
                setValueBySelectList();

            if(itemSize > optionsList.size())
                itemSize = optionsList.size();

            // Flags only the chosen option, mirrors that to the children's selected attributes,
            // and keeps the index as the default for setDefaultValue.
            setSelectedOption(selectedIndex);
            defaultselectedindex_ = selectedIndex;
        }
    }
    public void setSelectedOption(int selectedIndex){
        // Runs unless the control is both multi-row and multiple. In a multiple list several flags
        // may be set, so it leaves them alone.
        if(itemSize <= 1 || isMultiple == false){
            // An out-of-range index clears every flag and leaves this.selectedIndex unchanged. For
            // example, index 5 on a 3-option list clears all three flags.
            for(int i = optionsList.size() - 1; i >= 0; i--){
                Option option = optionsList.get(i);
                if(i != selectedIndex)
                    option.optionSelected = false;
                else{
                    option.optionSelected = true;
                    this.selectedIndex = selectedIndex;
                }
            }
            // 修改selected属性的值
            int n = pElement_.getElementCount();
            // The child elements are updated only when their count equals the list size. After
            // padding, add or remove, the two no longer match and the attributes are left alone.
            // With 3 children and index 1, the selected attributes become false, true, false.
            if(n > 0 && n == optionsList.size()){
                for(int i = 0; i < n; i++){
                    Element opElement = pElement_.getElement(i);
                    opElement.attributes_.setAttribute(HtmlConst.ATTR_SELECTED, this.selectedIndex == i);
                }
            }
        }
    }

    private void resetValue() {
        // Throws when selectedIndex is out of range. For example, Option("a","Apple") gives
        // "a.@%#*Apple", which also becomes the value restored by setDefaultValue.
        Option seloption = optionsList.get(selectedIndex);
        if(seloption != null){
            AttributeSet set = this.getAttributes();
            StringBuffer val_text = new StringBuffer();
            val_text.append(seloption.optionValue).append(".@%#*");
            val_text.append(seloption.optionText);
            defaultvalue_ = val_text.toString(); 
            set.setAttribute(HtmlConst.ATTR_VALUE, val_text.toString());
        }
    }
    
    public int getPreferredSpan(int axis,Context context){
        // Axis 0 is the horizontal span and axis 1 the vertical one, both taken from the last
        // layout. Any other axis gives 0.
        switch (axis) {
        case 0:
            return viewWidth_;

        case 1:
            return viewHeight_;

        default:
            break;
        }
        return 0;
    }
    
    public void setSize(int width, int height, int w, int h,Context context){

        // The element's CSS font size takes precedence, with the skin's size as the fallback.
        defaultFontSize = cssTable_.getFontSize(defaultFontSize, this.isNewApp());
        font = new Font(8, defaultFontSize);

         // The field always takes the full screen width. Its height is the font height plus top
         // and bottom padding, but never less than the button width. For example, font height 30
         // with paddings 8 and 8 gives 46, which is raised to defIconWidth if that is larger.
         viewWidth_ = Utils.getScreenWidth();
        viewHeight_ =   Utils.getFontHeight(font)  + viewPadding.topPadding + viewPadding.bottomPadding;
        viewHeight_ = Math.max(viewHeight_, defIconWidth);
    }
   /*
    >*    
    >*    恢复字段的默认值
    >>    Restores the default value of the field. 
    >>       
    >*/ 
    public void setDefaultValue(){
        // value_ starts from defaultvalue_, which is the "value.@%#*text" string saved by
        // resetValue, or null if resetValue never ran.
        selectedIndex = 0;
        value_ = defaultvalue_;
        // Multiple mode restores each option's default flag and joins the values, so defaults on
        // "a" and "c" give "a;c". If no default is flagged, value_ keeps defaultvalue_.
        if(isMultiple == true){
            StringBuffer val_text = new StringBuffer(30);
            for(int i = 0; i < optionsList.size(); i++){
                Option option = optionsList.get(i);
                option.optionSelected = option.defaultSelected;
                if(option.optionSelected)
                    val_text.append(option.optionValue).append(";");
            }
            if(val_text.toString().endsWith(";")){
                int length = val_text.toString().length() - 1;
                value_ = val_text.substring(0, length);
            }
        }else{
            // In single mode only the default option stays flagged, so getText reports it.
            setSelectedOption(defaultselectedindex_);
        }
        // Overwrites the 0 assigned at the top, so only defaultselectedindex_ takes effect.
        selectedIndex = defaultselectedindex_;
        
        AttributeSet set = this.getAttributes();
        set.setAttribute(HtmlConst.ATTR_VALUE, value_);
        
        invalidate();
    }

    /*
    >*    
    >*    绘制视图
    >>    Draws the view. 
    >>       
    >*/  
    public void paint(Graphic g ,Rect_ alloc,Context context,boolean isPageSwitch,boolean isSignature){

        // viewRc is copied from alloc on every paint because onPaintBackGround shrinks it in
        // place. After a paint it holds the allocation minus the border inset, and pen up adds
        // that origin to event coordinates.
        viewRc.copy(alloc);
        if (!isInitial_) {
            initialViewCSS();
            isInitial_ = true;
        }
        paintSelect(g,context);
    }

    private void changeViewRect(Rect_ viewRect) {
    	// Called with viewRc itself, so both rectangles start from the already shrunk field. For
    	// example, x 10 and width 300 with defIconWidth 60 and the icon on the right give a button
    	// at x 250 that is 60 wide, and a text rect 240 wide.
    	leftImgRect.copy(viewRect);
    	if(iconAlign == 100){
    		leftImgRect.x_ += viewRect.width_-defIconWidth;
    	}
        leftImgRect.width_ = defIconWidth;
        
        rightTextRect.copy(viewRc);
    	rightTextRect.width_ = viewRc.width_ - leftImgRect.width_;
	}

	private void paintSelect(Graphic g,Context context){

        // The background is drawn before the empty-list check, so a control with no options still
        // shows its frame and button.
        onPaintBackGround(g,viewRc);

        if(optionsList == null || optionsList.size() == 0) return;

        // rightTextRect was just laid out by onPaintBackGround, so this call has to come after it.
        Rect_ tempRect = new Rect_(rightTextRect);
        String text = "";              
        // A -1 index during a multi-row pen down, or one left out of range, shows empty text.
        if(selectedIndex >= 0 && selectedIndex < optionsList.size()) {
            Option seloption = optionsList.get(selectedIndex);
            text = seloption.optionText;
        }

        tempRect.x_ += viewPadding.leftPadding;
        tempRect.width_ = tempRect.width_ - viewPadding.leftPadding;
        // ispersistnormal keeps the normal text colour even when the control is disabled or
        // read-only.
        if(ispersistnormal || (!isDisabled_ && !isReadOnly_)){
			g.drawString(text, inputtextColor_, tempRect,
					0, 50, font,
					-1);
		}else{
			g.drawString(text, disFontColor, tempRect,
					0, 50, font,
					-1);
		}
    }

    private void onPaintBackGround(Graphic g ,Rect_ viewRect){
    	// The disabled background colour applies only when ispersistnormal is false and the
    	// control is disabled or read-only.
    	int backColor  = backgroundColor;
    	if(!ispersistnormal && (isDisabled_ || isReadOnly_)){
    		backColor = disBgColor;
    	}

		g.drawFillRoundRect(viewRect, ResMng.DEFAULT_INPUT_BGCOLOR, borderColor, borderRadius, borderSize,
							isHideborder,-1.0);
    	
        if(iconAlign == 100 ){
        	// leftImgRect's width still comes from the previous paint's changeViewRect, because
        	// changeViewRect runs below. The text-side background is drawn first, inset by the
        	// border.
        	Rect_ middleRect = new Rect_(viewRect.x_,viewRect.y_,viewRect.width_-leftImgRect.width_,viewRect.height_);
        	middleRect.zoom(-Utils.zoomBorderSize(borderSize));
        	g.drawHalfRoundRect(middleRect, borderRadius,1, backColor,
                    Graphic.DIRECTION_LEFT, Paint.Style.FILL);
        }else{
        	Rect_ middleRect = new Rect_(viewRect.x_+leftImgRect.width_,viewRect.y_,viewRect.width_-leftImgRect.width_,viewRect.height_);
        	middleRect.zoom(-Utils.zoomBorderSize(borderSize));
        	g.drawHalfRoundRect(middleRect, borderRadius,1, backColor,
                    Graphic.DIRECTION_RIGHT, Paint.Style.FILL);       
        }
        
        // 绘制右侧图片
        viewRect.zoom(-Utils.zoomBorderSize(borderSize) - 1);
        changeViewRect(viewRect);
    
        fillDrection = iconAlign == 100 ? Graphic.DIRECTION_RIGHT : Graphic.DIRECTION_LEFT;
        
        // 按钮图片
        if(isDisabled_ || isReadOnly_){
        	g.drawHalfRoundRect(leftImgRect, borderRadius,0, backColor,
                    fillDrection, Paint.Style.FILL);	
        }else{
        	g.drawHalfRoundRect(leftImgRect, borderRadius,0, buttonBackgroundColor,
        			fillDrection, Paint.Style.FILL);
        }
        
        // The click overlay is drawn once and the flag is reset, so the next repaint shows the
        // normal overlay again.
        if(isPenDown ){	       
            isPenDown = false;
            if(overlayClickImage.imageDrawable != null)
                g.drawImageInfo(overlayClickImage.imageDrawable, g.getCanvas(), leftImgRect, this);
        }else if(overlayImage.imageDrawable != null){
            g.drawImageInfo(overlayImage.imageDrawable, g.getCanvas(), leftImgRect, this);
        }
        // 绘制按钮图片
        if(buttonImage.imageDrawable != null){
            Rect_ iconRc = Utils.getCenterImageRect(leftImgRect,iconSize.width_,iconSize.height_);
            g.drawImageInfo(buttonImage.imageDrawable, g.getCanvas(), iconRc, this);
        }       
        
        // 绘制中间文字
        if(iconAlign != 100){
        	fillDrection = Graphic.DIRECTION_RIGHT;
        	rightTextRect.x_ = leftImgRect.x_ + leftImgRect.width_; 
        	rightTextRect.width_ = rightTextRect.width_ -  borderSize; 
        }else{
        	fillDrection = Graphic.DIRECTION_LEFT;
        }
        g.drawHalfRoundRect(rightTextRect, borderRadius,0, backColor,
        		fillDrection, Paint.Style.FILL);
	
        if(defBackgroundImage.imageDrawable != null){
        	g.drawImageInfo(defBackgroundImage.imageDrawable, g.getCanvas(), rightTextRect, this);
		}
    }
 
    public String getText() {
        // The text comes from the first flagged option, not from selectedIndex. It returns "" when
        // no option is flagged.
        for(int i = 0; i < optionsList.size(); i++){
            Option option = optionsList.get(i);
            if(option.optionSelected)
            return option.optionText;
        }
        return "";
    }

    public ArrayList<Option> getOptions() {
        return optionsList;
    }

    public boolean getDisabled(){
        return isDisabled_;
    }

    public boolean getReadOnly(){
        return  isReadOnly_;
    }

    public String getName(){
        return name_;
    }

    public String getType(){
        return type;
    }

    public String getID(){
        return id_;
    }

    public int getLength(){
        return optionsList.size();
    }

    public boolean getMultiple(){
        // Reports true only for a multiple list that shows more than one row.
        return (isMultiple && itemSize >1);
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    public int getSize(){
        return itemSize;
    }

    public void setDisabled(boolean disabled){
        // The attribute stores the string "true" or "false". preferenceChanged then asks for a new
        // layout and paint.
        isDisabled_ = disabled;

        AttributeSet set = this.getAttributes();
        set.setAttribute(HtmlConst.ATTR_DISABLED, String.valueOf(disabled));
        
        preferenceChanged(null, true, true);
    }

    public void setReadOnly(boolean readonly ){
        
    }

    public void setName(String name){
        name_ = name;
        AttributeSet set = this.getAttributes();
        set.setAttribute(HtmlConst.ATTR_NAME, name_);
    }

    public void setID(String id){
        id_ = id;
        AttributeSet set = this.getAttributes();
        set.setAttribute(HtmlConst.ATTR_ID, id_);
    }

    public void setMultiple(boolean multiple){
        // Only the flag and the attribute change. type keeps the value read at construction.
        isMultiple = multiple;
        AttributeSet set = this.getAttributes();
        set.setAttribute(HtmlConst.ATTR_MULTIPLE, String.valueOf(isMultiple));
    }

    public void setSelectedIndex(int index){
        // Out-of-range indexes are ignored. The value is written in the "value.@%#*text" form and
        // the option flags are left as they are. getValue later rebuilds both from selectedIndex.
        if(index >= 0 && index < optionsList.size()){
            selectedIndex = index;

            Option option = optionsList.get(selectedIndex);
            StringBuffer val_text = new StringBuffer();
            val_text.append(option.optionValue).append(".@%#*");
            val_text.append(option.optionText);

            AttributeSet set = this.getAttributes();
            set.setAttribute(HtmlConst.ATTR_VALUE, val_text.toString());

            if(isVisible_) invalidate();
        }
    }

    public void setSize(int  rowCount){
        // Only the row count and the size attribute change. Padding rows are added only in
        // setParent, and no new layout is requested here.
        itemSize  = rowCount;

        AttributeSet set = this.getAttributes();
        set.setAttribute(HtmlConst.ATTR_SIZE, "" + itemSize);
    }
   /*
    >*    
    >*    处理pen down事件
    >>    Handles the pen down event
    >*/
    public  boolean  handlePenDownEvent(PenDownEvent event){

        // A disabled or read-only control consumes the event without changing anything, so
        // penDown_ stays false and the next pen up does nothing.
        if(isDisabled_ || isReadOnly_) return true;

        setFocus(true);
        penDown_ = true;

        isPenDown = true;

        // The previous index is saved for the onChange comparison on pen up. A multi-row control
        // then shows no selection until pen up picks a row.
        penDownIndex_ = selectedIndex;
        if(itemSize > 1)
            selectedIndex = -1;

        playSoundEffect();
        invalidate();

        return true;
    }

    public  boolean  handlePenUpEvent(PenUpEvent event){
    	 // Pen up does nothing when bodyPenMove() returns true, or when the pen down did not start
    	 // on this control.
    	 if(!bodyPenMove()){
    		 inNeedChange = false;
    		 if(penDown_ ){
    			 penDown_ = false;
    			 if(!isDisabled_ && !isReadOnly_ ){
    				if(itemSize > 1){
    					final Rect_ clickRc = new Rect_();
    					// Rows are tested in page coordinates, so the event offsets are added to
    					// the field origin. Each row is DEFAULT_OPTION_HEIGHT tall, and rows with
    					// empty text do not advance the cursor. For example, with the field at y
    					// 100, 60-pixel rows and a tap 130 below the field, y is 230 and falls in
    					// row 2, which spans 220 to 280.
    					clickRc.x_ = viewRc.x_;
    					clickRc.y_ = (itemSize < optionsList.size()) ?
    							expandRc.GetBottom():viewRc.y_;
    					clickRc.width_ = viewRc.width_;
    					clickRc.height_ = DEFAULT_OPTION_HEIGHT;
    					int x = event.x_+viewRc.x_;
    					int y = event.y_+viewRc.y_;
    					if(!expandRc.contains(x,y)){
    						clearAllSimpleOptionSelectedStatus();
    						Option option;
    						for(int i = 0; i < optionsList.size(); i++){
    							option = optionsList.get(i);
    							if(!isMultiple) option.optionSelected = false;
    							if(option.optionText.length() > 0){
    								if(clickRc.contains(x,y) && !option.optionDisabled){										
    									// An onChange link fires only when a different index was
    									// chosen. Re-tapping the current option does nothing in
    									// single mode; in multiple mode each tap toggles, so it fires.
    									inNeedChange = ((isMultiple || i != penDownIndex_) && onChange!=null);
    									selectedIndex = i;
    									if(isMultiple) option.optionSelected = !option.optionSelected;
    									else option.optionSelected = true;
    									break;
    								}
    								clickRc.y_ = clickRc.GetBottom();
    							}
    						}
    						// If no row was hit in single mode, all flags are now clear and
    						// selectedIndex is still -1 from pen down. setValueBySelectList then
    						// falls back to option 0's value.
    						if(inNeedChange)
    							linkOnChange(GaeaMain.getContext());
    							
    						setValueBySelectList();
    						// The hit rectangle is narrowed to a strip at the row's left. In
    						// multiple mode, a tap inside that strip only toggles the row. A tap
    						// elsewhere on the row, or any tap in single mode, also follows the
    						// option's onclick.
    						clickRc.width_ = Utils.getScreenWidthNum(24);
    						if(selectedIndex >= 0){
    							option = optionsList.get(selectedIndex);
    							if(option.optionOnClick.length() >0 && 
    									(!isMultiple||(isMultiple && !clickRc.contains(x,y)))){
    								String href = this.getUrlPath(option.optionOnClick,option.optionUrlType);
    								// The link opens with the option's target only when
    								// popContextmenu does not handle the href. The early return
    								// skips setFocus and the expand toggle.
    								if(!popContextmenu(href)){
    									AttributeLink link = Utils.getHrefByTarget(option.optionTarget,href, getPage().appid_);
    									this.getPage().handleLinkOpen(link, this, false, GaeaMain.getContext());
    								}
    								return true;
    							}
    						}
    					}
    				}else{
    					// A one-row control opens the popup just below the field, and the result
    					// arrives later through handleEvent.
    					showMenu(viewRc.x_, viewRc.GetBottom(), GaeaMain.getContext());
    				}
    				setFocus(true);
    			 }
    			 if(itemSize > 1){
                   final  int x = event.x_ +  viewRc.x_;
                   final int y =   event.y_  + viewRc.y_;
                   // On a multi-row control, a tap inside expandRc flips isExpandable and requests
                   // a new layout.
                   if(expandRc.contains(x, y )){
                       isExpandable  = (isExpandable == false ? true : false);
                       preferenceChanged(null, true, true);
                   }
                }
    		}
    	}
        return true;
    }
    private void setValueBySelectList(){
        // Joins the flagged values with ';' and then drops the trailing separator, so flags on "a"
        // and "c" give "a;c". Single mode with no flag falls back to option 0's value. An empty
        // list gives "". Unlike resetValue, no text suffix is added.
        StringBuffer val_text = new StringBuffer();
        if(isMultiple){
            Option option;
            for(int i = 0; i < optionsList.size(); i++){
                option = optionsList.get(i);
                if(option.optionSelected)
                    val_text.append(option.optionValue).append(";");
            }
        }else{
            Option option;
            for(int i = 0; i < optionsList.size(); i++){
                option = optionsList.get(i);
                if(option.optionSelected)
                    val_text.append(option.optionValue).append(";");
            }
            if(val_text.length() == 0 && optionsList.size()>0){
            	option = optionsList.get(0);
            	val_text.append(option.optionValue).append(";");
            }
        }
        String val = val_text.toString();
        if(val.length() == 0){
        	 AttributeSet set = this.getAttributes();
             set.setAttribute(HtmlConst.ATTR_VALUE, "");
        }
        else{
            val = val.substring(0, val.length()-1);
            AttributeSet set = this.getAttributes();
            set.setAttribute(HtmlConst.ATTR_VALUE, val);
        }
    }
    private void clearAllSimpleOptionSelectedStatus(){
        // Only single mode clears the flags. Multiple mode keeps them so that selections add up.
        if(!isMultiple){
            Option option;
            for(int i = 0; i < optionsList.size(); i++){
                option = optionsList.get(i);
                option.optionSelected = false;
            }
        }
    }
    
    public boolean handleEvent(EventObj msg,Context context){
    	int eventType = msg.getEventType();
    	switch (eventType) {
			// popup selection finished
			case 16:
			{
				PopupFinishEvent  ev =  (PopupFinishEvent) msg;
				int  selectIndex = ev.pIndex_;
			    // Type 16 carries the index picked in the popup. The onChange link fires only when
			    // it differs from the current index.
			    inNeedChange = (selectIndex != this.selectedIndex && onChange!=null);
				this.selectedIndex = selectIndex;
    			setValueBySelectedIndex(selectIndex);
    			if(inNeedChange)
    				linkOnChange(context);
    			invalidate();
    			break;
			}
			default:
				break;
		}
    	return false;
    }
    
    private void linkOnChange(Context context){
    	HtmlPage page = getPage();
    	AttributeSet set = this.getAttributes();
    	if(onChange!= null && onChange.length()>0){
    		// The target is read from the element's attribute with "" as its default, not from the
    		// target field, which defaults to "_blank".
    		String changeUrl = this.getUrlPath(onChange);
    		String target = set.getAttribute_Str(HtmlConst.ATTR_TARGET, "");
			AttributeLink link = new AttributeLink( changeUrl, target,
					page.appid_);
    		    		
    		page.handleLinkOpen(link, this, false, context);
    	}
    }

    public void showMenu(int x, int y, Context context){
        if(optionsList.size() > 0){
            PopupPageEvent popEvent = new PopupPageEvent();
            StringBuffer strbuf = new StringBuffer();
            // Builds a popup page with a hidden title, a title bar showing the localized
            // "pleaseselect" string, and one item per option. Each item's text is escaped with
            // escapexml.
            strbuf.append("<html>");
            strbuf.append("<head><title show=\"false\" /></head>\r\n");
            strbuf.append("<header style=\"background-color:transparent;margin:0;padding:0\">\r\n")
            .append("<poppagetitlebar>").append(ResMng.getResString("pleaseselect")).append("</poppagetitlebar>")
            .append("</header>\r\n");
            strbuf.append("<body style=\"background-color:transparent;margin:0;padding:0\" >");
            strbuf.append("<option>");
            for(int i = 0; i < optionsList.size(); i++){
                Option item = optionsList.get(i);
                // Each append begins by closing the previous attribute's quote. The optional
                // disabled and selected attributes are therefore inserted before the final quote
                // and "/>".
                strbuf.append("<item value=\"").append(Utils.escapexml(item.optionValue));
                strbuf.append("\" caption=\"").append(Utils.escapexml(item.optionText));
                strbuf.append("\" onclick=\"").append(Utils.escapexml(item.optionOnClick));
                strbuf.append("\" urltype=\"").append(Utils.escapexml(item.optionUrlType));
                strbuf.append("\" filename=\"").append(Utils.escapexml(item.downloadFileName));
                strbuf.append("\" target=\"").append(Utils.escapexml(item.optionTarget));
                if(item.optionDisabled)
                	strbuf.append("\" disabled=\"").append("true");
                if(i == selectedIndex)
                	strbuf.append("\" selected=\"").append("selected");
                strbuf.append("\" />");
            }
            strbuf.append("</option>");
            strbuf.append("</body>");
            strbuf.append("<footer style=\"background-color:transparent\">\r\n");
            strbuf.append("</footer>\r\n");
            strbuf.append("</html>");
            popEvent.xhtml = strbuf.toString();
            popEvent.isNewWindow = false;
            popEvent.target = 1;
            popEvent.isNeedBg_ = true;
            int size = optionsList.size();
            // The popup rectangle is sized from the option count, with showNumber passed as the
            // number of rows to show.
            Utils.getPopPageRect(popEvent.client, size, showNumber);
            popEvent.isNeedDrawRoundRect_ = true;
            popEvent.clickModule_ = this;
            HtmlPage page = this.getPage();
            if(page != null){
            	popEvent.pageLocation_ = page.pageLocation_;
            }
            popEvent.target = 1;
            popEvent.selectMenuSize = size;
            if(winType == 2)
                popEvent.pageType_ = 30;
            else
                popEvent.pageType_ = 3;
            // Posts the popup request to the event manager. Nothing happens when the list is
            // empty.
            EventManager.getInstance().postEvent(0, popEvent, context);
        }
    }

	public boolean getParagraphPostParams(LinkeHashMap postParams) {
		AttributeSet attr = this.getAttributes();
		// A disabled control adds nothing to the post but still returns true, as do all the other
		// exits.
		boolean disabled = attr.getAttribute_Bool(HtmlConst.ATTR_DISABLED, false);
		if(disabled) {
			return true;
		}
		String name = attr.getAttribute_Str(HtmlConst.ATTR_NAME, "");
		String value = attr.getAttribute_Str(HtmlConst.ATTR_VALUE, "");
		if(name.length()>0){
			// Strips the display-text suffix, so "a.@%#*Apple" is posted as "a". A disabled
			// selected option is not posted, and neither is a control without a name.
			int index = value.indexOf(".@%#*");
			if(index >=0)
				value = value.substring(0, index);
			if(optionsList != null  && selectedIndex >=0 && selectedIndex < optionsList.size()){
				Option seloption = optionsList.get(selectedIndex);
				if(seloption != null && seloption.optionDisabled){
					return true;
				}
			}
			postParams.put(name, value);
		}
		return true;
	}
	/*
	>*    
	>*    设置列表数据长度
	>>    Sets length of the list data
	>*/
	public void setLength(int length){
	   // Removes entries from the tail until the list holds length entries. A length at or above
	   // the current size removes nothing.
	   for(int i = optionsList.size(); i> length; i--){
	       optionsList.remove(i-1);
	   }
	   // A trimmed-off selection moves to the first option, and the value with it.
	   if(selectedIndex >= optionsList.size())
	       setValueBySelectedIndex(0);
	   // If the list was emptied, setValueBySelectedIndex(0) fails its range check and only clears
	   // the value.
	   if(isVisible_) invalidate();
	}
	/*
	>*    
	>*    添加Option到List中
	>>    Adds option to the list 
	>*/
	public boolean add(Option option, int index){
	   // Any negative index, or one at or past the end of the list, appends the option. Neither
	   // ATTR_VALUE nor strOptions is updated here.
	   if(index <= -1) index = -1;
	  
	   Option joption;
	 
	   if(option != null){
	       joption = option;
	       if(index != -1 && index < optionsList.size()){
	       	 // Inserting at or before the selected row moves selectedIndex with its option. For
	       	 // example, with index 2 selected, inserting at 1 makes it 3.
	       	 optionsList.add(index, joption);
	       	 if(index<=selectedIndex)
	       		 selectedIndex++;
	       }else {
	           optionsList.add(joption);
	       }
	       if(isVisible_){
	    	   // A new layout is needed only when a multi-row list now has more options than
	    	   // visible rows. Otherwise a repaint is enough.
	    	   if(itemSize > 1&&(itemSize < optionsList.size())){
	    		   preferenceChanged(null, true, true);
	    	   }else{
	    		   invalidate();   
	    	   }
	       }
	       return true;
	   }else{
	       return false;
	   }
	}
	/*
	>*    
	>*    移除List中指定的Option 
	>>    Removes a specified option 
	>*/
	public boolean remove(int index){
	   if(index >= 0 && index < optionsList.size()){
	       optionsList.remove(index);
	       // Removing the last option returns early and leaves selectedIndex unchanged.
	       if(optionsList.size() == 0)
	           return true;
	       // The selection moves to the first option still flagged, or to 0 when none is flagged.
	       selectedIndex = 0;
	       Option option;
	       for(int i = 0; i < optionsList.size(); i++){
	           option = optionsList.get(i);
	           if(option.optionSelected){
	               selectedIndex = i;
	                break;
	            }
	        }

	        // A one-row control rewrites the value in the "value.@%#*text" form for the new
	        // selection.
	        if(itemSize <= 1){
	        	option = optionsList.get(selectedIndex);
	            StringBuffer val_text = new StringBuffer();
	            val_text.append(option.optionValue).append(".@%#*");
	            val_text.append(option.optionText);

	            AttributeSet set = this.getAttributes();
	            set.setAttribute(HtmlConst.ATTR_VALUE, val_text.toString());
	        }
	        if(optionsList.size() >= itemSize)
	        	preferenceChanged(null, true, true);
	        else invalidate();
	        return true;
	    }else{
	        return false;
	    }
	}
	public void dispose(){
	    // Lists are cleared and set to null only when non-empty. An empty list is kept as it is.
	    if(!optionsList.isEmpty()){
	       optionsList.clear();
	       optionsList = null;
	    }
	    if(!strOptions.isEmpty()){
	        strOptions.clear();
	        strOptions = null;
	    }
	}

	public void setValueBySelectedIndex(int mySelect) {
		// In single mode, selecting an option clears the other flags. In multiple mode the flag is
		// added to those already set. An option with empty text, such as a padding row, or an
		// out-of-range index clears the value attribute instead.
		if(mySelect >= 0 && mySelect < optionsList.size()){
			selectedIndex = mySelect;
			Option seloption = optionsList.get(mySelect);
			if(seloption.optionText != null && seloption.optionText.length() > 0){
				clearAllSimpleOptionSelectedStatus();
				seloption.optionSelected = true;
				setValueBySelectList();
			}else
				this.getAttributes().setAttribute(HtmlConst.ATTR_VALUE, "");
		}else{
			this.getAttributes().setAttribute(HtmlConst.ATTR_VALUE, "");
		}
	}
	
	public String getValue(){
		// Reading has side effects: the flags and the attribute are rebuilt from selectedIndex. A
		// "value.@%#*text" string set earlier becomes the plain joined value, and an index of -1
		// returns "".
		setValueBySelectedIndex(selectedIndex);
		value_ = this.getAttributes().getAttribute_Str(HtmlConst.ATTR_VALUE, "");
		return value_;
	}
	
	public void setValue(String value){
		if (value != null) {
			boolean  isFoundValue  = false ;
			// Selects the first option whose value equals the argument. When nothing matches, the
			// index and the value stay as they were, but the control is still repainted. The
			// option flags are not updated.
			for(int i = 0; i < optionsList.size(); i++){
				 String optionValue  = optionsList.get(i).optionValue ;
				if(value.equals(optionValue)){
					selectedIndex  = i;
					isFoundValue = true ;
					break;
				} 
			}
			if(isFoundValue){
				 value_ = value;
				 this.getAttributes().setAttribute(HtmlConst.ATTR_VALUE,value_);
			} 
			invalidate();
		}
	}

	/**
	 * Restores a selection from the decimal index string produced by getCacheValue. For example,
	 * "2" on a three-option list selects index 2 and stores that option's plain value. Text that
	 * is not a valid index is ignored.
	 */
	@Override
	public void setCacheValue(String text) {
		if(null!= text && text.length()>0){
			int index = Utils.parseToInt(text, -1) ;
			if(index >= 0 && index < optionsList.size()){
				Option option = optionsList.get(index);
				selectedIndex  =  index ;
				value_ = option.optionValue;
				AttributeSet set = this.getAttributes();
				set.setAttribute(HtmlConst.ATTR_VALUE,
						value_);
				invalidate();
			}
		}
	}

	/**
	 * Saves the selected index as a decimal string, which can be "-1" during a multi-row pen down.
	 */
	@Override
	public String getCacheValue() {
		return selectedIndex +"";
	}

}
