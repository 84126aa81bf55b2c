package ioio.lib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int transparent2=0x7f060000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int predict=0x7f020001;
        public static final int qrpredict_300x300=0x7f020002;
    }
    public static final class id {
        public static final int AosInfo=0x7f09004a;
        public static final int DatePick=0x7f09002e;
        public static final int FirstTimeSetupText=0x7f090029;
        public static final int GetStartTimeText=0x7f09002c;
        public static final int LocationsText=0x7f090031;
        public static final int MoonAz=0x7f090053;
        public static final int MoonEl=0x7f090054;
        public static final int MoonPredictData=0x7f090033;
        public static final int MoonPredictText=0x7f090032;
        public static final int PassMapView=0x7f090037;
        public static final int ProgInfoText=0x7f090039;
        public static final int SatAz=0x7f090048;
        public static final int SatData=0x7f09005b;
        public static final int SatDetails=0x7f09004b;
        public static final int SatEl=0x7f090049;
        public static final int SatPickerText=0x7f09003d;
        public static final int SatPredictData=0x7f090040;
        public static final int SatPredictNotes=0x7f09003f;
        public static final int SatPredictText=0x7f09003e;
        public static final int SatText=0x7f09003c;
        public static final int ShowUrl=0x7f090045;
        public static final int SingleTrackTest=0x7f09004c;
        public static final int SingleTrackText=0x7f090046;
        public static final int SingleTrackTime=0x7f090047;
        public static final int SourcesText=0x7f090066;
        public static final int SunAz=0x7f090051;
        public static final int SunEl=0x7f090052;
        public static final int SunMoon=0x7f09004d;
        public static final int SunMoonTime=0x7f090050;
        public static final int SunMoonTitle=0x7f09004f;
        public static final int SunPredictData=0x7f090056;
        public static final int SunPredictText=0x7f090055;
        public static final int TimeDateText=0x7f09005d;
        public static final int TimePick=0x7f09002d;
        public static final int TimeSyncText=0x7f090065;
        public static final int TimeZoneText=0x7f09005e;
        public static final int TleUpdateText=0x7f090067;
        public static final int TrackSatText=0x7f090068;
        public static final int btnFirstTimeSetupExit=0x7f09002b;
        public static final int btnGetStartTimeExit=0x7f090030;
        public static final int btnLocActive=0x7f090026;
        public static final int btnLocAdd=0x7f090004;
        public static final int btnLocDel=0x7f090025;
        public static final int btnLocExit=0x7f090005;
        public static final int btnLocSave=0x7f090024;
        public static final int btnMoonPredictBack=0x7f090034;
        public static final int btnMoonPredictMap=0x7f090035;
        public static final int btnMoonPredictNext=0x7f090036;
        public static final int btnNtp=0x7f090063;
        public static final int btnPassMapExit=0x7f090038;
        public static final int btnProgInfoExit=0x7f09003b;
        public static final int btnProgInfoQr=0x7f09003a;
        public static final int btnSatPredictBack=0x7f090041;
        public static final int btnSatPredictMap=0x7f090042;
        public static final int btnSatPredictNext=0x7f090043;
        public static final int btnSourceAdd=0x7f090009;
        public static final int btnSourceDel=0x7f090028;
        public static final int btnSourceExit=0x7f09000a;
        public static final int btnSourceSave=0x7f090027;
        public static final int btnSunPredictBack=0x7f090057;
        public static final int btnSunPredictMap=0x7f090058;
        public static final int btnSunPredictNext=0x7f090059;
        public static final int btnSync=0x7f090064;
        public static final int btnTestSound=0x7f09004e;
        public static final int btnTleDel=0x7f090023;
        public static final int btnTleSave=0x7f090022;
        public static final int btnTrackSatExit=0x7f090069;
        public static final int btnTzDown=0x7f090060;
        public static final int btnTzUp=0x7f09005f;
        public static final int button1=0x7f09005a;
        public static final int chkInitClose=0x7f09002a;
        public static final int chkSatActive=0x7f090021;
        public static final int chkTdUseDS=0x7f090062;
        public static final int chkTdUseUTC=0x7f090061;
        public static final int chkTleActive=0x7f090008;
        public static final int chkUseUTC=0x7f09002f;
        public static final int qr_image=0x7f090044;
        public static final int qthEle=0x7f090003;
        public static final int qthLat=0x7f090001;
        public static final int qthLon=0x7f090002;
        public static final int qthName=0x7f090000;
        public static final int sat123=0x7f090012;
        public static final int sat456=0x7f090020;
        public static final int satClass=0x7f09000e;
        public static final int satDrag=0x7f090016;
        public static final int satEcc=0x7f09001b;
        public static final int satEle=0x7f090018;
        public static final int satEph=0x7f090017;
        public static final int satEpochDay=0x7f090013;
        public static final int satFtdmm=0x7f090014;
        public static final int satIncl=0x7f090019;
        public static final int satInfoText=0x7f09000b;
        public static final int satLaunchNr=0x7f090010;
        public static final int satLaunchPc=0x7f090011;
        public static final int satLaunchYr=0x7f09000f;
        public static final int satMa=0x7f09001d;
        public static final int satMm=0x7f09001e;
        public static final int satName=0x7f09000d;
        public static final int satNr=0x7f09000c;
        public static final int satPeri=0x7f09001c;
        public static final int satRa=0x7f09001a;
        public static final int satRevnr=0x7f09001f;
        public static final int satStdmm=0x7f090015;
        public static final int title=0x7f09005c;
        public static final int tleName=0x7f090006;
        public static final int tleUrl=0x7f090007;
    }
    public static final class layout {
        public static final int addlocation=0x7f030000;
        public static final int addsource=0x7f030001;
        public static final int addtle=0x7f030002;
        public static final int editlocation=0x7f030003;
        public static final int editsource=0x7f030004;
        public static final int edittle=0x7f030005;
        public static final int firsttimesetup=0x7f030006;
        public static final int getstarttime=0x7f030007;
        public static final int locations=0x7f030008;
        public static final int main=0x7f030009;
        public static final int moonpredict=0x7f03000a;
        public static final int passmap=0x7f03000b;
        public static final int predictions=0x7f03000c;
        public static final int proginfo=0x7f03000d;
        public static final int realtime=0x7f03000e;
        public static final int satellites=0x7f03000f;
        public static final int satpicker=0x7f030010;
        public static final int satpredict=0x7f030011;
        public static final int settings=0x7f030012;
        public static final int showqr=0x7f030013;
        public static final int singletrack=0x7f030014;
        public static final int sntpclient=0x7f030015;
        public static final int sunmoon=0x7f030016;
        public static final int sunpredict=0x7f030017;
        public static final int test=0x7f030018;
        public static final int testbench=0x7f030019;
        public static final int timeanddate=0x7f03001a;
        public static final int tlesources=0x7f03001b;
        public static final int tleupdate=0x7f03001c;
        public static final int tracksat=0x7f03001d;
    }
    public static final class raw {
        public static final int alarm=0x7f050000;
        public static final int approaching=0x7f050001;
        public static final int azimuth=0x7f050002;
        public static final int eclipse=0x7f050003;
        public static final int eight=0x7f050004;
        public static final int eighteen=0x7f050005;
        public static final int eighty=0x7f050006;
        public static final int elevation=0x7f050007;
        public static final int eleven=0x7f050008;
        public static final int fifteen=0x7f050009;
        public static final int fifty=0x7f05000a;
        public static final int five=0x7f05000b;
        public static final int forty=0x7f05000c;
        public static final int four=0x7f05000d;
        public static final int fourteen=0x7f05000e;
        public static final int hundred=0x7f05000f;
        public static final int intro=0x7f050010;
        public static final int los=0x7f050011;
        public static final int nine=0x7f050012;
        public static final int nineteen=0x7f050013;
        public static final int ninety=0x7f050014;
        public static final int one=0x7f050015;
        public static final int receding=0x7f050016;
        public static final int seven=0x7f050017;
        public static final int seventeen=0x7f050018;
        public static final int seventy=0x7f050019;
        public static final int six=0x7f05001a;
        public static final int sixteen=0x7f05001b;
        public static final int sixty=0x7f05001c;
        public static final int sunlight=0x7f05001d;
        public static final int ten=0x7f05001e;
        public static final int thirteen=0x7f05001f;
        public static final int thirty=0x7f050020;
        public static final int three=0x7f050021;
        public static final int twelve=0x7f050022;
        public static final int twenty=0x7f050023;
        public static final int two=0x7f050024;
        public static final int visible=0x7f050025;
        public static final int zero=0x7f050026;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int azi=0x7f070009;
        public static final int ele=0x7f07000a;
        public static final int exit=0x7f070005;
        public static final int go=0x7f070006;
        public static final int hdr1=0x7f070001;
        public static final int mainmenu=0x7f070002;
        public static final int ok=0x7f070007;
        public static final int progInfo=0x7f070003;
        public static final int settings=0x7f070004;
        public static final int testsound=0x7f070008;
    }
    public static final class style {
        public static final int Theme_Transparent=0x7f080000;
    }
    public static final class xml {
        public static final int accessory_filter=0x7f040000;
    }
}
