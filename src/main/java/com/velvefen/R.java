package com.velvefen;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int clear_history = 0x7f090000;
    }
    public static final class attr {
        public static final int auto=0x7f010011;
        /**
         * 滑动菜单的偏移大小
         * <p>Must be a dimension value, which is a floating point number appended with a unit such as "14.5sp".
Available units are: px (pixels), dip (device independent pixels), sp (scaled pixels based on preferred font size), pt (points), in (inches), and mm (millimeters).
         */
        public static final int behindOffset=0x7f010003;
        /**
         * 滑动菜单滚动的返回值
         * <p>Must be a floating point value, such as "1.2".
         */
        public static final int behindScrollScale=0x7f010005;
        /**
         * 滑动菜单的宽度
         * <p>Must be a dimension value, which is a floating point number appended with a unit such as "14.5sp".
Available units are: px (pixels), dip (device independent pixels), sp (scaled pixels based on preferred font size), pt (points), in (inches), and mm (millimeters).
         */
        public static final int behindWidth=0x7f010004;
        public static final int colonEnabled=0x7f01000f;
        /**
         * 滑动菜单渐变度
         * <p>Must be a floating point value, such as "1.2".
         */
        public static final int fadeDegree=0x7f01000b;
        /**
         * 是否提供渐变效果
         * <p>Must be a boolean value, either "true" or "false".
         */
        public static final int fadeEnabled=0x7f01000a;
        public static final int hint=0x7f010010;
        public static final int leftTitle=0x7f01000e;
        /**
         * 滑动菜单选择效果的Drawable
         * <p>Must be a reference to another resource, in the form "@[+][package:]type:name" or to a theme attribute in the form "?[package:][type:]name".
         */
        public static final int selectorDrawable=0x7f01000d;
        /**
         * 是否在屏幕顶端时显示出来效果
         * <p>Must be a boolean value, either "true" or "false".
         */
        public static final int selectorEnabled=0x7f01000c;
        /**
         * 滑动菜单阴影的Drawable
         * <p>Must be a reference to another resource, in the form "@[+][package:]type:name" or to a theme attribute in the form "?[package:][type:]name".
         */
        public static final int shadowDrawable=0x7f010008;
        /**
         * 滑动菜单阴影的宽度
         * <p>Must be a dimension value, which is a floating point number appended with a unit such as "14.5sp".
Available units are: px (pixels), dip (device independent pixels), sp (scaled pixels based on preferred font size), pt (points), in (inches), and mm (millimeters).
         */
        public static final int shadowWidth=0x7f010009;
        /**
         * 是否可以通过滑动来出现SlidingMenu
         * <p>Must be one of the following constant values.<table>
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>margin</code></td><td>0</td><td></td></tr>
<tr><td><code>fullscreen</code></td><td>1</td><td></td></tr>
</table>
         */
        public static final int touchModeAbove=0x7f010006;
        /**
         * 是否可以通过滑动来隐藏SlidingMenu
         * <p>Must be one of the following constant values.<table>
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>margin</code></td><td>0</td><td></td></tr>
<tr><td><code>fullscreen</code></td><td>1</td><td></td></tr>
</table>
         */
        public static final int touchModeBehind=0x7f010007;
        /**
         * <p>Must be a reference to another resource, in the form "@[+][package:]type:name" or to a theme attribute in the form "?[package:][type:]name".
         */
        public static final int viewAbove=0x7f010001;
        /**
         * <p>Must be a reference to another resource, in the form "@[+][package:]type:name" or to a theme attribute in the form "?[package:][type:]name".
         */
        public static final int viewBehind=0x7f010002;
        /**
         * 滑动菜单libs中相应的属性        
         * <p>Must be one of the following constant values.<table>
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>left</code></td><td>0</td><td></td></tr>
<tr><td><code>right</code></td><td>1</td><td></td></tr>
<tr><td><code>left_right</code></td><td>2</td><td></td></tr>
</table>
         */
        public static final int mode=0x7f010000;
    }
    public static final class color {
        /** 自定义颜色        
 @color/transparent
         */
        public static final int transparent=0x7f050000;
        public static final int blue = 0x7f050001;
    }
    public static final class dimen {
        /** Default screen margins.        
 @dimen/activity_horizontal_margin
         */
        public static final int activity_horizontal_margin=0x7f060000;
        /** @dimen/activity_vertical_margin
         */
        public static final int activity_vertical_margin=0x7f060001;
        public static final int shadow_width = 0x7f060002;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ico_loading=0x7f020001;
        public static final int velvefen=0x7f020002;

        public static final int loading_bg=0x7f020003;
        public static final int loading_logo=0x7f020004;
        public static final int notifyicon=0x7f020005;
        public static final int progress_bar_horizontal=0x7f020006;
        public static final int transparent_background=0x7f020007;
    }
    public static final class id {
        public static final int auto_focus=0x7f070000;
        public static final int decode=0x7f070001;
        public static final int decode_failed=0x7f070002;
        public static final int decode_succeeded=0x7f070003;

        public static final int fullscreen=0x7f070008;
        public static final int left=0x7f070006;
        public static final int margin=0x7f070009;
        public static final int quit=0x7f070005;
        public static final int restart_preview=0x7f070004;
        public static final int right=0x7f070007;

        public static final int start_rel=0x7f07000e;
        public static final int webView1=0x7f07000d;
        public static final int progressBar1=0x7f07000c;
        public static final int textViewtest=0x7f07000f;

        public static final int main_liner=0x7f07000a;
        public static final int web_layout= 0x7f07000b;
		public static final int relativeLayout1=0x7f070011;
        public static final int flush_btn=0x7f070012;
        public static final int textView2=0x7f070010;
        public static final int error_textview=0x7f070013;

		public static final int main_progressBar=0x7f070017;
		public static final int my_profile_tracker=0x7f070018;
        public static final int albumButtom=0x7f070015;
        public static final int photographButton=0x7f070014;
        public static final int cancelButton=0x7f070016;

    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
		public static final int activity_start=0x7f030001;
        public static final int network_error=0x7f030002;
      	public static final int picture_select_dialog_view=0x7f030003;
        public static final int progress_horizontal = 0x7f030005;
        public static final int progress_circel =0x7f030004;
    }
    public static final class raw {
        public static final int incomingorder=0x7f040000;

    }
 

    public static final class string {
        public static final int app_name=0x7f080000;

        public static final int url_index=0x7f080001;
		public static final int url_updata=0x7f080002;
      	public static final int flush=0x7f080003;
      	public static final int error_desc=0x7f080004;
      	public static final int apikey=0x7f080005;
      	public static final int reportId=0x7f080006;
      	public static final int app_channel=0x7f080007;
        public static final int network_error=0x7f080008;
        public static final int photograph_upload=0x7f080009;
        public static final int album_upload=0x7f08000a;
        public static final int cancel_=0x7f08000b;
    }
 
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
        public static final int notitle=0x7f0a0002;
        public static final int activityTheme=0x7f0a0003;
    }
    public static final class styleable {
        /** 自定义编辑框libs中相应的属性           包含了style里面的自定义属性来源        
  @see #MyEditText_auto
  @see #MyEditText_colonEnabled
  @see #MyEditText_hint
  @see #MyEditText_leftTitle
         */
        public static final int[] MyEditText={
        	0x7f01000e,0x7f01000f, 0x7f010010,
        	0x7f010011
        };
        /**
          <p>This symbol is the offset where the {@link com.velvefen.R.attr#auto}
          attribute's value can be found in the {@link #MyEditText} array.
  
          
  <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
	 
  @attr name com.velvefen:auto        
          */
        public static final int MyEditText_auto=3;
        /**
          <p>This symbol is the offset where the {@link com.velvefen.R.attr#colonEnabled}
          attribute's value can be found in the {@link #MyEditText} array.
  
          
  <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
	 
  @attr name com.velvefen:colonEnabled        
          */
        public static final int MyEditText_colonEnabled=1;
        /**
          <p>This symbol is the offset where the {@link com.velvefen.R.attr#hint}
          attribute's value can be found in the {@link #MyEditText} array.
  
          
  <p>Must be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx' for a unicode character.
	 
  @attr name com.velvefen:hint        
          */
        public static final int MyEditText_hint=2;
        /**
          <p>This symbol is the offset where the {@link com.velvefen.R.attr#leftTitle}
          attribute's value can be found in the {@link #MyEditText} array.
  
          
  <p>Must be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx' for a unicode character.
	 
  @attr name com.velvefen:leftTitle        
          */
        public static final int MyEditText_leftTitle=0;
        /** 滑动菜单libs中相应的属性           包含了style里面的自定义属性来源        
  @see #SlidingMenu_behindOffset
  @see #SlidingMenu_behindScrollScale
  @see #SlidingMenu_behindWidth
  @see #SlidingMenu_fadeDegree
  @see #SlidingMenu_fadeEnabled
  @see #SlidingMenu_mode
  @see #SlidingMenu_selectorDrawable
  @see #SlidingMenu_selectorEnabled
  @see #SlidingMenu_shadowDrawable
  @see #SlidingMenu_shadowWidth
  @see #SlidingMenu_touchModeAbove
  @see #SlidingMenu_touchModeBehind
  @see #SlidingMenu_viewAbove
  @see #SlidingMenu_viewBehind
         */
        public static final int[] SlidingMenu={
        	0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
        	0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
        	0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
        	0x7f01000c, 0x7f01000d
        };
        /**
          
  <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>left</code></td><td>0</td><td></td></tr>
<tr><td><code>right</code></td><td>1</td><td></td></tr>
<tr><td><code>left_right</code></td><td>2</td><td></td></tr>
</table>
          @attr name com.velvefen:mode
        */
        public static final int SlidingMenu_mode=0;
        /**
          
  <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.</p>
          @attr name com.velvefen:viewAbove
        */
        public static final int SlidingMenu_viewAbove=1;
        /**
          
  <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.</p>
          @attr name com.velvefen:viewBehind
        */
        public static final int SlidingMenu_viewBehind=2;
        /**
          <p>This symbol is the offset where the {@link com.velvefen.R.attr#behindOffset}
          attribute's value can be found in the {@link #SlidingMenu} array.
  
          
  <p>Must be a dimension value, which
is a floating point number appended with a
unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dip (device
independent pixels), sp (scaled pixels based
on preferred font size), pt (points), in (inches),
and mm (millimeters).
	 
  @attr name com.velvefen:behindOffset        
          */
        public static final int SlidingMenu_behindOffset=3;
        /**
          <p>This symbol is the offset where the {@link com.velvefen.R.attr#behindWidth}
          attribute's value can be found in the {@link #SlidingMenu} array.
  
          
  <p>Must be a dimension value, which
is a floating point number appended with a
unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dip (device
independent pixels), sp (scaled pixels based
on preferred font size), pt (points), in (inches),
and mm (millimeters).
	 
  @attr name com.velvefen:behindWidth        
          */
        public static final int SlidingMenu_behindWidth=4;
        /**
          <p>This symbol is the offset where the {@link com.velvefen.R.attr#behindScrollScale}
          attribute's value can be found in the {@link #SlidingMenu} array.
  
          
  <p>Must be a floating point value, such as "<code>1.2</code>".	 
  @attr name com.velvefen:behindScrollScale        
          */
        public static final int SlidingMenu_behindScrollScale=5;
        /**
          <p>This symbol is the offset where the {@link com.velvefen.R.attr#touchModeAbove}
          attribute's value can be found in the {@link #SlidingMenu} array.
  
          
  <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>margin</code></td><td>0</td><td></td></tr>
<tr><td><code>fullscreen</code></td><td>1</td><td></td></tr>
</table>
	 
  @attr name com.velvefen:touchModeAbove        
          */
        public static final int SlidingMenu_touchModeAbove=6;
        /**
          <p>This symbol is the offset where the {@link com.velvefen.R.attr#touchModeBehind}
          attribute's value can be found in the {@link #SlidingMenu} array.
  
          
  <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>margin</code></td><td>0</td><td></td></tr>
<tr><td><code>fullscreen</code></td><td>1</td><td></td></tr>
</table>
	 
  @attr name com.velvefen:touchModeBehind        
          */
        public static final int SlidingMenu_touchModeBehind=7;
        /**
          <p>This symbol is the offset where the {@link com.velvefen.R.attr#shadowDrawable}
          attribute's value can be found in the {@link #SlidingMenu} array.
  
          
  <p>This may be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
	 
  @attr name com.velvefen:shadowDrawable        
          */
        public static final int SlidingMenu_shadowDrawable=8;
        /**
          <p>This symbol is the offset where the {@link com.velvefen.R.attr#shadowWidth}
          attribute's value can be found in the {@link #SlidingMenu} array.
  
          
  <p>Must be a dimension value, which
is a floating point number appended with a
unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dip (device
independent pixels), sp (scaled pixels based
on preferred font size), pt (points), in (inches),
and mm (millimeters).
	 
  @attr name com.velvefen:shadowWidth        
          */
        public static final int SlidingMenu_shadowWidth=9;
        /**
          <p>This symbol is the offset where the {@link com.velvefen.R.attr#fadeEnabled}
          attribute's value can be found in the {@link #SlidingMenu} array.
  
          
  <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
	 
  @attr name com.velvefen:fadeEnabled        
          */
        public static final int SlidingMenu_fadeEnabled=10;
        /**
          <p>This symbol is the offset where the {@link com.velvefen.R.attr#fadeDegree}
          attribute's value can be found in the {@link #SlidingMenu} array.
  
          
  <p>Must be a floating point value, such as "<code>1.2</code>".	 
  @attr name com.velvefen:fadeDegree        
          */
        public static final int SlidingMenu_fadeDegree=11;
        /**
          <p>This symbol is the offset where the {@link com.velvefen.R.attr#selectorEnabled}
          attribute's value can be found in the {@link #SlidingMenu} array.
  
          
  <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
	 
  @attr name com.velvefen:selectorEnabled        
          */
        public static final int SlidingMenu_selectorEnabled=12;
        /**
          <p>This symbol is the offset where the {@link com.velvefen.R.attr#selectorDrawable}
          attribute's value can be found in the {@link #SlidingMenu} array.
  
          
  <p>This may be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
	 
  @attr name com.velvefen:selectorDrawable        
          */
        public static final int SlidingMenu_selectorDrawable=13;
    }
}
