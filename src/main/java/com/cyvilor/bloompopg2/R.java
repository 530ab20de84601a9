package com.cyvilor.bloompopg2;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int bAlertNoWifi=0x7f040004;
        public static final int bMarketTestMode=0x7f040001;
        public static final int bShowDebugLog=0x7f040003;
        public static final int bTapjoyForceLoad=0x7f040005;
        public static final int bUseTapjoy=0x7f040002;
        public static final int bUseUpdateSystem=0x7f040000;
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
        public static final int facebook_icon=0x7f020001;
        public static final int icon=0x7f020002;
    }
    public static final class string {
        public static final int DisplayOrientation=0x7f030005;
        public static final int MarketAppID=0x7f030004;
        public static final int NativeLibName=0x7f030001;
        public static final int RegisteryName=0x7f030002;
        public static final int TapjoyID=0x7f030006;
        public static final int TapjoySecrectKey=0x7f030007;
        public static final int TargetMarket=0x7f030003;
        public static final int app_name=0x7f030000;
    }
}
