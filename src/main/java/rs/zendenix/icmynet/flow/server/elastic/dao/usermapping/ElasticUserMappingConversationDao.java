/*
 * Serves user-mapping conversation throughput and volume tables and charts by delegating to a
 * TwoFieldsLoader8x. Each method maps the sort order with TableHeadersResolver's upload/download
 * variants and builds upload and download field names from the request's data type column. It
 * calls the matching loader method with USER_MAPPING_CONVERSATION as the detail tag and
 * USER_MAPPING_TOTAL as the total tag. The loader, replaceable through setLoader, is the only
 * instance state. NoDataGenericException is rethrown as is, and other exceptions are logged first.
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

/** Elastic user mapping Conversation Dao service */
public class ElasticUserMappingConversationDao implements ElasticDaoCommon {
  /**
   * Second suffix in every field array; the upload name always precedes the download name.
   */
  private static final String DOWNLOAD_SUFIX = "_download";
  private static final String UPLOAD_SUFIX = "_upload";
  private static Logger logger = LogManager.getLogger(ElasticUserMappingConversationDao.class);
  /**
   * Conversation-specific detail tag, different from TOTAL_TAG.
   */
  private static final ElasticIndicesTag TAG = ElasticIndicesTag.USER_MAPPING_CONVERSATION;
  /**
   * The user-mapping total tag shared with the AS and all-users DAOs, so all three report totals
   * from the same tag.
   */
  private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.USER_MAPPING_TOTAL;

  /**
   * Instance default; every method delegates to the loader held here when it is called.
   */
  private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();

  /** Insert elastic search query loader */
  public void setLoader(TwoFieldsLoader8x loader) {
    // Later calls use the given loader; null causes each method to log and rethrow a
    // NullPointerException.
    this.loader = loader;
  }

  @Override
  public Table<String, TableHeaders, Double> getThroughput(
      RestRequest request, TableOrderValue order) throws Exception {
    try {

      // Throughput mapping of the order; the two volume methods map it through
      // getUploadDownloadVolumeOrder instead.
      int orderVal = TableHeadersResolver.getUploadDownloadThroughputOrder(order);

      // For a column name c this gives c_upload and then c_download, in that order.
      String[] fieldNames =
          new String[] {
              request.getDataType().getColumnName() + UPLOAD_SUFIX,
              request.getDataType().getColumnName() + DOWNLOAD_SUFIX
          };

      // Same names in the same order, given to the loader as the fields for the total query.
      String[] fieldNamesTotal =
          new String[] {
              request.getDataType().getColumnName() + UPLOAD_SUFIX,
              request.getDataType().getColumnName() + DOWNLOAD_SUFIX
          };

      // UPLOAD_DOWNLOAD_THROUGHPUT is the table header set here; getVolume passes
      // UPLOAD_DOWNLOAD_VOLUME, and the charts pass no header set.
      return loader.getThroughput(
          request,
          fieldNames,
          fieldNamesTotal,
          orderVal,
          TableHeadersResolver.UPLOAD_DOWNLOAD_THROUGHPUT,
          TAG,
          TOTAL_TAG);

    } catch (NoDataGenericException e) {
      // Must precede the general catch so that an empty result is passed on without an error log.
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving User Conversation Throughput Table data:", e);
      // Rethrows the same exception after logging, so its type and stack trace reach the caller
      // intact.
      throw e;
    }
  }

  @Override
  public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order)
      throws Exception {
    try {

      // Separate volume mapping; the same TableOrderValue may give a different int than in the
      // throughput methods.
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
      logger.error("Error while retriving User Conversation Volume Table data:", e);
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

      // Returns date-histogram buckets rather than a table, using the same fields and tag pair as
      // getThroughput.
      return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);

    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving User Conversation Throughput Chart data:", e);
      throw e;
    }
  }

  @Override
  public List<NetflowExporterVolumeBucket> getVolumeChart(
      RestRequest request, TableOrderValue order) throws Exception {
    try {

      // Volume order value, matching getVolume so the table and chart sort the same way.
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

      // Volume buckets from the upload/download fields, with conversation detail and user-mapping
      // totals.
      return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);

    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving User Conversation Volume Chart data:", e);
      throw e;
    }
  }
}
