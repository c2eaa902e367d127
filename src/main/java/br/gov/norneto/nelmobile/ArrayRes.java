package br.gov.norneto.nelmobile;

/**
 * Holder of int resource ids. The fields are static but not final, so they are not compile-time
 * constants: they cannot be used as switch case labels, and reassigning one changes what every
 * later reader gets.
 */
public abstract class ArrayRes {

    public static int array_7f03001f = 2130903071;
    public static int array_7f030020 = 2130903072;
    public static int array_7f030021 = 2130903073;
    public static int array_7f030022 = 2130903074;
    public static int array_7f030023 = 2130903075;
    public static int array_7f030024 = 2130903076;
    public static int array_7f030025 = 2130903077;
    public static int array_7f030026 = 2130903078;
    public static int array_7f030027 = 2130903079;
    public static int array_7f030028 = 2130903080;
    public static int array_7f030029 = 2130903081;
    public static int array_7f03002a = 2130903082;
    public static int array_7f03002b = 2130903083;
    public static int array_7f03002c = 2130903084;
    public static int array_7f03002d = 2130903085;
    public static int array_7f03002e = 2130903086;
    public static int array_7f03002f = 2130903087;
    public static int array_7f030030 = 2130903088;
    public static int array_7f030031 = 2130903089;
    public static int array_7f030032 = 2130903090;

    /**
     * Declaration order carries no meaning here, since each field is read by its name.
     */
    public static int array_7f030000 = 2130903040;
    public static int array_7f030001 = 2130903041;
    public static int array_7f030003 = 2130903043;
    public static int array_7f030004 = 2130903044;
    public static int array_7f030006 = 2130903046;
    public static int array_7f030007 = 2130903047;
    public static int array_7f030008 = 2130903048;
    public static int array_7f030009 = 2130903049;
    public static int array_7f03000a = 2130903050;
    public static int array_7f03000b = 2130903051;
    public static int array_7f03000c = 2130903052;
    public static int array_7f03000d = 2130903053;
    public static int array_7f03000e = 2130903054;
    public static int array_7f03000f = 2130903055;
    public static int array_7f030010 = 2130903056;
    public static int array_7f030011 = 2130903057;
    public static int array_7f030012 = 2130903058;
    public static int array_7f030013 = 2130903059;
    public static int array_7f030014 = 2130903060;
    public static int array_7f030015 = 2130903061;
    public static int array_7f030016 = 2130903062;
    public static int array_7f030017 = 2130903063;
    public static int array_7f030018 = 2130903064;
    public static int array_7f030019 = 2130903065;
    public static int array_7f03001a = 2130903066;
    public static int array_7f03001b = 2130903067;

}
