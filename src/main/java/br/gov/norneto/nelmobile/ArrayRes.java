/*
 * Groups int values for array entries under readable field names. All are public static and not
 * final, so code anywhere may read or reassign them, and none can serve as a switch case label.
 * The fields fall into two runs: a numbered run of child lists, and a run of group, icon and
 * option entries.
 */
package br.gov.norneto.nelmobile;

public abstract class ArrayRes {

    /**
     * menu_child_list0 to menu_child_list19 are twenty fields whose values rise by one with the
     * index, so list n holds the list0 value (2130903071) plus n.
     */
    public static int menu_child_list0 = 2130903071;
    public static int menu_child_list1 = 2130903072;
    public static int menu_child_list2 = 2130903073;
    public static int menu_child_list3 = 2130903074;
    public static int menu_child_list4 = 2130903075;
    public static int menu_child_list5 = 2130903076;
    public static int menu_child_list6 = 2130903077;
    public static int menu_child_list7 = 2130903078;
    public static int menu_child_list8 = 2130903079;
    public static int menu_child_list9 = 2130903080;
    public static int menu_child_list10 = 2130903081;
    public static int menu_child_list11 = 2130903082;
    public static int menu_child_list12 = 2130903083;
    public static int menu_child_list13 = 2130903084;
    public static int menu_child_list14 = 2130903085;
    public static int menu_child_list15 = 2130903086;
    public static int menu_child_list16 = 2130903087;
    public static int menu_child_list17 = 2130903088;
    public static int menu_child_list18 = 2130903089;
    public static int menu_child_list19 = 2130903090;

    public static int account_options = 2130903040;
    public static int menu_group0_items = 2130903041;
    /**
     * The group fields are listed in text order, and their values follow that order rather than
     * the group number: menu_group1_items (2130903054) is one above menu_group19_items
     * (2130903053).
     */
    public static int menu_group10_items = 2130903043;
    public static int menu_group11_items = 2130903044;
    public static int menu_group12_items = 2130903046;
    public static int menu_group13_items = 2130903047;
    public static int menu_group14_items = 2130903048;
    public static int menu_group15_items = 2130903049;
    public static int menu_group16_items = 2130903050;
    public static int menu_group17_items = 2130903051;
    public static int menu_group18_items = 2130903052;
    public static int menu_group19_items = 2130903053;
    public static int menu_group1_items = 2130903054;
    public static int menu_group2_items = 2130903055;
    public static int menu_group3_items = 2130903056;
    public static int menu_group4_items = 2130903057;
    public static int menu_group5_items = 2130903058;
    public static int menu_group6_items = 2130903059;
    public static int menu_group7_items = 2130903060;
    public static int menu_group8_items = 2130903061;
    public static int menu_group9_items = 2130903062;
    public static int menu_group_icons = 2130903063;
    public static int menu_groups = 2130903064;
    public static int save_option_items = 2130903065;
    public static int array_7f03001a = 2130903066;
    public static int array_7f03001b = 2130903067;

}
