/*
 * Serves exporter-interface overview data as tables and chart series. Each of the four public
 * methods builds an outgoing and an incoming field name from the request's data type and passes
 * them, with the interface-total index tag, to a shared overview loader. A no-data exception is
 * rethrown without logging, and any other failure is logged and then rethrown. The loader is the
 * class's only instance state: it is created eagerly and can be replaced through the setter before
 * queries run.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.exporterinterface;

import com.google.common.collect.Table;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.ElasticIndicesTag;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x.OverviewTwoFieldsLoader8x;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.helpers.TableHeadersResolver;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

public class ElasticInterfaceOverviewDao {

	private static Logger logger = LogManager.getLogger(ElasticInterfaceOverviewDao.class);
	/**
	 * Every query in this class passes this one tag, so all four results come from the
	 * interface-total index.
	 */
	private static final ElasticIndicesTag TAG = ElasticIndicesTag.EXPORTER_INTERFACE_TOTAL;

	private OverviewTwoFieldsLoader8x loader = new OverviewTwoFieldsLoader8x();

	public ElasticInterfaceOverviewDao() {
		super();
	}

	/**
	 * Replaces the default loader for every later call. If null is passed, later calls throw a
	 * NullPointerException inside the try, which is logged and rethrown.
	 */
	public void setLoader(OverviewTwoFieldsLoader8x loader) {
		this.loader = loader;
	}


	public Table<String, TableHeaders, Double> getThroughput(RestRequest request) throws Exception {
		try {
			// Out comes first and in second. For a column name of "bytes" the array is
			// {"bytes_out", "bytes_in"}, and the other three methods keep the same order.
			String[] fieldNames = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName()  + "_in"};

			return this.loader.getThroughput(request, fieldNames, TableHeadersResolver.OUT_IN_OVERVIEW_THROUGHPUT, TAG);
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			// The stack trace goes to the log, and the same exception object is then rethrown
			// unchanged.
			logger.error("Error while retriving Elastic Interface Overview Throughput Table data:", e);
			throw e;
		}
	}

	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request) throws Exception {
		try {
			String[] fieldNames = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName()  + "_in"};
			return this.loader.getThroughputChart( request, fieldNames, TAG);
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Interface Overview Throughput Chart data:", e);
			throw e;
		}
	}

	public Table<String, TableHeaders, Double> getVolume(RestRequest request) throws Exception {
		try {
			String[] fieldNames = new String[]{request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in"};

			// Volume tables use the overview volume header set instead of the throughput one; the
			// field names are built the same way.
			return this.loader.getVolume(request, fieldNames, TableHeadersResolver.OUT_IN_OVERVIEW_VOLUME, TAG);
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Interface Overview Volum Table data:", e);
			throw e;
		}
	}

	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request) throws Exception {
		try {
			String[] fieldNames = new String[] {request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in"};
			// Chart calls pass no header set, because the loader returns a list of volume buckets
			// rather than a table.
			return this.loader.getVolumeChart( request, fieldNames, TAG);
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Interface Overview Volum Chart data:", e);
			throw e;
		}
	}

}
