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

/**
 * Dao class responsible for retrieving Qos data for traffic pattern feature. Class implements ElasticDaoCommon interface.
 * Class loads data using loader provided to it. Loader can be injected through setter. If loader is not provided it will use default one.
 */
public class ElasticPatternQosDao implements ElasticDaoCommon {

    private static Logger logger = LogManager.getLogger(ElasticPatternQosDao.class);

    /**
     * Per-group data is read from the PATTERN_SUBNET_QOS indices, while totals come from the
     * PATTERN_SUBNET_TOTAL indices; both tags go to the loader on every call.
     */
    private static final ElasticIndicesTag TAG = ElasticIndicesTag.PATTERN_SUBNET_QOS;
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
     * Returns table data about throughput. Returned object will have two columns (OUT and IN throughput).
     * @param request object that contains request data
     * @param order order by what dataset is ordered
     * @return Guava Table that contains dataset
     * @throws Exception rethrown error from the loader
     */
    @Override
    public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {
        // The two field arrays are built again on each call from the request's data type, so a
        // change of data type between requests is always reflected.
        try{
            // The order resolver is the OUT/IN throughput one, which matches the two columns
            // listed in fieldNames.
            int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
            // Field order is OUT then IN, e.g. a column name "bytes" gives "bytes_out" and
            // "bytes_in"; this order lines up with the OUTIN_THROUGHPUT headers passed to the
            // loader.
            String[] fieldNames = {request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in"};
            // The total fields have the same names as the per-group fields; the two sets differ
            // only in the index tag they are read with.
            String[] fieldNamesTotal = {request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in"};
            return loader.getThroughput(request,fieldNames,fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_THROUGHPUT, TAG, TOTAL_TAG);
        }catch(NoDataGenericException nd){
            throw nd;
        }
        catch (Exception e){
            // Every other exception is logged here and then rethrown unchanged to the caller.
            logger.error("Error while retriving Elastic Pattern Qos Throughput Table data:", e);
            throw e;
        }
    }

    /**
     * Returns chart data about throughput. Returned object will contain two lines (OUT and IN throughput).
     * @param request object that contains request data
     * @param order order by what dataset is ordered
     * @return list of date histogram buckets that contains dataset
     * @throws Exception rethrown error from the loader
     */
    @Override
    public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {
        try{
            // The chart call gets no header set; it is given only the field names, the order value
            // and the two index tags.
            int orderVal = TableHeadersResolver.getOutInThroughputOrder(order);
            String[] fieldNames = {request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in"};
            String[] fieldNamesTotal = {request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in"};
            return loader.getThroughputChart(request,fieldNames,fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
        }catch(NoDataGenericException nd){
            throw nd;
        }
        catch (Exception e){
            logger.error("Error while retriving Elastic Pattern Qos Throughput Chart data:", e);
            throw e;
        }
    }

    /**
     * Returns table data about volume. Returned object will have two columns (OUT and IN volume).
     * @param request object that contains request data
     * @param order order by what dataset is ordered
     * @return Guava Table that contains dataset
     * @throws Exception rethrown error from the loader
     */
    @Override
    public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {
        try{
            // Volume calls use the volume order resolver; using the throughput one here would pass
            // an order value meant for another column set.
            int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
            String[] fieldNames = {request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in"};
            String[] fieldNamesTotal = {request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in"};
            // OUTIN_VOLUME gives the header labels for the two volume columns, in the same OUT, IN
            // order as fieldNames.
            return loader.getVolume(request,fieldNames,fieldNamesTotal, orderVal, TableHeadersResolver.OUTIN_VOLUME, TAG, TOTAL_TAG);
        }catch(NoDataGenericException nd){
            throw nd;
        }
        catch (Exception e){
            logger.error("Error while retriving Elastic Pattern Qos Volum Table data:", e);
            throw e;
        }
    }

    /**
     * Returns chart data about volume. Returned object will contain two lines (OUT and IN volume).
     * @param request object that contains request data
     * @param order order by what dataset is ordered
     * @return list of volume buckets that contains dataset
     * @throws Exception rethrown error from the loader
     */
    @Override
    public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {
        try{
            int orderVal = TableHeadersResolver.getOutInVolumeOrder(order);
            String[] fieldNames = {request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in"};
            String[] fieldNamesTotal = {request.getDataType().getColumnName() + "_out", request.getDataType().getColumnName() + "_in"};
            return loader.getVolumeChart(request,fieldNames,fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
        }catch(NoDataGenericException nd){
            throw nd;
        }
        catch (Exception e){
            logger.error("Error while retriving Elastic Pattern Qos Volum Chart data:", e);
            throw e;
        }
    }

}
