package com.zalvovel.uilib;

public final class R {
    public static final class anim {
        public static final int actionsheet_bg_in = 2130968576;
        public static final int actionsheet_bg_out = 2130968577;
        public static final int activity_in_left_right = 2130968578;
        public static final int activity_in_right_left_anim = 2130968579;
        public static final int activity_out_left_right_anim = 2130968580;
        public static final int activity_out_right_left = 2130968581;
    }

    public static final class color {
        public static final int pull_refresh_text_color = 2131165184;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;
    }

    public static final class drawable {
        public static final int framework_arrow_refresh_down = 2130837567;
        public static final int framework_message_bg = 2130837568;
        public static final int ic_launcher = 2130837578;
    }

    public static final class id {
        public static final int action_settings = 2131100128;
        public static final int framework_loding_imageView = 2131099998;
        public static final int framework_loding_layout = 2131099997;
        public static final int framework_loading_message = 2131099999;
        public static final int head_arrowImageView = 2131100001;
        public static final int head_contentLayout = 2131100000;
        public static final int head_lastUpdatedTextView = 2131100004;
        public static final int head_progressBar = 2131100002;
        public static final int head_tipsTextView = 2131100003;
        public static final int progressBar = 2131100005;
        public static final int prompt_textView = 2131100006;
    }

    public static final class layout {
        public static final int activity_main = 2130903068;
        public static final int fragment_pull_refresh_list_view = 2130903120;
        public static final int framework_loading_layout = 2130903121;
        public static final int framework_pull_refresh_head = 2130903122;
        public static final int framework_pull_refresh_load_more = 2130903123;
    }

    public static final class menu {
        public static final int main = 2131492865;
    }

    public static final class string {
        public static final int action_settings = 2131296257;
        public static final int app_name = 2131296256;
        public static final int cancel = 2131296266;
        public static final int framework_pull_refresh_last_updated = 2131296265;
        public static final int framework_pull_refresh_load_more = 2131296264;
        public static final int framework_pull_refresh_loading = 2131296263;
        public static final int framework_pull_refresh_loosen_refresh = 2131296260;
        public static final int framework_pull_refresh_pull_down_refresh = 2131296261;
        public static final int framework_pull_refresh_refreshing = 2131296262;
        public static final int load_server_failure = 2131296258;
        public static final int on_process = 2131296259;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361794;
        public static final int action_sheet_no_animation = 2131361793;
        public static final int message_text = 2131361792;
    }
}
