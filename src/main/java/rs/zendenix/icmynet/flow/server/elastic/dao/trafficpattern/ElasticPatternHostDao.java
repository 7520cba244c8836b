/*
 * Answers the host-level throughput and volume queries, as tables and as charts, for the subnet
 * traffic pattern. It turns each request into arrays of data-field names and hands them, with a
 * host index tag and a subnet-total tag, to one shared loader. Each of the four public methods
 * reads the traffic type and the data type's column name from the request and appends direction
 * and side suffixes to build the row fields and the total fields. It then converts the table
 * ordering into an integer through TableHeadersResolver and delegates to the TwoFieldsLoader8x
 * held by the instance. No query is built here; this class only chooses fields, ordering and
 * header set, and logs unexpected failures before rethrowing them.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.trafficpattern;

import com.google.common.collect.Table;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.ElasticIndicesTag;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.elastic.TableOrderValue;
import rs.zendenix.icmynet.elastic.TrafficType;
import rs.zendenix.icmynet.flow.server.elastic.dao.ElasticDaoCommon;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x.TwoFieldsLoader8x;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.helpers.TableHeadersResolver;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

public class ElasticPatternHostDao implements ElasticDaoCommon {
  private static Logger logger = LogManager.getLogger(ElasticPatternHostDao.class);

  /**
   * Index tag for the per-host rows; every loader call below passes it together with TOTAL_TAG,
   * which travels alongside fieldNamesTotal.
   */
  private static final ElasticIndicesTag TAG = ElasticIndicesTag.PATTERN_SUBNET_HOST;
  private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.PATTERN_SUBNET_TOTAL;

  /**
   * Created eagerly so a DAO built with the no-argument constructor works at once; all four query
   * methods read this field on every call.
   */
  private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();

  public ElasticPatternHostDao() {}

  /**
   * Replaces the loader for every later call on this instance. There is no null check, so after
   * setLoader(null) the next query throws NullPointerException, which the generic catch logs and
   * rethrows.
   */
  public void setLoader(TwoFieldsLoader8x loader) {
    this.loader = loader;
  }

  // Throughput Table
  @Override
  public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {
    try {
      // If the request carries no traffic type, the switch below throws NullPointerException,
      // which falls to the generic catch and is logged and rethrown.
      TrafficType trafficType = request.getTrafficType();
      String columnName = request.getDataType().getColumnName();

      String[] fieldNames;
      // The default totals are the out and in sums; only the single-direction SRCDST_OUT and
      // SRCDST_IN cases narrow this to one field.
      String[] fieldNamesTotal = new String[] { columnName + "_out", columnName + "_in" };
      int orderVal;

      // The two out/in cases rank rows with the out/in ordering, while the source/destination
      // cases and the default use the src/dst ordering.
      switch (trafficType) {
      case OUTIN_SRC : {
        orderVal = TableHeadersResolver.getOutInThroughputOrder(order);

        // For a column name of bytes this yields bytes_out_src and bytes_in_src, with totals
        // bytes_out and bytes_in; the OUTIN_DST case differs only in the _dst suffix.
        fieldNames = new String[] { columnName + "_out_src", columnName + "_in_src" };
        return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_SRC_THROUGHPUT, TAG, TOTAL_TAG);
      }
      case OUTIN_DST : {
        orderVal = TableHeadersResolver.getOutInThroughputOrder(order);

        fieldNames = new String[] { columnName + "_out_dst", columnName + "_in_dst" };
        return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_DST_THROUGHPUT, TAG, TOTAL_TAG);
      }
      case SRCDST_OUT : {
        orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);

        fieldNames = new String[] { columnName + "_out_src", columnName + "_out_dst" };
        // Only outgoing traffic is split into source and destination here, so the totals shrink to
        // the single _out field matching the two out-side columns.
        fieldNamesTotal = new String[] { columnName + "_out" };
        return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_OUT_THROUGHPUT, TAG, TOTAL_TAG);
      }
      case SRCDST_IN : {
        orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);

        fieldNames = new String[] { columnName + "_in_src", columnName + "_in_dst" };
        // Incoming counterpart of SRCDST_OUT: both row fields and the one total use the _in side.
        fieldNamesTotal = new String[] { columnName + "_in" };
        return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_IN_THROUGHPUT, TAG, TOTAL_TAG);
      }
      // Reached by any traffic type other than the four named cases. It asks for all four
      // combinations, in, out for source and then in, out for destination, against both totals,
      // with the full SRCDST header set.
      default: {
        orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);

        fieldNames = new String[] { columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst" };
        return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_THROUGHPUT, TAG, TOTAL_TAG);
      }

      }
    } catch (NoDataGenericException e) {
      // No-data errors are rethrown without logging, so an empty result does not show up in the
      // error log.
      throw e;
    } catch (Exception e) {
      // Any other failure, including the NullPointerException cases, is logged with its stack
      // trace and rethrown unchanged, so callers still see the original exception type.
      logger.error("Error while retriving Elastic Pattern Host Throughput Table data:", e);
      throw e;
    }
  }

  // Volume Table
  @Override
  public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
    try {
      TrafficType trafficType = request.getTrafficType();

      String columnName = request.getDataType().getColumnName();
      int orderVal;
      // The same field selection as getThroughput, case for case; only the resolver calls and the
      // header constants switch to their volume variants.
      String[] fieldNamesTotal = new String[] { columnName + "_out", columnName + "_in" };
      String[] fieldNames;

      switch (trafficType) {
      case OUTIN_SRC : {
        // Volume ordering is resolved separately from throughput ordering, even though the field
        // names are identical.
        orderVal = TableHeadersResolver.getOutInVolumeOrder(order);

        fieldNames = new String[] { columnName + "_out_src", columnName + "_in_src" };
        return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_SRC_VOLUME, TAG, TOTAL_TAG);
      }
      case OUTIN_DST : {
        orderVal = TableHeadersResolver.getOutInVolumeOrder(order);

        fieldNames = new String[] { columnName + "_out_dst", columnName + "_in_dst" };
        return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_DST_VOLUME, TAG, TOTAL_TAG);
      }
      case SRCDST_OUT : {
        orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);

        fieldNames = new String[] { columnName + "_out_src", columnName + "_out_dst" };
        // As in the throughput table, the single-direction cases keep one total field.
        fieldNamesTotal = new String[] { columnName + "_out" };
        return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_OUT_VOLUME, TAG, TOTAL_TAG);
      }
      case SRCDST_IN : {
        orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);

        fieldNames = new String[] { columnName + "_in_src", columnName + "_in_dst" };
        fieldNamesTotal = new String[] { columnName + "_in" };
        return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_IN_VOLUME, TAG, TOTAL_TAG);
      }
      default: {
        orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);

        fieldNames = new String[] { columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst" };
        // Uses the full four-field set with both totals and the SRCDST volume header set.
        return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_VOLUME, TAG, TOTAL_TAG);
      }

      }
    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic Pattern Host Volume Table data:", e);
      throw e;
    }
  }

  // Throughput Chart
  @Override
  public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {
    try {
      TrafficType trafficType = request.getTrafficType();

      String columnName = request.getDataType().getColumnName();
      String[] fieldNames;
      // The fields and totals match the throughput table's for each traffic type. The loader's
      // chart method takes no header set and returns time-histogram buckets instead of a table.
      String[] fieldNamesTotal = new String[] { columnName + "_out", columnName + "_in" };
      int orderVal;

      switch (trafficType) {
      case OUTIN_SRC : {
        orderVal = TableHeadersResolver.getOutInThroughputOrder(order);

        fieldNames = new String[] { columnName + "_out_src", columnName + "_in_src" };
        // The order value is still computed and passed, exactly as for the table.
        return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
      }
      case OUTIN_DST : {
        orderVal = TableHeadersResolver.getOutInThroughputOrder(order);

        fieldNames = new String[] { columnName + "_out_dst", columnName + "_in_dst" };
        return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
      }
      case SRCDST_OUT : {
        orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);

        fieldNames = new String[] { columnName + "_out_src", columnName + "_out_dst" };
        fieldNamesTotal = new String[] { columnName + "_out" };
        return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
      }
      case SRCDST_IN : {
        orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);

        fieldNames = new String[] { columnName + "_in_src", columnName + "_in_dst" };
        fieldNamesTotal = new String[] { columnName + "_in" };
        return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
      }
      default: {
        orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);

        // Catch-all chart case, requesting all four source and destination combinations against
        // both totals.
        fieldNames = new String[] { columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst" };
        return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
      }
      }
    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic Interface Host Throughput Chart data:", e);
      throw e;
    }
  }

  // Volume Chart
  @Override
  public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {
    try {
      TrafficType trafficType = request.getTrafficType();
      String columnName = request.getDataType().getColumnName();

      String[] fieldNames;
      // Volume chart: the same field choice, paired with volume ordering and returning volume
      // buckets.
      String[] fieldNamesTotal = new String[] { columnName + "_out", columnName + "_in" };
      int orderVal;

      switch (trafficType) {
      case OUTIN_SRC : {
        orderVal = TableHeadersResolver.getOutInVolumeOrder(order);

        fieldNames = new String[] { columnName + "_out_src", columnName + "_in_src" };
        // For a column name of bytes this asks for bytes_out_src and bytes_in_src under the host
        // tag, and bytes_out and bytes_in under the total tag.
        return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
      }
      case OUTIN_DST : {
        orderVal = TableHeadersResolver.getOutInVolumeOrder(order);

        fieldNames = new String[] { columnName + "_out_dst", columnName + "_in_dst" };
        return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
      }
      case SRCDST_OUT : {
        orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);

        fieldNames = new String[] { columnName + "_out_src", columnName + "_out_dst" };
        fieldNamesTotal = new String[] { columnName + "_out" };
        return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
      }
      case SRCDST_IN : {
        orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);

        fieldNames = new String[] { columnName + "_in_src", columnName + "_in_dst" };
        fieldNamesTotal = new String[] { columnName + "_in" };
        return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
      }
      default: {
        orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);

        fieldNames = new String[] { columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst" };
        // Any traffic type other than the four named ones ends here with the four-field request.
        return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
      }
      }
    } catch (NoDataGenericException e) {
      // Empty results pass through unlogged; other errors are logged below and rethrown.
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic Pattern Host Volume Chart data:", e);
      throw e;
    }
  }

}
