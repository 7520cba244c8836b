/*
 * Serves interface traffic tables and charts split by source and destination, choosing which
 * direction-and-side fields to query from the request's traffic type. Each method reads the data
 * type's column name and uses one switch to pick a field set, a total field set and a sort index.
 * It then delegates to a shared two-field loader that reads row values from the AS index and
 * totals from the interface-total index. Tables also pass a header set matching the chosen case;
 * charts do not. Failures other than no-data are logged with context, and every failure is
 * rethrown.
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
 * Data Access Object layer for provisioning data for Interface AS Reports
 * 
 * 
 */
public class ElasticInterfaceAsDao implements ElasticDaoCommon  {

	private static Logger logger = LogManager.getLogger(ElasticInterfaceAsDao.class);
	
	/**
	 * Rows come from the AS index while totals come from the interface-total index, so the total
	 * field names below are plain out and in columns, without the _src or _dst suffix.
	 */
	private static final ElasticIndicesTag TAG = ElasticIndicesTag.EXPORTER_INTERFACE_AS;
	private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.EXPORTER_INTERFACE_TOTAL;

	  /**
	   * Each instance starts with its own loader; setLoader swaps it, and only later calls use the
	   * replacement.
	   */
	  private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();

	  public void setLoader(TwoFieldsLoader8x loader) {
	    this.loader = loader;
	  }
	
	/**
	 * Maps traffic type to fields. For example, with column x, OUTIN_SRC reads x_out_src and
	 * x_in_src against totals x_out and x_in, while SRCDST_OUT reads x_out_src and x_out_dst
	 * against the single total x_out.
	 */
	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {
		try {
			// A null traffic type makes the switch throw NullPointerException, which the generic
			// catch logs and rethrows.
			TrafficType trafficType = request.getTrafficType();
			String columnName = request.getDataType().getColumnName();
			// Both directions form the default total; only the single-direction SRCDST_OUT and
			// SRCDST_IN cases narrow it to one field.
			String[] fieldNamesTotal = { columnName + "_out", columnName + "_in" };
			
			switch (trafficType)
			{
			case OUTIN_SRC:
				// The OUTIN cases sort with the out/in throughput resolver; the SRCDST cases and
				// the default use the src/dst resolver.
				int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
				// orderVal and fieldNames are declared here and, because a switch body is one
				// scope, reused by the later cases; that is why those cases assign with new
				// String[] rather than a bare array initializer.
				String[] fieldNames = { columnName + "_out_src", columnName + "_in_src" };
				return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_SRC_THROUGHPUT, TAG, TOTAL_TAG);
				
			case OUTIN_DST:
				orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
				fieldNames = new String[] { columnName + "_out_dst", columnName + "_in_dst" };
				return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_DST_THROUGHPUT, TAG, TOTAL_TAG);

			case SRCDST_OUT:
				orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
				fieldNames = new String[] { columnName + "_out_src", columnName + "_out_dst" };
				// Outbound-only split: the total request carries just x_out, paired with the
				// header set for the outbound src/dst view.
				fieldNamesTotal = new String[] { columnName + "_out" };
				return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_OUT_THROUGHPUT, TAG, TOTAL_TAG);

