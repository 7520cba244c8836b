/*
 * Builds per-request overview data that puts two numeric fields side by side, the first treated as
 * the outgoing direction and the second as the incoming one, from Elasticsearch 8 aggregation
 * searches. Each public method follows the same path: resolve indices for the request's time
 * range, build a query filtered by the index tag, attach named aggregations, run one search, then
 * read each value back by its aggregation name. The result is a single row or series keyed by the
 * display name of the request's first id. Missing indices or a response without aggregations raise
 * NoDataGenericException, which passes through unlogged. Any other failure is logged and rethrown.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregate;
import co.elastic.clients.elasticsearch._types.aggregations.DateHistogramAggregate;
import co.elastic.clients.elasticsearch._types.aggregations.DateHistogramBucket;
import co.elastic.clients.elasticsearch.core.SearchRequest;
import co.elastic.clients.elasticsearch.core.SearchResponse;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.ElasticConnectionProvider;
import rs.zendenix.icmynet.elastic.ElasticIndicesTag;
import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.AggregationBuilder8x;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.AggregationType;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.NetflowAggregationBuilder8x;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.utils.DisplayNamesUtil;
import rs.zendenix.icmynet.manager.ElasticIndexUtils;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;
import rs.zendenix.icmynet.utility.Colors;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;

public class OverviewTwoFieldsLoader8x extends OverviewLoader8x {
	
	/**
	 * Shared by all four methods, only for failures other than the no-data case.
	 */
	private static Logger logger = LogManager.getLogger(OverviewTwoFieldsLoader8x.class);
	
	public OverviewTwoFieldsLoader8x() {
		super();
	}
	
	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, String[] fieldNames, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag) throws Exception {
		
		try
		{
			List<String> indices = getIndices(request.getFromTime(), request.getToTime());
			// An empty index list means the time range has nothing to search, so the method stops
			// before any request is built.
			if (indices.isEmpty())
				throw new NoDataGenericException();

			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request);
			SearchRequest.Builder totalSearchSourceBuilder = totalBuilder.setQuery(indexTag.getTagName());
			
			///////////// Total OUT Sum 
			AggregationBuilder8x outSumAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
			// The aggregation is registered under the builder-supplied name, and the same name is
			// used later to read the result. The two fields therefore need distinct names, or the
			// lookups would hit the same entry.
			totalSearchSourceBuilder.aggregations(outSumAgg.getName(), outSumAgg.getAggregation());
						
			///////////// Total IN Sum 
			AggregationBuilder8x inSumAgg = totalBuilder.getNumericAggregation(fieldNames[1], AggregationType.SUM);
			totalSearchSourceBuilder.aggregations(inSumAgg.getName(), inSumAgg.getAggregation());

			// Combines the resolved indices with the query and aggregations into the request that
			// is sent below.
			SearchRequest searchRequestTotal = getSearchRequest(indices, totalSearchSourceBuilder);
			
			ElasticsearchClient client = ElasticConnectionProvider.ecpInstance.getClient8x();
			// Only the aggregations are read from the response; the document hits are ignored.
			SearchResponse<Object> response = client.search(searchRequestTotal, Object.class);
			
	        Map<String,Aggregate> aggregations = response.aggregations();
	        
			// Treated as "no data" rather than an error, so it takes the rethrow-only branch below
			// and is not logged.
			if (aggregations == null)
				throw new NoDataGenericException("There is no data in database for this period of time.");
		
	        Table<String, TableHeaders, Double> table = HashBasedTable.create();
			// The single row key for the table; every value this method produces lands in this one
			// row.
			String keyAsString = DisplayNamesUtil.getDisplayName(request.getFirstId(), request);

	        {
				/////////// Out Total Sum
	        	double outSum = aggregations.get(outSumAgg.getName()).sum().value();
		        
				/////////// In Total Sum
	        	double inSum = aggregations.get(inSumAgg.getName()).sum().value();
	        	
				// Values are stored in raw summed units with no unit conversion, unlike
				// getThroughput.
				table.put(keyAsString, tableHeaders[0], outSum);
				table.put(keyAsString, tableHeaders[1], inSum);
	        }
	        
			return table;
		}
		catch (NoDataGenericException e)
		{
			// Rethrown separately so the expected no-data case reaches the caller without an error
			// log entry.
			throw e;
		}
		catch (Exception e)
		{
			logger.error("Error while retriving Elastic In/Out Volume Table data:", e);
			throw e;
		}
	}

	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, String[] fieldNames, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag) throws Exception {
		
		try
		{
			List<String> indices = getIndices(request.getFromTime(), request.getToTime());
			if (indices.isEmpty())
				throw new NoDataGenericException();

			// The whole requested window in seconds; it is the divisor that turns each total sum
			// into a per-second average.
			long sample = ElasticTimeUtil.getDurationInSeconds(request.getFromTime(), request.getToTime());		
			MeasurementUnits dataType = request.getDataType();			
			
			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request);
			SearchRequest.Builder totalSearchSourceBuilder = totalBuilder.setQuery(indexTag.getTagName());

			///////////// Total OUT Avg from Total SUM
			AggregationBuilder8x outAvgAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
			// A SUM rather than an AVG aggregation: the average is computed later as the total
			// over the full window, not as a mean of stored samples.
			totalSearchSourceBuilder.aggregations(outAvgAgg.getName(), outAvgAgg.getAggregation());
				
			///////////// Total OUT Max 
			AggregationBuilder8x outMaxAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.MAX);
			totalSearchSourceBuilder.aggregations(outMaxAgg.getName(), outMaxAgg.getAggregation());

			///////////// Total OUT Min 
			AggregationBuilder8x outMinAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.MIN);
			totalSearchSourceBuilder.aggregations(outMinAgg.getName(), outMinAgg.getAggregation());	
	
			///////////// Total IN Avg from Total SUM
			AggregationBuilder8x inAvgAgg = totalBuilder.getNumericAggregation(fieldNames[1], AggregationType.SUM);
			totalSearchSourceBuilder.aggregations(inAvgAgg.getName(), inAvgAgg.getAggregation());
							
			///////////// Total IN Max 
			AggregationBuilder8x inMaxAgg = totalBuilder.getNumericAggregation(fieldNames[1], AggregationType.MAX);
			totalSearchSourceBuilder.aggregations(inMaxAgg.getName(), inMaxAgg.getAggregation());

			///////////// Total IN Min 
			AggregationBuilder8x inMinAgg = totalBuilder.getNumericAggregation(fieldNames[1], AggregationType.MIN);
			totalSearchSourceBuilder.aggregations(inMinAgg.getName(), inMinAgg.getAggregation());			
			
			SearchRequest searchRequestTotal = getSearchRequest(indices, totalSearchSourceBuilder);
			
			ElasticsearchClient client = ElasticConnectionProvider.ecpInstance.getClient8x();
			// Void as the document type, because only aggregations are used and hits need no
			// mapping.
			SearchResponse<Void> response = client.search(searchRequestTotal, Void.class);
			
	        Map<String,Aggregate> aggregations = response.aggregations();
	        
			if (aggregations == null)
				throw new NoDataGenericException("There is no data in database for this period of time.");
		
	        Table<String, TableHeaders, Double> table = HashBasedTable.create();
	        
			// Each accessor (max, min, sum) expects the aggregate under that name to be of the
			// matching kind. A mismatch would throw, and the general catch logs it.
			double outMax = aggregations.get(outMaxAgg.getName()).max().value();
			double outMin = aggregations.get(outMinAgg.getName()).min().value();
			double outSum = aggregations.get(outAvgAgg.getName()).sum().value();
			
			double inMax = aggregations.get(inMaxAgg.getName()).max().value();
			double inMin = aggregations.get(inMinAgg.getName()).min().value();
			double inSum = aggregations.get(inAvgAgg.getName()).sum().value();

	        {                        	
				/////////// Out
				double outMaxVal = ElasticIndexUtils.getThroughputValue(dataType, outMax);
				double outMinVal = ElasticIndexUtils.getThroughputValue(dataType, outMin);
				
				double outSumVal = outSum;
				// Spreads the whole window's sum over its duration in seconds, converted into the
				// requested measurement unit.
				double outAvgVal = ElasticIndexUtils.getThroughputValuePerSec(dataType, outSumVal, sample);
				// Caps the average at the observed maximum. For example, a computed average of 120
				// with a max of 100 is reported as 100, so the average is never shown above the
				// peak.
				outAvgVal = (outAvgVal > outMaxVal) ? outMaxVal : outAvgVal;
				
				/////////// In
				double inMaxVal = ElasticIndexUtils.getThroughputValue(dataType, inMax);
				double inMinVal = ElasticIndexUtils.getThroughputValue(dataType, inMin);
				
				double inSumVal = inSum;
				double inAvgVal = ElasticIndexUtils.getThroughputValuePerSec(dataType, inSumVal, sample);
				// Same cap for the incoming direction.
				inAvgVal = (inAvgVal > inMaxVal) ? inMaxVal : inAvgVal;

				String keyAsString = DisplayNamesUtil.getDisplayName(request.getFirstId(), request);

				// Column order here fixes which header index maps to which statistic; callers must
				// supply headers in this order.
				table.put(keyAsString, tableHeaders[0], outMinVal);
				table.put(keyAsString, tableHeaders[1], outMaxVal);
				table.put(keyAsString, tableHeaders[2], outAvgVal);
				table.put(keyAsString, tableHeaders[3], inMinVal);
				table.put(keyAsString, tableHeaders[4], inMaxVal);
				table.put(keyAsString, tableHeaders[5], inAvgVal);
	        }
	        
			return table;
		}
		catch (NoDataGenericException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			logger.error("Error while retriving Elastic In/Out Total Throughput Table data:", e);
			throw e;
		}
	}
	
	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, String[] fieldNames, ElasticIndicesTag indexTag) throws Exception {
		
		try
		{
			List<String> indices = getIndices(request.getFromTime(), request.getToTime());
			if (indices.isEmpty())
				throw new NoDataGenericException();
			
			// The smallest sample interval across the chosen indices is handed to the builder,
			// which uses it when setting up the date histogram.
			int minSampleInterval = ElasticIndexUtils.getMinimalSample(indices.toArray(new String[0]));
			
			MeasurementUnits dataType = request.getDataType();
			
			NetflowAggregationBuilder8x builder = new NetflowAggregationBuilder8x(request, minSampleInterval);
			SearchRequest.Builder searchSourceBuilder = builder.setQuery(indexTag.getTagName());

			// Both max aggregations become sub-aggregations of the histogram instead of top-level
			// ones, so each bucket carries its own out and in max.
			List<AggregationBuilder8x> dateHistSubAgg = new ArrayList<>();

			///////////// Max OUT
			AggregationBuilder8x maxOutAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.MAX);
			dateHistSubAgg.add(maxOutAgg);

			///////////// Max IN
			AggregationBuilder8x maxInAgg = builder.getNumericAggregation(fieldNames[1], AggregationType.MAX);
			dateHistSubAgg.add(maxInAgg);
			
			AggregationBuilder8x dateHistogramAgg = builder.getDateHistogramAggregation(dateHistSubAgg);
			// Only the histogram is registered at the top level; the max values exist only inside
			// its buckets.
			searchSourceBuilder.aggregations(dateHistogramAgg.getName(), dateHistogramAgg.getAggregation());

			SearchRequest searchRequest = getSearchRequest(indices, searchSourceBuilder);
			
			ElasticsearchClient client = ElasticConnectionProvider.ecpInstance.getClient8x();
			SearchResponse<Void> response = client.search(searchRequest, Void.class);
			
	        Map<String,Aggregate> aggregations = response.aggregations();
	        
			if (aggregations == null)
				throw new NoDataGenericException("There is no data in database for this period of time.");

			List<NetflowExporterDateHistogramBucket> list = new ArrayList<>();
			NetflowExporterDateHistogramBucket result = new NetflowExporterDateHistogramBucket();
			
            result.setName(DisplayNamesUtil.getDisplayName(request.getFirstId(), request));
            result.setDescription(DisplayNamesUtil.getDescription(request.getFirstId(), request));
            // Positive and negative colors match the two maps filled below: out goes positive, in
            // goes negative.
            result.setPositiveColor(Colors.getInstance().getOverviewPositiveColor());
            result.setNegativeColor(Colors.getInstance().getOverviewNegativeColor());
            
            DateHistogramAggregate histogram = aggregations.get(dateHistogramAgg.getName()).dateHistogram();

            // array() reads the buckets in array form. Each bucket contributes one point to each
            // map, so both maps end up with the same keys.
            for (DateHistogramBucket bucket : histogram.buckets().array())
            {
				        
				double maxOut = bucket.aggregations().get(maxOutAgg.getName()).max().value();
                // Each bucket's max is converted into the requested unit with the same conversion
                // getThroughput uses for its max and min.
                double valueOut = ElasticIndexUtils.getThroughputValue(dataType, maxOut);		            
				result.addToPositiveMap(bucket.keyAsString(), valueOut);
				
				double maxIn = bucket.aggregations().get(maxInAgg.getName()).max().value();
                double valueIn = ElasticIndexUtils.getThroughputValue(dataType, maxIn);		            
				result.addToNegativeMap(bucket.keyAsString(), valueIn);
            }
	        
	        list.add(result);
			return list;
		}
		catch (NoDataGenericException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			logger.error("Error while retriving Elastic In/Out Throughput Chart data:", e);
			throw e;
		}
	}
	
	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, String[] fieldNames, ElasticIndicesTag indexTag) throws Exception {

		try
		{
			List<String> indices = getIndices(request.getFromTime(), request.getToTime());
			if (indices.isEmpty())
				throw new NoDataGenericException();

			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request);
			SearchRequest.Builder totalSearchSourceBuilder = totalBuilder.setQuery(indexTag.getTagName());

			///////////// Total OUT Volume from Total SUM
			AggregationBuilder8x outTotalAvgAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
			totalSearchSourceBuilder.aggregations(outTotalAvgAgg.getName(), outTotalAvgAgg.getAggregation());
			
			///////////// Total IN Volume from Total SUM
			AggregationBuilder8x inTotalAvgAgg = totalBuilder.getNumericAggregation(fieldNames[1], AggregationType.SUM);
			totalSearchSourceBuilder.aggregations(inTotalAvgAgg.getName(), inTotalAvgAgg.getAggregation());

			SearchRequest searchRequestTotal = getSearchRequest(indices, totalSearchSourceBuilder);
			
			ElasticsearchClient client = ElasticConnectionProvider.ecpInstance.getClient8x();
			// Object as the document type; as in getVolume, the hits themselves are never read.
			SearchResponse<Object> response = client.search(searchRequestTotal, Object.class);
			
	        Map<String,Aggregate> aggregations = response.aggregations();
	        
			if (aggregations == null)
				throw new NoDataGenericException("There is no data in database for this period of time.");

			List<NetflowExporterVolumeBucket> list = new ArrayList<>();
			NetflowExporterVolumeBucket result = new NetflowExporterVolumeBucket();

            // Each total is read by the name it was registered under above.
            double outTotalSum = aggregations.get(outTotalAvgAgg.getName()).sum().value();
			double inTotalSum = aggregations.get(inTotalAvgAgg.getName()).sum().value();
			
            /////////// Out
			double outTotalSumVal = outTotalSum;
			
			/////////// In
			double inTotalSumVal = inTotalSum;
            
			result.setName(DisplayNamesUtil.getDisplayName(request.getFirstId(), request));
            result.setDescription(DisplayNamesUtil.getDescription(request.getFirstId(), request));
			result.setPositiveColor(Colors.getInstance().getOverviewPositiveColor());
			result.setNegativeColor(Colors.getInstance().getOverviewNegativeColor());
			// The double-to-long cast drops any fractional part. For example, a sum of 1234.9
			// becomes 1234.
			result.setPositiveValue((long)outTotalSumVal);
			// Same truncation for the incoming total.
			result.setNegativeValue((long)inTotalSumVal);			
			
			// The list always holds exactly one entry for the request's first id.
			list.add(result);
			return list;
		}
		catch (NoDataGenericException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// Logged here, then rethrown so the caller still sees the failure.
			logger.error("Error while retriving Elastic In/Out Volume Chart data:", e);
			throw e;
		}
	}
}
