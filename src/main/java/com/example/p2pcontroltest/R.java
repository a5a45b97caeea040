package com.example.p2pcontroltest;

public final class R {
	public static final class array {
		public static final int key_labels = 0x7f060000;
	}
	public static final class attr {
	}
	public static final class color {
		public static final int main_color = 0x7f040000;
		public static final int red = 0x7f040001;
		public static final int green = 0x7f040002;
		public static final int blue = 0x7f040003;
		public static final int white = 0x7f040004;
		public static final int black = 0x7f040005;
		public static final int hei = 0x7f040006;
		public static final int hong = 0x7f040007;
		public static final int bai = 0x7f040008;
		public static final int lv = 0x7f040009;
		public static final int base_color = 0x7f04000a;
		public static final int half_transparent = 0x7f04000c;
		public static final int transparent_backgrounds = 0x7f04000d;
		public static final int youdao_title_bg = 0x7f04000b;
		public static final int fen = 0x7f040012;
		public static final int lan = 0x7f040011;
		public static final int yuan_hui = 0x7f040013;
		public static final int item_select = 0x7f04000e;
		public static final int gray_white = 0x7f04000f;
		public static final int hui = 0x7f040010;
		public static final int lan_bottom = 0x7f040014;
		public static final int hui_lan = 0x7f040015;
		public static final int hui_false = 0x7f040016;
		public static final int lan_true = 0x7f040017;
		public static final int qian_hui = 0x7f040018;
		public static final int result_view = 0x7f040019;
		public static final int viewfinder_mask = 0x7f04001a;
		public static final int possible_result_points = 0x7f04001b;
		public static final int body_text_disabled = 0x7f04001e;
		public static final int body_text_2 = 0x7f04001d;
		public static final int body_text_1 = 0x7f04001c;
		public static final int body_text_1_inverse = 0x7f04001f;
		public static final int body_text_2_inverse = 0x7f040020;
		public static final int accent_1 = 0x7f040021;
		public static final int background_1 = 0x7f040023;
		public static final int hyperlink = 0x7f040022;
		public static final int all_track_color = 0x7f040025;
		public static final int whats_on_separator = 0x7f040024;
		public static final int block_column_1 = 0x7f040026;
		public static final int block_column_2 = 0x7f040027;
		public static final int block_column_3 = 0x7f040028;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f050000;
		public static final int activity_vertical_margin = 0x7f050001;
	}
	public static final class drawable {
		public static final int bg_edittext_focused = 0x7f020000;
		public static final int bg_radius = 0x7f020001;
		public static final int confim_down = 0x7f020002;
		public static final int confim_up = 0x7f020003;
		public static final int device_back = 0x7f020004;
		public static final int dismiss = 0x7f020005;
		public static final int finddevice_border = 0x7f020006;
		public static final int hint_pwd = 0x7f020007;
		public static final int ic_launcher = 0x7f020008;
		public static final int icon_arrow_down = 0x7f020009;
		public static final int img_about_logo = 0x7f02000a;
		public static final int img_app_logo_zhineng = 0x7f02000b;
		public static final int img_dizhi = 0x7f02000c;
		public static final int img_intent = 0x7f02000d;
		public static final int img_pwd = 0x7f02000e;
		public static final int img_ssid = 0x7f02000f;
		public static final int img_user = 0x7f020010;
		public static final int img_welcome = 0x7f020011;
		public static final int img_welcome_bottom = 0x7f020012;
		public static final int img_welcome_logo = 0x7f020013;
		public static final int item_group_bg_blue = 0x7f020014;
		public static final int textview_bg = 0x7f020015;
	}
	public static final class id {
		public static final int action_settings = 0x7f0a0028;
		public static final int btnCallValnotix = 0x7f0a0005;
		public static final int btnCallPhone = 0x7f0a0004;
		public static final int btnSend = 0x7f0a0016;
		public static final int cbSendChinese = 0x7f0a0015;
		public static final int cbShowChinese = 0x7f0a0014;
		public static final int content = 0x7f0a001f;
		public static final int edData = 0x7f0a0013;
		public static final int etPWD = 0x7f0a000d;
		public static final int header_rl = 0x7f0a0006;
		public static final int header_title = 0x7f0a0008;
		public static final int imgDis = 0x7f0a0026;
		public static final int imgSSID = 0x7f0a000a;
		public static final int imgSelectSSID = 0x7f0a001b;
		public static final int imgbtn_top_left = 0x7f0a001a;
		public static final int left_pwd = 0x7f0a000c;
		public static final int llContext = 0x7f0a0019;
		public static final int llControl = 0x7f0a0012;
		public static final int llSetPwd = 0x7f0a001c;
		public static final int loading_text = 0x7f0a0024;
		public static final int lvModer = 0x7f0a0027;
		public static final int main_scroll = 0x7f0a0017;
		public static final int message = 0x7f0a0020;
		public static final int negativeButton = 0x7f0a0022;
		public static final int positiveButton = 0x7f0a0021;
		public static final int progressBar1 = 0x7f0a0023;
		public static final int rlTitle = 0x7f0a0000;
		public static final int ssid = 0x7f0a001e;
		public static final int submit = 0x7f0a000e;
		public static final int titles = 0x7f0a0025;
		public static final int tvAboutUs = 0x7f0a0009;
		public static final int tvBack = 0x7f0a000f;
		public static final int tvClear = 0x7f0a0011;
		public static final int tvDelete = 0x7f0a0001;
		public static final int tvInfo = 0x7f0a0018;
		public static final int tvName = 0x7f0a0010;
		public static final int tvPeiZhi = 0x7f0a0007;
		public static final int tvSSID = 0x7f0a000b;
		public static final int tvTitleName = 0x7f0a0002;
		public static final int tvVersion = 0x7f0a0003;
		public static final int wps = 0x7f0a001d;
	}
	public static final class layout {
		public static final int activity_aboutus = 0x7f030000;
		public static final int activity_first = 0x7f030001;
		public static final int activity_login = 0x7f030002;
		public static final int activity_main = 0x7f030003;
		public static final int activity_permissions = 0x7f030004;
		public static final int activity_seek_device = 0x7f030005;
		public static final int activity_welcome = 0x7f030006;
		public static final int dialog_list = 0x7f030007;
		public static final int dialog_normal_layout = 0x7f030008;
		public static final int loading_dialog = 0x7f030009;
		public static final int popup_window_wifi = 0x7f03000a;
	}
	public static final class menu {
		public static final int main = 0x7f090000;
	}
	public static final class string {
		public static final int app_name = 0x7f070000;
		public static final int action_settings = 0x7f070001;
		public static final int hello_world = 0x7f070002;
		public static final int she_zhi = 0x7f070003;
		public static final int  bang_zhu= 0x7f070004;
		public static final int cancel =0x7f070005;
		public static final int system_hint=0x7f070006;
		
	}
	public static final class style {
		public static final int AppTheme = 0x7f080001;
		public static final int LoadingDialogStyle = 0x7f080002;
		public static final int text_15_ffffff_sdw = 0x7f080003;
		public static final int sdw_79351b = 0x7f080004;
		public static final int Dialog = 0x7f080005;
		public static final int AppBaseTheme = 0x7f080000;
	}

	
}
