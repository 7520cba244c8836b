/*
 * Serves the per-host view of an exporter. Each query builds src and dst fields from the request's
 * data type column for the host-level data (TAG) and a single total field for the exporter-total
 * data (TOTAL_TAG). It maps the order through the src/dst resolvers and hands everything to a
 * TwoFieldsLoader8x. The shape matches the AS DAO except for the tag. NoDataGenericException is
 * rethrown as is; other exceptions are logged with the query name and rethrown.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.exporter;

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

public class ElasticExporterHostDao implements ElasticDaoCommon {
    private static Logger logger = LogManager.getLogger(ElasticExporterHostDao.class);
    private static final ElasticIndicesTag TAG = ElasticIndicesTag.EXPORTER_DEVICE_HOST;
    /**
     * Totals are read from the exporter-wide data, not from the host data.
     */
    private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.EXPORTER_DEVICE_TOTAL;

    /**
     * Default loader; setLoader replaces it for later queries.
     */
    private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();

    public void setLoader(TwoFieldsLoader8x loader) {
        this.loader = loader;
    }

    @Override
    public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
        try {
            // Volume order follows the requested TableOrderValue via the src/dst volume mapping.
            final int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
            // For example, column "packets" yields "packets_src" and "packets_dst"; the total list
            // holds just "packets".
            String[] fieldNames = { request.getDataType().getColumnName() + "_src",
                    request.getDataType().getColumnName() + "_dst" };
            String[] fieldNamesTotal = { request.getDataType().getColumnName() };

            return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_VOLUME,
                    TAG, TOTAL_TAG);
        } catch (NoDataGenericException e) {
            // Kept ahead of the general catch so an empty result is not logged as an error.
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Host Volume Table data:", e);
            throw e;
        }
    }

    @Override
    public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order)
            throws Exception {
        try {
            // Throughput uses its own src/dst mapping, separate from the volume one.
            final int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
            String[] fieldNames = { request.getDataType().getColumnName() + "_src",
                    request.getDataType().getColumnName() + "_dst" };
            String[] fieldNamesTotal = { request.getDataType().getColumnName() };

            return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal,
                    TableHeadersResolver.SRCDST_THROUGHPUT, TAG, TOTAL_TAG);
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Host Throughput Table data:", e);
            throw e;
        }
    }

    @Override
    public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order)
            throws Exception {
        try {
            // Same mapping as getThroughput, so the chart and the table get the same order value
            // for a given TableOrderValue.
            int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
            String[] fieldNames = { request.getDataType().getColumnName() + "_src",
                    request.getDataType().getColumnName() + "_dst" };
            String[] fieldNamesTotal = { request.getDataType().getColumnName() };

            return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Host Throughput Chart data:", e);
            throw e;
        }
    }

    @Override
    public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order)
            throws Exception {
        try {
            // Uses the volume mapping, as getVolume does, so chart and table order match.
            int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
            String[] fieldNames = { request.getDataType().getColumnName() + "_src",
                    request.getDataType().getColumnName() + "_dst" };
            String[] fieldNamesTotal = { request.getDataType().getColumnName() };

            return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            // Logged and rethrown so the caller still receives the failure.
            logger.error("Error while retriving Elastic Host Volume Chart data:", e);
            throw e;
        }
    }
}
