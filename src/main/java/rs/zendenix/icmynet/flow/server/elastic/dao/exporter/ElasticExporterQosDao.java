/*
 * Serves QoS breakdowns of exporter traffic as tables and charts by handing a OneFieldLoader8x the
 * request's data-type column name. The name is passed together with the EXPORTER_DEVICE_QOS tag
 * for rows and the EXPORTER_DEVICE_TOTAL tag for totals. The same unsuffixed name fills both the
 * detail and the total field arrays. Only the two throughput methods consult the order argument;
 * the volume table and chart pass order index 0. Exceptions other than NoDataGenericException are
 * logged with a method-specific message before being rethrown unchanged.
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
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x.OneFieldLoader8x;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.helpers.TableHeadersResolver;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

public class ElasticExporterQosDao implements ElasticDaoCommon{

    private static Logger logger = LogManager.getLogger(ElasticExporterQosDao.class);

    /**
     * Tag for the QoS rows; TOTAL_TAG below supplies the device totals that each query is paired
     * with.
     */
    private static final ElasticIndicesTag TAG = ElasticIndicesTag.EXPORTER_DEVICE_QOS;
    private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.EXPORTER_DEVICE_TOTAL;

    /**
     * Shared by all four methods; replacing it through setLoader redirects every subsequent query.
     */
    private OneFieldLoader8x loader = new OneFieldLoader8x();

    public void setLoader(OneFieldLoader8x loader) {
        this.loader = loader;
    }


    @Override
    public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {

        try{

            // Converts the order argument using the total-throughput layout, consistent with the
            // TOTAL_THROUGHPUT header set below.
            int orderVal = TableHeadersResolver.getTotalThroughputOrder(order);
            String[] fieldNames = {request.getDataType().getColumnName()};
            String[] fieldNamesTotal = {request.getDataType().getColumnName()};

            return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.TOTAL_THROUGHPUT, TAG, TOTAL_TAG);
        }catch (NoDataGenericException e){
            // Passed up as is, skipping the error log that other failures get.
            throw e;
        }catch(Exception e){
            logger.error("Error while retriving Elastic Qos Throughput Table data:", e);
            throw e;
        }
    }

    @Override
    public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {

        try{

            // Not derived from order: whatever sort the caller asks for, volume data is requested
            // with index 0.
            int orderVal = 0;

            String[] fieldNames = {request.getDataType().getColumnName()};
            String[] fieldNamesTotal = {request.getDataType().getColumnName()};

            // Volume tables use TOTAL_VOLUME headers, the same set the protocol DAO uses.
            return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.TOTAL_VOLUME, TAG, TOTAL_TAG);
        }catch (NoDataGenericException e){
            throw e;

        }catch (Exception e){

            logger.error("Error while retriving Elastic Qos Volume Table data", e);
            throw e;
        }
    }

    @Override
    public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {

        try{

            // Matches getThroughput, so the chart receives the same resolved index as the table.
            int orderVal = TableHeadersResolver.getTotalThroughputOrder(order);
            String[] fieldNames = {request.getDataType().getColumnName()};
            String[] fieldNamesTotal = {request.getDataType().getColumnName()};

            return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
        }catch (NoDataGenericException e){
            throw e;
        }catch(Exception e){

            logger.error("Error while retriving Elastic Qos Throughput Chart data", e);
            throw e;
        }
    }

    @Override
    public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {

        try{

            // Fixed at 0, as in getVolume, so the volume chart and table stay consistent.
            int orderVal = 0;
            String[] fieldNames = {request.getDataType().getColumnName()};
            String[] fieldNamesTotal = {request.getDataType().getColumnName()};

            return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
        }catch (NoDataGenericException e){
            throw e;
        }catch (Exception e){

            logger.error("Error while retriving Elastic Qos Volume Chart data", e);
            throw e;
        }
    }
}
