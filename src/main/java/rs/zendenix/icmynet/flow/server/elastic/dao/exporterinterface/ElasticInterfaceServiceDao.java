/*
 * Builds Elasticsearch field-name lists for exporter interface service data and hands them, with a
 * sort index and two index tags, to a TwoFieldsLoader8x that produces throughput and volume tables
 * and charts. Every public method reads the request's traffic type and the column name of its data
 * type, appends direction suffixes to that column name, and picks an order index through
 * TableHeadersResolver before delegating. Table methods also pass a header constant that matches
 * the traffic type; chart methods do not. The loader is the only instance state, created in the
 * constructor and replaceable through setLoader. Every method lets NoDataGenericException pass
 * untouched, and logs any other exception before rethrowing it.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.exporterinterface;

import com.google.common.collect.Table;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.ElasticIndicesTag;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.elastic.TableOrderValue;
import rs.zendenix.icmynet.elastic.TrafficType;
import rs.zendenix.icmynet.flow.server.elastic.dao.ElasticDaoCommon;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x.TwoFieldsLoader8x;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.helpers.TableHeadersResolver;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

/**
 * Implements the ElasticDaoCommon operations for one pair of index tags. The four methods share
 * one branching scheme and differ only in the loader method, order resolver and header constant
 * they use.
 */
public class ElasticInterfaceServiceDao implements ElasticDaoCommon {
	private static Logger logger = LogManager.getLogger(ElasticInterfaceServiceDao.class);
	
	/**
	 * Passed unchanged, with TOTAL_TAG after it, as the last two arguments of every loader call,
	 * so all four operations use the same pair of tags.
	 */
	private static final ElasticIndicesTag TAG = ElasticIndicesTag.EXPORTER_INTERFACE_SERVICE;
	private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.EXPORTER_INTERFACE_TOTAL;
	
	/**
	 * Not final, because setLoader may swap it after construction; each call reads the field when
	 * it runs.
	 */
	private TwoFieldsLoader8x loader;
	
	public ElasticInterfaceServiceDao() {
		this.loader = new TwoFieldsLoader8x();
	}
	
	/**
	 * Accepts any value without a check. A null here makes the next public call fail with
	 * NullPointerException, which that call logs and rethrows.
	 */
	public void setLoader(TwoFieldsLoader8x loader) {
		this.loader = loader;
	}
	
	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {
		try {
			// Switching on a null traffic type throws NullPointerException, which the generic
			// catch below logs and rethrows.
			TrafficType trafficType = request.getTrafficType();
			// Every field name is this column name plus a suffix, so a column name of c yields
			// c_out, c_in_src, c_out_dst and so on.
			String columnName = request.getDataType().getColumnName();
			// The default totals hold both directions; only the SRCDST_OUT and SRCDST_IN branches
			// replace them with a single direction.
			String[] fieldNamesTotal = new String[] {
					columnName + "_out",
					columnName + "_in"};
			// OUTIN, OUTIN_SRC and OUTIN_DST take their order index from getOutInThroughputOrder.
			// SRCDST_OUT, SRCDST_IN and the default branch take it from getSrcDstThroughputOrder.
			switch (trafficType) {
			case OUTIN_SRC:
				int outInSrcOrder = TableHeadersResolver.getOutInThroughputOrder(order);
				// Uses the source side only, outbound before inbound. The totals keep both
				// directions because this pair spans both.
				String[] fieldNamesOutInSrc = new String[] {
						columnName + "_out_src",
						columnName + "_in_src"
				};

				return loader.getThroughput(request, fieldNamesOutInSrc, fieldNamesTotal, 
						outInSrcOrder, TableHeadersResolver.OUTIN_SRC_THROUGHPUT, TAG, TOTAL_TAG);

			case OUTIN_DST:
				int outInDstOrder = TableHeadersResolver.getOutInThroughputOrder(order);
				// Mirrors the source case for the destination side and passes the OUTIN_DST header
				// constant.
				String[] fieldNamesOutInDst = new String[] {
						columnName + "_out_dst",
						columnName + "_in_dst"
				};

				return loader.getThroughput(request, fieldNamesOutInDst, fieldNamesTotal, 
						outInDstOrder, TableHeadersResolver.OUTIN_DST_THROUGHPUT, TAG, TOTAL_TAG);

			case SRCDST_OUT:
				int srcDstOutOrder = TableHeadersResolver.getSrcDstThroughputOrder(order);
				// Both fields are outbound, split into source and destination.
				String[] fieldNamesSrcDstOut = new String[] {
						columnName + "_out_src",
						columnName + "_out_dst"
				};
				// The totals narrow to the outbound column to match the two outbound fields.
				fieldNamesTotal = new String[] {
						columnName + "_out",
				};

				return loader.getThroughput(request, fieldNamesSrcDstOut, fieldNamesTotal, 
						srcDstOutOrder, TableHeadersResolver.SRCDST_OUT_THROUGHPUT, TAG, TOTAL_TAG);
				
			case SRCDST_IN:
				int srcDstInOrder = TableHeadersResolver.getSrcDstThroughputOrder(order);
				String[] fieldNamesSrcDstIn = new String[] {
						columnName + "_in_src",
						columnName + "_in_dst"};
				// Applies the same narrowing for inbound, so only the inbound column is totalled.
				fieldNamesTotal = new String[] {
						columnName + "_in",
				};

				return loader.getThroughput(request, fieldNamesSrcDstIn, fieldNamesTotal, 
						srcDstInOrder, TableHeadersResolver.SRCDST_IN_THROUGHPUT, TAG, TOTAL_TAG);

			case OUTIN:
				int outInOrder = TableHeadersResolver.getOutInThroughputOrder(order);
				// The four fields are grouped by direction, with both outbound sides first and
				// then both inbound sides. The default branch groups them by side instead.
				String[] fieldNamesOutIn = new String[] {
						columnName + "_out_src",
						columnName + "_out_dst",
						columnName + "_in_src",
						columnName + "_in_dst"
				};

				return loader.getThroughput(request, fieldNamesOutIn, fieldNamesTotal, 
						outInOrder, TableHeadersResolver.OUTIN_THROUGHPUT, TAG, TOTAL_TAG);
				
			// Catches SRCDST and any other TrafficType value not listed above. Fields are grouped
			// by side, source first, with inbound before outbound within each side.
			default:
				int srcDstOrder = TableHeadersResolver.getSrcDstThroughputOrder(order);
				String[] fieldNamesSrcDst = new String[] {
						columnName + "_in_src",
						columnName + "_out_src",
						columnName + "_in_dst",
						columnName + "_out_dst"
				};

				return loader.getThroughput(request, fieldNamesSrcDst, fieldNamesTotal, 
						srcDstOrder, TableHeadersResolver.SRCDST_THROUGHPUT, TAG, TOTAL_TAG);
			}
		} catch (NoDataGenericException e) {
			// This one has to be here to so it doesn't get caught in next block
			throw e;
		} catch (Exception e) {
			// Reached for every failure except NoDataGenericException, which the earlier catch
			// rethrows without logging. The stack trace is logged, then the same exception is
			// rethrown.
			logger.error("Error while retriving Elastic Interface Service Throughput Table data:", e);
			throw e;
		}
	}

