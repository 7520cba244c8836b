/*
 * Serves device-wide exporter totals as tables and charts through an OverviewOneFieldLoader8x,
 * querying only the EXPORTER_DEVICE_TOTAL indices. Each method wraps the request's data-type
 * column name in a one-element array and passes it with that single tag. No total tag or order
 * index is built, so the order argument has no effect on any result here. NoDataGenericException
 * is rethrown as is, while other exceptions are logged and rethrown unchanged.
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
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x.OverviewOneFieldLoader8x;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.helpers.TableHeadersResolver;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;

public class ElasticExporterOverviewDao implements ElasticDaoCommon {


    private static Logger logger = LogManager.getLogger(ElasticExporterOverviewDao.class);

    /**
     * The only tag used; unlike the other exporter DAOs, no separate detail tag is paired with the
     * device-total indices.
     */
    private static final ElasticIndicesTag TAG = ElasticIndicesTag.EXPORTER_DEVICE_TOTAL;

    /**
     * Default loader; setLoader replaces it for all subsequent calls on this instance.
     */
    private OverviewOneFieldLoader8x loader = new OverviewOneFieldLoader8x();

    public void setLoader(OverviewOneFieldLoader8x loader) {
        this.loader = loader;
    }



    @Override
    public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue order) throws Exception {

        try{
            // A single bare field, for example bytes, with no _out/_in or _src/_dst suffix.
            String[] filedName = {request.getDataType().getColumnName()};

            // TOTAL_OVERVIEW_THROUGHPUT differs from the TOTAL_THROUGHPUT header set used by the
            // protocol and QoS tables.
            return loader.getThroughput(request, filedName, TableHeadersResolver.TOTAL_OVERVIEW_THROUGHPUT, TAG);
        }catch (NoDataGenericException e){

            // Kept ahead of the generic catch so an empty result reaches the caller without an
            // error log entry.
            throw e;
        }catch(Exception e){

            logger.error("Error while retriving Elastic Overview Throughput Table data:", e);
            throw e;
        }
    }


    @Override
    public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order) throws Exception {

        try{

            String[] filedName = {request.getDataType().getColumnName()};

            return loader.getThroughputChart(request, filedName, TAG);
        }catch (NoDataGenericException e){

            throw e;
        }catch(Exception e){

            logger.error("Error while retriving Elastic Overview Throughput Chart data:", e);
            throw e;
        }
    }



    @Override
    public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception {

        try{
            String[] filedName = {request.getDataType().getColumnName()};

            // Volume uses TOTAL_VOLUME, the set shared with the protocol and QoS DAOs, whereas
            // throughput has its own overview header set.
            return loader.getVolume(request, filedName, TableHeadersResolver.TOTAL_VOLUME, TAG);
        }catch (NoDataGenericException e){

            throw e;
        }catch(Exception e){

            logger.error("Error while retriving Elastic Overview Volum Table data:", e);
            throw e;
        }
    }



    @Override
    public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception {

        try{
            String[] filedName = {request.getDataType().getColumnName()};

            return loader.getVolumeChart(request, filedName, TAG);
        }catch (NoDataGenericException e){

            throw e;
        }catch (Exception e){

            logger.error("Error while retriving Elastic Overview Volum Chart data:", e);
            throw e;
        }
    }

}
