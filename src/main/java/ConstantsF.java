/**
 * Holds numeric values in private static byte, short and int fields, readable and writable only
 * from inside this class. They are set once during static initialization and are not final, so
 * they are not inlined as constants. Most of the short fields form two ascending runs, and a few
 * values repeat.
 */
public final class ConstantsF
{
    /**
     * The same small values, 0, 1 and 2, appear in byte, short and int fields. In Java arithmetic
     * each is promoted to int, so shortConst01 and byteConst03 (both 1) compare equal.
     */
    private static byte byteConst01 = 0;
    private static byte byteConst02 = 1;
    private static short shortConst01 = 1;
    private static byte byteConst03 = 1;
    private static short shortConst02 = 0;
    private static int intConst01 = 2;
    private static short shortConst03 = 2;
    private static short shortConst04 = 2;
    private static byte byteConst04 = 0;
    private static byte byteConst05 = 110;
    /**
     * shortConst05 through shortConst27 rise strictly from 129 to 246, first in steps of three and
     * then mostly in steps of two. Every value here exceeds 127, so none fits in a byte.
     */
    private static short shortConst05 = 129;
    private static short shortConst06 = 132;
    private static short shortConst07 = 135;
    private static short shortConst08 = 138;
    private static short shortConst09 = 141;
    private static short shortConst10 = 143;
    private static short shortConst11 = 145;
    private static short shortConst12 = 147;
    private static short shortConst13 = 149;
    private static short shortConst14 = 151;
    private static short shortConst15 = 153;
    private static short shortConst16 = 155;
    private static short shortConst17 = 157;
    private static short shortConst18 = 159;
    private static short shortConst19 = 161;
    private static short shortConst20 = 163;
    private static short shortConst21 = 164;
    private static short shortConst22 = 166;
    private static short shortConst23 = 167;
    private static short shortConst24 = 177;
    private static short shortConst25 = 180;
    private static short shortConst26 = 209;
    private static short shortConst27 = 246;
    /**
     * 38649 exceeds Short.MAX_VALUE (32767), so this field must be an int; casting it to short
     * would give 38649 - 65536 = -26887.
     */
    private static int intConst02 = 38649;
    private static byte byteConst06 = 0;
    private static byte byteConst07 = 6;
    /**
     * A second run, shortConst28 through shortConst74, rises from 139 to 460. shortConst48 and
     * shortConst49 both hold 261, and shortConst29 repeats shortConst17's value of 157.
     */
    private static short shortConst28 = 139;
    private static short shortConst29 = 157;
    private static short shortConst30 = 171;
    private static short shortConst31 = 176;
    private static short shortConst32 = 186;
    private static short shortConst33 = 190;
    private static short shortConst34 = 193;
    private static short shortConst35 = 201;
    private static short shortConst36 = 213;
    private static short shortConst37 = 217;
    private static short shortConst38 = 222;
    private static short shortConst39 = 227;
    private static short shortConst40 = 230;
    private static short shortConst41 = 233;
    private static short shortConst42 = 237;
    private static short shortConst43 = 240;
    private static short shortConst44 = 243;
    private static short shortConst45 = 246;
    private static short shortConst46 = 248;
    private static short shortConst47 = 250;
    private static short shortConst48 = 261;
    private static short shortConst49 = 261;
    private static short shortConst50 = 282;
    private static short shortConst51 = 303;
    private static short shortConst52 = 312;
    private static short shortConst53 = 317;
    private static short shortConst54 = 322;
    private static short shortConst55 = 329;
    private static short shortConst56 = 330;
    private static short shortConst57 = 334;
    private static short shortConst58 = 346;
    private static short shortConst59 = 347;
    private static short shortConst60 = 350;
    private static short shortConst61 = 356;
    private static short shortConst62 = 391;
    private static short shortConst63 = 392;
    private static short shortConst64 = 399;
    private static short shortConst65 = 402;
    private static short shortConst66 = 405;
    private static short shortConst67 = 407;
    private static short shortConst68 = 413;
    private static short shortConst69 = 414;
    private static short shortConst70 = 419;
    private static short shortConst71 = 422;
    private static short shortConst72 = 424;
    private static short shortConst73 = 434;
    private static short shortConst74 = 460;
    /**
     * These three do not follow the ascending order above: 4820 is far above the run and 31 is far
     * below it, while shortConst77 at 463 sits just above the run's last value of 460.
     */
    private static short shortConst75 = 4820;
    private static short shortConst76 = 31;
    private static short shortConst77 = 463;
}
