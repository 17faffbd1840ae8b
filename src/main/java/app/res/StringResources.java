package app.res;

import com.ZenneZo.postermaker.R;

/**
 * Each value equals its hex suffix, with every field sharing the upper half 0x7f10. The fields are
 * listed in ascending order with gaps between them, so compute nothing by adding to another
 * field's value; refer to each field by name. Because the fields are non-final, code can reassign
 * them and Java will not accept them as switch case labels.
 */
public abstract class StringResources
{
    /**
     * Worked check: 0x7f100000 is 2131755008, which is why this first entry's value ends in its
     * own zero suffix.
     */
    public static int string_7f100000 = 2131755008;
    public static int string_7f100001 = 2131755009;
    public static int string_7f100002 = 2131755010;
    public static int string_7f100003 = 2131755011;
    public static int string_7f10002d = 2131755053;
    public static int string_7f100030 = 2131755056;
    public static int string_7f100031 = 2131755057;
    public static int string_7f100034 = 2131755060;
    public static int string_7f100035 = 2131755061;
    public static int string_7f100036 = 2131755062;
    public static int string_7f100045 = 2131755077;
    public static int string_7f100046 = 2131755078;
    public static int string_7f100047 = 2131755079;
    public static int string_7f100048 = 2131755080;
    public static int string_7f100049 = 2131755081;
    public static int string_7f10004a = 2131755082;
    public static int string_7f10004b = 2131755083;
    public static int string_7f10004c = 2131755084;
    public static int string_7f10004d = 2131755085;
    public static int string_7f10004e = 2131755086;
    public static int string_7f10004f = 2131755087;
    public static int string_7f100050 = 2131755088;
    public static int string_7f100051 = 2131755089;
    public static int string_7f100052 = 2131755090;
    public static int string_7f100053 = 2131755091;
    public static int string_7f100055 = 2131755093;
    public static int string_7f100056 = 2131755094;
    public static int string_7f100057 = 2131755095;
    public static int string_7f100058 = 2131755096;
    public static int string_7f100059 = 2131755097;
    public static int string_7f10005a = 2131755098;
    public static int string_7f10005b = 2131755099;
    public static int string_7f10005c = 2131755100;
    public static int string_7f10005d = 2131755101;
    public static int string_7f10005e = 2131755102;
    public static int string_7f10005f = 2131755103;
    public static int string_7f100060 = 2131755104;
    public static int string_7f100061 = 2131755105;
    public static int string_7f100062 = 2131755106;
    public static int string_7f100063 = 2131755107;
    public static int string_7f100064 = 2131755108;
    public static int string_7f100065 = 2131755109;
    /**
     * This entry jumps from 0x65 to 0x8e, a gap of 41. That matches 2131755150 minus 2131755109,
     * so the suffix-to-value rule still holds across the gap.
     */
    public static int string_7f10008e = 2131755150;
    public static int string_7f100094 = 2131755156;
    public static int string_7f100096 = 2131755158;
    public static int string_7f100099 = 2131755161;
    public static int string_7f10009b = 2131755163;
    public static int string_7f10009c = 2131755164;
    public static int string_7f1000a1 = 2131755169;
    public static int string_7f1000ad = 2131755181;
    public static int string_7f1000ae = 2131755182;
    public static int string_7f1000af = 2131755183;
    public static int string_7f1000b2 = 2131755186;
    public static int string_7f1000b4 = 2131755188;
    public static int string_7f1000c5 = 2131755205;
    public static int string_7f1000c6 = 2131755206;
    public static int string_7f1000c7 = 2131755207;
    public static int string_7f1000c9 = 2131755209;
    public static int string_7f1000ca = 2131755210;
    public static int string_7f1000db = 2131755227;
    public static int string_7f1000dd = 2131755229;
    public static int string_7f1000f0 = 2131755248;
    public static int string_7f1000f4 = 2131755252;
    public static int string_7f1000f5 = 2131755253;
    public static int string_7f1000f6 = 2131755254;
    public static int string_7f100107 = 2131755271;
    public static int string_7f100109 = 2131755273;
    public static int string_7f10010a = 2131755274;
    public static int string_7f100120 = 2131755296;
    public static int string_7f100136 = 2131755318;
    public static int string_7f100137 = 2131755319;
    public static int string_7f100138 = 2131755320;
    public static int string_7f10013b = 2131755323;
    public static int string_7f10013d = 2131755325;
    public static int string_7f100162 = 2131755362;
    public static int string_7f100163 = 2131755363;
    public static int string_7f100164 = 2131755364;
    public static int string_7f100165 = 2131755365;
    public static int string_7f10016c = 2131755372;
    public static int string_7f100173 = 2131755379;
    public static int string_7f100174 = 2131755380;
    public static int string_7f100176 = 2131755382;
    public static int string_7f100183 = 2131755395;
    public static int string_7f100189 = 2131755401;
    public static int string_7f10018a = 2131755402;
    public static int string_7f10018d = 2131755405;
    public static int string_7f100196 = 2131755414;
    public static int string_7f10019c = 2131755420;
    public static int string_7f1001a3 = 2131755427;
    public static int string_7f1001a5 = 2131755429;
    public static int string_7f1001af = 2131755439;
    public static int string_7f1001b4 = 2131755444;
    public static int string_7f1001b7 = 2131755447;
    public static int string_7f1001b8 = 2131755448;
    public static int string_7f1001ba = 2131755450;
    public static int string_7f1001bb = 2131755451;
    public static int string_7f1001bc = 2131755452;
    public static int string_7f1001bd = 2131755453;
    public static int string_7f1001cb = 2131755467;
    public static int string_7f1001ce = 2131755470;
    public static int string_7f1001cf = 2131755471;
    public static int string_7f1001d3 = 2131755475;
    public static int string_7f1001d4 = 2131755476;
    public static int string_7f1001db = 2131755483;
    public static int string_7f1001e3 = 2131755491;
    public static int string_7f1001e4 = 2131755492;
    public static int string_7f1001e5 = 2131755493;
    public static int string_7f1001e6 = 2131755494;
    public static int string_7f1001e8 = 2131755496;
    public static int string_7f1001f8 = 2131755512;
    public static int string_7f1001fa = 2131755514;
    public static int string_7f1001fb = 2131755515;
    public static int string_7f1001fc = 2131755516;
    public static int string_7f1001fd = 2131755517;
    public static int string_7f1001fe = 2131755518;
    public static int string_7f10020d = 2131755533;
    public static int string_7f100220 = 2131755552;
    public static int string_7f100221 = 2131755553;
    public static int string_7f100234 = 2131755572;
    public static int string_7f100236 = 2131755574;
    public static int string_7f100237 = 2131755575;
    public static int string_7f10023f = 2131755583;
    public static int string_7f100247 = 2131755591;
    public static int string_7f100248 = 2131755592;
    public static int string_7f100249 = 2131755593;
    public static int string_7f100251 = 2131755601;
    public static int string_7f10025c = 2131755612;
    public static int string_7f10025d = 2131755613;
    public static int string_7f10025e = 2131755614;
    public static int string_7f10025f = 2131755615;
    public static int string_7f100276 = 2131755638;
    public static int string_7f10027e = 2131755646;
    public static int string_7f100284 = 2131755652;
    public static int adAppId = R.string.adAppId;
    public static int appName = R.string.appName;
    public static int backgroundRewardDesc = R.string.backgroundRewardDesc;
    public static int bannerAdId = R.string.bannerAdId;
    public static int billingLicenseKey = R.string.billingLicenseKey;
    public static int deviceInfoHeader = R.string.deviceInfoHeader;
    public static int errorMessage = R.string.errorMessage;
    public static int errorTitle = R.string.errorTitle;
    public static int exitText = R.string.exitText;
    public static int interstitialAdId = R.string.interstitialAdId;
    public static int premiumFeatureTitle = R.string.premiumFeatureTitle;
    public static int premiumRewardTitle = R.string.premiumRewardTitle;
    public static int premiumSkuPrimary = R.string.premiumSkuPrimary;
    public static int premiumSkuSecondary = R.string.premiumSkuSecondary;
    public static int reportText = R.string.reportText;
    public static int rewardedAdId = R.string.rewardedAdId;
    public static int rewardedAdIdFirst = R.string.rewardedAdIdFirst;
    public static int rewardedAdIdSecond = R.string.rewardedAdIdSecond;
    public static int rewardedAdIdThird = R.string.rewardedAdIdThird;
    public static int stickerRewardDesc = R.string.stickerRewardDesc;
    public static int supportEmail = R.string.supportEmail;
    public static int textureRewardDesc = R.string.textureRewardDesc;
    public static int watchVideoText = R.string.watchVideoText;
    public static int watermarkRewardDesc = R.string.watermarkRewardDesc;
    public static int watermarkRewardTitle = R.string.watermarkRewardTitle;
    public static int badgeText = R.string.badgeText;
    public static int developerId = R.string.developerId;
    public static int feedbackBody = R.string.feedbackBody;
    public static int feedbackEmail = R.string.feedbackEmail;
    public static int imageLoadError = R.string.imageLoadError;
    public static int imageSavedMessage = R.string.imageSavedMessage;
    public static int imagesTabTitle = R.string.imagesTabTitle;
    public static int loadError = R.string.loadError;
    public static int noEmailClient = R.string.noEmailClient;
    public static int savedTitle = R.string.savedTitle;
    public static int shareAppText = R.string.shareAppText;
    public static int shareImageText = R.string.shareImageText;
    public static int shareVideoText = R.string.shareVideoText;
    public static int videoSavedMessage = R.string.videoSavedMessage;
    public static int videoSubtitle = R.string.videoSubtitle;
    public static int videoTitle = R.string.videoTitle;
    public static int videosTabTitle = R.string.videosTabTitle;
}
