/*
 * Serves per-protocol interface traffic as tables and chart series through a two-field loader that
 * is given both the protocol index tag and the interface-total index tag. Each method first maps
 * the caller's sort choice to an integer through TableHeadersResolver. It then builds out/in field
 * name arrays for the protocol index and for the total index and passes everything to the loader.
 * Throughput methods use the throughput order mapping and volume methods use the volume mapping.
 * No-data exceptions pass through unlogged, and any other failure is logged and rethrown. The
 * replaceable loader is the only instance state.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.exporterinterface;

import com.google.common.collect.Table;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.ElasticIndicesTag;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.elastic.TableOrderValue;
import rs.zendenix.icmynet.flow.server.elastic.dao.ElasticDaoCommon;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x.TwoFieldsLoader8x;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.helpers.TableHeadersResolver;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

public class ElasticInterfaceProtocolDao implements ElasticDaoCommon {

	private static Logger logger = LogManager.getLogger(ElasticInterfaceProtocolDao.class);
	private static final ElasticIndicesTag TAG = ElasticIndicesTag.EXPORTER_INTERFACE_PROTOCOL;
	/**
	 * This is the second index each query uses alongside TAG, and the loader always receives the
	 * two tags in the order TAG, TOTAL_TAG.
	 */
	private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.EXPORTER_INTERFACE_TOTAL;
	
	private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();

	public ElasticInterfaceProtocolDao() {
		super();
	}

	/**
	 * Swaps the loader used by all four interface methods. A null loader makes every later call
	 * fail with a logged NullPointerException.
	 */
	public void setLoader(TwoFieldsLoader8x loader) {
		this.loader = loader;
	}
	
	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {
		try {
			// The order mapping is resolved inside the try, so an exception from the resolver is
			// logged and rethrown like a query failure.
			int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
			String[] fieldNames = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName()  + "_in"};
			// The total field names repeat the same column with _out/_in suffixes, because the
			// same column is read from the total index. For "packets" both arrays hold
			// {"packets_out", "packets_in"}, but as two separate array objects.
			String[] fieldNamesTotal = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName()  + "_in"};

			// The arguments go in this order: field names, total field names, sort value,
			// throughput headers, protocol tag, total tag. Swapping the two tags would query the
			// wrong index for each array.
			return this.loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_THROUGHPUT, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Interface Protocol Throughput Table data:", e);
			throw e;
		}
	}

	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {
		try {
			// The chart uses the same throughput order mapping as the table, so both receive the
			// same sort value for a given TableOrderValue.
			int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
			String[] fieldNames = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName()  + "_in"};
			String[] fieldNamesTotal = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName()  + "_in"};

			return this.loader.getThroughputChart( request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Interface Protocol Throughput Chart data:", e);
			throw e;
		}
	}

	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
		try {
			// Volume sorting is resolved through getOutInVolumeOrder, not the throughput mapping.
			// The same TableOrderValue can therefore yield a different integer here.
			int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
			String[] fieldNames = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in"};
			String[] fieldNamesTotal = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName()  + "_in"};

			// The volume table uses the OUTIN_VOLUME header set, while the throughput table uses
			// OUTIN_THROUGHPUT.
			return this.loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_VOLUME, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Interface Protocol Volum Table data:", e);
			throw e;
		}
	}

	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {
		try {
			int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
			String[] fieldNames = new String[] {request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in"};
			String[] fieldNamesTotal = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName()  + "_in"};

			// Chart calls take no header set, and the loader returns volume buckets as a list.
			return this.loader.getVolumeChart( request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Interface Protocol Volum Chart data:", e);
			throw e;
		}
	}

}
