/*
 * Serves per-service exporter traffic as tables and charts through a TwoFieldsLoader8x, pairing
 * EXPORTER_DEVICE_SERVICE rows with EXPORTER_DEVICE_TOTAL totals. Each method splits the request's
 * data-type column name into source and destination fields and keeps the bare name as the total
 * field. It resolves the order argument with the source/destination layout, volume or throughput
 * as the method requires. NoDataGenericException is rethrown without logging; every other
 * exception is logged and then rethrown.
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

public class ElasticExporterServiceDao implements ElasticDaoCommon {


    private static Logger logger = LogManager.getLogger(ElasticExporterServiceDao.class);

    private static final ElasticIndicesTag TAG = ElasticIndicesTag.EXPORTER_DEVICE_SERVICE;
    private static final ElasticIndicesTag TOTAL_TAG = ElasticIndicesTag.EXPORTER_DEVICE_TOTAL;

    /**
     * Created eagerly; setLoader replaces it, and every method reads the current value when
     * called.
     */
    private TwoFieldsLoader8x loader = new TwoFieldsLoader8x();

    public void setLoader(TwoFieldsLoader8x loader) {
        this.loader = loader;
    }


    @Override
    public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {

        try{

            // Resolves the order against the source/destination volume columns, the same layout as
            // the SRCDST_VOLUME headers below.
            int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
            // With a column name of bytes this gives bytes_src then bytes_dst, in that order to
            // line up with the src/dst header layout, and bytes as the total field.
            String[] fieldNames = {request.getDataType().getColumnName() + "_src", request.getDataType().getColumnName() + "_dst"};
            String[] fieldNamesTotal = {request.getDataType().getColumnName()};

            return loader.getVolume(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_VOLUME, TAG, TOTAL_TAG);
        }catch (NoDataGenericException e){

            // Listed before the generic catch so a no-data outcome reaches the caller without an
            // error log entry.
            throw e;
        }catch(Exception e){

            // Logs the full stack trace, then rethrows the same exception object to the caller.
            logger.error("Error while retriving Elastic Service Volume Table data:", e);
            throw e;
        }
    }



    @Override
    public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {

        try{

            // Throughput ordering uses its own source/destination mapping, paired with the
            // SRCDST_THROUGHPUT headers.
            int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);

            String[] fieldNames = {request.getDataType().getColumnName() + "_src", request.getDataType().getColumnName() + "_dst"};
            String[] fieldNamesTotal = {request.getDataType().getColumnName()};

            return loader.getThroughput(request, fieldNames, fieldNamesTotal, orderVal, TableHeadersResolver.SRCDST_THROUGHPUT, TAG, TOTAL_TAG);
        }catch (NoDataGenericException e){

            throw e;
        }catch(Exception e){

            logger.error("Error while retriving Elastic Service Throughput Table data:", e);
            throw e;
        }
    }



    @Override
    public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {

        try{

            // Same mapping as getThroughput, so the chart and the throughput table resolve one
            // order argument alike.
            int orderVal = TableHeadersResolver.getSrcDstThroughputOrder(order);

            String[] fieldNames = {request.getDataType().getColumnName() + "_src", request.getDataType().getColumnName() + "_dst"};
            String[] fieldNamesTotal = {request.getDataType().getColumnName()};

            return loader.getThroughputChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
        }catch (NoDataGenericException e){

            throw e;
        }catch(Exception e){

            logger.error("Error while retriving Elastic Service Throughput Chart data:", e);
            throw e;
        }
    }



    @Override
    public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {

        try{

            // The volume chart reuses the volume ordering of getVolume; charts take no header set,
            // only the index.
            int orderVal = TableHeadersResolver.getSrcDstVolumeOrder(order);
            String[] fieldNames = {request.getDataType().getColumnName() + "_src", request.getDataType().getColumnName() + "_dst"};
            String[] fieldNamesTotal = {request.getDataType().getColumnName()};

            return loader.getVolumeChart(request, fieldNames, fieldNamesTotal, orderVal, TAG, TOTAL_TAG);
        }catch (NoDataGenericException e){

            throw e;
        }catch(Exception e){

            logger.error("Error while retriving Elastic Service Volume Chart data:", e);
            throw e;
        }
    }
}
