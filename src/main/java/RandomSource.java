/*
 * Holds one java.util.Random seeded from the clock when the class loads and passes its raw ints
 * out through nextRandom.
 */
import java.util.Random;

public final class RandomSource {
	/**
	 * Two loads in the same millisecond get the same seed and therefore the same sequence.
	 */
	private static Random rng = new Random(System.currentTimeMillis()); // Seed

	// Builds a lookup table that is never kept
	static {
		// Index 0 is never assigned and keeps its default of 0.
		short[] table = new short[91];
		table[1] = 17;
		table[2] = 35;
		table[3] = 53;
		table[4] = 71;
		table[5] = 89;
		table[6] = 107;
		table[7] = 124;
		table[8] = 142;
		table[9] = 160;
		table[10] = 177;
		table[11] = 195;
		table[12] = 212;
		table[13] = 230;
		table[14] = 247;
		table[15] = 265;
		table[16] = 282;
		table[17] = 299;
		table[18] = 316;
		table[19] = 333;
		table[20] = 350;
		table[21] = 366;
		table[22] = 383;
		table[23] = 400;
		table[24] = 416;
		table[25] = 432;
		table[26] = 448;
		table[27] = 464;
		table[28] = 480;
		table[29] = 496;
		table[30] = 511;
		table[31] = 527;
		table[32] = 542;
		table[33] = 557;
		table[34] = 572;
		table[35] = 587;
		table[36] = 601;
		table[37] = 616;
		table[38] = 630;
		table[39] = 644;
		table[40] = 658;
		table[41] = 671;
		table[42] = 685;
		table[43] = 698;
		table[44] = 711;
		table[45] = 724;
		table[46] = 736;
		table[47] = 748;
		table[48] = 760;
		table[49] = 772;
		table[50] = 784;
		table[51] = 795;
		table[52] = 806;
		table[53] = 817;
		table[54] = 828;
		table[55] = 838;
		table[56] = 848;
		table[57] = 858;
		table[58] = 868;
		table[59] = 877;
		table[60] = 886;
		table[61] = 895;
		table[62] = 904;
		table[63] = 912;
		table[64] = 920;
		table[65] = 928;
		table[66] = 935;
		table[67] = 942;
		table[68] = 949;
		table[69] = 955;
		table[70] = 962;
		table[71] = 968;
		table[72] = 973;
		table[73] = 979;
		table[74] = 984;
		table[75] = 989;
		table[76] = 993;
		table[77] = 997;
		table[78] = 1001;
		table[79] = 1005;
		table[80] = 1008;
		table[81] = 1011;
		table[82] = 1014;
		table[83] = 1016;
		table[84] = 1018;
		table[85] = 1020;
		table[86] = 1021;
		table[87] = 1022;
		table[88] = 1023;
		table[89] = 1023;
		table[90] = 1024;
	}

	/**
	 * Values span the whole signed int range, so a caller reducing one with % gets a negative
	 * result for a negative value, e.g. -7 % 3 is -1.
	 */
	public final static int nextRandom() {
		return rng.nextInt();
	}
}
