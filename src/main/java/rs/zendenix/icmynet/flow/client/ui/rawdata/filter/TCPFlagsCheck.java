/*
 * Builds a bit mask from flag letters found anywhere in the condition, ignoring case: U=32, A=16,
 * P=8, R=4, S=2, F=1, so "SA" gives 18. Other characters are ignored, and no input is rejected.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.filter;

public class TCPFlagsCheck {
	
	public TCPFlagsCheck(String condition) {
		int mask = 0;
		if(condition.contains("U") || condition.contains("u")) {
			mask += 32;
		}
		if(condition.contains("A") || condition.contains("a")) {
			mask += 16;
		}
		if(condition.contains("P") || condition.contains("p")) {
			mask += 8;
		}
		if(condition.contains("R") || condition.contains("r")) {
			mask += 4;
		}
		if(condition.contains("S") || condition.contains("s")) {
			mask += 2;
		}
		if(condition.contains("F") || condition.contains("f")) {
			mask += 1;
		}
	}

}
