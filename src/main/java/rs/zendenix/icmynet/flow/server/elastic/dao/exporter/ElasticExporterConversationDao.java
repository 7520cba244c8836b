/*
 * Serves the conversation view of an exporter and chooses a loader per request. When the traffic
 * type is INIRES, queries go to an IniResLoader8x with the INIRES order mappings. Otherwise they
 * go to a OneFieldLoader8x, with the total-throughput mapping or a fixed volume order of 0. Both
 * branches pass the same src/dst row fields built from the data type column, the single total
 * field, the conversation tag and the exporter-total tag. NoDataGenericException is rethrown
 * unlogged; other exceptions are logged and rethrown.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.exporter;

import com.google.common.collect.Table;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.ElasticIndicesTag;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.elastic.TableOrderValue;
import rs.zendenix.icmynet.elastic.TrafficType;
import rs.zendenix.icmynet.flow.server.elastic.dao.ElasticDaoCommon;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x.IniResLoader8x;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x.OneFieldLoader8x;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.helpers.TableHeadersResolver;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

public class ElasticExporterConversationDao implements ElasticDaoCommon {
    private static final ElasticIndicesTag TAG = ElasticIndicesTag.EXPORTER_DEVICE_CONVERSATION;
    /**
     * Totals come from the exporter-wide data rather than from the conversation data.
     */
    private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.EXPORTER_DEVICE_TOTAL;
    private static Logger logger = LogManager.getLogger(ElasticExporterConversationDao.class);
    /**
     * Used only for INIRES traffic requests.
     */
    private IniResLoader8x iniResLoader = new IniResLoader8x();
    /**
     * Used for every traffic type other than INIRES.
     */
    private OneFieldLoader8x oneFieldLoader = new OneFieldLoader8x();

    public void setIniResLoader(IniResLoader8x iniResLoader) {
        this.iniResLoader = iniResLoader;
    }

    /**
     * Replaces the loader used for non-INIRES requests, which receives both the row fields and the
     * total fields.
     */
    public void setTotalLoader(OneFieldLoader8x oneFieldLoader) {
        this.oneFieldLoader = oneFieldLoader;
    }

    @Override
    public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {
        try {
            String columnName = request.getDataType().getColumnName();
            // For example, column "bytes" gives row fields "bytes_src" and "bytes_dst" and total
            // field "bytes"; both branches below receive these same arrays.
            String[] fieldNames = { columnName + "_src", columnName + "_dst" };
            String[] totalFieldNames = { columnName };

            // Only INIRES traffic takes the IniRes path; any other traffic type, including null,
            // falls through to the one-field loader.
            if (request.getTrafficType() == TrafficType.INIRES) {
                // INIRES tables use their own order mapping rather than the total-throughput one
                // used in the else branch.
                int orderVal = TableHeadersResolver.getIniResThroughputOrder(order);
                return iniResLoader.getThroughput(request, fieldNames, totalFieldNames, orderVal,
                        TableHeadersResolver.INIRES_THROUGHPUT, TAG, TOTAL_TAG);
            } else {
                // Same mapping the all-exporters DAO uses for its throughput table.
                final int orderVal = TableHeadersResolver.getTotalThroughputOrder(order);

                Table<String, TableHeaders, Double> table = oneFieldLoader.getThroughput(request, fieldNames,
                        totalFieldNames, orderVal, TableHeadersResolver.TOTAL_THROUGHPUT, TAG, TOTAL_TAG);

                return table;
            }
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Exporter Conversation Throughput Table data:", e);
            throw e;
        }
    }

    @Override
    public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
        try {
            final String columnName = request.getDataType().getColumnName();
            final String[] fieldNames = { columnName + "_src", columnName + "_dst" };
            final String[] totalFieldNames = { columnName };

            if (request.getTrafficType() == TrafficType.INIRES) {
                // INIRES volume honours the requested order, while the other branch ignores it.
                final int orderVal = TableHeadersResolver.getIniResVolumeOrder(order);

                return iniResLoader.getVolume(request, fieldNames, totalFieldNames, orderVal,
                        TableHeadersResolver.INIRES_VOLUME, TAG, TOTAL_TAG);
            } else {
                // Non-INIRES volume tables pass order 0 whatever the caller requested.
                final int orderVal = 0;

                return oneFieldLoader.getVolume(request, fieldNames, totalFieldNames, orderVal,
                        TableHeadersResolver.TOTAL_VOLUME, TAG, TOTAL_TAG);
            }

        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Exporter Conversation Volume Table data:", e);
            throw e;
        }
    }

    @Override
    public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {
        try {
            String columnName = request.getDataType().getColumnName();
            String[] fieldNames = { columnName + "_src", columnName + "_dst" };
            String[] totalFieldNames = { columnName };

            // The order mapping in each branch matches the corresponding branch of getThroughput,
            // so table and chart get the same order value.
            if (request.getTrafficType() == TrafficType.INIRES) {
                final int orderVal = TableHeadersResolver.getIniResThroughputOrder(order);
                return iniResLoader.getThroughputChart(request, fieldNames, totalFieldNames, orderVal, TAG, TOTAL_TAG);
            } else {
                final int orderVal = TableHeadersResolver.getTotalThroughputOrder(order);
                return oneFieldLoader.getThroughputChart(request, fieldNames, totalFieldNames, orderVal, TAG, TOTAL_TAG);
            }
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Exporter Conversation Throughput Chart data:", e);
            throw e;
        }
    }

    @Override
    public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {
        try {
            final String columnName = request.getDataType().getColumnName();
            final String[] fieldNames = { columnName + "_src", columnName + "_dst" };
            final String[] totalFieldNames = { columnName };

            if (request.getTrafficType() == TrafficType.INIRES) {
                final int orderVal = TableHeadersResolver.getIniResVolumeOrder(order);
                return iniResLoader.getVolumeChart(request, fieldNames, totalFieldNames, orderVal, TAG, TOTAL_TAG);
            } else {
                // Matches the non-INIRES branch of getVolume: order 0 regardless of input.
                final int orderVal = 0;
                return oneFieldLoader.getVolumeChart(request, fieldNames, totalFieldNames, orderVal, TAG, TOTAL_TAG);
            }

        } catch (NoDataGenericException e) {
            // An empty result is rethrown without logging; only other failures reach the error
            // log.
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Exporter Conversation Volume Chart data:", e);
            throw e;
        }
    }
}
