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

/**
 * Dao class responsible for retrieving Service data for traffic pattern feature. Class implements ElasticDaoCommon interface.
 * Class loads data using loader provided to it. Loader can be injected through setter. If loader is not provided it will use default one.
 */
public class ElasticPatternServiceDao implements ElasticDaoCommon {

    private static Logger logger = LogManager.getLogger(ElasticPatternServiceDao.class);

    /**
     * Per-group service data is read from PATTERN_SUBNET_SERVICE indices, while totals share the
     * PATTERN_SUBNET_TOTAL indices that the QoS DAO also uses.
     */
    private static final ElasticIndicesTag TAG = ElasticIndicesTag.PATTERN_SUBNET_SERVICE;
    private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.PATTERN_SUBNET_TOTAL;

    /**
     * Each instance starts with its own default loader, so calling setLoader is optional; passing
     * null there would make every later call fail with a NullPointerException.
     */
    private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();

    /**
     * If custom loader has to be injected it can be done with this setter. If not default loader will be used.
     * @param loader custom loader
     */
    public void setLoader(TwoFieldsLoader8x loader){
        this.loader = loader;
    }

    /**
     * Returns a table data about throughput. Returned object will have columns per throughput values.
     * Throughput values depend on filter provided (traffic type). For filter OUTIN_SRC there would be OUT_SRC and IN_SRC throughput columns.
     * @param request object that contains request data
     * @param order order by what dataset is ordered
     * @return Guava Table that contains dataset
     * @throws Exception rethrown error from the loader
     */
    @Override
    public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {
        try{
            // A null traffic type makes the switch throw a NullPointerException, which is logged
            // and rethrown by the generic catch below.
            TrafficType trafficType = request.getTrafficType();
            int orderVal;
            String columnName = request.getDataType().getColumnName();
            String[] fieldNames;
            // Both OUT and IN totals are the default; only the single-direction cases SRCDST_OUT
            // and SRCDST_IN replace this with one total field.
            String[] fieldNamesTotal = {columnName + "_out", columnName + "_in"};
            // Each case picks the order resolver to match its header layout: OUT/IN layouts use
            // getOutInThroughputOrder, and SRC/DST layouts use getSrcDstThroughputOrder.
            switch(trafficType){
                case OUTIN_SRC:
                    orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
                    // Field order must match the header constant passed with it, e.g.
                    // "bytes_out_src" then "bytes_in_src" for OUTIN_SRC_THROUGHPUT.
                    fieldNames = new String[] {columnName + "_out_src", columnName + "_in_src"};
                    return loader.getThroughput(request,fieldNames,fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_SRC_THROUGHPUT, TAG, TOTAL_TAG);
                case OUTIN_DST:
                    orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
                    fieldNames = new String[] {columnName + "_out_dst", columnName + "_in_dst"};
                    return loader.getThroughput(request,fieldNames,fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_DST_THROUGHPUT, TAG, TOTAL_TAG);
                case SRCDST_OUT:
                    orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    fieldNames = new String[] {columnName + "_out_src", columnName + "_out_dst"};
                    // Only one direction is shown here, so only that direction's total is
                    // requested, e.g. "bytes_out".
                    fieldNamesTotal = new String[] {columnName + "_out"};
                    return loader.getThroughput(request,fieldNames,fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_OUT_THROUGHPUT, TAG, TOTAL_TAG);
                case SRCDST_IN:
                    orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    fieldNames = new String[] {columnName + "_in_src", columnName + "_in_dst"};
                    fieldNamesTotal = new String[] {columnName + "_in"};
                    return loader.getThroughput(request,fieldNames,fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_IN_THROUGHPUT, TAG, TOTAL_TAG);
                case OUTIN:
                    orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
                    // This case requests four fields in the order out_src, out_dst, in_src,
                    // in_dst, yet it uses the two-direction OUTIN_THROUGHPUT headers together with
                    // the OUT/IN order resolver.
                    fieldNames = new String[] {columnName + "_out_src", columnName + "_out_dst", columnName + "_in_src", columnName + "_in_dst"};
                    return loader.getThroughput(request,fieldNames,fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_THROUGHPUT, TAG, TOTAL_TAG);
                // Every traffic type not listed above, including any value added later, falls
                // through to this four-field SRC/DST layout with both totals.
                default:
                    orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    // The order here is in_src, out_src, in_dst, out_dst, which is grouped by
                    // source and then destination, unlike the OUTIN case.
                    fieldNames = new String[] {columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst"};
                    return loader.getThroughput(request,fieldNames,fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_THROUGHPUT, TAG, TOTAL_TAG);
            }

        }catch(NoDataGenericException nd){
            throw nd;
        }
        catch (Exception e){
            logger.error("Error while retriving Elastic Pattern Service Throughput Table data:", e);
            throw e;
        }
    }

    /**
     * Returns chart data about throughput. Returned object will contain lines per parameters selected by filter.
     * Parameters depend on filter provided (traffic type). For filter OUTIN_SRC there would be OUT_SRC and IN_SRC throughput lines.
     * @param request object that contains request data
     * @param order order by what dataset is ordered
     * @return list of date histogram buckets that contains dataset
     * @throws Exception rethrown error from the loader
     */
    @Override
    public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {
        try{
            TrafficType trafficType = request.getTrafficType();
            int orderVal;
            String columnName = request.getDataType().getColumnName();
            String[] fieldNames;
            String[] fieldNamesTotal = {columnName + "_out", columnName + "_in"};
            // This uses the same case-to-field mapping as getThroughput; when a case changes, the
            // table and chart methods must be kept in step by hand.
            switch(trafficType){
                case OUTIN_SRC:
                    orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
                    fieldNames = new String[] {columnName + "_out_src", columnName + "_in_src"};
                    // The chart loader takes no header constant, so only the field order decides
                    // how the lines are arranged.
                    return loader.getThroughputChart(request,fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                case OUTIN_DST:
                    orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
                    fieldNames = new String[] {columnName + "_out_dst", columnName + "_in_dst"};
                    return loader.getThroughputChart(request,fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                case SRCDST_OUT:
                    orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    fieldNames = new String[] {columnName + "_out_src", columnName + "_out_dst"};
                    fieldNamesTotal = new String[] {columnName + "_out"};
                    return loader.getThroughputChart(request,fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                case SRCDST_IN:
                    orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    fieldNames = new String[] {columnName + "_in_src", columnName + "_in_dst"};
                    fieldNamesTotal = new String[] {columnName + "_in"};
                    return loader.getThroughputChart(request,fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                case OUTIN:
                    orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
                    fieldNames = new String[] {columnName + "_out_src", columnName + "_out_dst", columnName + "_in_src", columnName + "_in_dst"};
                    return loader.getThroughputChart(request,fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                default:
                    orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);
                    fieldNames = new String[] {columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst"};
                    return loader.getThroughputChart(request,fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
            }
        }catch(NoDataGenericException nd){
            throw nd;
        }
        catch (Exception e){
            logger.error("Error while retriving Elastic Pattern Service Throughput Chart data:", e);
            throw e;
        }
    }

    /**
     * Returns a table data about volume. Returned object will have columns per volume values.
     * Volume values depend on filter provided (traffic type). For filter OUTIN_SRC there would be OUT_SRC and IN_SRC volume columns.
     * @param request object that contains request data
     * @param order order by what dataset is ordered
     * @return Guava Table that contains dataset
     * @throws Exception rethrown error from the loader
     */
    @Override
    public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
        try{
            TrafficType trafficType = request.getTrafficType();
            int orderVal;
            String[] fieldNames;
            String columnName = request.getDataType().getColumnName();
            String[] fieldNamesTotal = {columnName + "_out", columnName + "_in"};
            // This mirrors the throughput switch, but with the volume order resolvers and the
            // *_VOLUME header constants.
            switch(trafficType){
                case OUTIN_SRC:
                    orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
                    fieldNames = new String[] {columnName + "_out_src", columnName + "_in_src"};
                    return loader.getVolume(request,fieldNames,fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_SRC_VOLUME, TAG, TOTAL_TAG);
                case OUTIN_DST:
                    orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
                    fieldNames = new String[] {columnName + "_out_dst", columnName + "_in_dst"};
                    return loader.getVolume(request,fieldNames,fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_DST_VOLUME, TAG, TOTAL_TAG);
                case SRCDST_OUT:
                    orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    fieldNames = new String[] {columnName + "_out_src", columnName + "_out_dst"};
                    // A single-direction total is used here, matching SRCDST_OUT_VOLUME, which
                    // covers only outbound source and destination.
                    fieldNamesTotal = new String[] {columnName + "_out"};
                    return loader.getVolume(request,fieldNames,fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_OUT_VOLUME, TAG, TOTAL_TAG);
                case SRCDST_IN:
                    orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    fieldNames = new String[] {columnName + "_in_src", columnName + "_in_dst"};
                    fieldNamesTotal = new String[] {columnName + "_in"};
                    return loader.getVolume(request,fieldNames,fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_IN_VOLUME, TAG, TOTAL_TAG);
                case OUTIN:
                    orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
                    fieldNames = new String[] {columnName + "_out_src", columnName + "_out_dst", columnName + "_in_src", columnName + "_in_dst"};
                    return loader.getVolume(request,fieldNames,fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_VOLUME, TAG, TOTAL_TAG);
                // Any unlisted traffic type falls back to the full four-field SRC/DST volume
                // layout.
                default:
                    orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    fieldNames = new String[] {columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst"};
                    return loader.getVolume(request,fieldNames,fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_VOLUME, TAG, TOTAL_TAG);
            }

        }catch(NoDataGenericException nd){
            throw nd;
        }
        catch (Exception e){
            logger.error("Error while retriving Elastic Pattern Service Volume Table data:", e);
            throw e;
        }
    }

    /**
     * Returns chart data about volume. Returned object will contain lines per volume values.
     * Volume values depend on filter provided (traffic type). For filter OUTIN_SRC there would be OUT_SRC and IN_SRC volume lines.
     * @param request object that contains request data
     * @param order order by what dataset is ordered
     * @return list of volume buckets that contains dataset
     * @throws Exception rethrown error from the loader
     */
    @Override
    public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {
        try{
            TrafficType trafficType = request.getTrafficType();
            int orderVal;
            String columnName = request.getDataType().getColumnName();
            String[] fieldNames;
            String[] fieldNamesTotal = {columnName + "_out", columnName + "_in"};
            // This keeps the same case mapping as getVolume, so that volume charts and tables show
            // the same fields for a given traffic type.
            switch(trafficType){
                case OUTIN_SRC:
                    orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
                    fieldNames = new String[] {columnName + "_out_src", columnName + "_in_src"};
                    return loader.getVolumeChart(request,fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                case OUTIN_DST:
                    orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
                    fieldNames = new String[] {columnName + "_out_dst", columnName + "_in_dst"};
                    return loader.getVolumeChart(request,fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                case SRCDST_OUT:
                    orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    fieldNames = new String[] {columnName + "_out_src", columnName + "_out_dst"};
                    fieldNamesTotal = new String[] {columnName + "_out"};
                    return loader.getVolumeChart(request,fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                case SRCDST_IN:
                    orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    fieldNames = new String[] {columnName + "_in_src", columnName + "_in_dst"};
                    fieldNamesTotal = new String[] {columnName + "_in"};
                    return loader.getVolumeChart(request,fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                case OUTIN:
                    orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
                    fieldNames = new String[] {columnName + "_out_src", columnName + "_out_dst", columnName + "_in_src", columnName + "_in_dst"};
                    return loader.getVolumeChart(request,fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
                default:
                    orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
                    fieldNames = new String[] {columnName + "_in_src", columnName + "_out_src", columnName + "_in_dst", columnName + "_out_dst"};
                    return loader.getVolumeChart(request,fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
            }
        }catch(NoDataGenericException nd){
            throw nd;
        }
        catch (Exception e){
            // Every error other than NoDataGenericException is logged with the stack trace and
            // rethrown unchanged.
            logger.error("Error while retriving Elastic Pattern Service Volume Chart data:", e);
            throw e;
        }
    }

}