	/**
	 * Uses the same field layout per traffic type as getThroughput, but returns date histogram
	 * buckets and passes no header constant.
	 */
	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {
		try {
			TrafficType trafficType = request.getTrafficType();
			String columnName = request.getDataType().getColumnName();
			String[] fieldNamesTotal = new String[] {
					columnName + "_out",
					columnName + "_in"};
			switch (trafficType) {
			case OUTIN_SRC:
				int outInSrcOrder = TableHeadersResolver.getOutInThroughputOrder(order);
				String[] fieldNamesOutInSrc = new String[] {
						columnName + "_out_src",
						columnName + "_in_src"
				};

				// The argument order differs from the table call: the two tags follow the order
				// index directly.
				return loader.getThroughputChart(request, fieldNamesOutInSrc, fieldNamesTotal, 
						outInSrcOrder, TAG, TOTAL_TAG);

			case OUTIN_DST:
				int outInDstOrder = TableHeadersResolver.getOutInThroughputOrder(order);
				String[] fieldNamesOutInDst = new String[] {
						columnName + "_out_dst",
						columnName + "_in_dst"
				};

				return loader.getThroughputChart(request, fieldNamesOutInDst, fieldNamesTotal, 
						outInDstOrder, TAG, TOTAL_TAG);

			case SRCDST_OUT:
				int srcDstOutOrder = TableHeadersResolver.getSrcDstThroughputOrder(order);
				String[] fieldNamesSrcDstOut = new String[] {
						columnName + "_out_src",
						columnName + "_out_dst"
				};
				// Narrows to the outbound total, as in the table method.
				fieldNamesTotal = new String[] {
						columnName + "_out",
				};

				return loader.getThroughputChart(request, fieldNamesSrcDstOut, fieldNamesTotal, 
						srcDstOutOrder, TAG, TOTAL_TAG);

			case SRCDST_IN:
				int srcDstInOrder = TableHeadersResolver.getSrcDstThroughputOrder(order);
				String[] fieldNamesSrcDstIn = new String[] {
						columnName + "_in_src",
						columnName + "_in_dst"};
				fieldNamesTotal = new String[] {
						columnName + "_in",
				};

				return loader.getThroughputChart(request, fieldNamesSrcDstIn, fieldNamesTotal, 
						srcDstInOrder, TAG, TOTAL_TAG);

			case OUTIN:
				int outInOrder = TableHeadersResolver.getOutInThroughputOrder(order);
				String[] fieldNamesOutIn = new String[] {
						columnName + "_out_src",
						columnName + "_out_dst",
						columnName + "_in_src",
						columnName + "_in_dst"
				};

				return loader.getThroughputChart(request, fieldNamesOutIn, fieldNamesTotal, 
						outInOrder, TAG, TOTAL_TAG);
				
			default:
				// The default branch again covers SRCDST and any unlisted value with the
				// side-grouped layout.
				int srcDstOrder = TableHeadersResolver.getSrcDstThroughputOrder(order);
				String[] fieldNamesSrcDst = new String[] {
						columnName + "_in_src",
						columnName + "_out_src",
						columnName + "_in_dst",
						columnName + "_out_dst"
				};

				return loader.getThroughputChart(request, fieldNamesSrcDst, fieldNamesTotal, 
						srcDstOrder, TAG, TOTAL_TAG);
			}
		} catch (NoDataGenericException e) {
			// This one has to be here to so it doesn't get caught in next block
			throw e;
		} catch (Exception e) {
			// The message names the chart operation, so log lines tell the four methods apart.
			logger.error("Error while retriving Elastic Interface Service Throughput Chart data:", e);
			throw e;
		}
	}

