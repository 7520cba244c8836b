/*
 * Holds the column layouts of the traffic tables and the methods that turn a requested sort column
 * into its position in the matching layout. Each order method returns the index at which that
 * column appears in its array, e.g. getUploadDownloadThroughputOrder(DOWNLOAD_MAX) returns 3, the
 * slot of DOWNLOAD_MAX in UPLOAD_DOWNLOAD_THROUGHPUT. The DAOs pass the array and the index
 * together to a loader, so reordering an array without changing its method shifts the sorted
 * column. Unmatched values fall back to a total column, and a null value makes a switch throw
 * NullPointerException.
 */
package rs.zendenix.icmynet.flow.server.elastic.helpers;

import static rs.zendenix.icmynet.elastic.TableHeaders.*;

import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.elastic.TableOrderValue;

public class TableHeadersResolver {
	
	
	/**
	 * Read with getTotalThroughputOrder: AVG sits at 0 and MAX at 1.
	 */
	public static final TableHeaders [] TOTAL_THROUGHPUT = {AVG, MAX};
	
	public static final TableHeaders [] TOTAL_VOLUME = {SUM};
	
	/**
	 * Every side-by-side throughput layout from here through UPLOAD_DOWNLOAD_THROUGHPUT lists
	 * average then maximum for each side and then for the total, so TOTAL_AVG sits at 4 and
	 * TOTAL_MAX at 5.
	 */
	public static final TableHeaders [] INIRES_THROUGHPUT = {INI_AVG, INI_MAX, RES_AVG, RES_MAX, TOTAL_AVG, TOTAL_MAX};
	
	/**
	 * Volume layouts list the two sides and then TOTAL_SUM, which puts the total at index 2.
	 */
	public static final TableHeaders [] INIRES_VOLUME = {INI_SUM, RES_SUM, TOTAL_SUM};
	
	public static final TableHeaders [] SRCDST_THROUGHPUT = {SRC_AVG, SRC_MAX, DST_AVG, DST_MAX, TOTAL_AVG, TOTAL_MAX};
	
	public static final TableHeaders [] SRCDST_VOLUME = {SRC_SUM, DST_SUM, TOTAL_SUM};
	
	/**
	 * The OUT and IN variants repeat the SRCDST layouts exactly, so the SrcDst order methods give
	 * valid indices for them too.
	 */
	public static final TableHeaders [] SRCDST_OUT_THROUGHPUT = {SRC_AVG, SRC_MAX, DST_AVG, DST_MAX, TOTAL_AVG, TOTAL_MAX};
	
	public static final TableHeaders [] SRCDST_OUT_VOLUME = {SRC_SUM, DST_SUM, TOTAL_SUM};
	
	public static final TableHeaders [] SRCDST_IN_THROUGHPUT = {SRC_AVG, SRC_MAX, DST_AVG, DST_MAX, TOTAL_AVG, TOTAL_MAX};
	
	public static final TableHeaders [] SRCDST_IN_VOLUME = {SRC_SUM, DST_SUM, TOTAL_SUM};
	
	public static final TableHeaders [] OUTIN_THROUGHPUT = {OUT_AVG, OUT_MAX, IN_AVG, IN_MAX, TOTAL_AVG, TOTAL_MAX};
	
	public static final TableHeaders [] OUTIN_VOLUME = {OUT_SUM, IN_SUM, TOTAL_SUM};
	
	/**
	 * The SRC and DST variants match OUTIN_THROUGHPUT and OUTIN_VOLUME, so the OutIn order methods
	 * cover them as well.
	 */
	public static final TableHeaders [] OUTIN_SRC_THROUGHPUT = {OUT_AVG, OUT_MAX, IN_AVG, IN_MAX, TOTAL_AVG, TOTAL_MAX};
	
	public static final TableHeaders [] OUTIN_SRC_VOLUME = {OUT_SUM, IN_SUM, TOTAL_SUM};
	
	public static final TableHeaders [] OUTIN_DST_THROUGHPUT = {OUT_AVG, OUT_MAX, IN_AVG, IN_MAX, TOTAL_AVG, TOTAL_MAX};
	
	public static final TableHeaders [] OUTIN_DST_VOLUME = {OUT_SUM, IN_SUM, TOTAL_SUM};
	
	public static final TableHeaders [] UPLOAD_DOWNLOAD_THROUGHPUT = {UPLOAD_AVG, UPLOAD_MAX, DOWNLOAD_AVG, DOWNLOAD_MAX, TOTAL_AVG, TOTAL_MAX};
	
	public static final TableHeaders [] UPLOAD_DOWNLOAD_VOLUME = {UPLOAD_SUM, DOWNLOAD_SUM, TOTAL_SUM};
	
	/**
	 * Overview layouts order each side as MIN, MAX, AVG and have no total column, so the indices
	 * from the order methods below do not line up with them.
	 */
	public static final TableHeaders [] OUT_IN_OVERVIEW_THROUGHPUT = {OUT_MIN, OUT_MAX, OUT_AVG, IN_MIN, IN_MAX, IN_AVG};
	
