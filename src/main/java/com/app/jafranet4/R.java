package com.app.jafranet4;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f050021;

    public static int color_state = 0x7f050030;

    public static int grey = 0x7f05005f;

    public static int grey2 = 0x7f050060;

    public static int invert_color_state = 0x7f050063;

    public static int purple = 0x7f0502fc;

    public static int purple_transparent = 0x7f0502fd;

    public static int red = 0x7f0502fe;

    public static int white = 0x7f05030d;

    public static int white_background = 0x7f05030e;

    private color() {}
  }

  public static final class drawable {
    public static int background_button = 0x7f07007a;

    public static int background_button_rounded = 0x7f07007b;

    public static int background_constraint = 0x7f07007c;

    public static int bell_icon = 0x7f07007d;

    public static int burguer_menu = 0x7f070086;

    public static int check_error = 0x7f070087;

    public static int check_ok = 0x7f070088;

    public static int cross_grey = 0x7f07008b;

    public static int cross_purple = 0x7f07008c;

    public static int custom_cursor = 0x7f07008d;

    public static int eyes_closed = 0x7f070093;

    public static int eyes_open = 0x7f070094;

    public static int ic_launcher_background = 0x7f07009f;

    public static int ic_launcher_foreground = 0x7f0700a0;

    public static int jafra_logo = 0x7f0700ab;

    public static int jafra_logo_white = 0x7f0700ac;

    public static int locker_light = 0x7f0700ad;

    public static int login = 0x7f0700ae;

    public static int pedido = 0x7f0700f7;

    public static int person_white = 0x7f0700f8;

    public static int playstore = 0x7f0700f9;

    public static int preguntas = 0x7f0700fa;

    public static int purple_round_edges = 0x7f0700fb;

    public static int saldo = 0x7f0700fc;

    public static int seguimento = 0x7f0700fd;

    public static int splash_screen = 0x7f0700fe;

    public static int user_light_icon = 0x7f070102;

    private drawable() {}
  }

  public static final class font {
    public static int helvetica_neue_l_t_pro_md = 0x7f080000;

    private font() {}
  }

  public static final class id {
    public static int acBirthDay = 0x7f09000e;

    public static int acBirthMonth = 0x7f09000f;

    public static int acLineageCategory = 0x7f090010;

    public static int backgroundImage = 0x7f09005a;

    public static int btnLogin = 0x7f090066;

    public static int btnUnlock = 0x7f090067;

    public static int cardView = 0x7f09006c;

    public static int center_guideline = 0x7f090071;

    public static int clAmount = 0x7f09007b;

    public static int clAnswers = 0x7f09007c;

    public static int clLogin = 0x7f09007d;

    public static int clMyOrders = 0x7f09007e;

    public static int clOrder = 0x7f09007f;

    public static int clProgress = 0x7f090080;

    public static int constraintLayout = 0x7f09008a;

    public static int constraintLayout2 = 0x7f09008b;

    public static int constraintLayout3 = 0x7f09008c;

    public static int constraintLayout4 = 0x7f09008d;

    public static int dashboardPhoto = 0x7f09009b;

    public static int etBirthYear = 0x7f0900c7;

    public static int etCheckDigit = 0x7f0900c8;

    public static int etNIJ = 0x7f0900c9;

    public static int etVeliz = 0x7f0900ca;

    public static int horizontal_guideline = 0x7f0900ee;

    public static int horizontal_guideline10 = 0x7f0900ef;

    public static int horizontal_guideline11 = 0x7f0900f0;

    public static int horizontal_guideline12 = 0x7f0900f1;

    public static int horizontal_guideline13 = 0x7f0900f2;

    public static int horizontal_guideline2 = 0x7f0900f3;

    public static int horizontal_guideline3 = 0x7f0900f4;

    public static int horizontal_guideline4 = 0x7f0900f5;

    public static int horizontal_guideline5 = 0x7f0900f6;

    public static int horizontal_guideline6 = 0x7f0900f7;

    public static int horizontal_guideline7 = 0x7f0900f8;

    public static int horizontal_guideline8 = 0x7f0900f9;

    public static int horizontal_guideline9 = 0x7f0900fa;

    public static int imageView = 0x7f090102;

    public static int internal_horizontal_guideline = 0x7f090107;

    public static int internal_horizontal_guideline10 = 0x7f090108;

    public static int internal_horizontal_guideline11 = 0x7f090109;

    public static int internal_horizontal_guideline12 = 0x7f09010a;

    public static int internal_horizontal_guideline13 = 0x7f09010b;

    public static int internal_horizontal_guideline2 = 0x7f09010c;

    public static int internal_horizontal_guideline3 = 0x7f09010d;

    public static int internal_horizontal_guideline4 = 0x7f09010e;

    public static int internal_horizontal_guideline5 = 0x7f09010f;

    public static int internal_horizontal_guideline6 = 0x7f090110;

    public static int internal_horizontal_guideline7 = 0x7f090111;

    public static int internal_horizontal_guideline8 = 0x7f090112;

    public static int internal_horizontal_guideline9 = 0x7f090113;

    public static int internal_vertical_guideline = 0x7f090114;

    public static int internal_vertical_guideline10 = 0x7f090115;

    public static int internal_vertical_guideline11 = 0x7f090116;

    public static int internal_vertical_guideline12 = 0x7f090117;

    public static int internal_vertical_guideline13 = 0x7f090118;

    public static int internal_vertical_guideline14 = 0x7f090119;

    public static int internal_vertical_guideline15 = 0x7f09011a;

    public static int internal_vertical_guideline16 = 0x7f09011b;

    public static int internal_vertical_guideline17 = 0x7f09011c;

    public static int internal_vertical_guideline18 = 0x7f09011d;

    public static int internal_vertical_guideline2 = 0x7f09011e;

    public static int internal_vertical_guideline3 = 0x7f09011f;

    public static int internal_vertical_guideline4 = 0x7f090120;

    public static int internal_vertical_guideline5 = 0x7f090121;

    public static int internal_vertical_guideline6 = 0x7f090122;

    public static int internal_vertical_guideline7 = 0x7f090123;

    public static int internal_vertical_guideline8 = 0x7f090124;

    public static int internal_vertical_guideline9 = 0x7f090125;

    public static int ivCloseModal = 0x7f09012a;

    public static int ivError = 0x7f09012b;

    public static int ivOkError = 0x7f09012c;

    public static int main = 0x7f09013a;

    public static int nav_favorite = 0x7f090176;

    public static int nav_home = 0x7f090177;

    public static int nav_my_account = 0x7f090178;

    public static int nav_travels = 0x7f090179;

    public static int progressBar = 0x7f0901af;

    public static int scrollView2 = 0x7f0901c6;

    public static int textView = 0x7f090211;

    public static int textView2 = 0x7f090212;

    public static int textView3 = 0x7f090213;

    public static int textView4 = 0x7f090214;

    public static int textView5 = 0x7f090215;

    public static int textView6 = 0x7f090216;

    public static int textView7 = 0x7f090217;

    public static int textView8 = 0x7f090218;

    public static int textView9 = 0x7f090219;

    public static int tilBirthDay = 0x7f090223;

    public static int tilBirthMonth = 0x7f090224;

    public static int tilBirthYear = 0x7f090225;

    public static int tilCheckDigit = 0x7f090226;

    public static int tilLineageCategory = 0x7f090227;

    public static int tilNIJ = 0x7f090228;

    public static int tilVeliz = 0x7f090229;

    public static int titleTxt = 0x7f09022d;

    public static int tvFooter = 0x7f09023e;

    public static int tvMessage = 0x7f09023f;

    public static int tvNameUser = 0x7f090240;

    public static int tvReturnLogin = 0x7f090241;

    public static int tvTitle = 0x7f090242;

    public static int tvUnlockNIJ = 0x7f090243;

    public static int vertical_guideline = 0x7f090249;

    public static int vertical_guideline2 = 0x7f09024a;

    public static int wvApp = 0x7f09025b;

    private id() {}
  }

  public static final class layout {
    public static int activity_home = 0x7f0c001c;

    public static int activity_home2 = 0x7f0c001d;

    public static int activity_login = 0x7f0c001e;

    public static int activity_main = 0x7f0c001f;

    public static int activity_recover_password = 0x7f0c0020;

    public static int activity_splash = 0x7f0c0021;

    public static int dialog_error = 0x7f0c0032;

    public static int dialog_progress = 0x7f0c0033;

    public static int dialog_show_info = 0x7f0c0034;

    private layout() {}
  }

  public static final class menu {
    public static int main_menu = 0x7f0e0000;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_foreground = 0x7f0f0001;

    public static int ic_launcher_round = 0x7f0f0002;

    private mipmap() {}
  }

  public static final class raw {
    public static int cert = 0x7f110000;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 0x7f12001c;

    public static int birth_day = 0x7f12001e;

    public static int birth_month = 0x7f12001f;

    public static int birth_year = 0x7f120020;

    public static int check_digit = 0x7f120031;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120033;

    public static int dialog_body_error = 0x7f120035;

    public static int field_empty = 0x7f12003b;

    public static int field_unselected = 0x7f12003c;

    public static int field_year_incomplete = 0x7f12003d;

    public static int footer_cardview = 0x7f12003e;

    public static int footer_cardview2 = 0x7f12003f;

    public static int footer_cardview3 = 0x7f120040;

    public static int footer_cardview4 = 0x7f120041;

    public static int footer_cardview5 = 0x7f120042;

    public static int gcm_defaultSenderId = 0x7f120043;

    public static int google_api_key = 0x7f120044;

    public static int google_app_id = 0x7f120045;

    public static int google_crash_reporting_api_key = 0x7f120046;

    public static int google_storage_bucket = 0x7f120047;

    public static int hello = 0x7f120048;

    public static int lineage_category = 0x7f12004c;

    public static int login = 0x7f12004d;

    public static int login_footer_body = 0x7f12004e;

    public static int login_nij = 0x7f12004f;

    public static int login_subtitle = 0x7f120050;

    public static int login_veliz = 0x7f120051;

    public static int name_bussines = 0x7f1200b6;

    public static int privacy_advice = 0x7f1200bc;

    public static int project_id = 0x7f1200bd;

    public static int recover_pass = 0x7f1200be;

    public static int return_login = 0x7f1200bf;

    public static int stand_by = 0x7f1200c6;

    public static int unlock = 0x7f1200c8;

    public static int unlock_NIJ = 0x7f1200c9;

    public static int unlock_password = 0x7f1200ca;

    public static int unlock_password_body = 0x7f1200cb;

    public static int url_login = 0x7f1200cc;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f13000b;

    public static int Base_Theme_IntranetJafra = 0x7f13005a;

    public static int CustomErrorTextAppearance = 0x7f13012b;

    public static int CustomTextInputEditText = 0x7f13012c;

    public static int CustomTextInputLayout = 0x7f13012d;

    public static int CustomTextInputLayout2 = 0x7f13012e;

    public static int CustomTextInputLayoutDrop = 0x7f13012f;

    public static int SplashTheme = 0x7f1301a1;

    public static int TextInputLayoutRounded = 0x7f13021a;

    public static int ThemeTransparent = 0x7f1302fb;

    public static int Theme_IntranetJafra = 0x7f130237;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f150000;

    public static int data_extraction_rules = 0x7f150001;

    public static int network_secyrity_config = 0x7f150002;

    private xml() {}
  }
}
