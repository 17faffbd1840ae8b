package app.res;

import com.ZenneZo.postermaker.R;

/**
 * Same rules as the id fields: each value equals its hex suffix, and all share the upper half
 * 0x7f0c. The fields are public, static and non-final, so they are not constant expressions and
 * cannot be used as switch labels.
 */
public abstract class LayoutResources
{
    /**
     * Worked check: 0x7f0c0000 is 2131492864, and adding 0x1c (28) gives 2131492892. The next
     * field jumps to 0x20, so the values here are not contiguous either.
     */
    public static int layout_7f0c001c = 2131492892;
    public static int layout_7f0c0020 = 2131492896;
    public static int layout_7f0c0022 = 2131492898;
    public static int layout_7f0c0023 = 2131492899;
    public static int layout_7f0c0024 = 2131492900;
    public static int layout_7f0c0025 = 2131492901;
    public static int layout_7f0c0027 = 2131492903;
    public static int layout_7f0c0028 = 2131492904;
    public static int layout_7f0c0029 = 2131492905;
    public static int layout_7f0c002b = 2131492907;
    public static int layout_7f0c0033 = 2131492915;
    public static int layout_7f0c0039 = 2131492921;
    public static int layout_7f0c003b = 2131492923;
    public static int layout_7f0c004b = 2131492939;
    public static int layout_7f0c004c = 2131492940;
    public static int layout_7f0c004f = 2131492943;
    public static int layout_7f0c0050 = 2131492944;
    public static int layout_7f0c0052 = 2131492946;
    public static int layout_7f0c0055 = 2131492949;
    public static int layout_7f0c0056 = 2131492950;
    public static int layout_7f0c0057 = 2131492951;
    public static int layout_7f0c0058 = 2131492952;
    public static int layout_7f0c0059 = 2131492953;
    public static int layout_7f0c005a = 2131492954;
    public static int layout_7f0c005b = 2131492955;
    public static int layout_7f0c005d = 2131492957;
    public static int layout_7f0c005f = 2131492959;
    public static int layout_7f0c0062 = 2131492962;
    public static int layout_7f0c0066 = 2131492966;
    public static int layout_7f0c006a = 2131492970;
    public static int layout_7f0c006b = 2131492971;
    public static int layout_7f0c006c = 2131492972;
    public static int layout_7f0c006d = 2131492973;
    public static int layout_7f0c0070 = 2131492976;
    public static int layout_7f0c0071 = 2131492977;
    public static int layout_7f0c0072 = 2131492978;
    public static int layout_7f0c00b6 = 2131493046;
    public static int layout_7f0c00b9 = 2131493049;
    public static int layout_7f0c00cc = 2131493068;
    public static int layout_7f0c00cd = 2131493069;
    public static int layout_7f0c00cf = 2131493071;
    public static int layout_7f0c00d0 = 2131493072;
    public static int layout_7f0c00d3 = 2131493075;
    public static int layout_7f0c00d4 = 2131493076;
    public static int layout_7f0c00d5 = 2131493077;
    public static int layout_7f0c00d9 = 2131493081;
    public static int activityPremium = R.layout.activity_premium;
    public static int errorDialog = R.layout.error_dialog;
    public static int activityShareImage = R.layout.activity_share_image;
    public static int galleryLayout = R.layout.gallery_layout;
    public static int imageItem = R.layout.image_item;
    public static int mediaGridFragment = R.layout.media_grid_fragment;
    public static int savedDialog = R.layout.saved_dialog;
    public static int K = R.layout.k;
    public static int activityTemplates = R.layout.activity_templates;
    public static int r = R.layout.r;
    public static int template_item = R.layout.template_item;
    public static int z = R.layout.z;
    public static int activity_renderer = R.layout.activity_renderer;
    public static int audioLayout = R.layout.audio_layout;
    public static int dialog_instruction = R.layout.dialog_instruction;
    public static int dialog_loading = R.layout.dialog_loading;
    public static int dialog_progress = R.layout.dialog_progress;
    public static int dialog_report_issue = R.layout.dialog_report_issue;
    public static int fragmentMusicPicker = R.layout.fragment_music_picker;
    public static int fragment_audio_list = R.layout.fragment_audio_list;
    public static int textItem = R.layout.text_item;
    public static int activityLayout = R.layout.activity_layout;
    public static int cropLayout = R.layout.crop_layout;
    public static int dialogLayout = R.layout.dialog_layout;
    public static int fragmentCategoryContainer = R.layout.fragment_category_container;
    public static int fragmentCategoryContent = R.layout.fragment_category_content;
    public static int fragmentColor = R.layout.fragment_color;
    public static int fragmentGradient = R.layout.fragment_gradient;
    public static int fragmentImage = R.layout.fragment_image;
    public static int fragment_generic_grid_sticker = R.layout.fragment_generic_grid_sticker;
    public static int selectImageActivity = R.layout.select_image_activity;
    public static int thumbItem = R.layout.thumb_item;
    public static int activityPickColor = R.layout.activity_pick_color;
    public static int activityPoster = R.layout.activity_poster;
    public static int posterItem = R.layout.poster_item;
    public static int drawableItem = R.layout.drawable_item;
    public static int fontItem = R.layout.font_item;
    public static int itemThumbnail = R.layout.item_thumbnail;
    public static int thumbnail_item = R.layout.thumbnail_item;
    public static int d = R.layout.d;
    public static int q = R.layout.q;
}
