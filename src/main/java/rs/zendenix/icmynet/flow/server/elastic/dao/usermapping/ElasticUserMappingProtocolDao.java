/*
 * Supplies the user mapping protocol dashboard's throughput and volume tables and charts by
 * delegating to a TwoFieldsLoader8x. For each call it maps the requested order to an index and
 * derives upload and download field names from the request's data type column. It then passes
 * these with the protocol index tag and the total index tag. Failures other than no-data are
 * logged with a protocol-specific message, and every exception is rethrown unchanged.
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
 * Implementation of dao for user mapping protocol dashboard
 * 
 */
public class ElasticUserMappingProtocolDao implements ElasticDaoCommon {
	/**
	 * Added to the data type's column name, so "bytes" becomes "bytes_download", and with
	 * UPLOAD_SUFIX it becomes "bytes_upload".
	 */
	private static final String DOWNLOAD_SUFIX = "_download";
	private static final String UPLOAD_SUFIX = "_upload";
	private static Logger logger = LogManager.getLogger(ElasticUserMappingProtocolDao.class);
	/**
	 * This is the index tag for the per-protocol data; TOTAL_TAG, a different tag, goes with it
	 * into every loader call.
	 */
	private static final ElasticIndicesTag TAG = ElasticIndicesTag.USER_MAPPING_PROTOCOL;
	private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.USER_MAPPING_TOTAL;
	/**
	 * Built by the instance initializer so that no setup call is needed before querying.
	 */
	private TwoFieldsLoader8x loader;

	{
		loader = new TwoFieldsLoader8x();
	}

	/**
	 * If this is null, every later query fails with a NullPointerException, which is logged and
	 * rethrown by the generic handler.
	 */
	public void setLoader(TwoFieldsLoader8x loader) {
		this.loader = loader;
	}

	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order)
			throws Exception {
		try {
			// Converts the requested order into the numeric index for the upload/download
			// throughput columns.
			int orderVal = TableHeadersResolver.getUploadDownloadThroughputOrder(order);
			String fieldNames[] = new String[] { request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX };
			// Holds the same two names again in a separate array, which fills the loader's
			// total-fields argument.
			String fieldNamesTotal[] = new String[] { request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX };
			return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal,
					TableHeadersResolver.UPLOAD_DOWNLOAD_THROUGHPUT, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;// if no data don't log exception
		} catch (Exception e) {
			// Logs every failure except no data, so missing data never produces an error entry.
			logger.error("Error while retriving User Protocol Throughput Table data:", e);
			throw e;
		}
	}

	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
		try {
			// Volume ordering has its own mapping, separate from the throughput one.
			int orderVal = TableHeadersResolver.getUploadDownloadVolumeOrder(order);
			String fieldNames[] = new String[] { request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX };
			String fieldNamesTotal[] = new String[] { request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX };
			// Uses the UPLOAD_DOWNLOAD_VOLUME header set in place of the throughput set.
			return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal,
					TableHeadersResolver.UPLOAD_DOWNLOAD_VOLUME, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;// if no data don't log exception
		} catch (Exception e) {
			logger.error("Error while retriving User Protocol Volume Table data:", e);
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
			// The chart form takes no header set, and the loader returns date histogram buckets
			// rather than a table.
			return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;// if no data don't log exception
		} catch (Exception e) {
			logger.error("Error while retriving User Protocol Throughput Chart data:", e);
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
			// Produces volume buckets from the volume order index and the same field arrays.
			return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
		} catch (NoDataGenericException e) {
			throw e;// if no data don't log exception
		} catch (Exception e) {
			logger.error("Error while retriving User Protocol Volume Chart data:", e);
			throw e;
		}
	}
}