			case SRCDST_IN:
				orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
				fieldNames = new String[] { columnName + "_in_src", columnName + "_in_dst" };
				fieldNamesTotal = new String[] { columnName + "_in"};
				return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_IN_THROUGHPUT, TAG, TOTAL_TAG);

			// Any other traffic type reads all four fields in the order in_src, out_src, in_dst,
			// out_dst against both totals, using the src/dst resolver and the combined SRCDST
			// headers.
			default:
				orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
				fieldNames = new String[] { columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst" };
				return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_THROUGHPUT, TAG, TOTAL_TAG);
			}
			
			
		} catch (NoDataGenericException e) {
	      // No-data propagates without an error log entry; every other exception is logged, then
	      // rethrown unchanged to the caller.
	      throw e;
	    } catch (Exception e) {
	      logger.error("Error while retriving Elastic Interface As Throughput Table data:", e);
	      throw e;
	    }
	}

	/**
	 * Uses the same case-to-field mapping and sort resolvers as the throughput table, but the
	 * loader returns histogram buckets and takes no header set, so only field order, totals and
	 * sort index distinguish the cases.
	 */
	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {
		try {
			TrafficType trafficType = request.getTrafficType();
			String columnName = request.getDataType().getColumnName();
			String[] fieldNamesTotal = { columnName + "_out", columnName + "_in" };
		    
			switch (trafficType)
			{
			case OUTIN_SRC:
				int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
				String[] fieldNames = { columnName + "_out_src", columnName + "_in_src" };
				return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
				
			case OUTIN_DST:
				orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
				fieldNames = new String[] { columnName + "_out_dst", columnName + "_in_dst" };
				return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);

			case SRCDST_OUT:
				orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
				fieldNames = new String[] { columnName + "_out_src", columnName + "_out_dst" };
				fieldNamesTotal = new String[] { columnName + "_out" };
				return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);

			case SRCDST_IN:
				orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
				fieldNames = new String[] { columnName + "_in_src", columnName + "_in_dst" };
				fieldNamesTotal = new String[] { columnName + "_in"};
				return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);

			// The fallback chart requests all four side-and-direction fields with both totals.
			default:
				orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
				fieldNames = new String[] { columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst" };
				return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
			}
			
	    } catch (NoDataGenericException e) {
	    	throw e;
	    } catch (Exception e) {
	    	logger.error("Error while retriving Elastic Interface As Throughput Chart data:", e);
	    	throw e;
	    }
	}

	/**
	 * Mirrors getThroughput with the volume sort resolvers and the matching *_VOLUME header sets;
	 * the field names and totals per case are the same.
	 */
	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
		try {
			TrafficType trafficType = request.getTrafficType();
			String columnName = request.getDataType().getColumnName();
			String[] fieldNamesTotal = { columnName + "_out", columnName + "_in" };
		    
			switch (trafficType)
			{
			case OUTIN_SRC:
				int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
				String[] fieldNames = { columnName + "_out_src", columnName + "_in_src" };
				return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_SRC_VOLUME, TAG, TOTAL_TAG);
			
			case OUTIN_DST:
				orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
				fieldNames = new String[] { columnName + "_out_dst", columnName + "_in_dst" };
				return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_DST_VOLUME, TAG, TOTAL_TAG);
	
			case SRCDST_OUT:
				orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
				fieldNames = new String[] { columnName + "_out_src", columnName + "_out_dst" };
				// For the outbound split the total narrows to x_out, while the default total of
				// x_out and x_in is kept for the OUTIN cases.
				fieldNamesTotal = new String[] { columnName + "_out" };
				return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_OUT_VOLUME, TAG, TOTAL_TAG);
	
			case SRCDST_IN:
				orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
				fieldNames = new String[] { columnName + "_in_src", columnName + "_in_dst" };
				fieldNamesTotal = new String[] { columnName + "_in"};
				return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_IN_VOLUME, TAG, TOTAL_TAG);
	
			// The fallback reads the four fields in_src, out_src, in_dst, out_dst and keeps both
			// totals, sorted by the src/dst volume resolver.
			default:
				orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
				fieldNames = new String[] { columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst" };
				return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_VOLUME, TAG, TOTAL_TAG);
			}
			
	    } catch (NoDataGenericException e) {
	    	throw e;
	    } catch (Exception e) {
	    	logger.error("Error while retriving Elastic Interface As Volume Table data:", e);
	    	throw e;
	    }
	}

	/**
	 * Uses the same case mapping as getVolume without a header set; the loader turns the chosen
	 * fields into volume buckets.
	 */
	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {
		try {
			TrafficType trafficType = request.getTrafficType();
			String columnName = request.getDataType().getColumnName();
			String[] fieldNamesTotal = { columnName + "_out", columnName + "_in" };
		    
			switch (trafficType)
			{
			case OUTIN_SRC:
				int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
				String[] fieldNames = { columnName + "_out_src", columnName + "_in_src" };
				return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
			
			case OUTIN_DST:
				orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
				fieldNames = new String[] { columnName + "_out_dst", columnName + "_in_dst" };
				return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
	
			case SRCDST_OUT:
				orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
				fieldNames = new String[] { columnName + "_out_src", columnName + "_out_dst" };
				fieldNamesTotal = new String[] { columnName + "_out" };
				return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
	
			case SRCDST_IN:
				orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
				fieldNames = new String[] { columnName + "_in_src", columnName + "_in_dst" };
				// Inbound-only split narrows the total to x_in.
				fieldNamesTotal = new String[] { columnName + "_in"};
				return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
	
			default:
				orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
				fieldNames = new String[] { columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst" };
				return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
			}
			
		} catch (NoDataGenericException e) {
	    	// Only no-data skips logging; the generic catch below logs every other failure before
	    	// rethrowing it.
	    	throw e;
	    } catch (Exception e) {
	    	logger.error("Error while retriving Elastic Interface As Volume Chart data:", e);
	    	throw e;
	    }
	}

}
