/*
 * Holds array resource ids as static ints copied from ArrayRes when the class is first loaded. The
 * fields are not final, so reassigning one changes what every later reader loads. The
 * menuGroupNItems and menuChildListN fields form twenty pairs matched by N. QuickSearchActivity
 * reads the Nth title array with the Nth page array and pairs them entry by entry, so each page
 * array needs at least as many entries as its title array.
 */
package br.gov.norneto.nelmobile;

/**
 * The string and typed arrays by name: the same resources as ArrayRes's fields. The side
 * menu (ExpandableMenu and QuickSearchActivity) reads its groups, their icons, each group's item titles
 * and each group's item pages; ReceiptSaver its save options; BNBActivity its account options.
 */
public abstract class LayoutIdRes {

    public static int menuGroups = ArrayRes.menu_groups;
    public static int menuGroupIcons = ArrayRes.menu_group_icons;
    /**
     * The item titles of group N; QuickSearchActivity matches entry j here with entry j of
     * menuChildListN.
     */
    public static int menuGroup0Items = ArrayRes.menu_group0_items;
    public static int menuGroup1Items = ArrayRes.menu_group1_items;
    public static int menuGroup2Items = ArrayRes.menu_group2_items;
    public static int menuGroup3Items = ArrayRes.menu_group3_items;
    public static int menuGroup4Items = ArrayRes.menu_group4_items;
    public static int menuGroup5Items = ArrayRes.menu_group5_items;
    public static int menuGroup6Items = ArrayRes.menu_group6_items;
    public static int menuGroup7Items = ArrayRes.menu_group7_items;
    public static int menuGroup8Items = ArrayRes.menu_group8_items;
    public static int menuGroup9Items = ArrayRes.menu_group9_items;
    public static int menuGroup10Items = ArrayRes.menu_group10_items;
    public static int menuGroup11Items = ArrayRes.menu_group11_items;
    public static int menuGroup12Items = ArrayRes.menu_group12_items;
    public static int menuGroup13Items = ArrayRes.menu_group13_items;
    public static int menuGroup14Items = ArrayRes.menu_group14_items;
    public static int menuGroup15Items = ArrayRes.menu_group15_items;
    public static int menuGroup16Items = ArrayRes.menu_group16_items;
    public static int menuGroup17Items = ArrayRes.menu_group17_items;
    public static int menuGroup18Items = ArrayRes.menu_group18_items;
    public static int menuGroup19Items = ArrayRes.menu_group19_items;
    /**
     * The item pages of group N. QuickSearchActivity passes every page except pix_qrcode to
     * String.format with ".htm" as the argument, so a page such as extrato%s becomes extrato.htm.
     */
    public static int menuChildList0 = ArrayRes.menu_child_list0;
    public static int menuChildList1 = ArrayRes.menu_child_list1;
    public static int menuChildList2 = ArrayRes.menu_child_list2;
    public static int menuChildList3 = ArrayRes.menu_child_list3;
    public static int menuChildList4 = ArrayRes.menu_child_list4;
    public static int menuChildList5 = ArrayRes.menu_child_list5;
    public static int menuChildList6 = ArrayRes.menu_child_list6;
    public static int menuChildList7 = ArrayRes.menu_child_list7;
    public static int menuChildList8 = ArrayRes.menu_child_list8;
    public static int menuChildList9 = ArrayRes.menu_child_list9;
    public static int menuChildList10 = ArrayRes.menu_child_list10;
    public static int menuChildList11 = ArrayRes.menu_child_list11;
    public static int menuChildList12 = ArrayRes.menu_child_list12;
    public static int menuChildList13 = ArrayRes.menu_child_list13;
    public static int menuChildList14 = ArrayRes.menu_child_list14;
    public static int menuChildList15 = ArrayRes.menu_child_list15;
    public static int menuChildList16 = ArrayRes.menu_child_list16;
    public static int menuChildList17 = ArrayRes.menu_child_list17;
    public static int menuChildList18 = ArrayRes.menu_child_list18;
    public static int menuChildList19 = ArrayRes.menu_child_list19;
    public static int saveOptionItems = ArrayRes.save_option_items;
    public static int layoutIdSmallC = ArrayRes.account_options;
}
