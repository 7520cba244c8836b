/*
 * Serves QoS interface traffic as tables and chart series by delegating to a two-field loader that
 * reads the QoS index together with the interface-total index. Each method converts the requested
 * sort order to an integer through TableHeadersResolver. It then derives matching out/in field
 * name arrays for both indices from the request's data type column and forwards them with both
 * tags. The two throughput methods share one order mapping and the two volume methods share
 * another. No-data exceptions are rethrown as they are, and other failures are logged first. The
 * only instance state is the loader, which a setter can replace.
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

public class ElasticInterfaceQosDao implements ElasticDaoCommon {

	private static Logger logger = LogManager.getLogger(ElasticInterfaceQosDao.class);
	private static final ElasticIndicesTag TAG = ElasticIndicesTag.EXPORTER_INTERFACE_QOS;
	/**
	 * The loader gets this tag after TAG in every call, and the totals are read from it.
	 */
	private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.EXPORTER_INTERFACE_TOTAL;
	
	private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();
	
	public ElasticInterfaceQosDao() {
		super();
	}

	/**
	 * Replaces the loader for all later queries. Passing null turns each call into a logged
	 * NullPointerException.
	 */
	public void setLoader(TwoFieldsLoader8x loader) {
		this.loader = loader;
	}
	
	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {
		try {
			// This mapping runs inside the try, so a resolver failure is logged with the
			// throughput table message before it is rethrown.
			int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
			String[] fieldNames = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName()  + "_in"};
			// The total arrays hold the same names as fieldNames. For a "bytes" column both arrays
			// are {"bytes_out", "bytes_in"}, built as distinct arrays.
			String[] fieldNamesTotal = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName()  + "_in"};

			// The field arrays and tags are passed in a fixed order that pairs each array with its
			// index: the QoS names go with TAG and the total names go with TOTAL_TAG.
			return this.loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_THROUGHPUT, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Interface Qos Throughput Table data:", e);
			throw e;
		}
	}

	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {
		try {
			// The chart reuses the throughput order mapping, so the chart and the table get the
			// same sort value for the same order.
			int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
			String[] fieldNames = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName()  + "_in"};
			String[] fieldNamesTotal = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName()  + "_in"};

			return this.loader.getThroughputChart( request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Interface Qos Throughput Chart data:", e);
			throw e;
		}
	}

	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
		try {
			// Volume methods resolve the order through getOutInVolumeOrder. The resulting integer
			// can differ from the throughput value for the same TableOrderValue.
			int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
			String[] fieldNames = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in"};
			String[] fieldNamesTotal = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName()  + "_in"};

			// The OUTIN_VOLUME headers label the volume table columns; the other arguments match
			// the throughput table call.
			return this.loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_VOLUME, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Interface Qos Volum Table data:", e);
			throw e;
		}
	}

	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {
		try {
			// The sort value is resolved through the volume mapping, just as in getVolume.
			int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
			String[] fieldNames = new String[] {request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in"};
			String[] fieldNamesTotal = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName()  + "_in"};

			// No header set is passed here, because the result is a list of volume buckets rather
			// than a table.
			return this.loader.getVolumeChart( request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Interface Qos Volum Chart data:", e);
			throw e;
		}
	}

}
