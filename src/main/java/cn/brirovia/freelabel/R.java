package cn.brirovia.freelabel;

public final class R {
    public static final class anim {
        public static final int animation_delete=0x7f040000;
        public static final int animation_slide=0x7f040001;
    }
    public static final class attr {
        public static final int animationDuration=0x7f010000;
        public static final int position=0x7f010001;
        public static final int handle=0x7f010002;
        public static final int content=0x7f010003;
        public static final int linearFlying=0x7f010004;
        public static final int weight=0x7f010005;
        public static final int openedHandle=0x7f010006;
        public static final int closedHandle=0x7f010007;
    }
    public static final class color {
        public static final int label01=0x7f080000;
        public static final int label02=0x7f080001;
        public static final int label03=0x7f080002;
        public static final int label04=0x7f080003;
        public static final int label05=0x7f080004;
        public static final int label06=0x7f080005;
        public static final int label07=0x7f080006;
        public static final int label08=0x7f080007;
        public static final int label09=0x7f080008;
        public static final int label10=0x7f080009;
        public static final int label11=0x7f08000a;
        public static final int label12=0x7f08000b;
        public static final int label13=0x7f08000c;
        public static final int label14=0x7f08000d;
        public static final int label15=0x7f08000e;
        public static final int label16=0x7f08000f;
        public static final int label17=0x7f080010;
        public static final int label18=0x7f080011;
        public static final int label19=0x7f080012;
        public static final int label20=0x7f080013;
        public static final int label21=0x7f080014;
        public static final int label22=0x7f080015;
        public static final int label23=0x7f080016;
        public static final int label24=0x7f080017;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int camera_button=0x7f020002;
        public static final int camera_button_press=0x7f020003;
        public static final int camera_button_selector=0x7f020004;
        public static final int close=0x7f020005;
        public static final int close_box=0x7f020006;
        public static final int delete_1=0x7f020007;
        public static final int delete_2=0x7f020008;
        public static final int delete_3=0x7f020009;
        public static final int delete_4=0x7f02000a;
        public static final int delete_5=0x7f02000b;
        public static final int delete_6=0x7f02000c;
        public static final int delete_7=0x7f02000d;
        public static final int edit_bg=0x7f02000e;
        public static final int gallery_button=0x7f02000f;
        public static final int gallery_button_press=0x7f020010;
        public static final int gallery_button_selector=0x7f020011;
        public static final int help=0x7f020012;
        public static final int help_1=0x7f020013;
        public static final int help_2=0x7f020014;
        public static final int help_3=0x7f020015;
        public static final int help_btn=0x7f020016;
        public static final int icon=0x7f020017;
        public static final int label01=0x7f020018;
        public static final int label01a=0x7f020019;
        public static final int label01b=0x7f02001a;
        public static final int label02=0x7f02001b;
        public static final int label02a=0x7f02001c;
        public static final int label02b=0x7f02001d;
        public static final int label03=0x7f02001e;
        public static final int label03a=0x7f02001f;
        public static final int label03b=0x7f020020;
        public static final int label04=0x7f020021;
        public static final int label04a=0x7f020022;
        public static final int label04b=0x7f020023;
        public static final int label05=0x7f020024;
        public static final int label05a=0x7f020025;
        public static final int label05b=0x7f020026;
        public static final int label06=0x7f020027;
        public static final int label06a=0x7f020028;
        public static final int label06b=0x7f020029;
        public static final int label07=0x7f02002a;
        public static final int label07a=0x7f02002b;
        public static final int label07b=0x7f02002c;
        public static final int label08=0x7f02002d;
        public static final int label08a=0x7f02002e;
        public static final int label08b=0x7f02002f;
        public static final int label09=0x7f020030;
        public static final int label09a=0x7f020031;
        public static final int label09b=0x7f020032;
        public static final int label10=0x7f020033;
        public static final int label10a=0x7f020034;
        public static final int label10b=0x7f020035;
        public static final int label11=0x7f020036;
        public static final int label11a=0x7f020037;
        public static final int label11b=0x7f020038;
        public static final int label12=0x7f020039;
        public static final int label12a=0x7f02003a;
        public static final int label12b=0x7f02003b;
        public static final int label13=0x7f02003c;
        public static final int label13a=0x7f02003d;
        public static final int label13b=0x7f02003e;
        public static final int label14=0x7f02003f;
        public static final int label14a=0x7f020040;
        public static final int label14b=0x7f020041;
        public static final int label15=0x7f020042;
        public static final int label15a=0x7f020043;
        public static final int label15b=0x7f020044;
        public static final int label16=0x7f020045;
        public static final int label16a=0x7f020046;
        public static final int label16b=0x7f020047;
        public static final int label17=0x7f020048;
        public static final int label17a=0x7f020049;
        public static final int label17b=0x7f02004a;
        public static final int label18=0x7f02004b;
        public static final int label18a=0x7f02004c;
        public static final int label18b=0x7f02004d;
        public static final int label19=0x7f02004e;
        public static final int label19a=0x7f02004f;
        public static final int label19b=0x7f020050;
        public static final int label20=0x7f020051;
        public static final int label20a=0x7f020052;
        public static final int label20b=0x7f020053;
        public static final int label21=0x7f020054;
        public static final int label21a=0x7f020055;
        public static final int label21b=0x7f020056;
        public static final int label22=0x7f020057;
        public static final int label22a=0x7f020058;
        public static final int label22b=0x7f020059;
        public static final int label23=0x7f02005a;
        public static final int label23a=0x7f02005b;
        public static final int label23b=0x7f02005c;
        public static final int label24=0x7f02005d;
        public static final int label24a=0x7f02005e;
        public static final int label24b=0x7f02005f;
        public static final int more=0x7f020060;
        public static final int next=0x7f020061;
        public static final int open_box=0x7f020062;
        public static final int opt_button_bg=0x7f020063;
        public static final int panel_bg=0x7f020064;
        public static final int re_get=0x7f020065;
        public static final int re_get_button_selector=0x7f020066;
        public static final int re_get_press=0x7f020067;
        public static final int save=0x7f020068;
        public static final int save_button_selector=0x7f020069;
        public static final int save_press=0x7f02006a;
        public static final int selector_label01=0x7f02006b;
        public static final int selector_label02=0x7f02006c;
        public static final int selector_label03=0x7f02006d;
        public static final int selector_label04=0x7f02006e;
        public static final int selector_label05=0x7f02006f;
        public static final int selector_label06=0x7f020070;
        public static final int selector_label07=0x7f020071;
        public static final int selector_label08=0x7f020072;
        public static final int selector_label09=0x7f020073;
        public static final int selector_label10=0x7f020074;
        public static final int selector_label11=0x7f020075;
        public static final int selector_label12=0x7f020076;
        public static final int selector_label13=0x7f020077;
        public static final int selector_label14=0x7f020078;
        public static final int selector_label15=0x7f020079;
        public static final int selector_label16=0x7f02007a;
        public static final int selector_label17=0x7f02007b;
        public static final int selector_label18=0x7f02007c;
        public static final int selector_label19=0x7f02007d;
        public static final int selector_label20=0x7f02007e;
        public static final int selector_label21=0x7f02007f;
        public static final int selector_label22=0x7f020080;
        public static final int selector_label23=0x7f020081;
        public static final int selector_label24=0x7f020082;
        public static final int setting=0x7f020083;
        public static final int share=0x7f020084;
        public static final int share_button_selector=0x7f020085;
        public static final int share_press=0x7f020086;
        public static final int slide_1=0x7f020087;
        public static final int slide_2=0x7f020088;
        public static final int slide_3=0x7f020089;
        public static final int slide_4=0x7f02008a;
        public static final int slide_5=0x7f02008b;
    }
    public static final class id {
        public static final int ad=0x7f070005;
        public static final int anim=0x7f070011;
        public static final int back=0x7f070010;
        public static final int bottom=0x7f070001;
        public static final int bottomPanel=0x7f070007;
        public static final int camera=0x7f070016;
        public static final int center=0x7f07000d;
        public static final int close=0x7f07000f;
        public static final int editText=0x7f07000b;
        public static final int edit_photo=0x7f070006;
        public static final int gallery=0x7f070015;
        public static final int help=0x7f070017;
        public static final int help_img=0x7f07000c;
        public static final int label_list=0x7f07000a;
        public static final int left=0x7f070002;
        public static final int more=0x7f070019;
        public static final int next=0x7f07000e;
        public static final int opt_button_group=0x7f070004;
        public static final int panelContent=0x7f070009;
        public static final int panelHandle=0x7f070008;
        public static final int re_get=0x7f070012;
        public static final int right=0x7f070003;
        public static final int save=0x7f070014;
        public static final int setting=0x7f070018;
        public static final int share=0x7f070013;
        public static final int top=0x7f070000;
    }
    public static final class layout {
        public static final int edit_photo=0x7f030000;
        public static final int edit_text_dialog=0x7f030001;
        public static final int edittextdialog=0x7f030002;
        public static final int help_1=0x7f030003;
        public static final int help_2=0x7f030004;
        public static final int help_3=0x7f030005;
        public static final int opt_button_group=0x7f030006;
        public static final int select=0x7f030007;
    }
    public static final class menu {
        public static final int menu=0x7f0a0000;
    }
    public static final class raw {
        public static final int effect_delete=0x7f060000;
        public static final int effect_slide=0x7f060001;
    }
    public static final class string {
        public static final int abandon=0x7f09000d;
        public static final int app_name=0x7f090000;
        public static final int camera=0x7f090002;
        public static final int camera_no_sdcard=0x7f090004;
        public static final int cancel=0x7f09000f;
        public static final int confirm=0x7f09000e;
        public static final int confirm_delete_label=0x7f09001c;
        public static final int default_sign=0x7f090016;
        public static final int done=0x7f09000c;
        public static final int edit_text_title=0x7f09001b;
        public static final int gallery=0x7f090001;
        public static final int help=0x7f090003;
        public static final int more=0x7f090011;
        public static final int no_label_msg=0x7f090005;
        public static final int no_label_msg_back=0x7f090006;
        public static final int no_label_msg_next=0x7f090007;
        public static final int off=0x7f090019;
        public static final int on=0x7f090018;
        public static final int quick_sign=0x7f090013;
        public static final int quick_sign_off=0x7f090015;
        public static final int quick_sign_on=0x7f090014;
        public static final int re_get_image=0x7f090008;
        public static final int re_get_image_title=0x7f09000b;
        public static final int read_tip=0x7f09001a;
        public static final int save=0x7f09000a;
        public static final int save_as_success=0x7f09001d;
        public static final int save_photo=0x7f09001e;
        public static final int save_photo_failed=0x7f09001f;
        public static final int setting=0x7f090010;
        public static final int share=0x7f090009;
        public static final int sign=0x7f090012;
        public static final int sound=0x7f090017;
    }
    public static final class styleable {
        public static final int[] Panel={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        public static final int Panel_animationDuration=0;
        public static final int Panel_closedHandle=7;
        public static final int Panel_content=3;
        public static final int Panel_handle=2;
        public static final int Panel_linearFlying=4;
        public static final int Panel_openedHandle=6;
        public static final int Panel_position=1;
        public static final int Panel_weight=5;
    }
    public static final class xml {
        public static final int setting=0x7f050000;
    }
}
