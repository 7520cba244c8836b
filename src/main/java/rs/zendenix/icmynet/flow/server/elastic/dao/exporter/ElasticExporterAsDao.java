/*
 * Serves the per-AS view of an exporter. Each query splits the request's data type column into
 * source and destination fields for the AS-level data (TAG), while totals come from the single
 * column in the exporter-total data (TOTAL_TAG). All four queries go to a TwoFieldsLoader8x, with
 * the order mapped through the src/dst resolvers for both throughput and volume.
 * NoDataGenericException is rethrown untouched; other exceptions are logged with the query name
 * and rethrown.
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

public class ElasticExporterAsDao implements ElasticDaoCommon {
    private static Logger logger = LogManager.getLogger(ElasticExporterAsDao.class);
    private static final ElasticIndicesTag TAG = ElasticIndicesTag.EXPORTER_DEVICE_AS;
    /**
     * Totals are read from the exporter-wide data rather than from the AS data.
     */
    private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.EXPORTER_DEVICE_TOTAL;

    /**
     * Default loader; setLoader replaces it for all later queries.
     */
    private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();

    public void setLoader(TwoFieldsLoader8x loader) {
        this.loader = loader;
    }

    @Override
    public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
        try {
            // Unlike the all-exporters volume table, the requested order is honoured here through
            // the src/dst volume mapping.
            final int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
            // Two row fields: for example, column "bytes" becomes "bytes_src" and "bytes_dst",
            // while the total list holds plain "bytes".
            String[] fieldNames = { request.getDataType().getColumnName() + "_src",
                    request.getDataType().getColumnName() + "_dst" };
            String[] fieldNamesTotal = { request.getDataType().getColumnName() };

            return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_VOLUME,
                    TAG, TOTAL_TAG);
        } catch (NoDataGenericException e) {
            // An empty result is passed on without logging; this catch must stay ahead of the
            // general one.
            throw e;
        } catch (Exception e) {
            // Logged here and then rethrown, so the caller still sees the original exception.
            logger.error("Error while retriving Elastic As Volume Table data:", e);
            throw e;
        }
    }

    @Override
    public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order)
            throws Exception {
        try {
            // Throughput uses its own src/dst order mapping, distinct from the volume mapping used
            // above.
            final int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
            String[] fieldNames = { request.getDataType().getColumnName() + "_src",
                    request.getDataType().getColumnName() + "_dst" };
            String[] fieldNamesTotal = { request.getDataType().getColumnName() };

            return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal,
                    TableHeadersResolver.SRCDST_THROUGHPUT, TAG, TOTAL_TAG);
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic As Throughput Table data:", e);
            throw e;
        }
    }

    @Override
    public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order)
            throws Exception {
        try {
            // Uses the same mapping as getThroughput, so the chart and the table get the same
            // order value for a given TableOrderValue.
            int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
            String[] fieldNames = { request.getDataType().getColumnName() + "_src",
                    request.getDataType().getColumnName() + "_dst" };
            String[] fieldNamesTotal = { request.getDataType().getColumnName() };

            return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic As Throughput Chart data:", e);
            throw e;
        }
    }

    @Override
    public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order)
            throws Exception {
        try {
            // Uses the same mapping as getVolume, so volume chart and volume table order agree.
            int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
            String[] fieldNames = { request.getDataType().getColumnName() + "_src",
                    request.getDataType().getColumnName() + "_dst" };
            String[] fieldNamesTotal = { request.getDataType().getColumnName() };

            return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic As Volume Chart data:", e);
            throw e;
        }
    }
}
