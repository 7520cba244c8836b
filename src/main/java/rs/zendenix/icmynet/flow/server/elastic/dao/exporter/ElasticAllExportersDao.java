/*
 * Serves the all-exporters view by handing each of the four ElasticDaoCommon queries to a
 * OneFieldLoader8x. Both the row lookup and the total lookup use one field, the request's data
 * type column. Throughput queries map the requested order through TableHeadersResolver, while
 * volume queries pass a fixed order of 0. A NoDataGenericException passes through unlogged; any
 * other exception is logged with the query name and rethrown.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.exporter;

import com.google.common.collect.Table;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.ElasticIndicesTag;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.elastic.TableOrderValue;
import rs.zendenix.icmynet.flow.server.elastic.dao.ElasticDaoCommon;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x.OneFieldLoader8x;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.helpers.TableHeadersResolver;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

public class ElasticAllExportersDao implements ElasticDaoCommon {
	private static Logger logger = LogManager.getLogger(ElasticAllExportersDao.class);
	private static final ElasticIndicesTag TAG = ElasticIndicesTag.EXPORTER_DEVICE_TOTAL;
	/**
	 * Same tag as TAG, so the per-row query and the total query read the same exporter-total data.
	 */
	private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.EXPORTER_DEVICE_TOTAL;

	/**
	 * Created eagerly so the DAO works without setup; setLoader replaces it, and later calls use
	 * the new loader.
	 */
	private OneFieldLoader8x loader = new OneFieldLoader8x();

	public void setLoader(OneFieldLoader8x loader) {
		this.loader = loader;
	}

	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order)
			throws Exception {
		try {
			// Translates the caller's ordering into the loader's numeric order value for a
			// total-throughput table.
			final int orderVal = TableHeadersResolver.getTotalThroughputOrder(order);
			String[] fieldNames = { request.getDataType().getColumnName() };
			// Row and total field lists are identical here because there is no src/dst split; for
			// example, column "bytes" gives {"bytes"} for both.
			String[] fieldNamesTotal = { request.getDataType().getColumnName() };

			return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal,
					TableHeadersResolver.TOTAL_THROUGHPUT, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic All Exporters Throughput Table data:", e);
			throw e;
		}
	}

	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
		try {
			// The volume table ignores the requested order and always passes 0.
			final int orderVal = 0;
			String[] fieldNames = { request.getDataType().getColumnName() };
			String[] fieldNamesTotal = { request.getDataType().getColumnName() };

			return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.TOTAL_VOLUME,
					TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic All Exporters Volume Table data", e);
			throw e;
		}
	}

	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order)
			throws Exception {
		try {
			int orderVal = TableHeadersResolver.getTotalThroughputOrder(order);
			String[] fieldNames = { request.getDataType().getColumnName() };
			String[] fieldNamesTotal = { request.getDataType().getColumnName() };

			return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic All Exporters Throughput Chart data", e);
			throw e;
		}
	}

	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order)
			throws Exception {
		try {
			// As in getVolume, the chart uses order 0 whatever the caller asked for.
			int orderVal = 0;
			String[] fieldNames = { request.getDataType().getColumnName() };
			String[] fieldNamesTotal = { request.getDataType().getColumnName() };

			return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic All Exporters Volume Chart data", e);
			throw e;
		}
	}
}
