package com.dianping.portal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
	public static final class attr {
		public static final int font=0x7f0101df;
		
		public static final int fontProviderAuthority=0x7f0101d8;
		
		public static final int fontProviderCerts=0x7f0101db;
		
		public static final int fontProviderFetchStrategy=0x7f0101dc;
		
		public static final int fontProviderFetchTimeout=0x7f0101dd;
		
		public static final int fontProviderPackage=0x7f0101d9;
		
		public static final int fontProviderQuery=0x7f0101da;
		
		public static final int fontStyle=0x7f0101de;
		
		public static final int fontWeight=0x7f0101e0;
		
	 }
	public static final class id {
		public static final int action0=0x7f0f02dd;
		
		public static final int action_container=0x7f0f02da;
		
		public static final int action_divider=0x7f0f02e0;
		
		public static final int action_image=0x7f0f02db;
		
		public static final int action_text=0x7f0f02dc;
		
		public static final int actions=0x7f0f02e7;
		
		public static final int async=0x7f0f00df;
		
		public static final int blocking=0x7f0f00e0;
		
		public static final int cancel_action=0x7f0f02de;
		
		public static final int chronometer=0x7f0f02e4;
		
		public static final int end_padder=0x7f0f02ea;
		
		public static final int forever=0x7f0f00e1;
		
		public static final int icon=0x7f0f0135;
		
		public static final int icon_group=0x7f0f02e8;
		
		public static final int info=0x7f0f02e5;
		
		public static final int italic=0x7f0f00e2;
		
		public static final int line1=0x7f0f003c;
		
		public static final int line3=0x7f0f003d;
		
		public static final int media_actions=0x7f0f02df;
		
		public static final int normal=0x7f0f00a7;
		
		public static final int notification_background=0x7f0f02e6;
		
		public static final int notification_main_column=0x7f0f02e2;
		
		public static final int notification_main_column_container=0x7f0f02e1;
		
		public static final int right_icon=0x7f0f02e9;
		
		public static final int right_side=0x7f0f012b;
		
		public static final int status_bar_latest_event_content=0x7f0f022d;
		
		public static final int text=0x7f0f0058;
		
		public static final int text2=0x7f0f0059;
		
		public static final int time=0x7f0f02e3;
		
		public static final int title=0x7f0f005c;
		
	}
	public static final class layout {
		public static final int notification_action=0x7f0400aa;
		
		public static final int notification_action_tombstone=0x7f0400ab;
		
		public static final int notification_media_action=0x7f0400ac;
		
		public static final int notification_media_cancel_action=0x7f0400ad;
		
		public static final int notification_template_big_media=0x7f0400ae;
		
		public static final int notification_template_big_media_custom=0x7f0400af;
		
		public static final int notification_template_big_media_narrow=0x7f0400b0;
		
		public static final int notification_template_big_media_narrow_custom=0x7f0400b1;
		
		public static final int notification_template_custom_big=0x7f0400b2;
		
		public static final int notification_template_icon_group=0x7f0400b3;
		
		public static final int notification_template_lines_media=0x7f0400b4;
		
		public static final int notification_template_media=0x7f0400b5;
		
		public static final int notification_template_media_custom=0x7f0400b6;
		
		public static final int notification_template_part_chronometer=0x7f0400b7;
		
		public static final int notification_template_part_time=0x7f0400b8;
		
	}
	public static final class drawable {
		public static final int notification_action_background=0x7f0201df;
		
		public static final int notification_bg=0x7f0201e0;
		
		public static final int notification_bg_low=0x7f0201e1;
		
		public static final int notification_bg_low_normal=0x7f0201e2;
		
		public static final int notification_bg_low_pressed=0x7f0201e3;
		
		public static final int notification_bg_normal=0x7f0201e4;
		
		public static final int notification_bg_normal_pressed=0x7f0201e5;
		
		public static final int notification_icon_background=0x7f0201e6;
		
		public static final int notification_template_icon_bg=0x7f0203d5;
		
		public static final int notification_template_icon_low_bg=0x7f0203d6;
		
		public static final int notification_tile_bg=0x7f0201e7;
		
		public static final int notify_panel_notification_icon_bg=0x7f0201e8;
		
	}
	public static final class dimen {
		public static final int compat_button_inset_horizontal_material=0x7f0a00a1;
		
		public static final int compat_button_inset_vertical_material=0x7f0a00a2;
		
		public static final int compat_button_padding_horizontal_material=0x7f0a00a3;
		
		public static final int compat_button_padding_vertical_material=0x7f0a00a4;
		
		public static final int compat_control_corner_material=0x7f0a00a5;
		
		public static final int notification_action_icon_size=0x7f0a00fb;
		
		public static final int notification_action_text_size=0x7f0a00fc;
		
		public static final int notification_big_circle_margin=0x7f0a00fd;
		
		public static final int notification_content_margin_start=0x7f0a001e;
		
		public static final int notification_large_icon_height=0x7f0a00fe;
		
		public static final int notification_large_icon_width=0x7f0a00ff;
		
		public static final int notification_main_column_padding_top=0x7f0a001f;
		
		public static final int notification_media_narrow_margin=0x7f0a0020;
		
		public static final int notification_right_icon_size=0x7f0a0100;
		
		public static final int notification_right_side_padding_top=0x7f0a001c;
		
		public static final int notification_small_icon_background_padding=0x7f0a0101;
		
		public static final int notification_small_icon_size_as_large=0x7f0a0102;
		
		public static final int notification_subtext_size=0x7f0a0103;
		
		public static final int notification_top_pad=0x7f0a0104;
		
		public static final int notification_top_pad_large_text=0x7f0a0105;
		
	}
	public static final class style {
		public static final int TextAppearance_Compat_Notification=0x7f0b008f;
		
		public static final int TextAppearance_Compat_Notification_Info=0x7f0b0090;
		
		public static final int TextAppearance_Compat_Notification_Info_Media=0x7f0b0091;
		
		public static final int TextAppearance_Compat_Notification_Line2=0x7f0b0167;
		
		public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f0b0168;
		
		public static final int TextAppearance_Compat_Notification_Media=0x7f0b0092;
		
		public static final int TextAppearance_Compat_Notification_Time=0x7f0b0093;
		
		public static final int TextAppearance_Compat_Notification_Time_Media=0x7f0b0094;
		
		public static final int TextAppearance_Compat_Notification_Title=0x7f0b0095;
		
		public static final int TextAppearance_Compat_Notification_Title_Media=0x7f0b0096;
		
		public static final int Widget_Compat_NotificationActionContainer=0x7f0b0099;
		
		public static final int Widget_Compat_NotificationActionText=0x7f0b009a;
		
	}
	public static final class string {
		public static final int app_name=0x7f090057;
        
        public static final int status_bar_notification_info_overflow=0x7f090014;
		
	}
	public static final class integer {
		public static final int cancel_button_image_alpha=0x7f0d0005;
        
        public static final int status_bar_notification_info_maxnum=0x7f0d0012;
		
	}
	public static final class color {
		public static final int notification_action_color_filter=0x7f0e0000;
		
		public static final int notification_icon_bg_color=0x7f0e00fd;
		
		public static final int notification_material_background_media_default_color=0x7f0e00fe;
		
		public static final int primary_text_default_material_dark=0x7f0e014a;
		
		public static final int ripple_material_light=0x7f0e0163;
		
		public static final int secondary_text_default_material_dark=0x7f0e0168;
		
		public static final int secondary_text_default_material_light=0x7f0e0169;
		
	}
	public static final class styleable {
        public static final int[] FontFamily = { 0x7f0101d8, 0x7f0101d9, 0x7f0101da, 0x7f0101db, 0x7f0101dc, 0x7f0101dd };
		/**
		  <p>This symbol is the offset where the {@link com.dianping.portal.R.attr#fontProviderAuthority}
		  attribute's value can be found in the {@link #FontFamily} array.


		  @attr name com.dianping.portal:fontProviderAuthority
		*/
		public static final int FontFamily_fontProviderAuthority = 0;
		/**
		  <p>This symbol is the offset where the {@link com.dianping.portal.R.attr#fontProviderCerts}
		  attribute's value can be found in the {@link #FontFamily} array.


		  @attr name com.dianping.portal:fontProviderCerts
		*/
		public static final int FontFamily_fontProviderCerts = 3;
		/**
		  <p>This symbol is the offset where the {@link com.dianping.portal.R.attr#fontProviderFetchStrategy}
		  attribute's value can be found in the {@link #FontFamily} array.


		  @attr name com.dianping.portal:fontProviderFetchStrategy
		*/
		public static final int FontFamily_fontProviderFetchStrategy = 4;
		/**
		  <p>This symbol is the offset where the {@link com.dianping.portal.R.attr#fontProviderFetchTimeout}
		  attribute's value can be found in the {@link #FontFamily} array.


		  @attr name com.dianping.portal:fontProviderFetchTimeout
		*/
		public static final int FontFamily_fontProviderFetchTimeout = 5;
		/**
		  <p>This symbol is the offset where the {@link com.dianping.portal.R.attr#fontProviderPackage}
		  attribute's value can be found in the {@link #FontFamily} array.


		  @attr name com.dianping.portal:fontProviderPackage
		*/
		public static final int FontFamily_fontProviderPackage = 1;
		/**
		  <p>This symbol is the offset where the {@link com.dianping.portal.R.attr#fontProviderQuery}
		  attribute's value can be found in the {@link #FontFamily} array.


		  @attr name com.dianping.portal:fontProviderQuery
		*/
		public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = { 0x7f0101de, 0x7f0101df, 0x7f0101e0 };
		/**
		  <p>This symbol is the offset where the {@link com.dianping.portal.R.attr#font}
		  attribute's value can be found in the {@link #FontFamilyFont} array.


		  @attr name com.dianping.portal:font
		*/
		public static final int FontFamilyFont_font = 1;
		/**
		  <p>This symbol is the offset where the {@link com.dianping.portal.R.attr#fontStyle}
		  attribute's value can be found in the {@link #FontFamilyFont} array.


		  @attr name com.dianping.portal:fontStyle
		*/
		public static final int FontFamilyFont_fontStyle = 0;
		/**
		  <p>This symbol is the offset where the {@link com.dianping.portal.R.attr#fontWeight}
		  attribute's value can be found in the {@link #FontFamilyFont} array.


		  @attr name com.dianping.portal:fontWeight
		*/
		public static final int FontFamilyFont_fontWeight = 2;
	}
	public static final class bool {
		public static final int abc_action_bar_embed_tabs=0x7f0c0000;
		
	}
}
