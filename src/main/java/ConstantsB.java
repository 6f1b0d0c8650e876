/**
 * Holds numeric values in private static byte, short and int fields, plus one package-visible int
 * array, colorTable. Private fields are readable only from inside this class; colorTable is the
 * one member other classes in the package can read. All values are assigned once by the static
 * initializer when the class is first initialized. None of the private fields is final, so code
 * inside the class can reassign them and the compiler does not inline them as constants. Each
 * field's type matches its value's range, and several values repeat under different names.
 */
public final class ConstantsB
{
    /**
     * A byte holds -128 to 127, so values above 127 are kept in short fields; storing 251 in a
     * byte would wrap to 251 - 256 = -5. Fields 01 and 02 both hold 24, and each is a separate
     * variable, so changing one leaves the other as it was.
     */
    private static byte byteConst01 = 24;
    private static byte byteConst02 = 24;
    private static byte byteConst03 = 25;
    private static byte byteConst04 = 26;
    private static byte byteConst05 = 27;
    private static byte byteConst06 = 28;
    private static byte byteConst07 = 3;
    private static byte byteConst08 = 15;
    private static byte byteConst09 = 20;
    private static byte byteConst10 = 0;
    private static byte byteConst11 = 1;
    private static byte byteConst12 = 2;
    private static byte byteConst13 = 39;
    /**
     * The values 405 and 428 appear again as shortConst37 and shortConst45, each in its own field,
     * so an edit to one copy does not reach the other.
     */
    private static short shortConst01 = 251;
    private static short shortConst02 = 289;
    private static short shortConst03 = 405;
    private static short shortConst04 = 406;
    private static short shortConst05 = 428;
    private static byte byteConst14 = 0;
    private static byte byteConst15 = 1;
    private static byte byteConst16 = 4;
    private static byte byteConst17 = 5;
    /**
     * byteConst18 through byteConst46 rise strictly from 65 to 127. Since 127 is Byte.MAX_VALUE,
     * any larger value there needs a wider type; in byte arithmetic (byte)(127 + 1) gives -128.
     */
    private static byte byteConst18 = 65;
    private static byte byteConst19 = 66;
    private static byte byteConst20 = 67;
    private static byte byteConst21 = 68;
    private static byte byteConst22 = 69;
    private static byte byteConst23 = 70;
    private static byte byteConst24 = 71;
    private static byte byteConst25 = 72;
    private static byte byteConst26 = 73;
    private static byte byteConst27 = 75;
    private static byte byteConst28 = 76;
    private static byte byteConst29 = 81;
    private static byte byteConst30 = 82;
    private static byte byteConst31 = 86;
    private static byte byteConst32 = 89;
    private static byte byteConst33 = 99;
    private static byte byteConst34 = 102;
    private static byte byteConst35 = 106;
    private static byte byteConst36 = 109;
    private static byte byteConst37 = 110;
    private static byte byteConst38 = 111;
    private static byte byteConst39 = 112;
    private static byte byteConst40 = 115;
    private static byte byteConst41 = 118;
    private static byte byteConst42 = 122;
    private static byte byteConst43 = 123;
    private static byte byteConst44 = 124;
    private static byte byteConst45 = 125;
    private static byte byteConst46 = 127;
    /**
     * shortConst06 through shortConst51 rise strictly from 170 to 441. Within that span,
     * shortConst07 through shortConst20 are fourteen consecutive values from 195 to 208.
     */
    private static short shortConst06 = 170;
    private static short shortConst07 = 195;
    private static short shortConst08 = 196;
    private static short shortConst09 = 197;
    private static short shortConst10 = 198;
    private static short shortConst11 = 199;
    private static short shortConst12 = 200;
    private static short shortConst13 = 201;
    private static short shortConst14 = 202;
    private static short shortConst15 = 203;
    private static short shortConst16 = 204;
    private static short shortConst17 = 205;
    private static short shortConst18 = 206;
    private static short shortConst19 = 207;
    private static short shortConst20 = 208;
    private static short shortConst21 = 236;
    private static short shortConst22 = 250;
    private static short shortConst23 = 260;
    private static short shortConst24 = 268;
    private static short shortConst25 = 295;
    private static short shortConst26 = 319;
    private static short shortConst27 = 333;
    private static short shortConst28 = 337;
    private static short shortConst29 = 341;
    private static short shortConst30 = 349;
    private static short shortConst31 = 361;
    private static short shortConst32 = 369;
    private static short shortConst33 = 373;
    private static short shortConst34 = 379;
    private static short shortConst35 = 395;
    private static short shortConst36 = 399;
    private static short shortConst37 = 405;
    private static short shortConst38 = 409;
    private static short shortConst39 = 411;
    private static short shortConst40 = 415;
    private static short shortConst41 = 417;
    private static short shortConst42 = 419;
    private static short shortConst43 = 421;
    private static short shortConst44 = 425;
    private static short shortConst45 = 428;
    private static short shortConst46 = 431;
    private static short shortConst47 = 433;
    private static short shortConst48 = 435;
    private static short shortConst49 = 437;
    private static short shortConst50 = 439;
    private static short shortConst51 = 441;
    /**
     * byteConst47 to byteConst50 all hold 0. From byteConst51 the values rise by one, except for
     * steps of two from 6 to 8 and from 9 to 11. From byteConst59 through byteConst125 each field
     * is one above the previous, so the value equals the field number minus 48; for example,
     * byteConst100 = 52 and byteConst125 = 77.
     */
    private static byte byteConst47 = 0;
    private static byte byteConst48 = 0;
    private static byte byteConst49 = 0;
    private static byte byteConst50 = 0;
    private static byte byteConst51 = 1;
    private static byte byteConst52 = 2;
    private static byte byteConst53 = 3;
    private static byte byteConst54 = 4;
    private static byte byteConst55 = 5;
    private static byte byteConst56 = 6;
    private static byte byteConst57 = 8;
    private static byte byteConst58 = 9;
    private static byte byteConst59 = 11;
    private static byte byteConst60 = 12;
    private static byte byteConst61 = 13;
    private static byte byteConst62 = 14;
    private static byte byteConst63 = 15;
    private static byte byteConst64 = 16;
    private static byte byteConst65 = 17;
    private static byte byteConst66 = 18;
    private static byte byteConst67 = 19;
    private static byte byteConst68 = 20;
    private static byte byteConst69 = 21;
    private static byte byteConst70 = 22;
    private static byte byteConst71 = 23;
    private static byte byteConst72 = 24;
    private static byte byteConst73 = 25;
    private static byte byteConst74 = 26;
    private static byte byteConst75 = 27;
    private static byte byteConst76 = 28;
    private static byte byteConst77 = 29;
    private static byte byteConst78 = 30;
    private static byte byteConst79 = 31;
    private static byte byteConst80 = 32;
    private static byte byteConst81 = 33;
    private static byte byteConst82 = 34;
    private static byte byteConst83 = 35;
    private static byte byteConst84 = 36;
    private static byte byteConst85 = 37;
    private static byte byteConst86 = 38;
    private static byte byteConst87 = 39;
    private static byte byteConst88 = 40;
    private static byte byteConst89 = 41;
    private static byte byteConst90 = 42;
    private static byte byteConst91 = 43;
    private static byte byteConst92 = 44;
    private static byte byteConst93 = 45;
    private static byte byteConst94 = 46;
    private static byte byteConst95 = 47;
    private static byte byteConst96 = 48;
    private static byte byteConst97 = 49;
    private static byte byteConst98 = 50;
    private static byte byteConst99 = 51;
    private static byte byteConst100 = 52;
    private static byte byteConst101 = 53;
    private static byte byteConst102 = 54;
    private static byte byteConst103 = 55;
    private static byte byteConst104 = 56;
    private static byte byteConst105 = 57;
    private static byte byteConst106 = 58;
    private static byte byteConst107 = 59;
    private static byte byteConst108 = 60;
    private static byte byteConst109 = 61;
    private static byte byteConst110 = 62;
    private static byte byteConst111 = 63;
    private static byte byteConst112 = 64;
    private static byte byteConst113 = 65;
    private static byte byteConst114 = 66;
    private static byte byteConst115 = 67;
    private static byte byteConst116 = 68;
    private static byte byteConst117 = 69;
    private static byte byteConst118 = 70;
    private static byte byteConst119 = 71;
    private static byte byteConst120 = 72;
    private static byte byteConst121 = 73;
    private static byte byteConst122 = 74;
    private static byte byteConst123 = 75;
    private static byte byteConst124 = 76;
    private static byte byteConst125 = 77;
    /**
     * Holds the short sequence 0, 0, 1, 2, 3, 4, 0, 0 across byteConst126 to byteConst133.
     */
    private static byte byteConst126 = 0;
    private static byte byteConst127 = 0;
    private static byte byteConst128 = 1;
    private static byte byteConst129 = 2;
    private static byte byteConst130 = 3;
    private static byte byteConst131 = 4;
    private static byte byteConst132 = 0;
    private static byte byteConst133 = 0;
    /**
     * Five entries, valid indices 0 to 4, with index 0 holding 0; index 5 or a negative index
     * throws ArrayIndexOutOfBoundsException. final fixes only the array reference, so any class in
     * the package can still write an element, and every reader sees that write. Because the array
     * is not a compile-time constant, the first access from another class triggers this class's
     * static initialization.
     */
    static final int[] colorTable = { 0, 12312759, 819968, 423680, 16711680 };
    /**
     * Rises as 0, 100, 200, 1000; the last value is outside the byte range.
     */
    private static int intConst01 = 0;
    private static int intConst02 = 100;
    private static int intConst03 = 200;
    private static int intConst04 = 1000;
    /**
     * These repeat values held earlier: byteConst03 is also 25 and byteConst67 is also 19.
     */
    private static byte byteConst134 = 25;
    private static byte byteConst135 = 19;
}
