package com.google.android.gms.appindexing;

public final class R {
  public static final class attr {
    public static final int circleCrop = 0x7f010036;
    public static final int imageAspectRatio = 0x7f010035;
    public static final int imageAspectRatioAdjust = 0x7f010034;
  }

  public static final class color {
    public static final int common_action_bar_splitter = 0x7f0c0016;
    public static final int common_signin_btn_dark_text_default = 0x7f0c0017;
    public static final int common_signin_btn_dark_text_disabled = 0x7f0c0018;
    public static final int common_signin_btn_dark_text_focused = 0x7f0c0019;
    public static final int common_signin_btn_dark_text_pressed = 0x7f0c001a;
    public static final int common_signin_btn_default_background = 0x7f0c001b;
    public static final int common_signin_btn_light_text_default = 0x7f0c001c;
    public static final int common_signin_btn_light_text_disabled = 0x7f0c001d;
    public static final int common_signin_btn_light_text_focused = 0x7f0c001e;
    public static final int common_signin_btn_light_text_pressed = 0x7f0c001f;
    public static final int common_signin_btn_text_dark = 0x7f0c0052;
    public static final int common_signin_btn_text_light = 0x7f0c0053;
  }

  public static final class drawable {
    public static final int common_full_open_on_phone = 0x7f020042;
    public static final int common_ic_googleplayservices = 0x7f020043;
  }

  public static final class id {
    public static final int adjust_height = 0x7f0d001b;
    public static final int adjust_width = 0x7f0d001c;
    public static final int none = 0x7f0d000e;
    public static final int normal = 0x7f0d000a;
    public static final int wrap_content = 0x7f0d0022;
  }

  public static final class integer {
    public static final int google_play_services_version = 0x7f0b0004;
  }

  public static final class raw {
  }

  public static final class string {
    public static final int auth_google_play_services_client_facebook_display_name = 0x7f070032;
    public static final int auth_google_play_services_client_google_display_name = 0x7f070033;
    public static final int common_android_wear_notification_needs_update_text = 0x7f070011;
    public static final int common_android_wear_update_text = 0x7f070012;
    public static final int common_android_wear_update_title = 0x7f070013;
    public static final int common_google_play_services_api_unavailable_text = 0x7f070014;
    public static final int common_google_play_services_enable_button = 0x7f070015;
    public static final int common_google_play_services_enable_text = 0x7f070016;
    public static final int common_google_play_services_enable_title = 0x7f070017;
    public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f070018;
    public static final int common_google_play_services_install_button = 0x7f070019;
    public static final int common_google_play_services_install_text_phone = 0x7f07001a;
    public static final int common_google_play_services_install_text_tablet = 0x7f07001b;
    public static final int common_google_play_services_install_title = 0x7f07001c;
    public static final int common_google_play_services_invalid_account_text = 0x7f07001d;
    public static final int common_google_play_services_invalid_account_title = 0x7f07001e;
    public static final int common_google_play_services_needs_enabling_title = 0x7f07001f;
    public static final int common_google_play_services_network_error_text = 0x7f070020;
    public static final int common_google_play_services_network_error_title = 0x7f070021;
    public static final int common_google_play_services_notification_needs_update_title = 0x7f070022;
    public static final int common_google_play_services_notification_ticker = 0x7f070023;
    public static final int common_google_play_services_sign_in_failed_text = 0x7f070024;
    public static final int common_google_play_services_sign_in_failed_title = 0x7f070025;
    public static final int common_google_play_services_unknown_issue = 0x7f070026;
    public static final int common_google_play_services_unsupported_text = 0x7f070027;
    public static final int common_google_play_services_unsupported_title = 0x7f070028;
    public static final int common_google_play_services_update_button = 0x7f070029;
    public static final int common_google_play_services_update_text = 0x7f07002a;
    public static final int common_google_play_services_update_title = 0x7f07002b;
    public static final int common_google_play_services_updating_text = 0x7f07002c;
    public static final int common_google_play_services_updating_title = 0x7f07002d;
    public static final int common_open_on_phone = 0x7f07002e;
  }

  public static final class style {
  }

  public static final class styleable {
    public static final int[] LoadingImageView = { 0x7f010034, 0x7f010035, 0x7f010036 };
    public static final int LoadingImageView_circleCrop = 2;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
  }
}
