package com.fenvinix.STAR.zhtw.normal;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int arr_01=0x7f020001;
        public static final int arr_02=0x7f020002;
        public static final int arr_03=0x7f020003;
        public static final int arr_04=0x7f020004;
        public static final int arr_05=0x7f020005;
        public static final int arr_06=0x7f020006;
        public static final int arr_07=0x7f020007;
        public static final int arr_08=0x7f020008;
        public static final int arr_09=0x7f020009;
        public static final int arr_10=0x7f02000a;
        public static final int arr_11=0x7f02000b;
        public static final int arr_fire=0x7f02000c;
        public static final int arr_num=0x7f02000d;
        public static final int bg=0x7f02000e;
        public static final int closebutton=0x7f02000f;
        public static final int feedback=0x7f020010;
        public static final int num0=0x7f020011;
        public static final int num1=0x7f020012;
        public static final int num11=0x7f020013;
        public static final int num12=0x7f020014;
        public static final int num2=0x7f020015;
        public static final int num3=0x7f020016;
        public static final int num4=0x7f020017;
        public static final int num5=0x7f020018;
        public static final int num6=0x7f020019;
        public static final int num7=0x7f02001a;
        public static final int num8=0x7f02001b;
        public static final int num9=0x7f02001c;
        public static final int numclose=0x7f02001d;
    }
    public static final class id {
        public static final int adLayout=0x7f050014;
        public static final int closeView=0x7f050021;
        public static final int contentLayout=0x7f050002;
        public static final int controlView1=0x7f050004;
        public static final int controlView2=0x7f05000e;
        public static final int controlView3=0x7f050012;
        public static final int downImageView8=0x7f05000c;
        public static final int fireView=0x7f050013;
        public static final int gameLayout=0x7f050001;
        public static final int imageView1=0x7f050005;
        public static final int imageView3=0x7f050007;
        public static final int imageView5=0x7f050009;
        public static final int imageView7=0x7f05000b;
        public static final int imageView9=0x7f05000d;
        public static final int leftImageView4=0x7f050008;
        public static final int left_SoftImageView10=0x7f05000f;
        public static final int mainLayout=0x7f050000;
        public static final int numLayout=0x7f050015;
        public static final int numView=0x7f050011;
        public static final int numView0=0x7f05001f;
        public static final int numView1=0x7f050016;
        public static final int numView10=0x7f050020;
        public static final int numView12=0x7f050022;
        public static final int numView2=0x7f050017;
        public static final int numView3=0x7f050018;
        public static final int numView4=0x7f050019;
        public static final int numView5=0x7f05001a;
        public static final int numView6=0x7f05001b;
        public static final int numView7=0x7f05001c;
        public static final int numView8=0x7f05001d;
        public static final int numView9=0x7f05001e;
        public static final int rightImageView6=0x7f05000a;
        public static final int right_SoftImageView11=0x7f050010;
        public static final int upImageView2=0x7f050006;
        public static final int virtualKeyboardView1=0x7f050003;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int main_transverse=0x7f030001;
    }
    public static final class string {
        public static final int DOWN_PRESSED=0x7f040005;
        public static final int DOWN_PRESSED_TRANSVERSE=0x7f040018;
        public static final int FIRE_PRESSED=0x7f040008;
        public static final int FIRE_PRESSED_TRANSVERSE=0x7f04001b;
        public static final int LEFT_PRESSED=0x7f040006;
        public static final int LEFT_PRESSED_TRANSVERSE=0x7f040019;
        public static final int LEFT_SOFT=0x7f040009;
        public static final int LEFT_SOFT_TRANSVERSE=0x7f04001c;
        public static final int Message=0x7f040001;
        public static final int NUM_0=0x7f04000b;
        public static final int NUM_0_TRANSVERSE=0x7f04001e;
        public static final int NUM_1=0x7f04000c;
        public static final int NUM_1_TRANSVERSE=0x7f04001f;
        public static final int NUM_2=0x7f04000d;
        public static final int NUM_2_TRANSVERSE=0x7f040020;
        public static final int NUM_3=0x7f04000e;
        public static final int NUM_3_TRANSVERSE=0x7f040021;
        public static final int NUM_4=0x7f04000f;
        public static final int NUM_4_TRANSVERSE=0x7f040022;
        public static final int NUM_5=0x7f040010;
        public static final int NUM_5_TRANSVERSE=0x7f040023;
        public static final int NUM_6=0x7f040011;
        public static final int NUM_6_TRANSVERSE=0x7f040024;
        public static final int NUM_7=0x7f040012;
        public static final int NUM_7_TRANSVERSE=0x7f040025;
        public static final int NUM_8=0x7f040013;
        public static final int NUM_8_TRANSVERSE=0x7f040026;
        public static final int NUM_9=0x7f040014;
        public static final int NUM_9_TRANSVERSE=0x7f040027;
        public static final int NUM_OTHER=0x7f040015;
        public static final int NUM_OTHER_TRANSVERSE=0x7f040028;
        public static final int NUM_STAR=0x7f040016;
        public static final int NUM_STAR_TRANSVERSE=0x7f040029;
        public static final int No=0x7f040003;
        public static final int RIGHT_PRESSED=0x7f040007;
        public static final int RIGHT_PRESSED_TRANSVERSE=0x7f04001a;
        public static final int RIGHT_SOFT=0x7f04000a;
        public static final int RIGHT_SOFT_TRANSVERSE=0x7f04001d;
        public static final int Title=0x7f040000;
        public static final int UP_PRESSED=0x7f040004;
        public static final int UP_PRESSED_TRANSVERSE=0x7f040017;
        public static final int Yes=0x7f040002;
        public static final int admob_key=0x7f04002d;
        public static final int app_name=0x7f04002a;
        public static final int class_name=0x7f04002b;
        public static final int jad_name=0x7f04002c;
        public static final int lps_id=0x7f04002e;
    }
}
