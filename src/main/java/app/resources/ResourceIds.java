/*
 * Supplies a fixed table of integers for other code to read, and has no methods of its own. A long
 * run of int fields each hold the first number written in their own name, and a set of int arrays
 * hold larger identifier values. Every field is a blank public static final, assigned exactly once
 * in the single static initializer below. The JVM runs that initializer once, on the class's first
 * active use, so all fields are filled before any outside code can read them. Each ATTRS field
 * refers to its own array object, built from a literal, that all readers share.
 */
package app.resources;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one. An instance would carry no state, because every field is static and is
 * reached through the class name.
 */
public final class ResourceIds {
    /**
     * None of these fields has an initializer, so each is a blank final. The compiler rejects the
     * class unless the static block assigns each one exactly once. Adding a field without its
     * assignment, or assigning a field twice, therefore fails to compile. Because the value is not
     * a constant expression, it is not a compile-time constant. Callers are not given an inlined
     * copy, the field cannot be used as a switch case label, and every read goes through this
     * class after it has been initialized.
     */
    public static final int INDEX_4_1;
    public static final int INDEX_24_1;
    public static final int INDEX_1_1;
    public static final int INDEX_6_1;
    public static final int INDEX_1_2;
    public static final int INDEX_19_1;
    public static final int INDEX_5_1;
    public static final int INDEX_25_1;
    public static final int INDEX_2_1;
    public static final int INDEX_7_1;
    /**
     * INDEX_0_1 is the first of thirty fields, INDEX_0_1 through INDEX_0_30, that all end up
     * holding 0. Since several fields share a value, comparing two of them with == cannot tell
     * them apart. For example, INDEX_0_1 == INDEX_0_30 is true.
     */
    public static final int INDEX_0_1;
    public static final int INDEX_2_2;
    public static final int INDEX_20_1;
    public static final int INDEX_6_2;
    public static final int INDEX_26_1;
    public static final int INDEX_3_1;
    public static final int INDEX_8_1;
    public static final int INDEX_1_3;
    public static final int INDEX_3_2;
    public static final int INDEX_21_1;
    public static final int INDEX_7_2;
    public static final int INDEX_27_1;
    public static final int INDEX_4_2;
    public static final int INDEX_9_1;
    public static final int INDEX_2_3;
    public static final int INDEX_4_3;
    public static final int INDEX_22_1;
    public static final int INDEX_8_2;
    public static final int INDEX_28_1;
    public static final int INDEX_5_2;
    public static final int INDEX_10_1;
    public static final int INDEX_5_3;
    public static final int INDEX_23_1;
    public static final int INDEX_29_1;
    public static final int INDEX_6_3;
    public static final int INDEX_11_1;
    public static final int INDEX_6_4;
    public static final int INDEX_24_2;
    public static final int INDEX_30_1;
    public static final int INDEX_7_3;
    public static final int INDEX_12_1;
    public static final int INDEX_0_2;
    public static final int INDEX_7_4;
    public static final int INDEX_25_2;
    public static final int INDEX_31_1;
    public static final int INDEX_8_3;
    public static final int INDEX_13_1;
    public static final int INDEX_1_4;
    public static final int INDEX_26_2;
    public static final int INDEX_0_3;
    public static final int INDEX_32_1;
    public static final int INDEX_9_2;
    public static final int INDEX_14_1;
    public static final int INDEX_2_4;
    public static final int INDEX_27_2;
    public static final int INDEX_1_5;
    public static final int INDEX_33_1;
    public static final int INDEX_10_2;
    public static final int INDEX_15_1;
    public static final int INDEX_28_2;
    public static final int INDEX_2_5;
    public static final int INDEX_34_1;
    public static final int INDEX_11_2;
    public static final int INDEX_16_1;
    public static final int INDEX_29_2;
    public static final int INDEX_3_3;
    public static final int INDEX_35_1;
    public static final int INDEX_12_2;
    public static final int INDEX_19_2;
    public static final int INDEX_30_2;
    public static final int INDEX_4_4;
    public static final int INDEX_36_1;
    public static final int INDEX_15_2;
    public static final int INDEX_20_2;
    public static final int INDEX_31_2;
    public static final int INDEX_5_4;
    public static final int INDEX_37_1;
    public static final int INDEX_16_2;
    public static final int INDEX_32_2;
    public static final int INDEX_6_5;
    public static final int INDEX_39_1;
    public static final int INDEX_0_4;
    public static final int INDEX_33_2;
    public static final int INDEX_7_5;
    public static final int INDEX_40_1;
    public static final int INDEX_0_5;
    public static final int INDEX_1_6;
    public static final int INDEX_34_2;
    public static final int INDEX_8_4;
    public static final int INDEX_41_1;
    public static final int INDEX_2_6;
    public static final int INDEX_35_2;
    public static final int INDEX_9_3;
    public static final int INDEX_0_6;
    public static final int INDEX_0_7;
    public static final int INDEX_36_2;
    public static final int INDEX_10_3;
    public static final int INDEX_0_8;
    public static final int INDEX_1_7;
    public static final int INDEX_1_8;
    public static final int INDEX_1_9;
    public static final int INDEX_37_2;
    public static final int INDEX_11_3;
    public static final int INDEX_1_10;
    public static final int INDEX_2_7;
    public static final int INDEX_2_8;
    /**
     * The declarations are not in numeric order: INDEX_38_1 comes after INDEX_39_1 and INDEX_41_1.
     * Nothing here depends on declaration order, because no field is read while another is being
     * assigned. New fields can go anywhere, as long as the static block assigns them.
     */
    public static final int INDEX_38_1;
    public static final int INDEX_12_3;
    public static final int INDEX_2_9;
    public static final int INDEX_3_4;
    public static final int INDEX_3_5;
    public static final int INDEX_39_2;
    public static final int INDEX_13_2;
    public static final int INDEX_3_6;
    public static final int INDEX_4_5;
    public static final int INDEX_4_6;
    public static final int INDEX_40_2;
    public static final int INDEX_14_2;
    public static final int INDEX_4_7;
    public static final int INDEX_0_9;
    public static final int INDEX_6_6;
    public static final int INDEX_5_5;
    public static final int INDEX_41_2;
    public static final int INDEX_15_3;
    public static final int INDEX_5_6;
    public static final int INDEX_1_11;
    public static final int INDEX_7_6;
    public static final int INDEX_6_7;
    public static final int INDEX_42_1;
    public static final int INDEX_16_3;
    public static final int INDEX_6_8;
    public static final int INDEX_2_10;
    public static final int INDEX_8_5;
    public static final int INDEX_7_7;
    public static final int INDEX_43_1;
    public static final int INDEX_17_1;
    public static final int INDEX_9_4;
    public static final int INDEX_8_6;
    public static final int INDEX_44_1;
    public static final int INDEX_9_5;
    public static final int INDEX_45_1;
    public static final int INDEX_0_10;
    public static final int INDEX_0_11;
    public static final int INDEX_10_4;
    public static final int INDEX_46_1;
    public static final int INDEX_1_12;
    public static final int INDEX_1_13;
    public static final int INDEX_0_12;
    public static final int INDEX_12_4;
    public static final int INDEX_47_1;
    public static final int INDEX_0_13;
    public static final int INDEX_2_11;
    public static final int INDEX_14_3;
    public static final int INDEX_48_1;
    public static final int INDEX_1_14;
    public static final int INDEX_0_14;
    public static final int INDEX_3_7;
    public static final int INDEX_49_1;
    public static final int INDEX_3_8;
    public static final int INDEX_1_15;
    public static final int INDEX_4_8;
    public static final int INDEX_0_15;
    public static final int INDEX_50_1;
    public static final int INDEX_4_9;
    public static final int INDEX_2_12;
    public static final int INDEX_5_7;
    public static final int INDEX_51_1;
    public static final int INDEX_5_8;
    public static final int INDEX_6_9;
    public static final int INDEX_0_16;
    public static final int INDEX_52_1;
    public static final int INDEX_6_10;
    public static final int INDEX_7_8;
    public static final int INDEX_0_17;
    public static final int INDEX_1_16;
    public static final int INDEX_53_1;
    public static final int INDEX_7_9;
    public static final int INDEX_8_7;
    public static final int INDEX_2_13;
    public static final int INDEX_54_1;
    public static final int INDEX_8_8;
    public static final int INDEX_9_6;
    public static final int INDEX_3_9;
    /**
     * No field in this run holds 55 or 56: INDEX_54_1 is followed directly by INDEX_57_1. Across
     * the fields, the values cover 0 through 64 with just those two numbers missing.
     */
    public static final int INDEX_57_1;
    public static final int INDEX_9_7;
    public static final int INDEX_0_18;
    public static final int INDEX_4_10;
    public static final int INDEX_58_1;
    public static final int INDEX_10_5;
    public static final int INDEX_0_19;
    public static final int INDEX_1_17;
    public static final int INDEX_5_9;
    public static final int INDEX_59_1;
    public static final int INDEX_0_20;
    public static final int INDEX_11_4;
    public static final int INDEX_1_18;
    public static final int INDEX_0_21;
    public static final int INDEX_2_14;
    public static final int INDEX_6_11;
    public static final int INDEX_60_1;
    public static final int INDEX_1_19;
    public static final int INDEX_12_5;
    public static final int INDEX_1_20;
    public static final int INDEX_3_10;
    public static final int INDEX_7_10;
    public static final int INDEX_61_1;
    public static final int INDEX_2_15;
    public static final int INDEX_13_3;
    public static final int INDEX_4_11;
    public static final int INDEX_8_9;
    public static final int INDEX_62_1;
    public static final int INDEX_14_4;
    public static final int INDEX_5_10;
    public static final int INDEX_9_8;
    public static final int INDEX_63_1;
    public static final int INDEX_15_4;
    public static final int INDEX_0_22;
    public static final int INDEX_6_12;
    public static final int INDEX_10_6;
    /**
     * INDEX_64_1 carries the largest value of the INDEX run, 64.
     */
    public static final int INDEX_64_1;
    public static final int INDEX_16_4;
    public static final int INDEX_0_23;
    public static final int INDEX_1_21;
    public static final int INDEX_7_11;
    public static final int INDEX_11_5;
    public static final int INDEX_17_2;
    public static final int INDEX_8_10;
    public static final int INDEX_12_6;
    public static final int INDEX_0_24;
    public static final int INDEX_18_1;
    public static final int INDEX_0_25;
    public static final int INDEX_0_26;
    public static final int INDEX_9_9;
    public static final int INDEX_13_4;
    public static final int INDEX_1_22;
    public static final int INDEX_19_3;
    public static final int INDEX_1_23;
    public static final int INDEX_1_24;
    public static final int INDEX_14_5;
    public static final int INDEX_2_16;
    public static final int INDEX_20_3;
    public static final int INDEX_0_27;
    public static final int INDEX_2_17;
    public static final int INDEX_15_5;
    public static final int INDEX_1_25;
    public static final int INDEX_21_2;
    public static final int INDEX_1_26;
    public static final int INDEX_3_11;
    public static final int INDEX_0_28;
    public static final int INDEX_16_5;
    public static final int INDEX_2_18;
    public static final int INDEX_22_2;
    public static final int INDEX_4_12;
    public static final int INDEX_1_27;
    public static final int INDEX_17_3;
    public static final int INDEX_3_12;
    public static final int INDEX_23_2;
    public static final int INDEX_0_29;
    public static final int INDEX_5_11;
    public static final int INDEX_2_19;
    public static final int INDEX_0_30;
    /**
     * INDEX_18_2 is the last int field. The fields from here on are arrays, which the static block
     * fills after all the int assignments.
     */
    public static final int INDEX_18_2;
    /**
     * final fixes only the reference held by each ATTRS field; the elements of the array can still
     * be assigned. Readers share one object rather than receiving copies, so any element
     * assignment made through one reader is seen by every other reader.
     */
    public static final int[] ATTRS_1;
    public static final int[] ATTRS_2;
    public static final int[] ATTRS_3;
    public static final int[] ATTRS_4;
    public static final int[] ATTRS_5;
    public static final int[] ATTRS_6;
    public static final int[] ATTRS_7;
    public static final int[] ATTRS_8;
    public static final int[] ATTRS_9;
    public static final int[] ATTRS_10;
    public static final int[] ATTRS_11;
    public static final int[] ATTRS_12;
    public static final int[] ATTRS_13;
    public static final int[] ATTRS_14;
    public static final int[] ATTRS_15;
    public static final int[] ATTRS_16;
    public static final int[] ATTRS_17;
    public static final int[] ATTRS_18;
    public static final int[] ATTRS_19;
    public static final int[] ATTRS_20;
    public static final int[] ATTRS_21;
    public static final int[] ATTRS_22;
    public static final int[] ATTRS_23;
    public static final int[] ATTRS_24;
    public static final int[] ATTRS_25;
    public static final int[] ATTRS_26;
    public static final int[] ATTRS_27;
    public static final int[] ATTRS_28;
    public static final int[] ATTRS_29;
    public static final int[] ATTRS_30;
    public static final int[] ATTRS_31;
    public static final int[] ATTRS_32;
    public static final int[] ATTRS_33;
    public static final int[] ATTRS_34;
    public static final int[] ATTRS_35;
    public static final int[] ATTRS_36;
    public static final int[] ATTRS_37;
    public static final int[] ATTRS_38;
    public static final int[] ATTRS_39;
    public static final int[] ATTRS_40;
    public static final int[] ATTRS_41;
    public static final int[] ATTRS_42;
    public static final int[] ATTRS_43;
    public static final int[] ATTRS_44;
    public static final int[] ATTRS_45;
    public static final int[] ATTRS_46;
    public static final int[] ATTRS_47;
    public static final int[] ATTRS_48;
    public static final int[] ATTRS_49;
    public static final int[] ATTRS_50;
    public static final int[] ATTRS_51;
    public static final int[] ATTRS_52;
    public static final int[] ATTRS_53;
    public static final int[] ATTRS_54;
    public static final int[] ATTRS_55;
    public static final int[] ATTRS_56;
    public static final int[] ATTRS_57;
    public static final int[] ATTRS_58;
    public static final int[] ATTRS_59;
    public static final int[] ATTRS_60;
    public static final int[] ATTRS_61;
    public static final int[] ATTRS_62;
    public static final int[] ATTRS_63;
    public static final int[] ATTRS_64;
    public static final int[] ATTRS_65;
    public static final int[] ATTRS_66;
    public static final int[] ATTRS_67;
    public static final int[] ATTRS_68;
    public static final int[] ATTRS_69;
    public static final int[] ATTRS_70;
    public static final int[] ATTRS_71;
    public static final int[] ATTRS_72;
    public static final int[] ATTRS_73;
    public static final int[] ATTRS_74;
    public static final int[] ATTRS_75;
    public static final int[] ATTRS_76;
    public static final int[] ATTRS_77;
    public static final int[] ATTRS_78;
    public static final int[] ATTRS_79;
    public static final int[] ATTRS_80;
    public static final int[] ATTRS_81;
    public static final int[] ATTRS_82;
    public static final int[] ATTRS_83;
    public static final int[] ATTRS_84;
    public static final int[] ATTRS_85;
    public static final int[] ATTRS_86;
    public static final int[] ATTRS_87;
    public static final int[] ATTRS_88;
    public static final int[] ATTRS_89;
    public static final int[] ATTRS_90;
    public static final int[] ATTRS_91;
    public static final int[] ATTRS_92;
    public static final int[] ATTRS_93;
    public static final int[] ATTRS_94;
    public static final int[] ATTRS_95;
    public static final int[] ATTRS_96;
    public static final int[] ATTRS_97;
    public static final int[] ATTRS_98;
    public static final int[] ATTRS_99;
    public static final int[] ATTRS_100;
    public static final int[] ATTRS_101;
    public static final int[] ATTRS_102;
    public static final int[] ATTRS_103;
    public static final int[] ATTRS_104;
    public static final int[] ATTRS_105;
    public static final int[] ATTRS_106;
    public static final int[] ATTRS_107;
    public static final int[] ATTRS_108;
    public static final int[] ATTRS_109;
    public static final int[] ATTRS_110;
    public static final int[] ATTRS_111;
    public static final int[] ATTRS_112;
    public static final int[] ATTRS_113;
    public static final int[] ATTRS_114;
    public static final int[] ATTRS_115;
    public static final int[] ATTRS_116;
    public static final int[] ATTRS_117;
    public static final int[] ATTRS_118;
    public static final int[] ATTRS_119;
    public static final int[] ATTRS_120;
    public static final int[] ATTRS_121;
    public static final int[] ATTRS_122;
    public static final int[] ATTRS_123;
    public static final int[] ATTRS_124;
    public static final int[] ATTRS_125;
    public static final int[] ATTRS_126;
    public static final int[] ATTRS_127;
    public static final int[] ATTRS_128;
    public static final int[] ATTRS_129;
    public static final int[] ATTRS_130;
    public static final int[] ATTRS_131;
    public static final int[] ATTRS_132;
    /**
     * The array fields run from ATTRS_1 to ATTRS_133 with no gaps in the numbering. The static
     * block gives each of them its own new array.
     */
    public static final int[] ATTRS_133;

