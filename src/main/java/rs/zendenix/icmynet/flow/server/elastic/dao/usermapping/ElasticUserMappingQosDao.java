/*
 * Serves the user-to-QoS tables and charts by turning a request's data type into an upload and a
 * download field name and handing them, with a sort-column index and two index tags, to a
 * two-field loader that runs the queries. Every public method takes the same three steps: it
 * resolves the order into an index through TableHeadersResolver, builds the field names and then
 * delegates. A no-data failure passes through without a log entry, while any other failure is
 * logged and rethrown. The loader field is the only mutable state, and all four methods use it.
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

public class ElasticUserMappingQosDao implements ElasticDaoCommon {

	private static final String DOWNLOAD_SUFIX = "_download";
	private static final String UPLOAD_SUFIX = "_upload";

	private static Logger logger = LogManager.getLogger(ElasticUserMappingQosDao.class);
	
	/**
	 * TAG differs between the QoS and service DAOs, while TOTAL_TAG is the same USER_MAPPING_TOTAL
	 * value in both.
	 */
	private static final ElasticIndicesTag TAG = ElasticIndicesTag.USER_MAPPING_QOS;
	private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.USER_MAPPING_TOTAL;

	/**
	 * Built together with the DAO so it works without setup; setLoader replaces it for every later
	 * call of all four methods.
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
			// Gives the requested column's position in UPLOAD_DOWNLOAD_THROUGHPUT, e.g.
			// DOWNLOAD_MAX gives 3. A value outside that layout falls back to 4 (TOTAL_AVG), and a
			// null order makes the switch throw NullPointerException.
			final int orderVal = TableHeadersResolver.getUploadDownloadThroughputOrder(order);
			// Upload comes first and download second, the same order as the header array; a column
			// name of col yields col_upload and col_download.
			final String[] fieldNames = {
											request.getDataType().getColumnName() + UPLOAD_SUFIX,
											request.getDataType().getColumnName() + DOWNLOAD_SUFIX
										};
			// The totals side is given the same two names as the per-kind side.
			final String[] fieldNamesTotal = {
					request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX
				};
		// The header array names the columns of the returned table, whose rows are keyed by
		// string.
		return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.UPLOAD_DOWNLOAD_THROUGHPUT, TAG, TOTAL_TAG);


		} catch(NoDataGenericException e) {
			// Rethrown by a catch placed before the generic one, so an empty result is not logged
			// as an error.
			throw e;
		} catch (Exception e) {
			// Any other failure, a NullPointerException from a null order among them, is logged
			// with its stack trace and rethrown unchanged.
			logger.error("Error while retriving User Qos Throughput Table data:", e);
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
			// Volume uses the three-column layout: UPLOAD_SUM gives 0, DOWNLOAD_SUM gives 1, and
			// anything else, TOTAL_SUM included, gives 2.
			final int orderVal = TableHeadersResolver.getUploadDownloadVolumeOrder(order);
			final String[] fieldNames = {
											request.getDataType().getColumnName() + UPLOAD_SUFIX,
											request.getDataType().getColumnName() + DOWNLOAD_SUFIX
										};
			final String[] fieldNamesTotal = {
					request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX
				};
		// Only the table methods pass a header array; the chart methods below pass none.
		return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.UPLOAD_DOWNLOAD_VOLUME, TAG, TOTAL_TAG);


		} catch(NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving User QoS Volume Table data:", e);
			throw e;
		}
	}

	
	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {
		try {
			// Charts reuse the table mapping, so one TableOrderValue selects the same index for a
			// table and a chart.
			final int orderVal = TableHeadersResolver.getUploadDownloadThroughputOrder(order);
			final String[] fieldNames = {
				request.getDataType().getColumnName()+ UPLOAD_SUFIX,
				request.getDataType().getColumnName()+ DOWNLOAD_SUFIX
			};
			final String[] fieldNamesTotal = {
					request.getDataType().getColumnName()+ UPLOAD_SUFIX,
					request.getDataType().getColumnName()+ DOWNLOAD_SUFIX
				};
			// Returns date-histogram buckets rather than a table, so no header array is passed.
			return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);

			} catch(NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving User QoS Throughput Chart data:", e);
			throw e;
		}
	}
	
	
	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {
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
			// Returns volume buckets; the index comes from the volume mapping, so its range is 0
			// to 2.
			return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);

			} catch(NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving User QoS Volume Chart data:", e);
			throw e;
		}
	}
	
}
