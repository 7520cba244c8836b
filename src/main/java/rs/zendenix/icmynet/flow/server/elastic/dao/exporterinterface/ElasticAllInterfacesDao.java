/*
 * Builds out/in field-name pairs from the request's data type and hands them to a shared two-field
 * loader, along with a sort index and, for tables, a header set. Both the row queries and the
 * total queries target the interface-total index. Each of the four methods follows the same path:
 * resolve the sort order, derive the field names, delegate, then rethrow any failure, logging all
 * but the no-data case.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.exporterinterface;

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
 * Data Access Object layer for provisioning data for VE All Interfaces Reports
 * 
 * 
 */
public class ElasticAllInterfacesDao implements ElasticDaoCommon {

  private static Logger logger = LogManager.getLogger(ElasticAllInterfacesDao.class);

  /**
   * Detail and total queries both use the interface-total index, so the per-row fields and the
   * total fields are read from the same data.
   */
  private static final ElasticIndicesTag TAG = ElasticIndicesTag.EXPORTER_INTERFACE_TOTAL;
  private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.EXPORTER_INTERFACE_TOTAL;

  /**
   * Each instance starts with its own loader; setLoader replaces it, and only calls made
   * afterwards use the new one.
   */
  private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();

  public void setLoader(TwoFieldsLoader8x loader) {
    this.loader = loader;
  }

  /**
   * Returns a table of out/in throughput per row; the sort index comes from the
   * throughput-specific out/in resolver, and OUTIN_THROUGHPUT selects the column headers.
   */
  @Override
  public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {

    try {
      int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
      // For a column name x both arrays are {x_out, x_in}, with out first; the totals reuse the
      // same pair because the total index here is the same as the detail index.
      String[] fieldNames = { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };
      String[] fieldNamesTotal = { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };
      return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_THROUGHPUT, TAG, TOTAL_TAG);
    } catch (NoDataGenericException e) {
      // No-data is passed up as is, without logging, so an empty result is not written to the
      // error log; any other exception is logged with context and rethrown unchanged.
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic All Interfaces Throughput Table data:", e);
      throw e;
    }
  }

  /**
   * Uses the same field derivation and sort resolver as the table method, but the chart call takes
   * no header set.
   */
  @Override
  public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {
    try {
      int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
      String[] fieldNames = { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };
      String[] fieldNamesTotal = { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };

      return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);

    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic All Interfaces Throughput Chart data:", e);
      throw e;
    }
  }

  /**
   * The volume variants differ from throughput only in using the volume order resolver and, for
   * the table, the OUTIN_VOLUME headers.
   */
  @Override
  public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
    try {
      int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
      String[] fieldNames = { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };
      String[] fieldNamesTotal = { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };

      return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_VOLUME, TAG, TOTAL_TAG);
    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic All Interfaces Volum Table data:", e);
      throw e;
    }
  }

  @Override
  public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {
    try {
      int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
      String[] fieldNames = { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };
      String[] fieldNamesTotal = { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };

      return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);

    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic All Interfaces Volum Chart data:", e);
      throw e;
    }
  }
}
