/*
 * Serves user-mapping AS throughput and volume tables and charts through a TwoFieldsLoader8x. Each
 * method converts the sort order with the upload/download mapping of TableHeadersResolver and
 * builds upload and download field names from the request's data type column. It passes them to
 * the loader with two different tags: USER_MAPPING_AS for the detail query and USER_MAPPING_TOTAL
 * for the total. The replaceable loader is the only state. Errors other than
 * NoDataGenericException are logged and rethrown.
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

/** Elastic user mapping AS Dao service */
public class ElasticUserMappingAsDao implements ElasticDaoCommon {

  /**
   * Appended after UPLOAD_SUFIX in each array, so upload always comes first and download second.
   */
  private static final String DOWNLOAD_SUFIX = "_download";
  private static final String UPLOAD_SUFIX = "_upload";
  private static Logger logger = LogManager.getLogger(ElasticUserMappingAsDao.class);
  /**
   * Detail tag specific to AS data; unlike the all-users DAO, it differs from TOTAL_TAG.
   */
  private static final ElasticIndicesTag TAG = ElasticIndicesTag.USER_MAPPING_AS;
  /**
   * Shared user-mapping total tag, the same value the all-users and conversation DAOs use for
   * totals.
   */
  private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.USER_MAPPING_TOTAL;

  /**
   * Default loader per instance; each call uses the loader held at that moment.
   */
  private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();

  /** Insert elastic search query loader */
  public void setLoader(TwoFieldsLoader8x loader) {
    // Replaces the loader for later calls; null leads to a logged and rethrown
    // NullPointerException in each method.
    this.loader = loader;
  }

  @Override
  public Table<String, TableHeaders, Double> getThroughput(
      RestRequest request, TableOrderValue order) throws Exception {
    try {

      // The throughput mapping is used here and in the throughput chart; the volume methods call
      // getUploadDownloadVolumeOrder.
      int orderVal = TableHeadersResolver.getUploadDownloadThroughputOrder(order);

      // With a column name c the result is c_upload, c_download.
      String[] fieldNames =
          new String[] {
              request.getDataType().getColumnName() + UPLOAD_SUFIX,
              request.getDataType().getColumnName() + DOWNLOAD_SUFIX
          };

      // Same names and order, passed as the total-field array alongside TOTAL_TAG.
      String[] fieldNamesTotal =
          new String[] {
              request.getDataType().getColumnName() + UPLOAD_SUFIX,
              request.getDataType().getColumnName() + DOWNLOAD_SUFIX
          };

      // Table calls add a header set: UPLOAD_DOWNLOAD_THROUGHPUT here and UPLOAD_DOWNLOAD_VOLUME
      // in getVolume.
      return loader.getThroughput(
          request,
          fieldNames,
          fieldNamesTotal,
          orderVal,
          TableHeadersResolver.UPLOAD_DOWNLOAD_THROUGHPUT,
          TAG,
          TOTAL_TAG);

    } catch (NoDataGenericException e) {
      // Empty results pass through unlogged; keep this catch ahead of the general one, which would
      // otherwise log them.
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving User As Throughput Table data:", e);
      // Logs, then rethrows the original exception, so callers can still catch by its type.
      throw e;
    }
  }

  @Override
  public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order)
      throws Exception {
    try {

      int orderVal = TableHeadersResolver.getUploadDownloadVolumeOrder(order);

      String[] fieldNames =
          new String[] {
              request.getDataType().getColumnName() + UPLOAD_SUFIX,
              request.getDataType().getColumnName() + DOWNLOAD_SUFIX
          };

      String[] fieldNamesTotal =
          new String[] {
              request.getDataType().getColumnName() + UPLOAD_SUFIX,
              request.getDataType().getColumnName() + DOWNLOAD_SUFIX
          };


      return loader.getVolume(
          request,
          fieldNames,
          fieldNamesTotal,
          orderVal,
          TableHeadersResolver.UPLOAD_DOWNLOAD_VOLUME,
          TAG,
          TOTAL_TAG);

    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving User As Volume Table data:", e);
      throw e;
    }
  }

  @Override
  public List<NetflowExporterDateHistogramBucket> getThroughputChart(
      RestRequest request, TableOrderValue order) throws Exception {
    try {

      int orderVal = TableHeadersResolver.getUploadDownloadThroughputOrder(order);

      String[] fieldNames =
          new String[] {
              request.getDataType().getColumnName() + UPLOAD_SUFIX,
              request.getDataType().getColumnName() + DOWNLOAD_SUFIX
          };

      String[] fieldNamesTotal =
          new String[] {
              request.getDataType().getColumnName() + UPLOAD_SUFIX,
              request.getDataType().getColumnName() + DOWNLOAD_SUFIX
          };

      // Chart call without a header set; it returns date-histogram buckets built from the same
      // fields and tag pair.
      return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);

    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving User As Throughput Chart data:", e);
      throw e;
    }
  }

  @Override
  public List<NetflowExporterVolumeBucket> getVolumeChart(
      RestRequest request, TableOrderValue order) throws Exception {
    try {

      // Volume order mapping, as in getVolume, so table and chart sort alike.
      int orderVal = TableHeadersResolver.getUploadDownloadVolumeOrder(order);

      String[] fieldNames =
          new String[] {
              request.getDataType().getColumnName() + UPLOAD_SUFIX,
              request.getDataType().getColumnName() + DOWNLOAD_SUFIX
          };

      String[] fieldNamesTotal =
          new String[] {
              request.getDataType().getColumnName() + UPLOAD_SUFIX,
              request.getDataType().getColumnName() + DOWNLOAD_SUFIX
          };

      // Volume buckets from the upload/download fields, with AS detail and user-mapping totals.
      return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);

    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving User As Volume Chart data:", e);
      throw e;
    }
  }
}
