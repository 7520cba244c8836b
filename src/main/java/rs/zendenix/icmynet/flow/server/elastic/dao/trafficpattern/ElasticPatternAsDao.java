/*
 * Builds lists of Elasticsearch field names for each traffic type and hands them, with a sort
 * index and two index tags, to a TwoFieldsLoader8x, which returns throughput or volume data as a
 * table or as chart buckets. Each of the four public methods reads the traffic type and the
 * data-type column name from the request. It derives the detail fields and the total fields by
 * appending direction and side suffixes to that column name, resolves the sort order through
 * TableHeadersResolver, and delegates to the matching loader method. The only instance state is
 * the loader, which all four methods share and setLoader can replace. Failures other than
 * NoDataGenericException are logged, and every exception is rethrown.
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

public class ElasticPatternAsDao implements ElasticDaoCommon {
    /**
     * Written to only on the error paths; NoDataGenericException never reaches this logger.
     */
    private static Logger logger = LogManager.getLogger(ElasticPatternAsDao.class);

    /**
     * Passed as the detail index tag to every loader call in this class.
     */
    private static final ElasticIndicesTag TAG = ElasticIndicesTag.PATTERN_SUBNET_AS;

    /**
     * Passed next to TAG on every loader call; ElasticPatternConversationDao passes this same
     * total tag.
     */
    private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.PATTERN_SUBNET_TOTAL;

    /**
     * Created at construction, so the field is non-null before setLoader is called; every query
     * method reads this field at call time, so a replacement applies to all later calls.
     */
    private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();

    /**
     * Replaces the default loader for all four query methods; passing null makes later queries
     * throw a NullPointerException, which the general catch logs and rethrows.
     */
    public void setLoader(TwoFieldsLoader8x loader) {
        this.loader = loader;
    }

    /**
     * Returns a throughput table whose detail fields depend on the traffic type, and passes the
     * loader a TableHeadersResolver header constant that matches the case. For a column name c
     * with OUTIN_SRC, the loader receives c_out_src and c_in_src as details and c_out and c_in as
     * totals.
     */
    @Override
    public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {
        try {
            final TrafficType trafficType = request.getTrafficType();
            final String columnName = request.getDataType().getColumnName();
            // Totals cover both directions by default; only the single-direction SRCDST_OUT and
            // SRCDST_IN cases overwrite this array before it is used.
            String[] fieldNamesTotal = {columnName + "_out", columnName + "_in"};

            // A null traffic type makes the switch throw a NullPointerException, which is logged
            // and rethrown below.
            switch (trafficType) {
                case OUTIN_SRC: {
                    // The out/in cases sort with the out/in order mapping; the src/dst cases and
                    // the default case use the src/dst mapping instead.
                    final int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
                    String[] fieldNames = {columnName + "_out_src", columnName + "_in_src"};
                    return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_SRC_THROUGHPUT, TAG, TOTAL_TAG);
                }
                case OUTIN_DST: {
                    final int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
                    String[] fieldNames = {columnName + "_out_dst", columnName + "_in_dst"};
                    return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_DST_THROUGHPUT, TAG, TOTAL_TAG);
                }
                case SRCDST_OUT: {
                    final int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    String[] fieldNames = {columnName + "_out_src", columnName + "_out_dst"};
                    // Both detail fields are outbound here, so the totals narrow to c_out alone
                    // rather than both directions; SRCDST_IN does the same with c_in.
                    fieldNamesTotal = new String[]{columnName + "_out"};
                    return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_OUT_THROUGHPUT, TAG, TOTAL_TAG);
                }
                case SRCDST_IN: {
                    final int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    String[] fieldNames = {columnName + "_in_src", columnName + "_in_dst"};
                    fieldNamesTotal = new String[]{columnName + "_in"};
                    return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_IN_THROUGHPUT, TAG, TOTAL_TAG);
                }
                // Any traffic type not listed above lands here and queries all four direction/side
                // fields against both totals, with the src/dst order and header set.
                default: {
                    final int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    // The field order here is in_src, out_src, in_dst, out_dst, so inbound comes
                    // first, unlike the out-first order of the cases above.
                    String[] fieldNames = {columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst"};
                    return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_THROUGHPUT, TAG, TOTAL_TAG);
                }
            }
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Pattern As Throughput Table data:", e);
            throw e;
        }
    }

    /**
     * Uses the same field, total and order selection as getThroughput, but passes no header
     * constant, and the loader returns date-histogram buckets instead of a table.
     */
    @Override
    public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {
        try {
            final TrafficType trafficType = request.getTrafficType();
            final String columnName = request.getDataType().getColumnName();
            String[] fieldNamesTotal = {columnName + "_out", columnName + "_in"};

            switch (trafficType) {
                case OUTIN_SRC: {
                    final int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
                    String[] fieldNames = {columnName + "_out_src", columnName + "_in_src"};
                    return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                case OUTIN_DST: {
                    final int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
                    String[] fieldNames = {columnName + "_out_dst", columnName + "_in_dst"};
                    return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                case SRCDST_OUT: {
                    final int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    String[] fieldNames = {columnName + "_out_src", columnName + "_out_dst"};
                    // Narrows the totals to the outbound total, matching the two outbound detail
                    // fields, as in the table variant.
                    fieldNamesTotal = new String[]{columnName + "_out"};
                    return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                case SRCDST_IN: {
                    final int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    String[] fieldNames = {columnName + "_in_src", columnName + "_in_dst"};
                    fieldNamesTotal = new String[]{columnName + "_in"};
                    return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                // The fallback again queries all four fields against both totals with the src/dst
                // order.
                default:{
                    final int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    String[] fieldNames = {columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst"};
                    return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
            }
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Pattern As Throughput Chart data:", e);
            throw e;
        }
    }

    /**
     * Mirrors getThroughput but uses getOutInVolumeOrder, getSrcDstVolumeOrder and the _VOLUME
     * header constants. The field name strings are identical, so throughput and volume read the
     * same stored fields.
     */
    @Override
    public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
        try {
            final TrafficType trafficType = request.getTrafficType();
            final String columnName = request.getDataType().getColumnName();
            String[] fieldNamesTotal = {columnName + "_out", columnName + "_in"};

            switch (trafficType) {
                case OUTIN_SRC: {
                    // The volume order mapping is chosen per case just as in the throughput
                    // methods: out/in for OUTIN cases and src/dst otherwise.
                    final int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
                    String[] fieldNames = {columnName + "_out_src", columnName + "_in_src"};
                    return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_SRC_VOLUME, TAG, TOTAL_TAG);
                }
                case OUTIN_DST: {
                    final int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
                    String[] fieldNames = {columnName + "_out_dst", columnName + "_in_dst"};
                    return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_DST_VOLUME, TAG, TOTAL_TAG);
                }
                case SRCDST_OUT: {
                    final int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    String[] fieldNames = {columnName + "_out_src", columnName + "_out_dst"};
                    // Narrows the totals to c_out, since both detail fields are outbound.
                    fieldNamesTotal = new String[]{columnName + "_out"};
                    return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_OUT_VOLUME, TAG, TOTAL_TAG);
                }
                case SRCDST_IN: {
                    final int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    String[] fieldNames = {columnName + "_in_src", columnName + "_in_dst"};
                    fieldNamesTotal = new String[]{columnName + "_in"};
                    return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_IN_VOLUME, TAG, TOTAL_TAG);
                }
                default:{
                    final int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    String[] fieldNames = {columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst"};
                    return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_VOLUME, TAG, TOTAL_TAG);
                }
            }
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Pattern As Volume Table data:", e);
            throw e;
        }
    }

    /**
     * Volume counterpart of getThroughputChart: it uses the volume order mappings, passes no
     * header constant, and returns volume buckets.
     */
    @Override
    public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {
        try {
            final TrafficType trafficType = request.getTrafficType();
            final String columnName = request.getDataType().getColumnName();
            String[] fieldNamesTotal = {columnName + "_out", columnName + "_in"};

            switch (trafficType) {
                case OUTIN_SRC: {
                    final int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
                    String[] fieldNames = {columnName + "_out_src", columnName + "_in_src"};
                    return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                case OUTIN_DST: {
                    final int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
                    String[] fieldNames = {columnName + "_out_dst", columnName + "_in_dst"};
                    return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                case SRCDST_OUT: {
                    final int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    String[] fieldNames = {columnName + "_out_src", columnName + "_out_dst"};
                    // Narrows the totals to the outbound total, as in the other three methods.
                    fieldNamesTotal = new String[]{columnName + "_out"};
                    return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                case SRCDST_IN: {
                    final int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    String[] fieldNames = {columnName + "_in_src", columnName + "_in_dst"};
                    fieldNamesTotal = new String[]{columnName + "_in"};
                    return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
                // The fallback queries all four fields against both totals with the src/dst volume
                // order.
                default:{
                    final int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    String[] fieldNames = {columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst"};
                    return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                }
            }
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            // Logs and rethrows; a NoDataGenericException was already rethrown unlogged by the
            // catch above.
            logger.error("Error while retriving Elastic Pattern As Volume Chart data:", e);
            throw e;
        }
    }
}