    // Int constants and arrays of Android attribute resource ids
    static {
        // Assignments follow the same order as the declarations above. No assignment reads another
        // field, so reordering them would change nothing. Each INDEX field is set to the first
        // number in its name, and the second number only distinguishes fields that share a value.
        // For example, INDEX_24_1 and INDEX_24_2 are both 24. A field that already holds some
        // number N therefore has to be named with a different second part.
        INDEX_4_1 = 4;
        INDEX_24_1 = 24;
        INDEX_1_1 = 1;
        INDEX_6_1 = 6;
        INDEX_1_2 = 1;
        INDEX_19_1 = 19;
        INDEX_5_1 = 5;
        INDEX_25_1 = 25;
        INDEX_2_1 = 2;
        INDEX_7_1 = 7;
        // This is the first zero-valued assignment. The thirty INDEX_0_ fields are spread through
        // the block rather than grouped together, so searching for "= 0;" finds all of them.
        INDEX_0_1 = 0;
        INDEX_2_2 = 2;
        INDEX_20_1 = 20;
        INDEX_6_2 = 6;
        INDEX_26_1 = 26;
        INDEX_3_1 = 3;
        INDEX_8_1 = 8;
        INDEX_1_3 = 1;
        INDEX_3_2 = 3;
        INDEX_21_1 = 21;
        INDEX_7_2 = 7;
        INDEX_27_1 = 27;
        INDEX_4_2 = 4;
        INDEX_9_1 = 9;
        INDEX_2_3 = 2;
        INDEX_4_3 = 4;
        INDEX_22_1 = 22;
        INDEX_8_2 = 8;
        INDEX_28_1 = 28;
        INDEX_5_2 = 5;
        INDEX_10_1 = 10;
        INDEX_5_3 = 5;
        INDEX_23_1 = 23;
        INDEX_29_1 = 29;
        INDEX_6_3 = 6;
        INDEX_11_1 = 11;
        INDEX_6_4 = 6;
        // INDEX_24_2 repeats the value of INDEX_24_1, set near the top of the block. The pair
        // shows that a value can reappear much later under the next second number.
        INDEX_24_2 = 24;
        INDEX_30_1 = 30;
        INDEX_7_3 = 7;
        INDEX_12_1 = 12;
        INDEX_0_2 = 0;
        INDEX_7_4 = 7;
        INDEX_25_2 = 25;
        INDEX_31_1 = 31;
        INDEX_8_3 = 8;
        INDEX_13_1 = 13;
        INDEX_1_4 = 1;
        INDEX_26_2 = 26;
        INDEX_0_3 = 0;
        INDEX_32_1 = 32;
        INDEX_9_2 = 9;
        INDEX_14_1 = 14;
        INDEX_2_4 = 2;
        INDEX_27_2 = 27;
        INDEX_1_5 = 1;
        INDEX_33_1 = 33;
        INDEX_10_2 = 10;
        INDEX_15_1 = 15;
        INDEX_28_2 = 28;
        INDEX_2_5 = 2;
        INDEX_34_1 = 34;
        INDEX_11_2 = 11;
        INDEX_16_1 = 16;
        INDEX_29_2 = 29;
        INDEX_3_3 = 3;
        INDEX_35_1 = 35;
        INDEX_12_2 = 12;
        INDEX_19_2 = 19;
        INDEX_30_2 = 30;
        INDEX_4_4 = 4;
        INDEX_36_1 = 36;
        INDEX_15_2 = 15;
        INDEX_20_2 = 20;
        INDEX_31_2 = 31;
        INDEX_5_4 = 5;
        INDEX_37_1 = 37;
        INDEX_16_2 = 16;
        INDEX_32_2 = 32;
        INDEX_6_5 = 6;
        INDEX_39_1 = 39;
        INDEX_0_4 = 0;
        INDEX_33_2 = 33;
        INDEX_7_5 = 7;
        INDEX_40_1 = 40;
        INDEX_0_5 = 0;
        INDEX_1_6 = 1;
        INDEX_34_2 = 34;
        INDEX_8_4 = 8;
        INDEX_41_1 = 41;
        INDEX_2_6 = 2;
        INDEX_35_2 = 35;
        INDEX_9_3 = 9;
        INDEX_0_6 = 0;
        INDEX_0_7 = 0;
        INDEX_36_2 = 36;
        INDEX_10_3 = 10;
        INDEX_0_8 = 0;
        INDEX_1_7 = 1;
        INDEX_1_8 = 1;
        INDEX_1_9 = 1;
        INDEX_37_2 = 37;
        INDEX_11_3 = 11;
        INDEX_1_10 = 1;
        INDEX_2_7 = 2;
        INDEX_2_8 = 2;
        INDEX_38_1 = 38;
        INDEX_12_3 = 12;
        INDEX_2_9 = 2;
        INDEX_3_4 = 3;
        INDEX_3_5 = 3;
        INDEX_39_2 = 39;
        INDEX_13_2 = 13;
        INDEX_3_6 = 3;
        INDEX_4_5 = 4;
        INDEX_4_6 = 4;
        INDEX_40_2 = 40;
        INDEX_14_2 = 14;
        INDEX_4_7 = 4;
        INDEX_0_9 = 0;
        INDEX_6_6 = 6;
        INDEX_5_5 = 5;
        INDEX_41_2 = 41;
        INDEX_15_3 = 15;
        INDEX_5_6 = 5;
        INDEX_1_11 = 1;
        INDEX_7_6 = 7;
        INDEX_6_7 = 6;
        INDEX_42_1 = 42;
        INDEX_16_3 = 16;
        INDEX_6_8 = 6;
        INDEX_2_10 = 2;
        INDEX_8_5 = 8;
        INDEX_7_7 = 7;
        INDEX_43_1 = 43;
        INDEX_17_1 = 17;
        INDEX_9_4 = 9;
        INDEX_8_6 = 8;
        INDEX_44_1 = 44;
        INDEX_9_5 = 9;
        INDEX_45_1 = 45;
        INDEX_0_10 = 0;
        INDEX_0_11 = 0;
        INDEX_10_4 = 10;
        INDEX_46_1 = 46;
        INDEX_1_12 = 1;
        INDEX_1_13 = 1;
        INDEX_0_12 = 0;
        INDEX_12_4 = 12;
        INDEX_47_1 = 47;
        INDEX_0_13 = 0;
        INDEX_2_11 = 2;
        INDEX_14_3 = 14;
        INDEX_48_1 = 48;
        INDEX_1_14 = 1;
        INDEX_0_14 = 0;
        INDEX_3_7 = 3;
        INDEX_49_1 = 49;
        INDEX_3_8 = 3;
        INDEX_1_15 = 1;
        INDEX_4_8 = 4;
        INDEX_0_15 = 0;
        INDEX_50_1 = 50;
        INDEX_4_9 = 4;
        INDEX_2_12 = 2;
        INDEX_5_7 = 5;
        INDEX_51_1 = 51;
        INDEX_5_8 = 5;
        INDEX_6_9 = 6;
        INDEX_0_16 = 0;
        INDEX_52_1 = 52;
        INDEX_6_10 = 6;
        INDEX_7_8 = 7;
        INDEX_0_17 = 0;
        INDEX_1_16 = 1;
        INDEX_53_1 = 53;
        INDEX_7_9 = 7;
        INDEX_8_7 = 8;
        INDEX_2_13 = 2;
        INDEX_54_1 = 54;
        INDEX_8_8 = 8;
        INDEX_9_6 = 9;
        INDEX_3_9 = 3;
        // 57 follows 54 here, matching the declarations, with no assignment for 55 or 56. Adding a
        // field for either value would need both a declaration and an assignment in this block.
        INDEX_57_1 = 57;
        INDEX_9_7 = 9;
        INDEX_0_18 = 0;
        INDEX_4_10 = 4;
        INDEX_58_1 = 58;
        INDEX_10_5 = 10;
        INDEX_0_19 = 0;
        INDEX_1_17 = 1;
        INDEX_5_9 = 5;
        INDEX_59_1 = 59;
        INDEX_0_20 = 0;
        INDEX_11_4 = 11;
        INDEX_1_18 = 1;
        INDEX_0_21 = 0;
        INDEX_2_14 = 2;
        INDEX_6_11 = 6;
        INDEX_60_1 = 60;
        INDEX_1_19 = 1;
        INDEX_12_5 = 12;
        INDEX_1_20 = 1;
        INDEX_3_10 = 3;
        INDEX_7_10 = 7;
        INDEX_61_1 = 61;
        INDEX_2_15 = 2;
        INDEX_13_3 = 13;
        INDEX_4_11 = 4;
        INDEX_8_9 = 8;
        INDEX_62_1 = 62;
        INDEX_14_4 = 14;
        INDEX_5_10 = 5;
        INDEX_9_8 = 9;
        INDEX_63_1 = 63;
        INDEX_15_4 = 15;
        INDEX_0_22 = 0;
        INDEX_6_12 = 6;
        INDEX_10_6 = 10;
        // This is the assignment of the largest INDEX value, 64. The smallest, 0, is held by the
        // thirty INDEX_0_ fields.
        INDEX_64_1 = 64;
        INDEX_16_4 = 16;
        INDEX_0_23 = 0;
        INDEX_1_21 = 1;
        INDEX_7_11 = 7;
        INDEX_11_5 = 11;
        INDEX_17_2 = 17;
        INDEX_8_10 = 8;
        INDEX_12_6 = 12;
        INDEX_0_24 = 0;
        INDEX_18_1 = 18;
        INDEX_0_25 = 0;
        INDEX_0_26 = 0;
        INDEX_9_9 = 9;
        INDEX_13_4 = 13;
        INDEX_1_22 = 1;
        INDEX_19_3 = 19;
        INDEX_1_23 = 1;
        INDEX_1_24 = 1;
        INDEX_14_5 = 14;
        INDEX_2_16 = 2;
        INDEX_20_3 = 20;
        INDEX_0_27 = 0;
        INDEX_2_17 = 2;
        INDEX_15_5 = 15;
        INDEX_1_25 = 1;
        INDEX_21_2 = 21;
        INDEX_1_26 = 1;
        INDEX_3_11 = 3;
        INDEX_0_28 = 0;
        INDEX_16_5 = 16;
        INDEX_2_18 = 2;
        INDEX_22_2 = 22;
        INDEX_4_12 = 4;
        INDEX_1_27 = 1;
        INDEX_17_3 = 17;
        INDEX_3_12 = 3;
        INDEX_23_2 = 23;
        INDEX_0_29 = 0;
        INDEX_5_11 = 5;
        INDEX_2_19 = 2;
        INDEX_0_30 = 0;
        // This is the last int assignment. Every array below is created after all INDEX fields are
        // set, but no array literal refers to an INDEX field.
        INDEX_18_2 = 18;

        // ATTRS_1 has 29 entries, so valid subscripts run from 0 to 28. ATTRS_1[0] is 2130968651
        // and ATTRS_1[28] is 2130969689. Any subscript of 29 or more, or any negative one, throws
        // ArrayIndexOutOfBoundsException. Its entries are in ascending order, and ascending order
        // holds for each array in this block examined below. Inserting a new value at its sorted
        // place keeps that pattern.
        ATTRS_1 = new int[]{
            2130968651, 2130968658, 2130968659, 2130968873,
            2130968874, 2130968875, 2130968876, 2130968877,
            2130968878, 2130968917, 2130968935, 2130968936,
            2130968967, 2130969075, 2130969082, 2130969090,
            2130969091, 2130969095, 2130969114, 2130969135,
            2130969257, 2130969356, 2130969408, 2130969416,
            2130969417, 2130969543, 2130969547, 2130969676,
            2130969689
        };

        // ATTRS_2 holds a single value, 16842931, so only subscript 0 is valid. The same value is
        // the first entry of ATTRS_40, ATTRS_63 and ATTRS_94, but each of those arrays is a
        // separate object.
        ATTRS_2 = new int[]{16842931};

        // ATTRS_3 holds a single value, 16843071. This value is also the first entry of ATTRS_25,
        // and it appears inside ATTRS_35, ATTRS_36, ATTRS_38, ATTRS_123 and ATTRS_126.
        ATTRS_3 = new int[]{16843071};

        // ATTRS_4 is an empty array, not null. Its length is 0, a loop over it runs zero times,
        // and ATTRS_4[0] throws ArrayIndexOutOfBoundsException. Code reading it has to check the
        // length before taking any element.
        ATTRS_4 = new int[]{};

        // ATTRS_5 has six entries. Five of them also occur in ATTRS_1: 2130968651, 2130968658,
        // 2130969075, 2130969547 and 2130969689. Those values sit at different subscripts in the
        // two arrays: 2130969075 is ATTRS_5[3] but ATTRS_1[13]. 2130968796, at ATTRS_5[2], is not
        // in ATTRS_1. A position in one array therefore says nothing about a position in another.
        ATTRS_5 = new int[]{
            2130968651, 2130968658, 2130968796, 2130969075,
            2130969547, 2130969689
        };

        ATTRS_6 = new int[]{2130968989, 2130969120};

        ATTRS_7 = new int[]{
            16842994, 2130968715, 2130968716, 2130969246,
            2130969247, 2130969352, 2130969480, 2130969492
        };

        // ATTRS_8 has exactly the same six values, in the same order, as ATTRS_114. They are still
        // two distinct objects. ATTRS_8 == ATTRS_114 is false while
        // java.util.Arrays.equals(ATTRS_8, ATTRS_114) is true, and assigning an element of one
        // leaves the other unchanged.
        ATTRS_8 = new int[]{
            16843036, 16843156, 16843157, 16843158,
            16843532, 16843533
        };

        // ATTRS_9 ends with 16843161. That value is the first entry of ATTRS_10 and the only entry
        // of ATTRS_115, so ATTRS_9[1], ATTRS_10[0] and ATTRS_115[0] are equal.
        ATTRS_9 = new int[]{16842960, 16843161};

        ATTRS_10 = new int[]{16843161, 16843849, 16843850, 16843851};

        // ATTRS_11 mixes three smaller values with five larger ones, keeping ascending order
        // across the change in size. Its entry 2130968967 is the lone entry of ATTRS_43. It also
        // appears in ATTRS_1, ATTRS_21, ATTRS_44, ATTRS_46, ATTRS_69, ATTRS_92, ATTRS_94 and
        // ATTRS_111.
        ATTRS_11 = new int[]{
            16842964, 16843919, 16844096, 2130968967,
            2130968990, 2130969236, 2130969237, 2130969532
        };

        ATTRS_12 = new int[]{
            2130969526, 2130969527, 2130969529, 2130969530
        };

        ATTRS_13 = new int[]{2130969232, 2130969233, 2130969234};

        ATTRS_14 = new int[]{
            16843033, 2130969517, 2130969674, 2130969675
        };

        ATTRS_15 = new int[]{
            16843074, 2130969669, 2130969670, 2130969671
        };

        ATTRS_16 = new int[]{
            16842804, 16843117, 16843118, 16843119,
            16843120, 16843666, 16843667
        };

        // ATTRS_17 has 22 entries, valid subscripts 0 to 21, starting with 16842804. 2130969053,
        // 2130969062, 2130969590 and 2130969645 all sit in its last five places, and the same four
        // values are the last four entries of ATTRS_121. That makes them ATTRS_121[12] to
        // ATTRS_121[15], but not one contiguous run in ATTRS_17, because 2130969239 comes between
        // 2130969062 and 2130969590.
        ATTRS_17 = new int[]{
            16842804, 2130968644, 2130968645, 2130968646,
            2130968647, 2130968648, 2130968948, 2130968949,
            2130968950, 2130968951, 2130968953, 2130968954,
            2130968955, 2130968956, 2130968971, 2130969022,
            2130969053, 2130969062, 2130969162, 2130969239,
            2130969590, 2130969645
        };

        // ATTRS_18 is among the longest arrays here, and its values skip numbers. For example,
        // 2130968590 is followed by 2130968592, so code must not compute a value from its
        // neighbour. Entries are ascending throughout, from 16842839 at subscript 0 to 2130969754
        // at the end.
        ATTRS_18 = new int[]{
            16842839, 16842926, 2130968578, 2130968579,
            2130968580, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587,
            2130968588, 2130968589, 2130968590, 2130968592,
            2130968593, 2130968594, 2130968595, 2130968596,
            2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604,
            2130968605, 2130968606, 2130968607, 2130968608,
            2130968609, 2130968610, 2130968615, 2130968622,
            2130968623, 2130968624, 2130968625, 2130968643,
            2130968689, 2130968708, 2130968709, 2130968710,
            2130968711, 2130968712, 2130968718, 2130968719,
            2130968744, 2130968753, 2130968809, 2130968810,
            2130968811, 2130968813, 2130968814, 2130968815,
            2130968816, 2130968833, 2130968835, 2130968846,
            2130968888, 2130968932, 2130968933, 2130968934,
            2130968938, 2130968943, 2130968960, 2130968961,
            2130968964, 2130968965, 2130968966, 2130969090,
            2130969108, 2130969242, 2130969243, 2130969244,
            2130969245, 2130969248, 2130969249, 2130969250,
            2130969251, 2130969252, 2130969253, 2130969254,
            2130969255, 2130969256, 2130969381, 2130969382,
            2130969383, 2130969407, 2130969409, 2130969424,
            2130969426, 2130969427, 2130969428, 2130969458,
            2130969461, 2130969462, 2130969463, 2130969502,
            2130969503, 2130969555, 2130969613, 2130969615,
            2130969616, 2130969617, 2130969619, 2130969620,
            2130969621, 2130969622, 2130969633, 2130969634,
            2130969691, 2130969692, 2130969694, 2130969695,
            2130969731, 2130969745, 2130969746, 2130969747,
            2130969748, 2130969749, 2130969750, 2130969751,
            2130969752, 2130969753, 2130969754
        };

        ATTRS_19 = new int[]{
            2130968652, 2130968662, 2130968663, 2130968665,
            2130968666, 2130968667, 2130969092, 2130969093,
            2130969300, 2130969362, 2130969729, 2130969730
        };

        ATTRS_20 = new int[]{
            16843065, 2130969080, 2130969115, 2130969313,
            2130969473, 2130969475, 2130969704, 2130969707,
            2130969709
        };

        ATTRS_21 = new int[]{
            2130968660, 2130968967, 2130969007, 2130969008,
            2130969009, 2130969010, 2130969011, 2130969083,
            2130969355, 2130969374, 2130969376, 2130969377
        };

        ATTRS_22 = new int[]{16843072, 2130969129};

        // ATTRS_23 holds 2130969374, 2130969376, 2130969377 and 2130969380. Those four values are
        // the whole of ATTRS_55. The first three also end ATTRS_21, so the group recurs in three
        // arrays at different subscripts.
        ATTRS_23 = new int[]{
            16843039, 16843040, 16843840, 2130968660,
            2130968676, 2130968677, 2130968678, 2130968679,
            2130968680, 2130968682, 2130968683, 2130968684,
            2130969068, 2130969374, 2130969376, 2130969377,
            2130969380, 2130969467, 2130969470
        };

        ATTRS_24 = new int[]{2130968626};

        ATTRS_25 = new int[]{
            16843071, 16843072, 2130968722, 2130968723,
            2130968724, 2130968726, 2130968727, 2130968728,
            2130968879, 2130968880, 2130968882, 2130968883,
            2130968885
        };

        ATTRS_26 = new int[]{
            16842804, 16842901, 16842904, 16842923,
            16843039, 16843087, 16843237, 2130968747,
            2130968748, 2130968751, 2130968752, 2130968754,
            2130968755, 2130968756, 2130968758, 2130968759,
            2130968760, 2130968761, 2130968762, 2130968763,
            2130968764, 2130968769, 2130968770, 2130968771,
            2130968773, 2130968789, 2130968790, 2130968791,
            2130968792, 2130968793, 2130968794, 2130968795,
            2130968981, 2130969081, 2130969096, 2130969100,
            2130969441, 2130969467, 2130969470, 2130969477,
            2130969635, 2130969650
        };

        ATTRS_27 = new int[]{
            2130968746, 2130968765, 2130968766, 2130968767,
            2130969464, 2130969493, 2130969494
        };

        ATTRS_28 = new int[]{2130969116, 2130969118, 2130969119};

        ATTRS_29 = new int[]{2130968785, 2130968788};

        ATTRS_30 = new int[]{
            2130968786, 2130969288, 2130969465
        };

        ATTRS_31 = new int[]{
            2130968800, 2130968801, 2130968802, 2130968886,
            2130968992, 2130968993, 2130968994, 2130968995,
            2130968996, 2130968997, 2130968998, 2130968999,
            2130969006, 2130969064, 2130969304, 2130969448,
            2130969450, 2130969533, 2130969676, 2130969678,
            2130969679, 2130969686, 2130969690
        };

        ATTRS_32 = new int[]{2130969170, 2130969171};

        ATTRS_33 = new int[]{
            16843173, 16843551, 16844359, 2130968627,
            2130969158
        };

        ATTRS_34 = new int[]{
            16843015, 2130968713, 2130968720, 2130968721
        };

        // ATTRS_35, ATTRS_36 and ATTRS_38 share a long ascending run starting at 2130969172, but
        // they are not interchangeable. For example, ATTRS_35 contains 2130969190 and 2130969213.
        // ATTRS_38 skips both: it goes from 2130969189 to 2130969191, and from 2130969212 to
        // 2130969214.
        ATTRS_35 = new int[]{
            16842948, 16842960, 16842972, 16842996,
            16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071,
            16843072, 16843551, 16843552, 16843553,
            16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843701,
            16843702, 16843770, 16843840, 2130968631,
            2130968632, 2130968671, 2130968672, 2130968673,
            2130968740, 2130968868, 2130968869, 2130968947,
            2130969033, 2130969034, 2130969035, 2130969036,
            2130969037, 2130969038, 2130969039, 2130969040,
            2130969041, 2130969042, 2130969043, 2130969044,
            2130969045, 2130969047, 2130969048, 2130969049,
            2130969050, 2130969051, 2130969071, 2130969172,
            2130969173, 2130969174, 2130969175, 2130969176,
            2130969177, 2130969178, 2130969179, 2130969180,
            2130969181, 2130969182, 2130969183, 2130969184,
            2130969185, 2130969186, 2130969187, 2130969188,
            2130969189, 2130969190, 2130969191, 2130969192,
            2130969193, 2130969194, 2130969195, 2130969196,
            2130969197, 2130969198, 2130969199, 2130969200,
            2130969201, 2130969202, 2130969203, 2130969204,
            2130969205, 2130969206, 2130969207, 2130969208,
            2130969209, 2130969210, 2130969211, 2130969212,
            2130969213, 2130969214, 2130969215, 2130969216,
            2130969217, 2130969219, 2130969220, 2130969221,
            2130969222, 2130969223, 2130969224, 2130969225,
            2130969226, 2130969227, 2130969230, 2130969235,
            2130969346, 2130969347, 2130969389, 2130969396,
            2130969405, 2130969418, 2130969419, 2130969420,
            2130969712, 2130969714, 2130969716, 2130969736
        };

        ATTRS_36 = new int[]{
            16842948, 16842965, 16842966, 16842967,
            16842968, 16842969, 16842972, 16842996,
            16842997, 16842998, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040,
            16843071, 16843072, 16843699, 16843700,
            16843701, 16843702, 16843840, 16844091,
            16844092, 2130968671, 2130968672, 2130968673,
            2130968740, 2130968777, 2130968778, 2130968779,
            2130968780, 2130968781, 2130968865, 2130968868,
            2130968869, 2130969033, 2130969034, 2130969035,
            2130969036, 2130969037, 2130969038, 2130969039,
            2130969040, 2130969041, 2130969042, 2130969043,
            2130969044, 2130969045, 2130969047, 2130969048,
            2130969049, 2130969050, 2130969051, 2130969071,
            2130969164, 2130969172, 2130969173, 2130969174,
            2130969175, 2130969176, 2130969177, 2130969178,
            2130969179, 2130969180, 2130969181, 2130969182,
            2130969183, 2130969184, 2130969185, 2130969186,
            2130969187, 2130969188, 2130969189, 2130969190,
            2130969191, 2130969192, 2130969193, 2130969194,
            2130969195, 2130969196, 2130969197, 2130969198,
            2130969199, 2130969200, 2130969201, 2130969202,
            2130969203, 2130969204, 2130969205, 2130969206,
            2130969207, 2130969208, 2130969209, 2130969210,
            2130969211, 2130969212, 2130969213, 2130969214,
            2130969215, 2130969216, 2130969217, 2130969219,
            2130969220, 2130969221, 2130969222, 2130969223,
            2130969224, 2130969225, 2130969226, 2130969227,
            2130969230, 2130969231, 2130969235
        };

        ATTRS_37 = new int[]{
            2130968871, 2130969401
        };

        // Compared with ATTRS_35, ATTRS_38 adds 16843189, 16843190, 2130968864 and 2130968931, and
        // drops 2130969190 and 2130969213. So the same value can sit at different subscripts in
        // the two arrays, and a subscript taken from one does not carry over to the other.
        ATTRS_38 = new int[]{
            16842948, 16842960, 16842972, 16842996,
            16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071,
            16843072, 16843189, 16843190, 16843551,
            16843552, 16843553, 16843554, 16843555,
            16843556, 16843557, 16843558, 16843559,
            16843560, 16843701, 16843702, 16843770,
            16843840, 2130968631, 2130968632, 2130968671,
            2130968672, 2130968673, 2130968740, 2130968864,
            2130968868, 2130968869, 2130968931, 2130968947,
            2130969033, 2130969034, 2130969035, 2130969036,
            2130969037, 2130969038, 2130969039, 2130969040,
            2130969041, 2130969042, 2130969043, 2130969044,
            2130969045, 2130969047, 2130969048, 2130969049,
            2130969050, 2130969051, 2130969071, 2130969172,
            2130969173, 2130969174, 2130969175, 2130969176,
            2130969177, 2130969178, 2130969179, 2130969180,
            2130969181, 2130969182, 2130969183, 2130969184,
            2130969185, 2130969186, 2130969187, 2130969188,
            2130969189, 2130969191, 2130969192, 2130969193,
            2130969194, 2130969195, 2130969196, 2130969197,
            2130969198, 2130969199, 2130969200, 2130969201,
            2130969202, 2130969203, 2130969204, 2130969205,
            2130969206, 2130969207, 2130969208, 2130969209,
            2130969210, 2130969211, 2130969212, 2130969214,
            2130969215, 2130969216, 2130969217, 2130969219,
            2130969220, 2130969221, 2130969222, 2130969223,
            2130969224, 2130969225, 2130969226, 2130969227,
            2130969230, 2130969235, 2130969346, 2130969347,
            2130969389, 2130969396, 2130969405, 2130969420,
            2130969714, 2130969716
        };

        ATTRS_39 = new int[]{2130969157, 2130969531};

        ATTRS_40 = new int[]{
            16842931, 2130969167, 2130969168, 2130969169,
            2130969218, 2130969228, 2130969229
        };

        ATTRS_41 = new int[]{
            2130968641, 2130968911, 2130968912, 2130968913,
            2130968914, 2130968915, 2130968916, 2130968918,
            2130968919, 2130968920, 2130969311
        };

        ATTRS_42 = new int[]{
            2130968639, 2130968640, 2130968668, 2130968808,
            2130968952, 2130969067, 2130969501, 2130969657
        };

        ATTRS_43 = new int[]{2130968967};

        ATTRS_44 = new int[]{
            2130968799, 2130968967, 2130969000, 2130969081,
            2130969477, 2130969490
        };

        ATTRS_45 = new int[]{2130968674, 2130968675};

        ATTRS_46 = new int[]{
            16842766, 2130968660, 2130968661, 2130968688,
            2130968967, 2130968981, 2130969012, 2130969013,
            2130969081, 2130969094, 2130969303, 2130969414,
            2130969441, 2130969467, 2130969470, 2130969477,
            2130969724
        };

        ATTRS_47 = new int[]{2130968674};

        ATTRS_48 = new int[]{2130969146, 2130969240};

        ATTRS_49 = new int[]{
            2130969054, 2130969055, 2130969056, 2130969057,
            2130969058, 2130969059, 2130969060
        };

        ATTRS_50 = new int[]{
            16844082, 16844083, 16844095, 16844143,
            16844144, 2130969052, 2130969061, 2130969062,
            2130969063, 2130969721
        };

        ATTRS_51 = new int[]{
            16843017, 16843264, 2130969065
        };

        ATTRS_52 = new int[]{
            16843165, 16843166, 16843169, 16843170,
            16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051
        };

        ATTRS_53 = new int[]{
            16843173, 16844052
        };

        ATTRS_54 = new int[]{
            2130968629, 2130968685, 2130968706, 2130968887,
            2130968908, 2130969109, 2130969110, 2130969111,
            2130969112, 2130969372, 2130969443, 2130969444,
            2130969445, 2130969738
        };

        ATTRS_55 = new int[]{
            2130969374, 2130969376, 2130969377, 2130969380
        };

        ATTRS_56 = new int[]{
            16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840,
            2130968910, 2130969066, 2130969346, 2130969348,
            2130969712, 2130969714, 2130969716
        };

        // ATTRS_57 and ATTRS_59 both have 21 entries, and their first 16 entries are identical.
        // After that, ATTRS_57 continues with 2130969740 to 2130969744, while ATTRS_59 has
        // 2130969739 to 2130969743. So subscript 16 holds 2130969740 in ATTRS_57 but 2130969739 in
        // ATTRS_59, and 2130969740 moves to subscript 17 in ATTRS_59.
        ATTRS_57 = new int[]{
            16843551, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130968910, 2130969066,
            2130969346, 2130969348, 2130969714, 2130969716,
            2130969740, 2130969741, 2130969742, 2130969743,
            2130969744
        };

        ATTRS_58 = new int[]{
            2130968910, 2130968947, 2130969066, 2130969155,
            2130969348, 2130969389, 2130969391, 2130969392,
            2130969393, 2130969394, 2130969495, 2130969714
        };

        // ATTRS_59's final five entries are shifted down by one from ATTRS_57's, as traced above.
        // Changing either tail shifts what every later subscript in that array yields.
        ATTRS_59 = new int[]{
            16843551, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130968910, 2130969066,
            2130969346, 2130969348, 2130969714, 2130969716,
            2130969739, 2130969740, 2130969741, 2130969742,
            2130969743
        };

        ATTRS_60 = new int[]{
            2130969066, 2130969348, 2130969349, 2130969350,
            2130969364, 2130969366, 2130969367, 2130969718,
            2130969719, 2130969720, 2130969733, 2130969734,
            2130969735
        };

        // ATTRS_61 shares the 2130969172 run with ATTRS_35 but skips 2130969206, going straight
        // from 2130969205 to 2130969207. After that point, each entry of the run sits one place
        // earlier than it would if nothing were skipped.
        ATTRS_61 = new int[]{
            16842948, 16842996, 16842997, 16842999,
            16843000, 16843001, 16843002, 16843701,
            16843702, 2130968671, 2130968672, 2130968673,
            2130968740, 2130968868, 2130968869, 2130969071,
            2130969172, 2130969173, 2130969174, 2130969175,
            2130969176, 2130969177, 2130969178, 2130969179,
            2130969180, 2130969181, 2130969182, 2130969183,
            2130969184, 2130969185, 2130969186, 2130969187,
            2130969188, 2130969189, 2130969190, 2130969191,
            2130969192, 2130969193, 2130969194, 2130969195,
            2130969196, 2130969197, 2130969198, 2130969199,
            2130969200, 2130969201, 2130969202, 2130969203,
            2130969204, 2130969205, 2130969207, 2130969208,
            2130969209, 2130969210, 2130969211, 2130969212,
            2130969213, 2130969214, 2130969215, 2130969216,
            2130969217, 2130969219, 2130969220, 2130969221,
            2130969222, 2130969223, 2130969224, 2130969225,
            2130969226, 2130969227, 2130969230, 2130969235,
            2130969301, 2130969306, 2130969312, 2130969316
        };

        ATTRS_62 = new int[]{
            16842927, 16842948, 16843046, 16843047,
            16843048, 2130968936, 2130968941, 2130969308,
            2130969476
        };

        ATTRS_63 = new int[]{
            16842931, 16842996, 16842997, 16843137
        };

        ATTRS_64 = new int[]{2130969113, 2130969117};

        ATTRS_65 = new int[]{16843436, 16843437};

        ATTRS_66 = new int[]{
            2130968653, 2130968654, 2130968655, 2130968656
        };

        ATTRS_67 = new int[]{
            2130969260, 2130969261, 2130969262, 2130969263,
            2130969264, 2130969265
        };

        ATTRS_68 = new int[]{16843296};

        ATTRS_69 = new int[]{
            16842964, 16843191, 16843192, 16843193,
            16843194, 16843237, 2130968660, 2130968661,
            2130968896, 2130968967, 2130969095, 2130969097,
            2130969098, 2130969099, 2130969101, 2130969102,
            2130969441, 2130969467, 2130969470, 2130969535,
            2130969536
        };

        ATTRS_70 = new int[]{
            2130968745, 2130969464, 2130969494
        };

        ATTRS_71 = new int[]{
            16843277, 2130968921, 2130968922, 2130968923,
            2130968924, 2130969361, 2130969425, 2130969755,
            2130969756, 2130969757
        };

        ATTRS_72 = new int[]{
            16843191, 16843192, 16843193, 16843194,
            2130969127, 2130969139, 2130969140, 2130969147,
            2130969148, 2130969152
        };

        ATTRS_73 = new int[]{
            16843237, 2130968725, 2130968747, 2130968749,
            2130968750, 2130968751, 2130969441, 2130969467,
            2130969470, 2130969528, 2130969535, 2130969536
        };

        // ATTRS_74 and ATTRS_76 hold the same two values, 2130968720 and 2130969725, as separate
        // objects. Equality by == is false and equality by java.util.Arrays.equals is true.
        // 2130969725 alone is also ATTRS_118.
        ATTRS_74 = new int[]{2130968720, 2130969725};

        ATTRS_75 = new int[]{
            2130968937, 2130968939, 2130968940, 2130968942
        };

        ATTRS_76 = new int[]{2130968720, 2130969725};

        ATTRS_77 = new int[]{2130969467, 2130969470};

        // ATTRS_78 and ATTRS_79 differ only in their first entry: 16843958 in ATTRS_78 and
        // 16842804 in ATTRS_79. Subscripts 1 and 2 hold 16844159 and 2130969239 in both.
        ATTRS_78 = new int[]{
            16843958, 16844159, 2130969239
        };

        ATTRS_79 = new int[]{
            16842804, 16844159, 2130969239
        };

        ATTRS_80 = new int[]{2130968787, 2130969156};

        ATTRS_81 = new int[]{2130969355, 2130969544, 2130969677};

        // ATTRS_82 is not a prefix of ATTRS_83. Its first five entries, 16842766, 16842960,
        // 16843156, 16843230 and 16843231, also occur in ATTRS_83. Its last entry, 16843232, does
        // not: ATTRS_83 continues at 16843233 after skipping ahead to 16843014.
        ATTRS_82 = new int[]{
            16842766, 16842960, 16843156, 16843230,
            16843231, 16843232
        };

        ATTRS_83 = new int[]{
            16842754, 16842766, 16842960, 16843014,
            16843156, 16843230, 16843231, 16843233,
            16843234, 16843235, 16843236, 16843237,
            16843375, 2130968591, 2130968611, 2130968613,
            2130968628, 2130968872, 2130969101, 2130969102,
            2130969363, 2130969474, 2130969697
        };

        ATTRS_84 = new int[]{
            16842926, 16843052, 16843053, 16843054,
            16843055, 16843056, 16843057, 2130969413,
            2130969537
        };

        ATTRS_85 = new int[]{
            2130969317, 2130969318, 2130969319, 2130969320,
            2130969321, 2130969322
        };

        ATTRS_86 = new int[]{
            2130968631, 2130968632, 2130968947, 2130969345,
            2130969347, 2130969389, 2130969418, 2130969419,
            2130969420, 2130969714
        };

        ATTRS_87 = new int[]{2130969365, 2130969368};

        ATTRS_88 = new int[]{
            2130968637, 2130968909, 2130969164, 2130969323,
            2130969346, 2130969478
        };

        ATTRS_89 = new int[]{2130968925, 2130969165};

        ATTRS_90 = new int[]{2130969587, 2130969588, 2130969589};

        ATTRS_91 = new int[]{
            16843093, 16843097, 16843173, 2130969259,
            2130969467
        };

        ATTRS_92 = new int[]{
            2130968660, 2130968967, 2130969125, 2130969126,
            2130969131, 2130969132, 2130969136, 2130969137,
            2130969138, 2130969150, 2130969151, 2130969152,
            2130969161, 2130969309
        };

        ATTRS_93 = new int[]{
            2130969074, 2130969134, 2130969310
        };

        ATTRS_94 = new int[]{
            16842931, 16842964, 16842973, 16843039,
            2130968691, 2130968939, 2130968940, 2130968958,
            2130968967, 2130969074, 2130969126, 2130969128,
            2130969130, 2130969131, 2130969132, 2130969133,
            2130969139, 2130969140, 2130969141, 2130969142,
            2130969143, 2130969144, 2130969145, 2130969149,
            2130969152, 2130969153, 2130969309, 2130969467,
            2130969470, 2130969538, 2130969539, 2130969540,
            2130969541, 2130969698
        };

        ATTRS_95 = new int[]{2130968784, 2130969586};

        ATTRS_96 = new int[]{
            2130968642, 2130968944, 2130968945, 2130968946,
            2130969238, 2130969297, 2130969305, 2130969351,
            2130969359, 2130969370, 2130969442, 2130969512,
            2130969513, 2130969514, 2130969515, 2130969516,
            2130969699, 2130969700, 2130969701
        };

        ATTRS_97 = new int[]{
            16843126, 16843465, 2130969371
        };

        ATTRS_98 = new int[]{2130969525};

        ATTRS_99 = new int[]{
            16842972, 16843551, 2130969206, 2130969346,
            2130969736
        };

        ATTRS_100 = new int[]{2130969288};

        ATTRS_101 = new int[]{2130969314, 2130969728};

        ATTRS_102 = new int[]{2130969373, 2130969379};

        ATTRS_103 = new int[]{
            16842948, 16842987, 16842993, 2130969014,
            2130969015, 2130969016, 2130969017, 2130969018,
            2130969166, 2130969440, 2130969500, 2130969518
        };

        ATTRS_104 = new int[]{2130969121};

        ATTRS_105 = new int[]{2130968681};

        ATTRS_106 = new int[]{
            16842970, 16843039, 16843296, 16843364,
            2130968789, 2130968863, 2130968926, 2130969070,
            2130969103, 2130969163, 2130969421, 2130969422,
            2130969456, 2130969457, 2130969542, 2130969551,
            2130969737
        };

        ATTRS_107 = new int[]{
            2130968891, 2130968892, 2130968893, 2130968894,
            2130968895, 2130968897, 2130968898, 2130968899,
            2130968900, 2130968901
        };

        ATTRS_108 = new int[]{
            2130968879, 2130968880, 2130968881, 2130968882,
            2130968883, 2130968884, 2130968885, 2130969467,
            2130969470, 2130969535, 2130969536
        };

        ATTRS_109 = new int[]{
            16842766, 16842788, 16843078, 16843486,
            16843487, 2130969072, 2130969073, 2130969159,
            2130969160, 2130969658, 2130969659, 2130969660,
            2130969661, 2130969662, 2130969666, 2130969667,
            2130969668, 2130969672, 2130969704, 2130969705,
            2130969706, 2130969708
        };

        ATTRS_110 = new int[]{
            2130969497, 2130969498, 2130969499
        };

        ATTRS_111 = new int[]{
            16843039, 2130968612, 2130968634, 2130968657,
            2130968660, 2130968661, 2130968967, 2130969298
        };

        ATTRS_112 = new int[]{
            16842930, 16843126, 16843131, 16843362,
            2130969408
        };

        ATTRS_113 = new int[]{
            16842960, 2130968870
        };

        ATTRS_114 = new int[]{
            16843036, 16843156, 16843157, 16843158,
            16843532, 16843533
        };

        ATTRS_115 = new int[]{16843161};

        ATTRS_116 = new int[]{2130968927};

        ATTRS_117 = new int[]{
            16843044, 16843045, 16843074, 2130969479,
            2130969511, 2130969553, 2130969554, 2130969556,
            2130969663, 2130969664, 2130969665, 2130969703,
            2130969710, 2130969711
        };

        ATTRS_118 = new int[]{2130969725};

        ATTRS_119 = new int[]{
            16842754, 16842994, 16843087
        };

        // ATTRS_120 has 26 entries. It runs contiguously from 2130969557 to 2130969578, which is
        // 22 values, then holds 2130969580, 2130969582, 2130969583 and 2130969584. 2130969579 and
        // 2130969581 are absent, so ATTRS_120[22] is 2130969580 rather than 2130969579.
        ATTRS_120 = new int[]{
            2130969557, 2130969558, 2130969559, 2130969560,
            2130969561, 2130969562, 2130969563, 2130969564,
            2130969565, 2130969566, 2130969567, 2130969568,
            2130969569, 2130969570, 2130969571, 2130969572,
            2130969573, 2130969574, 2130969575, 2130969576,
            2130969577, 2130969578, 2130969580, 2130969582,
            2130969583, 2130969584
        };

        ATTRS_121 = new int[]{
            16842901, 16842902, 16842903, 16842904,
            16842906, 16842907, 16843105, 16843106,
            16843107, 16843108, 16843692, 16844165,
            2130969053, 2130969062, 2130969590, 2130969645
        };

        ATTRS_122 = new int[]{2130969640};

        ATTRS_123 = new int[]{
            16842766, 16842906, 16843039, 16843071,
            16843088, 2130968695, 2130968696, 2130968697,
            2130968698, 2130968699, 2130968700, 2130968701,
            2130968702, 2130968703, 2130968704, 2130968705,
            2130968902, 2130968903, 2130968904, 2130968905,
            2130968906, 2130968907, 2130968973, 2130968974,
            2130968975, 2130968976, 2130968977, 2130968978,
            2130968982, 2130968983, 2130968984, 2130968985,
            2130968986, 2130968987, 2130968988, 2130968991,
            2130969076, 2130969077, 2130969078, 2130969079,
            2130969086, 2130969087, 2130969088, 2130969089,
            2130969384, 2130969385, 2130969386, 2130969387,
            2130969388, 2130969398, 2130969399, 2130969400,
            2130969410, 2130969411, 2130969412, 2130969467,
            2130969470, 2130969520, 2130969521, 2130969522,
            2130969523, 2130969524, 2130969548, 2130969549,
            2130969550
        };

        ATTRS_124 = new int[]{
            16842804, 2130968979, 2130968980
        };

        ATTRS_125 = new int[]{
            16842927, 16843072, 2130968714, 2130968797,
            2130968798, 2130968873, 2130968874, 2130968875,
            2130968876, 2130968877, 2130968878, 2130969257,
            2130969258, 2130969299, 2130969309, 2130969353,
            2130969354, 2130969408, 2130969543, 2130969545,
            2130969546, 2130969676, 2130969680, 2130969681,
            2130969682, 2130969683, 2130969684, 2130969685,
            2130969687, 2130969688
        };

        ATTRS_126 = new int[]{
            16842804, 16842904, 16842965, 16842998,
            16843071, 16843072, 16843087, 2130968660
        };

        ATTRS_127 = new int[]{
            16843552, 16843553, 16843554, 16843555,
            16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130969712
        };

        ATTRS_128 = new int[]{
            16842960, 2130968649, 2130968866, 2130968867,
            2130968962, 2130969165, 2130969343, 2130969389,
            2130969519, 2130969713, 2130969715
        };

        ATTRS_129 = new int[]{
            2130968870, 2130969434, 2130969435, 2130969436,
            2130969437
        };

        ATTRS_130 = new int[]{
            16842752, 16842970, 2130969375, 2130969378,
            2130969655
        };

        ATTRS_131 = new int[]{
            16842964, 2130968660, 2130968661
        };

        // ATTRS_132 holds only 16842948. That value is the first entry of ATTRS_35, ATTRS_36,
        // ATTRS_38, ATTRS_61 and ATTRS_103, and the second entry of ATTRS_62.
        ATTRS_132 = new int[]{16842948};

        // ATTRS_133 is the last assignment. Once it runs, the static block ends, and the class
        // counts as initialized for any reader waiting on it. Any new array field needs both a
        // declaration above and an assignment in this block before the closing brace.
        ATTRS_133 = new int[]{
            16842960, 16842994, 16842995
        };
    }
}
