package it.cylevan.android.voicecaller;

public final class R {
    public static final class array {
        public static final int menu_array=0x7f060000;
        public static final int settings_array=0x7f060002;
        public static final int ui_message=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int add_new=0x7f020000;
        public static final int custom_button=0x7f020001;
        public static final int exit=0x7f020002;
        public static final int info=0x7f020003;
        public static final int microphone=0x7f020004;
        public static final int microphone2=0x7f020005;
        public static final int options=0x7f020006;
        public static final int phonebook=0x7f020007;
        public static final int settings=0x7f020008;
        public static final int voice_caller_icon=0x7f020009;
    }
    public static final class id {
        public static final int aboutTextView=0x7f070010;
        public static final int adView=0x7f070012;
        public static final int addButton=0x7f070000;
        public static final int editVocalText=0x7f070015;
        public static final int image=0x7f07000c;
        public static final int layout_info_root=0x7f07000b;
        public static final int layout_root=0x7f070014;
        public static final int linearLayout1=0x7f070002;
        public static final int linearLayout2=0x7f070005;
        public static final int linearLayout3=0x7f070008;
        public static final int listView1=0x7f070001;
        public static final int mainLayout=0x7f070011;
        public static final int saveButton=0x7f070016;
        public static final int scrollView1=0x7f07000f;
        public static final int speakButton=0x7f070013;
        public static final int textView1=0x7f070003;
        public static final int textView2=0x7f070006;
        public static final int textView3=0x7f070009;
        public static final int textViewCommand=0x7f07000a;
        public static final int textViewName=0x7f070004;
        public static final int textViewNumber=0x7f070007;
        public static final int title1TextView=0x7f07000d;
        public static final int title2TextView=0x7f07000e;
    }
    public static final class layout {
        public static final int config=0x7f030000;
        public static final int contact_entry=0x7f030001;
        public static final int info_dialog=0x7f030002;
        public static final int main=0x7f030003;
        public static final int select_contact=0x7f030004;
    }
    public static final class raw {
        public static final int info=0x7f040000;
    }
    public static final class string {
        public static final int ChooserVoice_text=0x7f050010;
        public static final int addButton_text=0x7f05000f;
        public static final int app_name=0x7f050000;
        public static final int asr_error_msg=0x7f050007;
        public static final int config_label=0x7f050002;
        public static final int confirmation_text=0x7f050004;
        public static final int createdby=0x7f050001;
        public static final int db_error_text=0x7f050017;
        public static final int db_error_title_text=0x7f050016;
        public static final int label_command_text=0x7f05000e;
        public static final int label_contact_text=0x7f05000c;
        public static final int label_number_text=0x7f05000d;
        public static final int modify_text=0x7f050013;
        public static final int no_connection_text=0x7f050006;
        public static final int no_connection_title_text=0x7f050005;
        public static final int no_text=0x7f05000b;
        public static final int ok_text=0x7f050009;
        public static final int option_text=0x7f050012;
        public static final int preferences_label=0x7f050003;
        public static final int remove_text=0x7f050014;
        public static final int saveButton_text=0x7f050011;
        public static final int select_number_text=0x7f050015;
        public static final int tts_error_msg=0x7f050008;
        public static final int yes_text=0x7f05000a;
    }
}