	public static final TableHeaders [] OUT_IN_OVERVIEW_VOLUME = {OUT_SUM, IN_SUM};
	
	public static final TableHeaders [] TOTAL_OVERVIEW_THROUGHPUT = {MIN, MAX, AVG};
	
	public static final TableHeaders [] UL_DL_OVERVIEW_THROUGHPUT = {UPLOAD_MIN, UPLOAD_MAX, UPLOAD_AVG, DOWNLOAD_MIN, DOWNLOAD_MAX, DOWNLOAD_AVG};
	
	public static final TableHeaders [] UL_DL_OVERVIEW_VOLUME = {UPLOAD_SUM, DOWNLOAD_SUM};
	
	
	/**
	 * The default 4 points at TOTAL_AVG, so a value from another layout, such as UPLOAD_AVG, sorts
	 * by the total average.
	 */
	public static int getSrcDstThroughputOrder(TableOrderValue tableOrderValue) {
		switch (tableOrderValue) {
		case SRC_AVG:
			return 0;
		case SRC_MAX:
			return 1;
		case DST_AVG:
			return 2;
		case DST_MAX:
			return 3;
		case TOTAL_AVG:
			return 4;
		case TOTAL_MAX:
			return 5;
		default:
			return 4;
		}
	}
	
	/**
	 * SRC_SUM gives 0 and DST_SUM gives 1; every other value, TOTAL_SUM included, gives 2.
	 */
	public static int getSrcDstVolumeOrder(TableOrderValue tableOrderValue) {
		switch (tableOrderValue) {
		case SRC_SUM:
			return 0;
		case DST_SUM:
			return 1;
		case TOTAL_SUM:
			return 2;
		default:
			return 2;
		}
	}
	
	/**
	 * Same 0 to 5 pattern as SrcDst, with OUT and IN in place of SRC and DST.
	 */
	public static int getOutInThroughputOrder(TableOrderValue tableOrderValue) {
		switch (tableOrderValue) {
		case OUT_AVG:
			return 0;
		case OUT_MAX:
			return 1;
		case IN_AVG:
			return 2;
		case IN_MAX:
			return 3;
		case TOTAL_AVG:
			return 4;
		case TOTAL_MAX:
			return 5;
		default:
			return 4;
		}
	}
	
	public static int getOutInVolumeOrder(TableOrderValue tableOrderValue) {
		switch (tableOrderValue) {
		case OUT_SUM:
			return 0;
		case IN_SUM:
			return 1;
		case TOTAL_SUM:
			return 2;
		default:
			return 2;
		}
	}

	/**
	 * Matches INIRES_THROUGHPUT slot for slot; unmatched values give 4, the TOTAL_AVG slot.
	 */
	public static int getIniResThroughputOrder(TableOrderValue tableOrderValue) {
		switch (tableOrderValue) {
		case INI_AVG:
			return 0;
		case INI_MAX:
			return 1;
		case RES_AVG:
			return 2;
		case RES_MAX:
			return 3;
		case TOTAL_AVG:
			return 4;
		case TOTAL_MAX:
			return 5;
		default:
			return 4;
		}
	}
	
	public static int getIniResVolumeOrder(TableOrderValue tableOrderValue) {
		switch (tableOrderValue) {
		case INI_SUM:
			return 0;
		case RES_SUM:
			return 1;
		case TOTAL_SUM:
			return 2;
		default:
			return 2;
		}
	}
	
	/**
	 * The plain and the _DESC value map to the same index, so the result does not carry the sort
	 * direction; any other value defaults to AVG at 0.
	 */
	public static int getTotalThroughputOrder(TableOrderValue tableOrderValue) {
		switch (tableOrderValue) {
		case AVG:
		case AVG_DESC:
			return 0;
		case MAX:
		case MAX_DESC:
			return 1;
		default:
			return 0;
		}
	}
	
	/**
	 * Used by both user mapping DAOs for their throughput tables and charts; unmatched values give
	 * 4, the TOTAL_AVG slot.
	 */
	public static int getUploadDownloadThroughputOrder(TableOrderValue tableOrderValue) {
		switch (tableOrderValue) {
		case UPLOAD_AVG:
			return 0;
		case UPLOAD_MAX:
			return 1;
		case DOWNLOAD_AVG:
			return 2;
		case DOWNLOAD_MAX:
			return 3;
		case TOTAL_AVG:
			return 4;
		case TOTAL_MAX:
			return 5;
		default:
			return 4;
		}
	}
	
	/**
	 * Used by both user mapping DAOs for volume; the indices follow UPLOAD_DOWNLOAD_VOLUME, and
	 * unmatched values give 2, the TOTAL_SUM slot.
	 */
	public static int getUploadDownloadVolumeOrder(TableOrderValue tableOrderValue) {
		switch (tableOrderValue) {
		case UPLOAD_SUM:
			return 0;
		case DOWNLOAD_SUM:
			return 1;
		case TOTAL_SUM:
			return 2;
		default:
			return 2;
		}
	}
	
}
