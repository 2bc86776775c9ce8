package com.android.ttbaselib;

public final class R {
    public static final class anim {
        public static final int push_left_in=0x7f040000;
        public static final int push_left_out=0x7f040001;
        public static final int push_right_in=0x7f040002;
        public static final int push_right_out=0x7f040003;
        public static final int rotate_in=0x7f040004;
        public static final int rotate_out=0x7f040005;
        public static final int scale_anim_hide=0x7f040006;
        public static final int scale_anim_show=0x7f040007;
        public static final int zoomin=0x7f040008;
        public static final int zoomout=0x7f040009;
    }
    public static final class color {
        public static final int activityBGColor=0x7f060009;
        public static final int black=0x7f060001;
        public static final int blue=0x7f060003;
        public static final int correctAnswerColor=0x7f06000c;
        public static final int deepGray=0x7f06000f;
        public static final int grey=0x7f060005;
        public static final int halftransparent=0x7f060013;
        public static final int itemfocus=0x7f06000d;
        public static final int itempress=0x7f06000e;
        public static final int lightgrey=0x7f060006;
        public static final int listInfoColor=0x7f060008;
        public static final int listItemTagBGColor=0x7f060010;
        public static final int listTextColor=0x7f060007;
        public static final int pref_category=0x7f060014;
        public static final int processTextColor=0x7f06000a;
        public static final int progressTitleColor=0x7f06000b;
        public static final int red=0x7f060002;
        public static final int skyblue=0x7f060004;
        public static final int subject_normal=0x7f060017;
        public static final int subject_right=0x7f060015;
        public static final int subject_wrong=0x7f060016;
        public static final int transparent=0x7f060012;
        public static final int transparent1=0x7f060011;
        public static final int white=0x7f060000;
    }
    public static final class drawable {
        public static final int bg_list_item_bot_normal=0x7f020001;
        public static final int bg_list_item_bot_pressed=0x7f020002;
        public static final int bg_list_item_mid_normal=0x7f020003;
        public static final int bg_list_item_mid_pressed=0x7f020004;
        public static final int bg_list_item_top_normal=0x7f020005;
        public static final int bg_list_item_top_pressed=0x7f020006;
        public static final int border=0x7f020007;
        public static final int bottom=0x7f020008;
        public static final int btn_pressed=0x7f020014;
        public static final int btn_unpressed=0x7f02001d;
        public static final int checkbox_checked=0x7f020028;
        public static final int checkbox_checked_unclickable=0x7f020029;
        public static final int checkbox_normal=0x7f02002a;
        public static final int check_check=0x7f020026;
        public static final int check_uncheck=0x7f020027;
        public static final int file_group=0x7f020038;
        public static final int file_lock=0x7f020039;
        public static final int file_normal=0x7f02003a;
        public static final int frame=0x7f02003c;
        public static final int icn_settings_arrow=0x7f020053;
        public static final int icn_settings_arrow_pressed=0x7f020054;
        public static final int mask=0x7f020062;
        public static final int mm_submenu=0x7f020069;
        public static final int mm_submenu_normal=0x7f02006a;
        public static final int mm_submenu_pressed=0x7f02006b;
        public static final int mycheck=0x7f02006d;
        public static final int selector_checkbox=0x7f020081;
        public static final int selector_list_item_bot=0x7f020082;
        public static final int selector_list_item_mid=0x7f020083;
        public static final int selector_list_item_top=0x7f020084;
        public static final int selector_pref_more=0x7f020085;
        public static final int selector_text_detail=0x7f020086;
        public static final int selector_text_title=0x7f020087;
        public static final int wheel_bg=0x7f020091;
        public static final int wheel_val=0x7f020092;
    }
    public static final class id {
        public static final int btnsubmenu=0x7f0d00c0;
        public static final int checkitem_id=0x7f0d00bc;
        public static final int chkbox=0x7f0d00c1;
        public static final int courseChapterItem_id=0x7f0d00db;
        public static final int courseOutlineItem_id=0x7f0d00c2;
        public static final int courseRegItem_id=0x7f0d00c7;
        public static final int courseclassItem_id=0x7f0d00c6;
        public static final int footprogress=0x7f0d00cf;
        public static final int listAllowTest=0x7f0d00c4;
        public static final int listEndGrade=0x7f0d00c5;
        public static final int listIcon=0x7f0d00c3;
        public static final int listId=0x7f0d00bf;
        public static final int listInfo=0x7f0d00be;
        public static final int listMonth=0x7f0d00c8;
        public static final int listTitle=0x7f0d00bd;
        public static final int listTotal=0x7f0d00c9;
        public static final int loading=0x7f0d00ce;
        public static final int tv_msg=0x7f0d00cd;
        public static final int update_progress=0x7f0d00e4;
        public static final int writeNoteItem_id=0x7f0d00e9;
    }
    public static final class layout {
        public static final int baseitem=0x7f030028;
        public static final int checkitem=0x7f030029;
        public static final int coursechapteritem=0x7f03002a;
        public static final int courseclassitem=0x7f03002b;
        public static final int courseoutlineitem=0x7f03002c;
        public static final int courseregitem=0x7f03002d;
        public static final int list_footer=0x7f03002f;
        public static final int paperitem=0x7f030035;
        public static final int pref_list_item_bot=0x7f030037;
        public static final int pref_list_item_mid=0x7f030038;
        public static final int pref_list_item_top=0x7f030039;
        public static final int selectsubjectitem=0x7f03003c;
        public static final int softupdate_progress=0x7f03003d;
        public static final int subjectlistitem=0x7f03003e;
        public static final int writenoteitem=0x7f030042;
    }
    public static final class string {
        public static final int base_cancel_btn=0x7f070009;
        public static final int base_downloadchapter=0x7f070000;
        public static final int base_downloadfail=0x7f070005;
        public static final int base_downloadoutline=0x7f070001;
        public static final int base_downloadsubject=0x7f070002;
        public static final int base_downloadsubjectcontent=0x7f070004;
        public static final int base_downloadsubjectlist=0x7f070003;
        public static final int base_downloadstop=0x7f070006;
        public static final int base_enter_btn=0x7f070008;
        public static final int base_finish_btn=0x7f070007;
        public static final int base_no_btn=0x7f07000b;
        public static final int base_yes_btn=0x7f07000a;
        public static final int soft_updating=0x7f070011;
        public static final int soft_update_info=0x7f07000e;
        public static final int soft_update_later=0x7f070010;
        public static final int soft_update_no=0x7f07000d;
        public static final int soft_update_title=0x7f07000c;
        public static final int soft_update_updatebtn=0x7f07000f;
    }
}
