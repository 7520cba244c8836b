/*
 * Serves the user mapping domain dashboard's throughput and volume tables and charts through a
 * TwoFieldsLoader8x. Each method takes the same path: it resolves an order index from the
 * requested TableOrderValue, builds upload and download field names from the request's data type
 * column, and passes them with two index tags to the loader. No-data exceptions pass up without
 * logging, and any other failure is logged and rethrown unchanged.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.usermapping;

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

/**
 * Implementation of dao from user mapping domain dashboard
 * 
 */
public class ElasticUserMappingDomainDao implements ElasticDaoCommon {
	/**
	 * These suffixes are joined to the data type's column name, so a column name of "bytes" gives
	 * the fields "bytes_upload" and "bytes_download".
	 */
	private static final String DOWNLOAD_SUFIX = "_download";
	private static final String UPLOAD_SUFIX = "_upload";
	private static Logger logger = LogManager.getLogger(ElasticUserMappingDomainDao.class);
	private static final ElasticIndicesTag TAG = ElasticIndicesTag.USER_MAPPING_TOTAL;
	private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.USER_MAPPING_TOTAL;
	/**
	 * The instance initializer below sets this, so a new instance can query at once; setLoader
	 * swaps it, and the new loader serves every later call.
	 */
	private TwoFieldsLoader8x loader;

	{
		loader = new TwoFieldsLoader8x();
	}

	/**
	 * If this is null, each later query throws a NullPointerException inside its try block, which
	 * is logged and then rethrown.
	 */
	public void setLoader(TwoFieldsLoader8x loader) {
		this.loader = loader;
	}

	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order)
			throws Exception {
		try {
			// Turns the requested column order into the numeric index the loader sorts by.
			int orderVal = TableHeadersResolver.getUploadDownloadThroughputOrder(order);
			// The upload name comes first and the download name second, and both are built fresh
			// from the request on each call.
			String fieldNames[] = new String[] { request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX };
			// Holds the same two names in a separate array, which fills the loader's total-fields
			// argument.
			String fieldNamesTotal[] = new String[] { request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX };
			return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal,
					TableHeadersResolver.UPLOAD_DOWNLOAD_THROUGHPUT, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;// if no data don't log exception
		} catch (Exception e) {
			// Reached for any failure other than no data, such as a null data type.
			logger.error("Error while retriving Domain Users Throughput Table data:", e);
			throw e;
		}
	}

	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
		try {
			// Volume columns have their own order mapping, resolved separately from the throughput
			// mapping.
			int orderVal = TableHeadersResolver.getUploadDownloadVolumeOrder(order);
			String fieldNames[] = new String[] { request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX };
			String fieldNamesTotal[] = new String[] { request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX };
			return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal,
					TableHeadersResolver.UPLOAD_DOWNLOAD_VOLUME, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;// if no data don't log exception
		} catch (Exception e) {
			logger.error("Error while retriving Domain Users Volume Table data:", e);
			throw e;
		}
	}

	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order)
			throws Exception {

		try {
			int orderVal = TableHeadersResolver.getUploadDownloadThroughputOrder(order);
			String fieldNames[] = new String[] { request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX };
			String fieldNamesTotal[] = new String[] { request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX };
			// In the chart variant no header set is passed, and the loader returns date histogram
			// buckets instead of a table.
			return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;// if no data don't log exception
		} catch (Exception e) {
			logger.error("Error while retriving Domain Users Throughput Chart data:", e);
			throw e;
		}
	}

	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order)
			throws Exception {
		try {
			int orderVal = TableHeadersResolver.getUploadDownloadVolumeOrder(order);
			String fieldNames[] = new String[] { request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX };
			String fieldNamesTotal[] = new String[] { request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX };
			// Works like the volume table but yields volume buckets for the chart.
			return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;// if no data don't log exception
		} catch (Exception e) {
			logger.error("Error while retriving Domain Users Volume Chart data:", e);
			throw e;
		}
	}
}
