/*
 * Serves interface-host throughput and volume data, as tables and as time charts, all through a
 * single TwoFieldsLoader8x. Each method reads the request's traffic type and data column and
 * starts from _out/_in total field names. It then picks direction fields and an order value for
 * the traffic type and calls the loader with the host index tag and the interface-total index tag.
 * OUTIN_SRC and OUTIN_DST keep both totals, SRCDST_OUT and SRCDST_IN narrow the totals to one
 * field, and any other traffic type uses all four direction/endpoint fields.
 * NoDataGenericException is passed on as is; other failures are logged and rethrown.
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
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x.TwoFieldsLoader8x;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.helpers.TableHeadersResolver;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

/**
 * The four public methods repeat the same branch layout but share no helper. The fields chosen for
 * a traffic type therefore have to be edited in each method separately to stay consistent.
 */
public class ElasticInterfaceHostDao implements ElasticDaoCommon {
    private static Logger logger = LogManager.getLogger(ElasticInterfaceHostDao.class);
    /**
     * TAG selects the host index. TOTAL_TAG selects the interface-total index, the same one the
     * conversation DAO passes.
     */
    private static final ElasticIndicesTag TAG = ElasticIndicesTag.EXPORTER_INTERFACE_HOST;
    private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.EXPORTER_INTERFACE_TOTAL;
    /**
     * Created per instance. Every traffic type, including the default branch, goes through this
     * one loader.
     */
    private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();

    /**
     * Replaces the loader for all later calls on this instance. If it is set to null, each call
     * throws NullPointerException, which the generic catch logs and rethrows.
     */
    public void setLoader(TwoFieldsLoader8x loader) {
        this.loader = loader;
    }

