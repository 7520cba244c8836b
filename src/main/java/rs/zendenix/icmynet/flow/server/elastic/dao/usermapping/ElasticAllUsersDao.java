/*
 * Serves all-users throughput and volume tables and charts by delegating to a TwoFieldsLoader8x.
 * Each method resolves the sort order with the upload/download variant of TableHeadersResolver. It
 * derives the upload and download field names from the request's data type column and calls the
 * matching loader method with both index tags. The loader field is the only shared state and can
 * be replaced through setLoader. NoDataGenericException passes straight through, while any other
 * exception is logged and then rethrown unchanged.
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

/** Elastic all user user mapping Dao service */
public class ElasticAllUsersDao implements ElasticDaoCommon {

  /**
   * Appended second in every field array, after UPLOAD_SUFIX; the loader receives the upload field
   * first in both arrays.
   */
  private static final String DOWNLOAD_SUFIX = "_download";
  private static final String UPLOAD_SUFIX = "_upload";
  private static Logger logger = LogManager.getLogger(ElasticAllUsersDao.class);
  /**
   * Both tags here are USER_MAPPING_TOTAL, the same total tag that the AS and conversation DAOs
   * pass as their TOTAL_TAG.
   */
  private static final ElasticIndicesTag TAG = ElasticIndicesTag.USER_MAPPING_TOTAL;
  private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.USER_MAPPING_TOTAL;

  /**
   * Created with each instance; all four methods call through whatever loader this holds when they
   * run.
   */
  private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();

  /** Insert elastic search query loader */
  public void setLoader(TwoFieldsLoader8x loader) {
    // Swaps the loader for subsequent calls; a null value surfaces as a NullPointerException that
    // each method logs and rethrows.
    this.loader = loader;
  }

  @Override
  public Table<String, TableHeaders, Double> getThroughput(
      RestRequest request, TableOrderValue order) throws Exception {
    try {

      // Throughput order goes through the upload/download throughput mapping; volume methods use
      // getUploadDownloadVolumeOrder instead.
      int orderVal = TableHeadersResolver.getUploadDownloadThroughputOrder(order);

      // For a column name c this produces c_upload then c_download.
      String[] fieldNames =
          new String[] {
            request.getDataType().getColumnName() + UPLOAD_SUFIX,
            request.getDataType().getColumnName() + DOWNLOAD_SUFIX
          };

      // Identical names in the identical order, passed as the loader's total-field array.
      String[] fieldNamesTotal =
          new String[] {
            request.getDataType().getColumnName() + UPLOAD_SUFIX,
            request.getDataType().getColumnName() + DOWNLOAD_SUFIX
          };

      // UPLOAD_DOWNLOAD_THROUGHPUT is the header set for this table; getVolume passes
      // UPLOAD_DOWNLOAD_VOLUME, and the chart methods pass none.
      return loader.getThroughput(
          request,
          fieldNames,
          fieldNamesTotal,
          orderVal,
          TableHeadersResolver.UPLOAD_DOWNLOAD_THROUGHPUT,
          TAG,
          TOTAL_TAG);

    } catch (NoDataGenericException e) {
      // Rethrown before the general catch so an empty result is not logged as an error; this catch
      // must stay first.
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving All Users Throughput Table data:", e);
      // Logs with the stack trace, then rethrows the same exception object.
      throw e;
    }
  }

  @Override
  public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order)
      throws Exception {
    try {

      // Same TableOrderValue can map differently here than in the throughput methods, since a
      // separate resolver method is used.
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
      logger.error("Error while retriving All Users Volume Table data:", e);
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

      // Chart variant: same upload/download fields and tags, returning date-histogram buckets
      // rather than a table.
      return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);

    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving All Users Throughput Chart data:", e);
      throw e;
    }
  }

  @Override
  public List<NetflowExporterVolumeBucket> getVolumeChart(
      RestRequest request, TableOrderValue order) throws Exception {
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

      // Returns volume buckets from the same field pair and tags, ordered by the volume order
      // value.
      return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);

    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving All Users Volume Chart data:", e);
      throw e;
    }
  }
}
