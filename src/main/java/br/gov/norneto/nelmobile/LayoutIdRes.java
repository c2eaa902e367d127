package br.gov.norneto.nelmobile;

/**
 * The string and typed arrays by name: the same resources as ArrayRes's numbered fields. The side
 * menu (ExpandableMenu and QuickSearchActivity) reads its groups, their icons, each group's item titles
 * and each group's item pages; ReceiptSaver its save options; BNBActivity its account options.
 */
public abstract class LayoutIdRes {

    public static int menuGroups = ArrayRes.array_7f030018;
    public static int menuGroupIcons = ArrayRes.array_7f030017;
    public static int menuGroup0Items = ArrayRes.array_7f030001;
    public static int menuGroup1Items = ArrayRes.array_7f03000e;
    public static int menuGroup2Items = ArrayRes.array_7f03000f;
    public static int menuGroup3Items = ArrayRes.array_7f030010;
    public static int menuGroup4Items = ArrayRes.array_7f030011;
    public static int menuGroup5Items = ArrayRes.array_7f030012;
    public static int menuGroup6Items = ArrayRes.array_7f030013;
    public static int menuGroup7Items = ArrayRes.array_7f030014;
    public static int menuGroup8Items = ArrayRes.array_7f030015;
    public static int menuGroup9Items = ArrayRes.array_7f030016;
    public static int menuGroup10Items = ArrayRes.array_7f030003;
    public static int menuGroup11Items = ArrayRes.array_7f030004;
    public static int menuGroup12Items = ArrayRes.array_7f030006;
    public static int menuGroup13Items = ArrayRes.array_7f030007;
    public static int menuGroup14Items = ArrayRes.array_7f030008;
    public static int menuGroup15Items = ArrayRes.array_7f030009;
    public static int menuGroup16Items = ArrayRes.array_7f03000a;
    public static int menuGroup17Items = ArrayRes.array_7f03000b;
    public static int menuGroup18Items = ArrayRes.array_7f03000c;
    public static int menuGroup19Items = ArrayRes.array_7f03000d;
    public static int menuChildList0 = ArrayRes.array_7f03001f;
    public static int menuChildList1 = ArrayRes.array_7f030020;
    public static int menuChildList2 = ArrayRes.array_7f030021;
    public static int menuChildList3 = ArrayRes.array_7f030022;
    public static int menuChildList4 = ArrayRes.array_7f030023;
    public static int menuChildList5 = ArrayRes.array_7f030024;
    public static int menuChildList6 = ArrayRes.array_7f030025;
    public static int menuChildList7 = ArrayRes.array_7f030026;
    public static int menuChildList8 = ArrayRes.array_7f030027;
    public static int menuChildList9 = ArrayRes.array_7f030028;
    public static int menuChildList10 = ArrayRes.array_7f030029;
    public static int menuChildList11 = ArrayRes.array_7f03002a;
    public static int menuChildList12 = ArrayRes.array_7f03002b;
    public static int menuChildList13 = ArrayRes.array_7f03002c;
    public static int menuChildList14 = ArrayRes.array_7f03002d;
    public static int menuChildList15 = ArrayRes.array_7f03002e;
    public static int menuChildList16 = ArrayRes.array_7f03002f;
    public static int menuChildList17 = ArrayRes.array_7f030030;
    public static int menuChildList18 = ArrayRes.array_7f030031;
    public static int menuChildList19 = ArrayRes.array_7f030032;
    public static int saveOptionItems = ArrayRes.array_7f030019;
    public static int layoutIdSmallC = ArrayRes.array_7f030000;
}
