/*
 * Serves conversation traffic-pattern queries by giving a TwoFieldsLoader8x one fixed set of four
 * detail fields and two totals, whatever the request's traffic type is. Each method derives the
 * field names from the request's data-type column name, resolves an out/in sort order through
 * TableHeadersResolver and delegates; the table methods also pass an out/in header constant. The
 * loader field is the only instance state and can be replaced through setTotalLoader. Errors other
 * than NoDataGenericException are logged before being rethrown.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.trafficpattern;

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

public class ElasticPatternConversationDao implements ElasticDaoCommon {
    private static final ElasticIndicesTag TAG = ElasticIndicesTag.PATTERN_SUBNET_CONVERSATION;
    private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.PATTERN_SUBNET_TOTAL;
    private static Logger logger = LogManager.getLogger(ElasticPatternConversationDao.class);

    /**
     * Created at construction so queries work before setTotalLoader is called; this single loader
     * serves both the detail fields and the totals.
     */
    private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();

    /**
     * Replaces the only loader that all four methods use, whatever the setter's name suggests.
     */
    public void setTotalLoader(TwoFieldsLoader8x loader) {
        this.loader = loader;
    }

    /**
     * Never reads the request's traffic type, so every traffic type gets the same out/in query.
     * For a column name c, the details are c_src_out, c_dst_out, c_src_in and c_dst_in, and the
     * totals are c_out and c_in.
     */
    @Override
    public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {
        try {
            final String columnName = request.getDataType().getColumnName();
            final int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
            // These suffixes put the side before the direction (_src_out), the reverse of the
            // _out_src form that ElasticPatternAsDao builds.
            String[] fieldNames = {columnName + "_src_out", columnName + "_dst_out", columnName + "_src_in", columnName + "_dst_in"};
            String[] fieldNamesTotal = {columnName + "_out", columnName + "_in"};

            return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_THROUGHPUT, TAG, TOTAL_TAG);
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Pattern Conversation Throughput Table data:", e);
            throw e;
        }
    }

    /**
     * Uses the same fields and out/in throughput order as getThroughput, with no header constant,
     * and returns date-histogram buckets.
     */
    @Override
    public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {
        try {
            final String columnName = request.getDataType().getColumnName();
            final int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
            String[] fieldNames = {columnName + "_src_out", columnName + "_dst_out", columnName + "_src_in", columnName + "_dst_in"};
            String[] fieldNamesTotal = {columnName + "_out", columnName + "_in"};
            return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Pattern Conversation Throughput Chart data:", e);
            throw e;
        }
    }

    /**
     * Uses the same four fields as the throughput methods, with the out/in volume order and the
     * OUTIN_VOLUME header constant.
     */
    @Override
    public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
        try {
            final String columnName = request.getDataType().getColumnName();
            final int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
            String[] fieldNames = {columnName + "_src_out", columnName + "_dst_out", columnName + "_src_in", columnName + "_dst_in"};
            String[] fieldNamesTotal = {columnName + "_out", columnName + "_in"};
            return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_VOLUME, TAG, TOTAL_TAG);
        } catch (NoDataGenericException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Pattern Conversation Volume Table data:", e);
            throw e;
        }
    }

    /**
     * Uses the volume order and no header constant, and returns volume buckets.
     */
    @Override
    public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {
        try {
            final String columnName = request.getDataType().getColumnName();
            final int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
            String[] fieldNames = {columnName + "_src_out", columnName + "_dst_out", columnName + "_src_in", columnName + "_dst_in"};
            String[] fieldNamesTotal = {columnName + "_out", columnName + "_in"};
            return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
        } catch (NoDataGenericException e) {
            // Rethrown unlogged so a no-data result does not produce an error-log entry; this
            // catch must precede the general Exception catch.
            throw e;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Pattern Conversation Volume Chart data:", e);
            throw e;
        }
    }
}
