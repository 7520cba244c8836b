/*
 * Defines the four queries the exporter DAOs answer for a RestRequest: throughput and volume
 * tables keyed by a row label and a TableHeaders column, plus the throughput and volume chart
 * bucket lists. Each query takes a TableOrderValue, which implementations turn into a numeric
 * order, and each may throw.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao;

import com.google.common.collect.Table;

import java.util.List;

import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.elastic.TableOrderValue;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;

public interface ElasticDaoCommon {
    public Table<String, TableHeaders, Double> getThroughput(RestRequest request, TableOrderValue orderBy)
            throws Exception;

    public Table<String, TableHeaders, Double> getVolume(RestRequest request, TableOrderValue order) throws Exception;

    public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, TableOrderValue order)
            throws Exception;

    public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, TableOrderValue order) throws Exception;
}
