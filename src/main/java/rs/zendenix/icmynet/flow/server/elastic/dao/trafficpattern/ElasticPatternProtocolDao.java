/*
 * Answers protocol-level throughput and volume queries, as tables and as charts, for the subnet
 * traffic pattern. Unlike the host DAO it has no traffic-type switch. Every method asks for the
 * column name with _out and _in appended, as row fields paired with the protocol tag and as totals
 * paired with the subnet-total tag. Ordering comes from the out/in variants of
 * TableHeadersResolver, and each call delegates to a TwoFieldsLoader8x held by the instance.
 * No-data exceptions pass through untouched; others are logged and rethrown.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.trafficpattern;

import com.google.common.collect.Table;

import java.util.List;

import lombok.val;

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

public class ElasticPatternProtocolDao implements ElasticDaoCommon {
  private static Logger logger = LogManager.getLogger(ElasticPatternProtocolDao.class);

  /**
   * Rows come from the protocol index, and totals use the same subnet-total tag as the host DAO.
   */
  private static final ElasticIndicesTag TAG = ElasticIndicesTag.PATTERN_SUBNET_PROTOCOL;
  private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.PATTERN_SUBNET_TOTAL;

  /**
   * Created eagerly; setLoader replaces it with no null check, so a null loader surfaces as a
   * logged NullPointerException on the next call.
   */
  private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();

  public ElasticPatternProtocolDao() {}

  public void setLoader(TwoFieldsLoader8x loader) {
    this.loader = loader;
  }

  // Throughput Table
  @Override
  public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {
    try {
      // Each method here uses out/in ordering, because the fields are split only by direction.
      val orderVal = TableHeadersResolver.getOutInThroughputOrder(order);

      val fieldNames = new String[] { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };
      // The totals equal the row fields, so for a column name of bytes both arrays are bytes_out,
      // bytes_in; they differ only in the tag they travel with.
      val fieldNamesTotal = new String[] { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };

      // Passes the plain out/in throughput header set rather than a source- or
      // destination-specific one.
      return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_THROUGHPUT, TAG, TOTAL_TAG);
    } catch (NoDataGenericException e) {
      // No-data errors are rethrown without logging; other exceptions are logged and rethrown
      // below.
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic Pattern Protocol Throughput Table data:", e);
      throw e;
    }
  }

  // Throughput Chart
  @Override
  public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {
    try {
      val orderVal = TableHeadersResolver.getOutInThroughputOrder(order);

      val fieldNames = new String[] { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };
      val fieldNamesTotal = new String[] { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };

      // The chart call drops the header set but keeps the order value and both tags.
      return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic Pattern Protocol Throughput Chart data:", e);
      throw e;
    }
  }

  // Volume
  @Override
  public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
    try {
      // Volume ordering comes from its own resolver method, while the field names stay the same as
      // for throughput.
      val orderVal = TableHeadersResolver.getOutInVolumeOrder(order);

      val fieldNames = new String[] { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };
      val fieldNamesTotal = new String[] { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };

      // The out/in volume header set is passed in place of the throughput one.
      return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_VOLUME, TAG, TOTAL_TAG);
    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic Pattern Protocol Volum Table data:", e);
      throw e;
    }
  }

  // Volume Chart
  @Override
  public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {
    try {
      val orderVal = TableHeadersResolver.getOutInVolumeOrder(order);

      val fieldNames = new String[] { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };
      val fieldNamesTotal = new String[] { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };

      // Returns volume buckets for the same protocol rows and totals as the volume table.
      return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic Pattern Protocol Volum Chart data:", e);
      throw e;
    }
  }
}
