package com.sankuai.network;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int arrowImage = 2130772290;
        public static final int checked = 2130772280;
        public static final int clickable = 2130772281;
        public static final int count = 2130772279;
        public static final int count_textType = 2130772286;
        public static final int divider_padding = 2130772799;
        public static final int dptitle = 2130772273;
        public static final int input = 2130772275;
        public static final int input_hint = 2130772276;
        public static final int input_maxLength = 2130772278;
        public static final int input_textType = 2130772287;
        public static final int input_type = 2130772277;
        public static final int itemAlphaDomain = 2130772408;
        public static final int itemBetaDomain = 2130772406;
        public static final int itemCustomDomain = 2130772410;
        public static final int itemDianpingDomain = 2130772405;
        public static final int itemDomainSelector = 2130772404;
        public static final int itemMobileAPIDomain = 2130772411;
        public static final int itemPPEDomain = 2130772407;
        public static final int itemYiminDomain = 2130772409;
        public static final int right1stPic = 2130772288;
        public static final int right2ndPic = 2130772289;
        public static final int show1stPic = 2130772282;
        public static final int show2ndPic = 2130772283;
        public static final int subTitle = 2130772274;
        public static final int subTitle_textType = 2130772285;
        public static final int title_textType = 2130772284;
    }

    public static final class color {
        public static final int alpha_home_listview_black = 2131623947;
        public static final int alpha_home_listview_white = 2131623948;
        public static final int black = 2131623961;
        public static final int debug_text_color_selector = 2131624473;
        public static final int debug_text_gray_color_selector = 2131624474;
        public static final int debug_text_yellow_color_selector = 2131624475;
        public static final int light_gray = 2131624113;
        public static final int text_color_default = 2131624315;
        public static final int text_color_pressed = 2131624316;
        public static final int white = 2131624361;
        public static final int yellow = 2131624412;
    }

    public static final class dimen {
        public static final int section_height = 2131362086;
        public static final int section_height_with_text = 2131362087;
        public static final int single_line_height = 2131362093;
        public static final int single_line_height_meduim = 2131362094;
        public static final int table_item_padding = 2131362106;
        public static final int text_medium_1 = 2131362107;
    }

    public static final class drawable {
        public static final int arrow = 2130837602;
        public static final int gray_horizontal_line = 2130837725;
        public static final int lst_line_unselected = 2130837894;
        public static final int table_view_item = 2130838231;
    }

    public static final class id {
        public static final int api_item = 2131689938;
        public static final int beauty_item = 2131689948;
        public static final int black_color = 2131689666;
        public static final int bold = 2131689667;
        public static final int booking_item = 2131689941;
        public static final int btn_open_url = 2131689969;
        public static final int center = 2131689617;
        public static final int check = 2131689664;
        public static final int clear_mapi_cache = 2131689957;
        public static final int config_item = 2131689950;
        public static final int debug_domain = 2131689937;
        public static final int debug_force_network_error = 2131689960;
        public static final int debug_network_delay = 2131689958;
        public static final int debug_network_error = 2131689959;
        public static final int domain_selector = 2131689936;
        public static final int domain_selector_item = 2131689956;
        public static final int email = 2131689660;
        public static final int ga_item = 2131689951;
        public static final int gogo_51ping = 2131689953;
        public static final int gogo_dianping = 2131689952;
        public static final int gogo_mock = 2131689955;
        public static final int gogo_ppe = 2131689954;
        public static final int gray_color = 2131689668;
        public static final int http_enabled = 2131689967;
        public static final int http_type = 2131689970;
        public static final int huihui_item = 2131689947;
        public static final int itemArrow = 2131689518;
        public static final int itemCheckBox = 2131689519;
        public static final int itemCount = 2131689520;
        public static final int itemInput = 2131689521;
        public static final int itemRight1stPic = 2131689522;
        public static final int itemRight2ndPic = 2131689523;
        public static final int itemSubTitle = 2131689524;
        public static final int itemTitle = 2131689525;
        public static final int locate_item = 2131689949;
        public static final int mapi_item = 2131689939;
        public static final int meituan_item = 2131689940;
        public static final int membercard_item = 2131689945;
        public static final int movie_item = 2131689944;
        public static final int number = 2131689661;
        public static final int password = 2131689662;
        public static final int pay_item = 2131689943;
        public static final int phone = 2131689663;
        public static final int request_type = 2131689972;
        public static final int response_text = 2131689976;
        public static final int small = 2131689597;
        public static final int spinner = 2131689971;
        public static final int spinner2 = 2131689973;
        public static final int takeaway_item = 2131689946;
        public static final int text = 2131689560;
        public static final int top = 2131689593;
        public static final int tuan_item = 2131689942;
        public static final int tunnel_config = 2131689963;
        public static final int tunnel_debug = 2131689961;
        public static final int tunnel_debug_frame = 2131689964;
        public static final int tunnel_enabled = 2131689965;
        public static final int tunnel_log = 2131689962;
        public static final int uncheck = 2131689665;
        public static final int utn_enabled = 2131689966;
        public static final int view_url = 2131689975;
        public static final int view_url_input = 2131689974;
        public static final int wns_enabled = 2131689968;
        public static final int yellow_color = 2131689669;
    }

    public static final class layout {
        public static final int debug_domain_item = 2130968643;
        public static final int debug_domain_select = 2130968644;
        public static final int debug_panel = 2130968645;
        public static final int debug_test_mapi = 2130968646;
    }

    public static final class string {
        public static final int app_name = 2131296343;
    }

    public static final class style {
        public static final int SingleLineTableItem = 2131427631;
        public static final int SingleLineTableItemWithLeftPadding = 2131427632;
        public static final int SingleLineTableItemWithPadding = 2131427633;
        public static final int TableItem = 2131427634;
        public static final int TableItemWithPadding = 2131427635;
        public static final int content_page_small_text = 2131427867;
    }

    public static final class styleable {
        public static final int[] BasicItem = {2130772273, 2130772274, 2130772275, 2130772276, 2130772277,
                2130772278, 2130772279, 2130772280, 2130772281, 2130772282, 2130772283, 2130772284, 2130772285,
                2130772286, 2130772287, 2130772288, 2130772289, 2130772290};
        public static final int BasicItem_arrowImage = 17;
        public static final int BasicItem_checked = 7;
        public static final int BasicItem_clickable = 8;
        public static final int BasicItem_count = 6;
        public static final int BasicItem_count_textType = 13;
        public static final int BasicItem_dptitle = 0;
        public static final int BasicItem_input = 2;
        public static final int BasicItem_input_hint = 3;
        public static final int BasicItem_input_maxLength = 5;
        public static final int BasicItem_input_textType = 14;
        public static final int BasicItem_input_type = 4;
        public static final int BasicItem_right1stPic = 15;
        public static final int BasicItem_right2ndPic = 16;
        public static final int BasicItem_show1stPic = 9;
        public static final int BasicItem_show2ndPic = 10;
        public static final int BasicItem_subTitle = 1;
        public static final int BasicItem_subTitle_textType = 12;
        public static final int BasicItem_title_textType = 11;
        public static final int[] DebugDomainItem = {2130772404, 2130772405, 2130772406, 2130772407, 2130772408,
                2130772409, 2130772410, 2130772411};
        public static final int DebugDomainItem_itemAlphaDomain = 4;
        public static final int DebugDomainItem_itemBetaDomain = 2;
        public static final int DebugDomainItem_itemCustomDomain = 6;
        public static final int DebugDomainItem_itemDianpingDomain = 1;
        public static final int DebugDomainItem_itemDomainSelector = 0;
        public static final int DebugDomainItem_itemMobileAPIDomain = 7;
        public static final int DebugDomainItem_itemPPEDomain = 3;
        public static final int DebugDomainItem_itemYiminDomain = 5;
        public static final int[] TableView = {2130772799};
        public static final int TableView_divider_padding = 0;
    }
}
