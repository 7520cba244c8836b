/*
 * Serves interface-conversation throughput and volume data, both as tables and as time charts. It
 * turns the request's traffic type and data column into lists of field names and hands them to one
 * of two loaders. Each of the four methods follows the same path: read the traffic type and column
 * name, get an order value from TableHeadersResolver, build the direction fields and the total
 * fields, then call the loader with the conversation index tag and the interface-total index tag.
 * The loader's result is returned unchanged. NoDataGenericException passes through without
 * logging, while any other failure is logged and rethrown.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.exporterinterface;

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
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x.TwoFieldsLoader8x;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.helpers.TableHeadersResolver;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

/**
 * The two loader fields are the only mutable state. Each call reads just one of them, chosen by
 * the request's traffic type.
 */
public class ElasticInterfaceConversationDao implements ElasticDaoCommon {
    private static Logger logger = LogManager.getLogger(ElasticInterfaceConversationDao.class);
    /**
     * TAG selects the conversation index. TOTAL_TAG selects the interface-total index, the same
     * tag the host DAO passes.
     */
    private static final ElasticIndicesTag TAG = ElasticIndicesTag.EXPORTER_INTERFACE_CONVERSATION;
    private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.EXPORTER_INTERFACE_TOTAL;
    /**
     * Default loaders are created per instance. INIRES requests go to iniResLoader, and every
     * other traffic type goes to this loader.
     */
    private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();
    private IniResLoader8x iniResLoader = new IniResLoader8x();

    /**
     * Replaces the loader used by all later non-INIRES calls on this instance. If it is set to
     * null, those calls throw NullPointerException, which the generic catch logs and rethrows.
     */
    public void setLoader(TwoFieldsLoader8x loader) {
        this.loader = loader;
    }

    /**
     * Replaces the loader used by all later INIRES calls. A null value fails in the same
     * logged-and-rethrown way as setLoader.
     */
    public void setIniResLoader(IniResLoader8x loader) {
        this.iniResLoader = loader;
    }

    @Override
    public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {
        try {
            // A null traffic type makes the switch throw NullPointerException, which lands in the
            // generic catch, is logged and is rethrown.
            TrafficType trafficType = request.getTrafficType();
            String columnName = request.getDataType().getColumnName();
            Table<String, TableHeaders, Double> tableData;
            // Arrow cases never fall through, and because a default branch exists, tableData is
            // always assigned before the return.
            switch (trafficType) {
                // INIRES lists incoming fields before outgoing ones and uses _init and _resp
                // totals. With a column name of bytes, the fields are bytes_src_in, bytes_dst_in,
                // bytes_src_out and bytes_dst_out, and the totals are bytes_init and bytes_resp.
                case INIRES -> {
                    int orderVal = TableHeadersResolver.getIniResThroughputOrder(order);
                    String[] fieldNames = new String[]{columnName + "_src_in", columnName + "_dst_in", columnName + "_src_out", columnName + "_dst_out"};
                    String[] fieldNamesTotal = new String[]{columnName + "_init", columnName + "_resp"};
                    tableData = iniResLoader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.INIRES_THROUGHPUT, TAG, TOTAL_TAG);
                }
                // Every traffic type other than INIRES takes this branch, with outgoing fields
                // first and _out/_in totals. For example, bytes gives bytes_src_out,
                // bytes_dst_out, bytes_src_in and bytes_dst_in, with totals bytes_out and
                // bytes_in.
                default -> {
                    int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
                    String[] fieldNames = new String[]{columnName + "_src_out", columnName + "_dst_out", columnName + "_src_in", columnName + "_dst_in"};
                    String[] fieldNamesTotal = new String[]{columnName + "_out", columnName + "_in"};
                    tableData = loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_THROUGHPUT, TAG, TOTAL_TAG);
                }
            }
            return tableData;
        } catch (NoDataGenericException e) {
            // A no-data result reaches the caller without an error log entry.
            throw e;
        } catch (Exception e) {
            // Other failures are logged with their stack trace and then rethrown unchanged, so
            // callers still see the original exception type.
            logger.error("Error while retriving Elastic Interface Conversation Throughput Table data:", e);
            throw e;
        }
    }

    @Override
    public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {
        try {
            TrafficType trafficType = request.getTrafficType();
            String columnName = request.getDataType().getColumnName();
            List<NetflowExporterDateHistogramBucket> chartData;
            switch (trafficType) {
                case INIRES -> {
                    int orderVal = TableHeadersResolver.getIniResThroughputOrder(order);
                    String[] fieldNames = new String[]{columnName + "_src_in", columnName + "_dst_in", columnName + "_src_out", columnName + "_dst_out"};
                    String[] fieldNamesTotal = new String[]{columnName + "_init", columnName + "_resp"};
                    chartData = iniResLoader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                default -> {
                    int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
                    String[] fieldNames = new String[]{columnName + "_src_out", columnName + "_dst_out", columnName + "_src_in", columnName + "_dst_in"};
                    String[] fieldNamesTotal = new String[]{columnName + "_out", columnName + "_in"};
                    chartData = loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
            }
            return chartData;
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Interface Conversation Throughput Chart data:", e);
            throw e;
        }
    }

    @Override
    public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
        try {
            TrafficType trafficType = request.getTrafficType();
            String columnName = request.getDataType().getColumnName();
            Table<String, TableHeaders, Double> tableData;
            switch (trafficType) {
                case INIRES -> {
                    // The order value depends on both the requested order and the traffic type,
                    // because INIRES and out/in orders are resolved separately.
                    int orderVal = TableHeadersResolver.getIniResVolumeOrder(order);
                    String[] fieldNames = new String[]{columnName + "_src_in", columnName + "_dst_in", columnName + "_src_out", columnName + "_dst_out"};
                    String[] fieldNamesTotal = new String[]{columnName + "_init", columnName + "_resp"};
                    tableData = iniResLoader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.INIRES_VOLUME, TAG, TOTAL_TAG);
                }
                default -> {
                    int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
                    String[] fieldNames = new String[]{columnName + "_src_out", columnName + "_dst_out", columnName + "_src_in", columnName + "_dst_in"};
                    String[] fieldNamesTotal = new String[]{columnName + "_out", columnName + "_in"};
                    tableData = loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_VOLUME, TAG, TOTAL_TAG);
                }
            }

            return tableData;
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Interface Conversation Volume Table data:", e);
            throw e;
        }
    }

    @Override
    public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {
        try {
            TrafficType trafficType = request.getTrafficType();
            String columnName = request.getDataType().getColumnName();
            List<NetflowExporterVolumeBucket> chartData;
            switch (trafficType) {
                case INIRES -> {
                    int orderVal = TableHeadersResolver.getIniResVolumeOrder(order);
                    String[] fieldNames = new String[]{columnName + "_src_in", columnName + "_dst_in", columnName + "_src_out", columnName + "_dst_out"};
                    String[] fieldNamesTotal = new String[]{columnName + "_init", columnName + "_resp"};
                    chartData = iniResLoader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                default -> {
                    int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
                    String[] fieldNames = new String[]{columnName + "_src_out", columnName + "_dst_out", columnName + "_src_in", columnName + "_dst_in"};
                    String[] fieldNamesTotal = new String[]{columnName + "_out", columnName + "_in"};
                    chartData = loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
            }
            return chartData;
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Interface Conversation Volume Chart data:", e);
            throw e;
        }
    }
}
