package com.quatefen.dprofiler;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int circleCrop=0x7f04007b;
        public static final int imageAspectRatio=0x7f0400ff;
        public static final int imageAspectRatioAdjust=0x7f040100;
        public static final int adSize=0x7f040022;
        public static final int adSizes=0x7f040023;
        public static final int adUnitId=0x7f040024;
        public static final int buttonSize=0x7f040057;
        public static final int colorScheme=0x7f040092;
        public static final int scopeUris=0x7f040162;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark=0x7f06003e;
        public static final int common_google_signin_btn_text_dark_default=0x7f06003f;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f060040;
        public static final int common_google_signin_btn_text_dark_focused=0x7f060041;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f060042;
        public static final int common_google_signin_btn_text_light=0x7f060043;
        public static final int common_google_signin_btn_text_light_default=0x7f060044;
        public static final int common_google_signin_btn_text_light_disabled=0x7f060045;
        public static final int common_google_signin_btn_text_light_focused=0x7f060046;
        public static final int common_google_signin_btn_text_light_pressed=0x7f060047;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone=0x7f0800ae;
        public static final int common_google_signin_btn_icon_dark=0x7f0800af;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f0800b0;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f0800b1;
        public static final int common_google_signin_btn_icon_light=0x7f0800b4;
        public static final int common_google_signin_btn_icon_light_focused=0x7f0800b5;
        public static final int common_google_signin_btn_icon_light_normal=0x7f0800b6;
        public static final int common_google_signin_btn_text_dark=0x7f0800b8;
        public static final int common_google_signin_btn_text_dark_focused=0x7f0800b9;
        public static final int common_google_signin_btn_text_dark_normal=0x7f0800ba;
        public static final int common_google_signin_btn_text_light=0x7f0800bd;
        public static final int common_google_signin_btn_text_light_focused=0x7f0800be;
        public static final int common_google_signin_btn_text_light_normal=0x7f0800bf;
    }
    public static final class id {
        public static final int ScrollView=0x7f090006;
        public static final int ad_body=0x7f09001e;
        public static final int ad_img=0x7f09001f;
        public static final int ad_layout=0x7f090020;
        public static final int ad_title=0x7f090021;
        public static final int adjust_height=0x7f090023;
        public static final int adjust_width=0x7f090024;
        public static final int auto=0x7f09002c;
        public static final int bottom_description=0x7f09004a;
        public static final int bottom_text=0x7f09004b;
        public static final int bottom_text_margin=0x7f09004c;
        public static final int center=0x7f0900ba;
        public static final int close_btn=0x7f0900f1;
        public static final int container=0x7f0900f3;
        public static final int dark=0x7f0900fc;
        public static final int datetime=0x7f0900fe;
        public static final int description=0x7f090108;
        public static final int description_margin=0x7f090109;
        public static final int icon_only=0x7f09013d;
        public static final int image=0x7f09013f;
        public static final int iv_samune=0x7f09015b;
        public static final int light=0x7f090186;
        public static final int location=0x7f09019a;
        public static final int none=0x7f0901b4;
        public static final int normal=0x7f0901b5;
        public static final int personalize_ad=0x7f0901c3;
        public static final int radio=0x7f0901cf;
        public static final int slide=0x7f090233;
        public static final int standard=0x7f090242;
        public static final int text=0x7f090255;
        public static final int text2=0x7f090256;
        public static final int title=0x7f090265;
        public static final int toolbar=0x7f090268;
        public static final int top_text=0x7f09026b;
        public static final int top_text2=0x7f09026c;
        public static final int top_title=0x7f09026d;
        public static final int tv_line_1=0x7f090276;
        public static final int tv_line_2=0x7f090277;
        public static final int tv_line_3=0x7f090278;
        public static final int wide=0x7f0902d9;
        public static final int wrap_content=0x7f0902db;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0a0008;
    }
    public static final class layout {
        public static final int activity_personalize_ad=0x7f0c001f;
        public static final int content_personalize_ad=0x7f0c0050;
        public static final int dialog_personalize_ad=0x7f0c0072;
        public static final int layout_normal_admob=0x7f0c00ac;
        public static final int layout_normal_luxa=0x7f0c00ad;
        public static final int recommend_item_list_recommend_large=0x7f0c00d0;
        public static final int recommend_item_list_recommend_middle=0x7f0c00d1;
        public static final int recommend_item_list_recommend_small=0x7f0c00d2;
    }
    public static final class string {
        public static final int accept=0x7f100028;
        public static final int common_google_play_services_enable_button=0x7f1001d2;
        public static final int common_google_play_services_enable_text=0x7f1001d3;
        public static final int common_google_play_services_enable_title=0x7f1001d4;
        public static final int common_google_play_services_install_button=0x7f1001d5;
        public static final int common_google_play_services_install_title=0x7f1001d7;
        public static final int common_google_play_services_notification_ticker=0x7f1001d8;
        public static final int common_google_play_services_unknown_issue=0x7f1001d9;
        public static final int common_google_play_services_unsupported_text=0x7f1001da;
        public static final int common_google_play_services_update_button=0x7f1001db;
        public static final int common_google_play_services_update_text=0x7f1001dc;
        public static final int common_google_play_services_update_title=0x7f1001dd;
        public static final int common_google_play_services_updating_text=0x7f1001de;
        public static final int common_google_play_services_wear_update_text=0x7f1001df;
        public static final int common_open_on_phone=0x7f1001e0;
        public static final int common_signin_button_text=0x7f1001e1;
        public static final int common_signin_button_text_long=0x7f1001e2;
        public static final int create_calendar_message=0x7f1001fc;
        public static final int create_calendar_title=0x7f1001fd;
        public static final int debug_menu_ad_information=0x7f100202;
        public static final int debug_menu_creative_preview=0x7f100203;
        public static final int debug_menu_title=0x7f100204;
        public static final int debug_menu_troubleshooting=0x7f100205;
        public static final int decline=0x7f100206;
        public static final int dprofiler_search_api_path=0x7f100221;
        public static final int store_picture_message=0x7f10099f;
        public static final int store_picture_title=0x7f1009a0;
    }
    public static final class style {
        public static final int Theme_IAPTheme=0x7f110166;
    }
    public static final class styleable {
        /** Attributes that can be used with a SignInButton.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #SignInButton_buttonSize com.quatefen.dprofiler:buttonSize}</code></td><td></td></tr>
         <tr><td><code>{@link #SignInButton_colorScheme com.quatefen.dprofiler:colorScheme}</code></td><td></td></tr>
         <tr><td><code>{@link #SignInButton_scopeUris com.quatefen.dprofiler:scopeUris}</code></td><td></td></tr>
         </table>
         @see #SignInButton_buttonSize
         @see #SignInButton_colorScheme
         @see #SignInButton_scopeUris
         */
        public static final int[] SignInButton={
            0x7f040057, 0x7f040092, 0x7f040162
        };
        /**
          <p>This symbol is the offset where the {@link com.quatefen.dprofiler.R.attr#buttonSize}
          attribute's value can be found in the {@link #SignInButton} array.

          @attr name com.quatefen.dprofiler:buttonSize
        */
        public static final int SignInButton_buttonSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.quatefen.dprofiler.R.attr#colorScheme}
          attribute's value can be found in the {@link #SignInButton} array.

          @attr name com.quatefen.dprofiler:colorScheme
        */
        public static final int SignInButton_colorScheme = 1;
        /**
          <p>This symbol is the offset where the {@link com.quatefen.dprofiler.R.attr#scopeUris}
          attribute's value can be found in the {@link #SignInButton} array.

          @attr name com.quatefen.dprofiler:scopeUris
        */
        public static final int SignInButton_scopeUris = 2;
        /** Attributes that can be used with a LoadingImageView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #LoadingImageView_circleCrop com.quatefen.dprofiler:circleCrop}</code></td><td></td></tr>
         <tr><td><code>{@link #LoadingImageView_imageAspectRatio com.quatefen.dprofiler:imageAspectRatio}</code></td><td></td></tr>
         <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust com.quatefen.dprofiler:imageAspectRatioAdjust}</code></td><td></td></tr>
         </table>
         @see #LoadingImageView_circleCrop
         @see #LoadingImageView_imageAspectRatio
         @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView={
            0x7f04007b, 0x7f0400ff, 0x7f040100
        };
        /**
          <p>This symbol is the offset where the {@link com.quatefen.dprofiler.R.attr#circleCrop}
          attribute's value can be found in the {@link #LoadingImageView} array.

          @attr name com.quatefen.dprofiler:circleCrop
        */
        public static final int LoadingImageView_circleCrop = 0;
        /**
          <p>This symbol is the offset where the {@link com.quatefen.dprofiler.R.attr#imageAspectRatio}
          attribute's value can be found in the {@link #LoadingImageView} array.

          @attr name com.quatefen.dprofiler:imageAspectRatio
        */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
          <p>This symbol is the offset where the {@link com.quatefen.dprofiler.R.attr#imageAspectRatioAdjust}
          attribute's value can be found in the {@link #LoadingImageView} array.

          @attr name com.quatefen.dprofiler:imageAspectRatioAdjust
        */
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        /** Attributes that can be used with a AdsAttrs.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #AdsAttrs_adSize com.quatefen.dprofiler:adSize}</code></td><td></td></tr>
         <tr><td><code>{@link #AdsAttrs_adSizes com.quatefen.dprofiler:adSizes}</code></td><td></td></tr>
         <tr><td><code>{@link #AdsAttrs_adUnitId com.quatefen.dprofiler:adUnitId}</code></td><td></td></tr>
         </table>
         @see #AdsAttrs_adSize
         @see #AdsAttrs_adSizes
         @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs={
            0x7f040022, 0x7f040023, 0x7f040024
        };
        /**
          <p>This symbol is the offset where the {@link com.quatefen.dprofiler.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.

          @attr name com.quatefen.dprofiler:adSize
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.quatefen.dprofiler.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.

          @attr name com.quatefen.dprofiler:adSizes
        */
        public static final int AdsAttrs_adSizes = 1;
        /**
          <p>This symbol is the offset where the {@link com.quatefen.dprofiler.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.

          @attr name com.quatefen.dprofiler:adUnitId
        */
        public static final int AdsAttrs_adUnitId = 2;
    };
}
