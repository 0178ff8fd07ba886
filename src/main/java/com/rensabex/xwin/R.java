package com.rensabex.xwin;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int bg = 2131034145;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int arrow_back_v1 = 2131165305;
        public static int close_v1 = 2131165316;
        public static int ic_launcher = 2131165376;
        public static int info_v1 = 2131165385;
        public static int logo_v1 = 2131165386;
        public static int logo_v2 = 2131165387;
        public static int round = 2131165470;
        public static int toast = 2131165472;
        public static int update_info_v1 = 2131165475;
    }

    public static final class font {
        private font() {
        }

        public static int aller_rg = 2131230720;
        public static int bebas_neue = 2131230721;
    }

    public static final class id {
        private id() {
        }

        public static int ba = 2131296341;
        public static int cl = 2131296370;
        public static int de = 2131296402;
        public static int dl = 2131296421;
        public static int fl = 2131296456;
        public static int li_bu = 2131296498;
        public static int lo_fb = 2131296505;
        public static int ma = 2131296507;
        public static int ma_bu = 2131296508;
        public static int ma_pb = 2131296509;
        public static int ma_pb_te = 2131296510;
        public static int mi = 2131296538;
        public static int mi_te = 2131296539;
        public static int pb = 2131296617;
        public static int ps_bu = 2131296628;
        public static int re = 2131296631;
        public static int rl = 2131296639;
        public static int se = 2131296652;
        public static int se_dl = 2131296653;
        public static int se_te = 2131296654;
        public static int search = 2131296655;
        public static int sh_im = 2131296669;
        public static int te = 2131296718;
        public static int te1 = 2131296719;
        public static int te2 = 2131296720;
        public static int ti = 2131296737;
        public static int toast_text = 2131296742;
        public static int wv = 2131296774;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 2131492892;
        public static int drawer = 2131492917;
        public static int gateway_google = 2131492918;
        public static int site_web_view = 2131492996;
        public static int toast_layout = 2131492998;
        public static int update = 2131492999;
        public static int update_info = 2131493000;
        public static int update_unknown_host = 2131493001;
        public static int watch_advertise = 2131493002;
        public static int watch_advertise_image = 2131493003;
    }

    public static final class menu {
        private menu() {
        }

        public static int menu_main = 2131623936;
    }

    public static final class string {
        private string() {
        }

        public static int ad_app_id = 2131820571;
        public static int ad_rewardedVideo_id1 = 2131820572;
        public static int ad_rewardedVideo_id2 = 2131820573;
        public static int ad_rewardedVideo_id3 = 2131820574;
        public static int ad_rewardedVideo_id4 = 2131820575;
        public static int ad_rewardedVideo_id5 = 2131820576;
        public static int ad_rewardedVideo_id6 = 2131820577;
        public static int ad_rewardedVideo_id7 = 2131820578;
        public static int amount = 2131820579;
        public static int app_name = 2131820581;
        public static int banner_shareError = 2131820583;
        public static int cancel = 2131820597;
        public static int close = 2131820602;
        public static int connectSuccessMessage = 2131820644;
        public static int default_web_client_id = 2131820646;
        public static int error = 2131820647;
        public static int errorDeleteUser = 2131820648;
        public static int errorEmailAccess = 2131820649;
        public static int errorId = 2131820650;
        public static int errorSecurity = 2131820651;
        public static int error_network = 2131820654;
        public static int error_server = 2131820655;
        public static int facebook_app_id = 2131820659;
        public static int facebook_client_token = 2131820660;
        public static int fb_login_protocol_scheme = 2131820664;
        public static int feedbackErrorAmount = 2131820666;
        public static int firebase_database_url = 2131820667;
        public static int gateway = 2131820668;
        public static int gatewayCanceled = 2131820669;
        public static int gatewayErrorAccount = 2131820670;
        public static int gatewayErrorServer = 2131820671;
        public static int gatewayFailed = 2131820672;
        public static int gatewayGoogle = 2131820673;
        public static int gatewayPaymentId = 2131820674;
        public static int gatewayPending = 2131820675;
        public static int gatewaySuccessMessage = 2131820676;
        public static int gatewayText6 = 2131820677;
        public static int gatewayVerify = 2131820678;
        public static int gcm_defaultSenderId = 2131820679;
        public static int getBonus = 2131820680;
        public static int google_api_key = 2131820681;
        public static int google_app_id = 2131820682;
        public static int google_crash_reporting_api_key = 2131820683;
        public static int google_storage_bucket = 2131820684;
        public static int moreInformation = 2131820727;
        public static int nextAd = 2131820793;
        public static int pending = 2131820809;
        public static int project_id = 2131820810;
        public static int retry = 2131820811;
        public static int reviewErrorActive = 2131820812;
        public static int search = 2131820820;
        public static int unSuccess = 2131820828;
        public static int updateError = 2131820829;
        public static int updateLink = 2131820830;
        public static int updateManually = 2131820831;
        public static int updateManuallyText = 2131820832;
        public static int updatePlayStore = 2131820833;
        public static int updateStop = 2131820834;
        public static int updateText1 = 2131820835;
        public static int updateText2 = 2131820836;
        public static int updateText3 = 2131820837;
        public static int update_app = 2131820838;
        public static int watchAds = 2131820839;
        public static int watchAdvertiseExitMessage = 2131820840;
        public static int watchAdvertiseSuccessMessage = 2131820841;
        public static int watchAdvertiseText1 = 2131820842;
        public static int watchAdvertiseText3 = 2131820843;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 2131886094;
        public static int DrawerArrowStyle = 2131886374;
        public static int box1 = 2131887221;
        public static int box2 = 2131887222;
        public static int box3 = 2131887223;
        public static int box4 = 2131887224;
        public static int s1_ts10 = 2131887233;
        public static int s1_ts16 = 2131887234;
        public static int s1_ts6 = 2131887235;
        public static int s1_ts7 = 2131887236;
        public static int s1_ts8 = 2131887237;
        public static int s2_ts16 = 2131887238;
        public static int s2_ts36 = 2131887239;
        public static int s2_ts8 = 2131887240;
    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 2132017153;
    }
}
