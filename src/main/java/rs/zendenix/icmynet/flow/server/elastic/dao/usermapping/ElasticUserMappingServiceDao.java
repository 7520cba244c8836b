/*
 * Serves the user-to-service tables and charts through the same two-field loader as the QoS DAO,
 * differing only in the per-kind index tag and in its log messages. Each method maps the order to
 * a column index with TableHeadersResolver, derives the upload and download field names from the
 * request's data type, and delegates to the loader along with both tags. A no-data exception is
 * rethrown untouched, and any other exception is logged before being rethrown. The loader field is
 * shared by all four methods and can be replaced through setLoader.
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

public class ElasticUserMappingServiceDao implements ElasticDaoCommon {

	private static final String DOWNLOAD_SUFIX = "_download";
	private static final String UPLOAD_SUFIX = "_upload";
	
	private static Logger logger = LogManager.getLogger(ElasticUserMappingServiceDao.class);
	
	/**
	 * Service-specific tag, paired with the USER_MAPPING_TOTAL tag that the QoS DAO also passes.
	 */
	private static final ElasticIndicesTag TAG = ElasticIndicesTag.USER_MAPPING_SERVICE;
	private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.USER_MAPPING_TOTAL;
	
	/**
	 * Default loader, used until setLoader installs another; the replacement applies to every
	 * method afterwards.
	 */
	private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();
	
	public void setLoader(TwoFieldsLoader8x loader) {
		this.loader = loader;
	}
	
	/*
	 * 
	 *          THROUGHPUT
	 * 
	 * 
	 */

	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {	
		try {
			// Index into UPLOAD_DOWNLOAD_THROUGHPUT: UPLOAD_AVG gives 0 and TOTAL_MAX gives 5,
			// while unmatched values give 4; a null order throws NullPointerException inside the
			// switch.
			final int orderVal = TableHeadersResolver.getUploadDownloadThroughputOrder(order);
			// Order matters: the upload name sits first and the download name second, as in the
			// header layout; for a column name col this is col_upload, col_download.
			final String[] fieldNames = {
				request.getDataType().getColumnName()+UPLOAD_SUFIX,
				request.getDataType().getColumnName()+DOWNLOAD_SUFIX
			};
			
			// Identical to fieldNames, so totals are read from the same two fields.
			final String[] fieldNamesTotal = {
					request.getDataType().getColumnName()+ UPLOAD_SUFIX,
					request.getDataType().getColumnName()+ DOWNLOAD_SUFIX
				};

			// The header array fixes the table's columns, and orderVal picks which of them drives
			// the sort.
			return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.UPLOAD_DOWNLOAD_THROUGHPUT, TAG, TOTAL_TAG);

		} catch(NoDataGenericException e) {
			// Kept ahead of the generic catch so an empty result reaches the caller without an
			// error log.
			throw e;
		} catch (Exception e) {
			// Logs everything else, including a failure from the order mapping, then rethrows the
			// same exception.
			logger.error("Error while retriving User Service Throughput Table data:", e);
			throw e;
		}
	}

	
	/*
	 * 
	 *          VOLUME
	 * 
	 * 
	 */

	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {	
		try {
			// Three-slot mapping: UPLOAD_SUM gives 0, DOWNLOAD_SUM gives 1, and any other value
			// gives 2, the TOTAL_SUM column.
			final int orderVal = TableHeadersResolver.getUploadDownloadVolumeOrder(order);
			final String[] fieldNames = {
				request.getDataType().getColumnName()+UPLOAD_SUFIX,
				request.getDataType().getColumnName()+DOWNLOAD_SUFIX
			};
			
			final String[] fieldNamesTotal = {
					request.getDataType().getColumnName()+ UPLOAD_SUFIX,
					request.getDataType().getColumnName()+ DOWNLOAD_SUFIX
				};

			// UPLOAD_DOWNLOAD_VOLUME has three headers, so orderVal here stays within 0 to 2.
			return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.UPLOAD_DOWNLOAD_VOLUME, TAG, TOTAL_TAG);

		} catch(NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving User Service Volume Table data:", e);
			throw e;
		}
	}


	/*
	 * 
	 *          CHARTS
	 * 
	 * 
	 */
	
	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order)
			throws Exception {
		try {
			// Uses the same mapping as the throughput table, so a chart and a table sorted by one
			// value agree.
			final int orderVal = TableHeadersResolver.getUploadDownloadThroughputOrder(order);
			final String[] fieldNames = {
				request.getDataType().getColumnName()+ UPLOAD_SUFIX,
				request.getDataType().getColumnName()+ DOWNLOAD_SUFIX
			};
			final String[] fieldNamesTotal = {
					request.getDataType().getColumnName()+ UPLOAD_SUFIX,
					request.getDataType().getColumnName()+ DOWNLOAD_SUFIX
				};
			// No headers are needed because the result is a list of date-histogram buckets.
			return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);

			} catch(NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving User Service Throughput Chart data:", e);
			throw e;
		}
	}
	
	
	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order)
			throws Exception {
		try {
			final int orderVal = TableHeadersResolver.getUploadDownloadVolumeOrder(order);
			final String[] fieldNames = {
				request.getDataType().getColumnName()+ UPLOAD_SUFIX,
				request.getDataType().getColumnName()+ DOWNLOAD_SUFIX
			};
			final String[] fieldNamesTotal = {
					request.getDataType().getColumnName()+ UPLOAD_SUFIX,
					request.getDataType().getColumnName()+ DOWNLOAD_SUFIX
				};
			// Same arguments as the volume table minus the header array; the result is a list of
			// volume buckets.
			return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);

			} catch(NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving User Service Volume Chart data:", e);
			throw e;
		}
	}
	
}
