/*
 * Serves the user mapping overview dashboard through an OverviewTwoFieldsLoader8x, which takes a
 * single index tag and no order index or total fields. Each method builds upload and download
 * field names from the request's data type column and hands them to the loader. The
 * TableOrderValue parameter is required by the interface signature but is never read. No-data
 * exceptions pass up unlogged, while other failures are logged and rethrown.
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
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x.OverviewTwoFieldsLoader8x;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.helpers.TableHeadersResolver;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

/**
 * Implementation of dao for user mapping dashboard
 * 
 */
public class ElasticUserMappingOverviewDao implements ElasticDaoCommon {
	/**
	 * Joined to the column name, so "bytes" yields "bytes_download" here and, with UPLOAD_SUFIX,
	 * "bytes_upload".
	 */
	private static final String DOWNLOAD_SUFIX = "_download";
	private static final String UPLOAD_SUFIX = "_upload";
	private static Logger logger = LogManager.getLogger(ElasticUserMappingOverviewDao.class);
	/**
	 * This is the only index tag used here, and no separate totals tag is passed.
	 */
	private static final ElasticIndicesTag TAG = ElasticIndicesTag.USER_MAPPING_TOTAL;
	/**
	 * The instance initializer creates this loader, and a replacement from setLoader takes effect
	 * on the next call.
	 */
	private OverviewTwoFieldsLoader8x loader;

	{
		loader = new OverviewTwoFieldsLoader8x();
	}

	public void setLoader(OverviewTwoFieldsLoader8x loader) {
		this.loader = loader;
	}

	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order)
			throws Exception {
		try {
			// Puts the upload name first and the download name second; unlike the other user
			// mapping daos, no order index is computed.
			String fieldNames[] = new String[] { request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX };
			// Passes the overview throughput header set together with the single tag.
			return loader.getThroughput(request, fieldNames, TableHeadersResolver.UL_DL_OVERVIEW_THROUGHPUT, TAG);
		} catch (NoDataGenericException e) {
			throw e;// if no data don't log exception
		} catch (Exception e) {
			logger.error("Error while retriving User Overview Throughput Table data:", e);
			throw e;
		}
	}

	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
		try {

			String fieldNames[] = new String[] { request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX };
			// Identical to the throughput table except that it uses the overview volume header
			// set.
			return loader.getVolume(request, fieldNames, TableHeadersResolver.UL_DL_OVERVIEW_VOLUME, TAG);

		} catch (NoDataGenericException e) {
			throw e;// if no data don't log exception
		} catch (Exception e) {
			logger.error("Error while retriving User Overview Volume Table data:", e);
			throw e;
		}
	}

	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order)
			throws Exception {
		try {
			String fieldNames[] = new String[] { request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX };
			// The chart calls pass only the request, the field names and the tag to the loader.
			return loader.getThroughputChart(request, fieldNames, TAG);
		} catch (NoDataGenericException e) {
			throw e;// if no data don't log exception
		} catch (Exception e) {
			logger.error("Error while retriving User Overview Throughput Chart data:", e);
			throw e;
		}
	}

	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order)
			throws Exception {
		try {
			String fieldNames[] = new String[] { request.getDataType().getColumnName() + UPLOAD_SUFIX,
					request.getDataType().getColumnName() + DOWNLOAD_SUFIX };
			// The volume chart yields volume buckets from the same three arguments.
			return loader.getVolumeChart(request, fieldNames, TAG);
		} catch (NoDataGenericException e) {
			throw e;// if no data don't log exception
		} catch (Exception e) {
			logger.error("Error while retriving User Overview Volume Chart data:", e);
			throw e;
		}
	}
}