	/**
	 * Volume table counterpart of getThroughput. It uses the same suffixes and branches, but takes
	 * the order from the volume resolvers and passes the matching VOLUME header constant in each
	 * branch.
	 */
	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
		try {
			TrafficType trafficType = request.getTrafficType();
			String columnName = request.getDataType().getColumnName();
			String[] fieldNamesTotal = new String[] {
					columnName + "_out",
					columnName + "_in"};
			// OUTIN variants use getOutInVolumeOrder, while the SRCDST variants and the default
			// branch use getSrcDstVolumeOrder.
			switch (trafficType) {
			case OUTIN_SRC:
				int outInSrcOrder = TableHeadersResolver.getOutInVolumeOrder(order);
				String[] fieldNamesOutInSrc = new String[] {
						columnName + "_out_src",
						columnName + "_in_src"
				};

				return loader.getVolume(request, fieldNamesOutInSrc, fieldNamesTotal, 
						outInSrcOrder, TableHeadersResolver.OUTIN_SRC_VOLUME, TAG, TOTAL_TAG);

			case OUTIN_DST:
				int outInDstOrder = TableHeadersResolver.getOutInVolumeOrder(order);
				String[] fieldNamesOutInDst = new String[] {
						columnName + "_out_dst",
						columnName + "_in_dst"
				};

				return loader.getVolume(request, fieldNamesOutInDst, fieldNamesTotal, 
						outInDstOrder, TableHeadersResolver.OUTIN_DST_VOLUME, TAG, TOTAL_TAG);

			case SRCDST_OUT:
				int srcDstOutOrder = TableHeadersResolver.getSrcDstVolumeOrder(order);
				String[] fieldNamesSrcDstOut = new String[] {
						columnName + "_out_src",
						columnName + "_out_dst"
				};
				// Narrowed to the outbound total for the outbound-only pair.
				fieldNamesTotal = new String[] {
						columnName + "_out",
				};

				return loader.getVolume(request, fieldNamesSrcDstOut, fieldNamesTotal, 
						srcDstOutOrder, TableHeadersResolver.SRCDST_OUT_VOLUME, TAG, TOTAL_TAG);
				
			case SRCDST_IN:
				int srcDstInOrder = TableHeadersResolver.getSrcDstVolumeOrder(order);
				String[] fieldNamesSrcDstIn = new String[] {
						columnName + "_in_src",
						columnName + "_in_dst"};
				// Narrowed to the inbound total for the inbound-only pair.
				fieldNamesTotal = new String[] {
						columnName + "_in",
				};

				return loader.getVolume(request, fieldNamesSrcDstIn, fieldNamesTotal, 
						srcDstInOrder, TableHeadersResolver.SRCDST_IN_VOLUME, TAG, TOTAL_TAG);

			case OUTIN:
				int outInOrder = TableHeadersResolver.getOutInVolumeOrder(order);
				String[] fieldNamesOutIn = new String[] {
						columnName + "_out_src",
						columnName + "_out_dst",
						columnName + "_in_src",
						columnName + "_in_dst"
				};

				return loader.getVolume(request, fieldNamesOutIn, fieldNamesTotal, 
						outInOrder, TableHeadersResolver.OUTIN_VOLUME, TAG, TOTAL_TAG);
				
			// The default branch maps SRCDST and any unlisted type to the SRCDST_VOLUME headers.
			default:
				int srcDstOrder = TableHeadersResolver.getSrcDstVolumeOrder(order);
				String[] fieldNamesSrcDst = new String[] {
						columnName + "_in_src",
						columnName + "_out_src",
						columnName + "_in_dst",
						columnName + "_out_dst"
				};

				return loader.getVolume(request, fieldNamesSrcDst, fieldNamesTotal, 
						srcDstOrder, TableHeadersResolver.SRCDST_VOLUME, TAG, TOTAL_TAG);
			}
		} catch (NoDataGenericException e) {
			// This one has to be here to so it doesn't get caught in next block
			throw e;
		} catch (Exception e) {
			// Logged and rethrown unchanged; NoDataGenericException has already passed through the
			// earlier catch.
			logger.error("Error while retriving Elastic Interface Service Volume Table data:", e);
			throw e;
		}
	}

	/**
	 * Volume chart counterpart of the other methods. It uses the volume order resolvers as
	 * getVolume does, passes no header constant as getThroughputChart does, and returns volume
	 * buckets.
	 */
	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {
		try {
			TrafficType trafficType = request.getTrafficType();
			String columnName = request.getDataType().getColumnName();
			String[] fieldNamesTotal = new String[] {
					columnName + "_out",
					columnName + "_in"};
			switch (trafficType) {
			case OUTIN_SRC:
				int outInSrcOrder = TableHeadersResolver.getOutInVolumeOrder(order);
				String[] fieldNamesOutInSrc = new String[] {
						columnName + "_out_src",
						columnName + "_in_src"
				};

				return loader.getVolumeChart(request, fieldNamesOutInSrc, fieldNamesTotal, 
						outInSrcOrder, TAG, TOTAL_TAG);

			case OUTIN_DST:
				int outInDstOrder = TableHeadersResolver.getOutInVolumeOrder(order);
				String[] fieldNamesOutInDst = new String[] {
						columnName + "_out_dst",
						columnName + "_in_dst"
				};

				return loader.getVolumeChart(request, fieldNamesOutInDst, fieldNamesTotal, 
						outInDstOrder, TAG, TOTAL_TAG);

			case SRCDST_OUT:
				int srcDstOutOrder = TableHeadersResolver.getSrcDstVolumeOrder(order);
				String[] fieldNamesSrcDstOut = new String[] {
						columnName + "_out_src",
						columnName + "_out_dst"
				};
				// A single outbound total, matching the SRCDST_OUT branch of the other three
				// methods.
				fieldNamesTotal = new String[] {
						columnName + "_out",
				};

				return loader.getVolumeChart(request, fieldNamesSrcDstOut, fieldNamesTotal, 
						srcDstOutOrder, TAG, TOTAL_TAG);

			case SRCDST_IN:
				int srcDstInOrder = TableHeadersResolver.getSrcDstVolumeOrder(order);
				String[] fieldNamesSrcDstIn = new String[] {
						columnName + "_in_src",
						columnName + "_in_dst"};
				fieldNamesTotal = new String[] {
						columnName + "_in",
				};

				return loader.getVolumeChart(request, fieldNamesSrcDstIn, fieldNamesTotal, 
						srcDstInOrder, TAG, TOTAL_TAG);

			case OUTIN:
				int outInOrder = TableHeadersResolver.getOutInVolumeOrder(order);
				String[] fieldNamesOutIn = new String[] {
						columnName + "_out_src",
						columnName + "_out_dst",
						columnName + "_in_src",
						columnName + "_in_dst"
				};

				return loader.getVolumeChart(request, fieldNamesOutIn, fieldNamesTotal, 
						outInOrder, TAG, TOTAL_TAG);
				
			default:
				int srcDstOrder = TableHeadersResolver.getSrcDstVolumeOrder(order);
				String[] fieldNamesSrcDst = new String[] {
						columnName + "_in_src",
						columnName + "_out_src",
						columnName + "_in_dst",
						columnName + "_out_dst"
				};

				// The last fallback: unlisted traffic types end here with the side-grouped
				// four-field layout.
				return loader.getVolumeChart(request, fieldNamesSrcDst, fieldNamesTotal, 
						srcDstOrder, TAG, TOTAL_TAG);
			}
		} catch (NoDataGenericException e) {
			// This one has to be here to so it doesn't get caught in next block
			throw e;
		} catch (Exception e) {
			// Logs and rethrows, so callers see the same exception the loader threw.
			logger.error("Error while retriving Elastic Interface Service Volume Chart data:", e);
			throw e;
		}
	}
}
