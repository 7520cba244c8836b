/*
 * Serves subnet traffic-pattern tables and charts for throughput and volume by handing each
 * request to a TwoFieldsLoader8x. Each public method turns the requested sort order into an int
 * with TableHeadersResolver and builds outbound and inbound field names from the request's data
 * type column. It then passes those names and the two index tags to the matching loader method.
 * The loader is the only instance state: it is created with the object and can be swapped through
 * setLoader. Errors other than NoDataGenericException are logged and rethrown unchanged.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.trafficpattern;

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

/** Elastic pattern subnet traffic pattern dao Service */
public class ElasticPatternSubnetDao implements ElasticDaoCommon {
  private static Logger logger = LogManager.getLogger(ElasticPatternSubnetDao.class);
  /**
   * Index tag handed to every loader call; TOTAL_TAG below names the same tag value, so both tag
   * arguments are identical in this class.
   */
  private static final ElasticIndicesTag TAG = ElasticIndicesTag.PATTERN_SUBNET_TOTAL;
  private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.PATTERN_SUBNET_TOTAL;

  /**
   * Default loader built with the instance; every method reads this field at call time, so a
   * replacement takes effect on the next call.
   */
  private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();

  /** Insert elastic search query loader */
  public void setLoader(TwoFieldsLoader8x loader) {
    // Replaces the loader for all later calls; passing null makes each method throw
    // NullPointerException, which the general catch logs and rethrows.
    this.loader = loader;
  }

  @Override
  public Table<String, TableHeaders, Double> getThroughput(
      RestRequest request, TableOrderValue order) throws Exception {
    try {
      // Table and chart throughput calls share this mapping, while the volume methods map the same
      // TableOrderValue through getOutInVolumeOrder.
      int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);

      // For a data type whose column name is c this yields c_out then c_in; every method here
      // keeps out before in.
      String[] fieldNames =
          new String[] {
            request.getDataType().getColumnName() + "_out",
            request.getDataType().getColumnName() + "_in"
          };

      // Same two names in the same order, built as a separate array for the loader's total-field
      // argument.
      String[] fieldNamesTotal =
          new String[] {
            request.getDataType().getColumnName() + "_out",
            request.getDataType().getColumnName() + "_in"
          };

      // Only the table methods pass a header set (OUTIN_THROUGHPUT here, OUTIN_VOLUME for volume);
      // the chart calls take no header argument.
      return loader.getThroughput(
          request,
          fieldNames,
          fieldNamesTotal,
          orderVal,
          TableHeadersResolver.OUTIN_THROUGHPUT,
          TAG,
          TOTAL_TAG);

    } catch (NoDataGenericException e) {
      // No-data results skip logging; this clause has to stay above the general catch, or they
      // would be logged as errors.
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic Pattern Protocol Throughput Table data:", e);
      // Rethrows the caught exception itself, so callers see the original type and stack trace.
      throw e;
    }
  }

  @Override
  public List<NetflowExporterDateHistogramBucket> getThroughputChart(
      RestRequest request, TableOrderValue order) throws Exception {
    try {
      int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);

      String[] fieldNames =
          new String[] {
            request.getDataType().getColumnName() + "_out",
            request.getDataType().getColumnName() + "_in"
          };

      String[] fieldNamesTotal =
          new String[] {
            request.getDataType().getColumnName() + "_out",
            request.getDataType().getColumnName() + "_in"
          };

      // Same fields, order value and tags as the table call, but returns date-histogram buckets
      // instead of a table.
      return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic Pattern Protocol Throughput Chart data:", e);
      throw e;
    }
  }

  @Override
  public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order)
      throws Exception {
    try {
      int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);

      String[] fieldNames =
          new String[] {
            request.getDataType().getColumnName() + "_out",
            request.getDataType().getColumnName() + "_in"
          };

      String[] fieldNamesTotal =
          new String[] {
            request.getDataType().getColumnName() + "_out",
            request.getDataType().getColumnName() + "_in"
          };

      return loader.getVolume(
          request,
          fieldNames,
          fieldNamesTotal,
          orderVal,
          TableHeadersResolver.OUTIN_VOLUME,
          TAG,
          TOTAL_TAG);
    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic Pattern Protocol Volum Table data:", e);
      throw e;
    }
  }
  
  
  @Override
  public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order)
      throws Exception {
    try {
      int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);

      String[] fieldNames =
          new String[] {
            request.getDataType().getColumnName() + "_out",
            request.getDataType().getColumnName() + "_in"
          };

      String[] fieldNamesTotal =
          new String[] {
            request.getDataType().getColumnName() + "_out",
            request.getDataType().getColumnName() + "_in"
          };

      // Volume buckets built from the same out/in fields, the volume order value and the same tag
      // pair.
      return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic Pattern Protocol Volum Chart data:", e);
      throw e;
    }
  }
}
