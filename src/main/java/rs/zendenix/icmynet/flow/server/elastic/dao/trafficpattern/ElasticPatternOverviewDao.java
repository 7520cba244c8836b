/*
 * Serves the subnet traffic-pattern overview, whose throughput and volume tables and charts come
 * only from the subnet-total index. Each method builds the same two field names, the column name
 * with _out and then _in appended. It passes them with the single total tag to an
 * OverviewTwoFieldsLoader8x; the two table methods also pass an out/in overview header set. No
 * traffic-type switch is made, so every request gets the same out/in pair. No-data errors pass
 * through; other failures are logged and rethrown.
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
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x.OverviewTwoFieldsLoader8x;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.helpers.TableHeadersResolver;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

public class ElasticPatternOverviewDao implements ElasticDaoCommon {
  private static Logger logger = LogManager.getLogger(ElasticPatternOverviewDao.class);

  /**
   * There is only one tag, since overview data is read from the subnet-total index alone and no
   * separate total tag is passed.
   */
  private static final ElasticIndicesTag TAG = ElasticIndicesTag.PATTERN_SUBNET_TOTAL;

  /**
   * Built eagerly for the no-argument constructor; setLoader swaps it for every later call on this
   * instance.
   */
  private OverviewTwoFieldsLoader8x loader = new OverviewTwoFieldsLoader8x();

  public ElasticPatternOverviewDao() {}

  public void setLoader(OverviewTwoFieldsLoader8x loader) {
    this.loader = loader;
  }

  // Throughput Table
  @Override
  public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {
    try {
      // For a column name of bytes this is bytes_out, bytes_in, in that order, paired with the
      // out/in overview throughput header set.
      val fieldNames = new String[] { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };
      return loader.getThroughput(request, fieldNames, TableHeadersResolver.OUT_IN_OVERVIEW_THROUGHPUT, TAG);
    } catch (NoDataGenericException e) {
      // No-data errors pass through unlogged; anything else is logged with its stack trace and
      // rethrown as is.
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic Pattern Overview Throughput Table data:", e);
      throw e;
    }
  }

  // Volume Table
  @Override
  public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
    try {
      val fieldNames = new String[] { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };
      // Same field pair as the throughput table, with the volume overview header set instead.
      return loader.getVolume(request, fieldNames, TableHeadersResolver.OUT_IN_OVERVIEW_VOLUME, TAG);
    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic Pattern Overview Throughput Table data:", e);
      throw e;
    }
  }

  // Throughput Chart
  @Override
  public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {
    try {
      val fieldNames = new String[] { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };
      // Charts take no header set, only the field pair and the total tag.
      return loader.getThroughputChart(request, fieldNames, TAG);
    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic Pattern Overview Throughput Table data:", e);
      throw e;
    }
  }

  // Volume Chart
  @Override
  public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {
    try {
      val fieldNames = new String[] { request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in" };
      // Volume chart counterpart, with the same out/in pair and tag.
      return loader.getVolumeChart(request, fieldNames, TAG);
    } catch (NoDataGenericException e) {
      throw e;
    } catch (Exception e) {
      logger.error("Error while retriving Elastic Pattern Overview Throughput Table data:", e);
      throw e;
    }
  }
}
