package com.valnetec.pox;

public final class R {
	public static final class attr {
		public static final int enableAudioFocus = 0x7f010056;
		public static final int looping = 0x7f010055;
		public static final int playerBackgroundColor = 0x7f010058;
		public static final int screenScaleType = 0x7f010057;
	}
	public static final class id {
		public static final int type_16_9 = 0x7f0e0013;
		public static final int type_4_3 = 0x7f0e0014;
		public static final int type_center_crop = 0x7f0e0015;
		public static final int type_default = 0x7f0e0016;
		public static final int type_match_parent = 0x7f0e0017;
		public static final int type_original = 0x7f0e0018;
	}
	public static final class string {
		public static final int app_name = 0x7f080001;
	}
	public static final class styleable {
		/** 描述VideoView支持的属性。
	           属性:looping enableAudioFocus screenScaleType playerBackgroundColor
	        @see #VideoView_enableAudioFocus
           @see #VideoView_looping
           @see #VideoView_playerBackgroundColor
           @see #VideoView_screenScaleType
         */
		public static final int[] VideoView = {
			0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058
		};
		public static final int VideoView_enableAudioFocus = 1;
		public static final int VideoView_looping = 0;
		public static final int VideoView_playerBackgroundColor = 3;
		public static final int VideoView_screenScaleType = 2;
	};
}
