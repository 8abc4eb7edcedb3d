package com.telsalix;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130772219;
        public static final int circleCrop = 2130772185;
        public static final int colorScheme = 2130772220;
        public static final int imageAspectRatio = 2130772184;
        public static final int imageAspectRatioAdjust = 2130772183;
        public static final int scopeUris = 2130772221;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131492990;
        public static final int common_google_signin_btn_text_dark_default = 2131492906;
        public static final int common_google_signin_btn_text_dark_disabled = 2131492907;
        public static final int common_google_signin_btn_text_dark_focused = 2131492908;
        public static final int common_google_signin_btn_text_dark_pressed = 2131492909;
        public static final int common_google_signin_btn_text_light = 2131492991;
        public static final int common_google_signin_btn_text_light_default = 2131492910;
        public static final int common_google_signin_btn_text_light_disabled = 2131492911;
        public static final int common_google_signin_btn_text_light_focused = 2131492912;
        public static final int common_google_signin_btn_text_light_pressed = 2131492913;
        public static final int common_google_signin_btn_tint = 2131492992;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837615;
        public static final int common_google_signin_btn_icon_dark = 2130837616;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837617;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837618;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837619;
        public static final int common_google_signin_btn_icon_disabled = 2130837620;
        public static final int common_google_signin_btn_icon_light = 2130837621;
        public static final int common_google_signin_btn_icon_light_focused = 2130837622;
        public static final int common_google_signin_btn_icon_light_normal = 2130837623;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837624;
        public static final int common_google_signin_btn_text_dark = 2130837625;
        public static final int common_google_signin_btn_text_dark_focused = 2130837626;
        public static final int common_google_signin_btn_text_dark_normal = 2130837627;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837628;
        public static final int common_google_signin_btn_text_disabled = 2130837629;
        public static final int common_google_signin_btn_text_light = 2130837630;
        public static final int common_google_signin_btn_text_light_focused = 2130837631;
        public static final int common_google_signin_btn_text_light_normal = 2130837632;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837633;
        public static final int googleg_disabled_color_18 = 2130837641;
        public static final int googleg_standard_color_18 = 2130837642;
    }

    public static final class id {
        public static final int adjust_height = 2131558446;
        public static final int adjust_width = 2131558447;
        public static final int auto = 2131558467;
        public static final int dark = 2131558468;
        public static final int icon_only = 2131558464;
        public static final int light = 2131558469;
        public static final int none = 2131558418;
        public static final int standard = 2131558465;
        public static final int wide = 2131558466;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131623939;
    }

    public static final class string {
        public static final int app_name = 2131230816;
        public static final int common_google_play_services_enable_button = 2131230756;
        public static final int common_google_play_services_enable_text = 2131230757;
        public static final int common_google_play_services_enable_title = 2131230758;
        public static final int common_google_play_services_install_button = 2131230759;
        public static final int common_google_play_services_install_text = 2131230760;
        public static final int common_google_play_services_install_title = 2131230761;
        public static final int common_google_play_services_notification_ticker = 2131230762;
        public static final int common_google_play_services_unknown_issue = 2131230763;
        public static final int common_google_play_services_unsupported_text = 2131230764;
        public static final int common_google_play_services_update_button = 2131230765;
        public static final int common_google_play_services_update_text = 2131230766;
        public static final int common_google_play_services_update_title = 2131230767;
        public static final int common_google_play_services_updating_text = 2131230768;
        public static final int common_google_play_services_wear_update_text = 2131230769;
        public static final int common_open_on_phone = 2131230770;
        public static final int common_signin_button_text = 2131230771;
        public static final int common_signin_button_text_long = 2131230772;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = { 2130772183, 2130772184, 2130772185 };
        public static final int[] SignInButton = { 2130772219, 2130772220, 2130772221 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class xml {
        public static final int remote_config_defaults = 2131099650;
    }
}