    @Override
    public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {
        try {
            TrafficType trafficType = request.getTrafficType();
            String columnName = request.getDataType().getColumnName();
            // These are the starting totals for the OUTIN and default branches. The SRCDST_OUT and
            // SRCDST_IN branches overwrite the variable with a one-element array, so it cannot be
            // final.
            String[] fieldNamesTotal = new String[]{columnName + "_out", columnName + "_in"};
            Table<String, TableHeaders, Double> tableData;
            // A null traffic type makes this switch throw NullPointerException, which the generic
            // catch logs and rethrows.
            switch (trafficType) {
                // OUTIN_SRC uses the _src fields with outgoing first. With a column name of bytes,
                // the fields are bytes_out_src and bytes_in_src, and the totals stay bytes_out and
                // bytes_in.
                case OUTIN_SRC -> {
                    int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
                    String[] fieldNames = new String[]{columnName + "_out_src", columnName + "_in_src"};
                    tableData = loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_SRC_THROUGHPUT, TAG, TOTAL_TAG);
                }
                // OUTIN_DST mirrors OUTIN_SRC with the _dst fields and the same out/in order
                // resolver.
                case OUTIN_DST -> {
                    int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
                    String[] fieldNames = new String[]{columnName + "_out_dst", columnName + "_in_dst"};
                    tableData = loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_DST_THROUGHPUT, TAG, TOTAL_TAG);
                }
                // SRCDST_OUT keeps only outgoing fields, _src before _dst, and switches to the
                // src/dst order resolver. Its totals shrink to the single _out field, for example
                // bytes_out.
                case SRCDST_OUT -> {
                    int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    String[] fieldNames = new String[]{columnName + "_out_src", columnName + "_out_dst"};
                    fieldNamesTotal = new String[]{columnName + "_out"};
                    tableData = loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_OUT_THROUGHPUT, TAG, TOTAL_TAG);
                }
                // SRCDST_IN is the incoming counterpart: for bytes, it uses bytes_in_src and
                // bytes_in_dst with the single total bytes_in.
                case SRCDST_IN -> {
                    int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    String[] fieldNames = new String[]{columnName + "_in_src", columnName + "_in_dst"};
                    fieldNamesTotal = new String[]{columnName + "_in"};
                    tableData = loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_IN_THROUGHPUT, TAG, TOTAL_TAG);
                }
                // Any other traffic type lands here. It uses all four fields grouped by endpoint
                // (_in_src, _out_src, _in_dst, _out_dst), the unchanged _out/_in totals, the
                // src/dst order resolver and the SRCDST_THROUGHPUT header set.
                default -> {
                    int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    String[] fieldNames = new String[]{columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst"};
                    tableData = loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_THROUGHPUT, TAG, TOTAL_TAG);
                }
            }
            return tableData;
        } catch (NoDataGenericException e) {
            // A no-data result passes through without logging.
            throw e;
        } catch (Exception e) {
            // Other failures are logged with the stack trace and rethrown as the same exception
            // object.
            logger.error("Error while retriving Elastic Interface Host Throughput Table data:", e);
            throw e;
        }
    }

    @Override
    public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {
        try {
            TrafficType trafficType = request.getTrafficType();
            String columnName = request.getDataType().getColumnName();
            List<NetflowExporterDateHistogramBucket> chartData;
            String[] fieldNamesTotal = new String[]{columnName + "_out", columnName + "_in"};
            switch (trafficType) {
                case OUTIN_SRC -> {
                    int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
                    String[] fieldNames = new String[]{columnName + "_out_src", columnName + "_in_src"};
                    chartData = loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                case OUTIN_DST -> {
                    int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
                    String[] fieldNames = new String[]{columnName + "_out_dst", columnName + "_in_dst"};
                    chartData = loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }

                // As in the table method, the outgoing-only case replaces the two totals with just
                // the _out field.
                case SRCDST_OUT -> {
                    int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    String[] fieldNames = new String[]{columnName + "_out_src", columnName + "_out_dst"};
                    fieldNamesTotal = new String[]{columnName + "_out"};
                    chartData = loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                case SRCDST_IN -> {
                    int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    String[] fieldNames = new String[]{columnName + "_in_src", columnName + "_in_dst"};
                    fieldNamesTotal = new String[]{columnName + "_in"};
                    chartData = loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                // The default branch keeps the two-element _out/_in totals while using the src/dst
                // order value.
                default -> {
                    int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    String[] fieldNames = new String[]{columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst"};
                    chartData = loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
            }
            return chartData;
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Interface Host Throughput Chart data:", e);
            throw e;
        }
    }

    @Override
    public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
        try {
            TrafficType trafficType = request.getTrafficType();
            String columnName = request.getDataType().getColumnName();
            String[] fieldNamesTotal = new String[]{columnName + "_out", columnName + "_in"};
            Table<String, TableHeaders, Double> tableData;
            switch (trafficType) {
                case OUTIN_SRC -> {
                    int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
                    String[] fieldNames = new String[]{columnName + "_out_src", columnName + "_in_src"};
                    tableData = loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_SRC_VOLUME, TAG, TOTAL_TAG);
                }
                case OUTIN_DST -> {
                    int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
                    String[] fieldNames = new String[]{columnName + "_out_dst", columnName + "_in_dst"};
                    tableData = loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_DST_VOLUME, TAG, TOTAL_TAG);
                }
                // SRCDST_OUT and SRCDST_IN narrow the totals exactly as in the throughput methods,
                // here ordered through getSrcDstVolumeOrder.
                case SRCDST_OUT -> {
                    int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    String[] fieldNames = new String[]{columnName + "_out_src", columnName + "_out_dst"};
                    fieldNamesTotal = new String[]{columnName + "_out"};
                    tableData = loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_OUT_VOLUME, TAG, TOTAL_TAG);
                }
                case SRCDST_IN -> {
                    int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    String[] fieldNames = new String[]{columnName + "_in_src", columnName + "_in_dst"};
                    fieldNamesTotal = new String[]{columnName + "_in"};
                    tableData = loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_IN_VOLUME, TAG, TOTAL_TAG);
                }
                // Any unmatched traffic type gets the four-field endpoint grouping, the _out/_in
                // totals and the SRCDST_VOLUME header set.
                default -> {
                    int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    String[] fieldNames = new String[]{columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst"};
                    tableData = loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_VOLUME, TAG, TOTAL_TAG);
                }
            }
            return tableData;
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Interface Host Volume Table data:", e);
            throw e;
        }
    }

    @Override
    public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {
        try {
            TrafficType trafficType = request.getTrafficType();
            String columnName = request.getDataType().getColumnName();
            List<NetflowExporterVolumeBucket> chartData;
            String[] fieldNamesTotal = new String[]{columnName + "_out", columnName + "_in"};
            switch (trafficType) {
                case OUTIN_SRC -> {
                    int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
                    String[] fieldNames = new String[]{columnName + "_out_src", columnName + "_in_src"};
                    chartData = loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                case OUTIN_DST -> {
                    int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
                    String[] fieldNames = new String[]{columnName + "_out_dst", columnName + "_in_dst"};
                    chartData = loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                case SRCDST_OUT -> {
                    int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    String[] fieldNames = new String[]{columnName + "_out_src", columnName + "_out_dst"};
                    // Outgoing-only charts total only the _out field. For bytes, that is
                    // bytes_out.
                    fieldNamesTotal = new String[]{columnName + "_out"};
                    chartData = loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                case SRCDST_IN -> {
                    int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    String[] fieldNames = new String[]{columnName + "_in_src", columnName + "_in_dst"};
                    // Incoming-only charts total only the _in field. For bytes, that is bytes_in.
                    fieldNamesTotal = new String[]{columnName + "_in"};
                    chartData = loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                // Unmatched traffic types chart all four endpoint fields against both totals.
                default -> {
                    int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    String[] fieldNames = new String[]{columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst"};
                    chartData = loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
            }
            return chartData;
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            // Non-empty failures are logged and rethrown so the caller's handling still sees the
            // original exception.
            logger.error("Error while retriving Elastic Interface Host Volume Chart data:", e);
            throw e;
        }
    }
}
