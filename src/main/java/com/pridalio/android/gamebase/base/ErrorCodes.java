/*
 * Holds 75 integer error codes as public constants, each equal to the negative of the seven digits
 * in its name, so ERROR_4040301 is -4040301. No code in this class reads or groups the values; it
 * only gives callers shared names for them.
 */
package com.pridalio.android.gamebase.base;

/**
 * Every field is static final with a literal value, so callers can use the names as switch case
 * labels and never need an instance to read them.
 */
public class ErrorCodes {
    /**
     * The magnitude's leading digit is 5 here and in nine other constants, and 4 in all the rest;
     * every magnitude lies between 4000001 and 5110920, well inside int range.
     */
    public final static int ERROR_5000202 = -5000202;
    public final static int ERROR_5040201 = -5040201;
    public final static int ERROR_5040202 = -5040202;
    public final static int ERROR_5100201 = -5100201;
    public final static int ERROR_5110201 = -5110201;
    public final static int ERROR_4040301 = -4040301;
    public final static int ERROR_4040302 = -4040302;
    public final static int ERROR_4040303 = -4040303;
    public final static int ERROR_4000401 = -4000401;
    public final static int ERROR_4000402 = -4000402;
    public final static int ERROR_4000403 = -4000403;
    public final static int ERROR_4000404 = -4000404;
    public final static int ERROR_4000405 = -4000405;
    public final static int ERROR_4000406 = -4000406;
    public final static int ERROR_4040401 = -4040401;
    public final static int ERROR_4060401 = -4060401;
    public final static int ERROR_4100401 = -4100401;
    public final static int ERROR_4120401 = -4120401;
    public final static int ERROR_4120402 = -4120402;
    public final static int ERROR_4120403 = -4120403;
    public final static int ERROR_4120405 = -4120405;
    public final static int ERROR_4000921 = -4000921;
    public final static int ERROR_4000924 = -4000924;
    public final static int ERROR_4000920 = -4000920;
    public final static int ERROR_4000922 = -4000922;
    public final static int ERROR_4000923 = -4000923;
    /**
     * Declaration order follows no numeric sort; -4000001 comes right after -4000923. A new code
     * can go anywhere, but check its digits against the whole list so every value stays distinct,
     * since two fields sharing a value could not both be case labels in one switch.
     */
    public final static int ERROR_4000001 = -4000001;
    public final static int ERROR_5110920 = -5110920;
    public final static int ERROR_4000002 = -4000002;
    public final static int ERROR_4100402 = -4100402;
    public final static int ERROR_4000003 = -4000003;
    public final static int ERROR_4100403 = -4100403;
    public final static int ERROR_4000004 = -4000004;
    public final static int ERROR_4000901 = -4000901;
    public final static int ERROR_4000005 = -4000005;
    public final static int ERROR_4040920 = -4040920;
    public final static int ERROR_4000006 = -4000006;
    public final static int ERROR_4000927 = -4000927;
    public final static int ERROR_4010001 = -4010001;
    public final static int ERROR_4040901 = -4040901;
    public final static int ERROR_4010002 = -4010002;
    public final static int ERROR_4040403 = -4040403;
    public final static int ERROR_4010003 = -4010003;
    public final static int ERROR_4000925 = -4000925;
    public final static int ERROR_4010004 = -4010004;
    public final static int ERROR_4120404 = -4120404;
    public final static int ERROR_5000001 = -5000001;
    public final static int ERROR_4000409 = -4000409;
    public final static int ERROR_5000002 = -5000002;
    public final static int ERROR_4040404 = -4040404;
    public final static int ERROR_4010101 = -4010101;
    public final static int ERROR_4100404 = -4100404;
    public final static int ERROR_4010204 = -4010204;
    public final static int ERROR_4100405 = -4100405;
    public final static int ERROR_4010205 = -4010205;
    public final static int ERROR_4000410 = -4000410;
    public final static int ERROR_4040101 = -4040101;
    public final static int ERROR_4000411 = -4000411;
    public final static int ERROR_4150101 = -4150101;
    public final static int ERROR_4130404 = -4130404;
    public final static int ERROR_5000101 = -5000101;
    public final static int ERROR_4130402 = -4130402;
    public final static int ERROR_4000201 = -4000201;
    public final static int ERROR_4001001 = -4001001;
    public final static int ERROR_4000202 = -4000202;
    public final static int ERROR_4041001 = -4041001;
    public final static int ERROR_4010202 = -4010202;
    public final static int ERROR_4001106 = -4001106;
    public final static int ERROR_4010203 = -4010203;
    public final static int ERROR_4001108 = -4001108;
    public final static int ERROR_4040201 = -4040201;
    public final static int ERROR_4001110 = -4001110;
    public final static int ERROR_4040202 = -4040202;
    public final static int ERROR_4050201 = -4050201;
    /**
     * Like every entry above it, the last one keeps the rule that the value is the negated name
     * digits; keep that pairing when adding codes so a name always shows its value.
     */
    public final static int ERROR_5000201 = -5000201;
}
