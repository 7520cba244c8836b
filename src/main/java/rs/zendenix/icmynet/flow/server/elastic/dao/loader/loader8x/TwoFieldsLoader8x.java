/*
 * Builds and runs two-part Elasticsearch 8 multi-searches that rank the top terms by a pair of
 * numeric fields and set them against overall totals for the same time range. Each public method
 * builds one search under indexTag with a terms aggregation whose sub-aggregations sum or max the
 * first field, the second field and their combination. It builds a second search under
 * indexTotalTag with plain totals, sends both in one msearch, and reads the two responses in
 * request order. Per-term values are accumulated while iterating the buckets, and an Others entry
 * is derived as total minus that top-N accumulation. Each method also records
 * display-name-to-raw-key mappings or display metadata on the shared RestRequest.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregate;
import co.elastic.clients.elasticsearch._types.aggregations.DateHistogramAggregate;
import co.elastic.clients.elasticsearch._types.aggregations.DateHistogramBucket;
import co.elastic.clients.elasticsearch._types.aggregations.LongTermsBucket;
import co.elastic.clients.elasticsearch._types.aggregations.StringTermsBucket;
import co.elastic.clients.elasticsearch._types.aggregations.TermsBucketBase;
import co.elastic.clients.elasticsearch.core.MsearchRequest;
import co.elastic.clients.elasticsearch.core.MsearchResponse;
import co.elastic.clients.elasticsearch.core.SearchRequest;
import co.elastic.clients.elasticsearch.core.msearch.MultiSearchResponseItem;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.ElasticConnectionProvider;
import rs.zendenix.icmynet.elastic.ElasticIndicesTag;
import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.elastic.TableDefaultRows;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.elastic.TrafficType;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.AggregationBuilder8x;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.AggregationType;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.NetflowAggregationBuilder8x;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.utils.ColorsUtil;
import rs.zendenix.icmynet.flow.server.elastic.utils.DisplayNamesUtil;
import rs.zendenix.icmynet.manager.ElasticIndexUtils;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;

/**
 * Loader for two-field traffic data: every method pairs a first and a second measurement, with a
 * third combined column built from both, and relies on getIndices, prepareSearchRequest,
 * checkForErrors and sortTableResults from Loader8x.
 */
public class TwoFieldsLoader8x extends Loader8x	
{

	/**
	 * Shared by every instance; used only in the generic catch blocks, which log and then rethrow
	 * so callers still see the failure.
	 */
	private static Logger logger = LogManager.getLogger(TwoFieldsLoader8x.class);
    
    /**
     * Returns a table keyed by display name, with tableHeaders[0..2] holding the first sum, second
     * sum and combined sum, plus Others and Total rows. It reads tableHeaders[0] to [2], so the
     * array needs at least three entries. fieldNames holds either 2 names, one per side, or 4
     * names, two per side; totalFieldNames holds 1 or 2 names. order 0 ranks terms by the first
     * sum, 1 by the second, and any other value by the combined sum.
     */
    @Override
    public Table<String, TableHeaders, Double> getVolume(RestRequest request, String[] fieldNames,
                                                         String[] totalFieldNames, int order, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag,
                                                         ElasticIndicesTag indexTotalTag) throws Exception
    {
        try
        {
            // Indices are resolved from the request's time window; the same list is used for both
            // searches, so top-N and totals cover identical data.
            List<String> indices = getIndices(request.getFromTime(), request.getToTime());

            // No index for the window means nothing to aggregate, so the dedicated no-data
            // exception is raised; the catch below rethrows it without logging.
            if (indices.isEmpty()) {
                throw new NoDataGenericException();
            }

            // The builder is bound to the request and supplies both the query and the aggregation
            // objects whose generated names are later used to look results up.
            NetflowAggregationBuilder8x builder = new NetflowAggregationBuilder8x(request);
            // The main search is filtered by indexTag, while the totals search below uses
            // indexTotalTag, so the two can come from different tagged data sets.
            SearchRequest.Builder searchSourceBuilder = builder.setQuery(indexTag.getTagName());

           //@formatter:off
            List<AggregationBuilder8x> termsSubAggList = new ArrayList<>();
            AggregationBuilder8x sumFirstAgg; // ASC OR DESC
            AggregationBuilder8x sumSecondAgg;// ASC OR DESC
            AggregationBuilder8x sumTotalAgg;

            // With 2 names each side is one field; any other length is read as 4 names, indexes 0
            // and 1 for the first side and 2 and 3 for the second.
            if (fieldNames.length == 2) { // one value in database
                sumFirstAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
                sumSecondAgg = builder.getNumericAggregation(fieldNames[1], AggregationType.SUM); 
                // The combined aggregation gets every field of both sides so a term can be ranked
                // by its whole traffic, not only one direction.
                sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
            } 
            else { // two values in databse
                sumFirstAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
                sumSecondAgg = builder.getNumericAggregation(fieldNames[2], fieldNames[3], AggregationType.SUM);
                sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2], fieldNames[3],
                        AggregationType.SUM);
            }
			
			// All three sums go under the terms aggregation so each bucket carries them; the loop
			// below fetches each by the same builder's getName().
			termsSubAggList.add(sumFirstAgg);
			termsSubAggList.add(sumSecondAgg);
			termsSubAggList.add(sumTotalAgg);
            
            String orderName;
			// Picks the sub-aggregation used to order the terms buckets. Example: order 1 ranks by
			// the second sum, while order 2, 7 or -1 fall to the default and rank by the combined
			// sum.
			switch (order)
			{
				
				case 0:
					orderName=(sumFirstAgg.getName());
					break;
				case 1:
					orderName=(sumSecondAgg.getName());
					break;
								
				default:
					orderName=(sumTotalAgg.getName());
					break;

			}

			// Attaches the terms aggregation with its sub-aggregations and ordering to
			// searchSourceBuilder; the returned object's name is needed to find the terms result
			// in the response.
			AggregationBuilder8x termsAgg = builder.setTermsAggregation(searchSourceBuilder, termsSubAggList, orderName);
			
			// The finished request is used only as a carrier for its query and aggregations, which
			// are copied into the msearch body below.
			SearchRequest searchRequest = prepareSearchRequest(indices, searchSourceBuilder);

	        // totalAggs
			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request);
			// A separate builder is used for the totals so its aggregations sit at the top level
			// of a second request without any terms bucketing.
			SearchRequest.Builder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());
	        
			AggregationBuilder8x totalFirstSumAgg;
			AggregationBuilder8x totalSecondSumAgg;
	        

	        // One total field means there is a single stored value; both sides then point at the
	        // same aggregation object.
	        if (totalFieldNames.length == 1) { // one value in database
	            totalFirstSumAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.SUM); 
	            
	            totalSearchSourceBuilder.aggregations(totalFirstSumAgg.getName(), totalFirstSumAgg.getAggregation());
	            
	            // Because both sides alias one aggregation, totalFirst and totalSecond read the
	            // same sum below, and totalSum becomes twice it, for example 500 and 500 giving
	            // 1000.
	            totalSecondSumAgg = totalFirstSumAgg;
	        } else { // two values in database
	        	
	        	// For SRCDST traffic the two total fields are summed into one aggregation and
	        	// aliased for both sides, so the Total column again doubles that single sum.
	        	if (request.getTrafficType() == TrafficType.SRCDST)
	        	{
	        		totalFirstSumAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], totalFieldNames[1],
	                        AggregationType.SUM);
	        		
	        		totalSearchSourceBuilder.aggregations(totalFirstSumAgg.getName(), totalFirstSumAgg.getAggregation());
	        		
	        		totalSecondSumAgg = totalFirstSumAgg;
	        	}
	        	else
	        	{
	        		// Otherwise each total field gets its own sum, so totalFirst and totalSecond
	        		// can differ.
	        		totalFirstSumAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.SUM);
	        		totalSearchSourceBuilder.aggregations(totalFirstSumAgg.getName(), totalFirstSumAgg.getAggregation());
	        		
	        		
	        		totalSecondSumAgg = totalBuilder.getNumericAggregation(totalFieldNames[1], AggregationType.SUM);
	        		totalSearchSourceBuilder.aggregations(totalSecondSumAgg.getName(), totalSecondSumAgg.getAggregation());
	          
	        	}
			}
	        
	        // Built over the same indices as the main search so Others is computed against the
	        // same time span.
	        SearchRequest searchRequestTotal = prepareSearchRequest(indices, totalSearchSourceBuilder);
			
	        // The client comes from a static provider instance; this class does not create or
	        // close it.
	        ElasticsearchClient client8x = ElasticConnectionProvider.ecpInstance
                    .getClient8x();

			// Both searches travel in one multi-search round trip, each with the same index list
			// but its own query and aggregations.
			MsearchRequest.Builder msearchBuilder = new MsearchRequest.Builder()
				    .searches(search -> search
				        .header(header -> header
				            .index(indices))
				        .body(body -> body
				            .query(searchRequest.query())
				            .aggregations(searchRequest.aggregations())))
				    .searches(search -> search
				        .header(header -> header.index(indices))
				        .body(body -> body.query(searchRequestTotal.query()).aggregations(searchRequestTotal.aggregations())));

			// Execute the request
			MsearchResponse<Object> resp = client8x.msearch(msearchBuilder.build(), Object.class);
			// Elasticsearch returns multi-search responses in request order, so index 0 is the
			// top-N search and index 1 the totals search.
			List<MultiSearchResponseItem<Object>> results = resp.responses();

			MultiSearchResponseItem<Object> firstResponse = results.get(0);
			MultiSearchResponseItem<Object> secondResponse = results.get(1);

			// Check for errors
			checkForErrors(firstResponse, secondResponse);
	        
	        // result() is read only after checkForErrors has been given both items.
	        Map<String, Aggregate> aggregations = firstResponse.result().aggregations();
	        Map<String, Aggregate> aggregationsTotal = secondResponse.result().aggregations();

	        // A totals response with no aggregations is treated as no data, so the method stops
	        // before reading any total.
	        if (aggregationsTotal == null) {
	            throw new NoDataGenericException("There is no data in database for this period of time.");
	        }
	        // Maps each displayed name to the upper-cased raw key; it is stored on the request
	        // after the loop.
	        HashMap<String, String> keys = new HashMap<>();
	        double topNFirst = 0;
	        double topNSecond = 0;
	        double topNTotal = 0;

	        // HashBasedTable replaces a cell on a repeated row and column, so two raw keys with
	        // the same display name leave only the later bucket's values.
	        Table<String, TableHeaders, Double> resultTable = HashBasedTable.create();
	        Aggregate agg = aggregations.get(termsAgg.getName());
	        List<? extends TermsBucketBase> buckets;
	        // A terms aggregation on a keyword field comes back as sterms and on a numeric field
	        // as lterms; the same check selects the bucket cast in the loop.
	        if (agg.isSterms()) {
	            buckets = agg.sterms().buckets().array();

	        } else {
	            buckets = agg.lterms().buckets().array();
	        }
			// Buckets arrive in the order set by orderName, and the running topN sums later turn
			// the totals into the Others row.
			for (TermsBucketBase bucket : buckets) {
	            String key;
	            if (agg.isSterms())
	                key = ((StringTermsBucket) bucket).key().stringValue();
				else
	                key = String.valueOf(((LongTermsBucket) bucket).key());
	            // The raw key is turned into a display name through the request, and that display
	            // name is the row key of the table.
	            String keyAsString = DisplayNamesUtil.getDisplayName(key, request);
				// Upper-casing affects only the stored mapping value; the table row stays the
				// display name.
				keys.put(keyAsString, key.toUpperCase());

	            // sum value
				// first
				// and order 'ASC' or 'DESC'
				double valueFirst = bucket.aggregations().get(sumFirstAgg.getName()).sum().value();
				topNFirst += valueFirst;

				// second
				double valueSecond = bucket.aggregations().get(sumSecondAgg.getName()).sum().value();
				topNSecond += valueSecond;

				// and total
				double valueTotal = bucket.aggregations().get(sumTotalAgg.getName()).sum().value();
				topNTotal += valueTotal;

				// Columns follow the order the caller passed in tableHeaders: first sum, second
				// sum, combined sum.
				resultTable.put(keyAsString, tableHeaders[0], valueFirst);
				resultTable.put(keyAsString, tableHeaders[1], valueSecond);
				resultTable.put(keyAsString, tableHeaders[2], valueTotal);
			}
			// Keys are stored on the request so other code using the same RestRequest can map
			// displayed rows back to raw keys.
			request.setKeys(keys);

			// sum of value
			double totalFirst = aggregationsTotal.get(totalFirstSumAgg.getName()).sum().value();

			// When the two total sides alias one aggregation, this reads the same value as
			// totalFirst.
			double totalSecond = aggregationsTotal.get(totalSecondSumAgg.getName()).sum().value();
			double totalFirstVal = totalFirst;
			double totalSecondVal = totalSecond;
			// Total combined is the two sides added, not a separately queried combined sum.
			double totalSum = totalFirstVal + totalSecondVal;

			// Others is whatever the totals hold beyond the listed terms. Example: totalFirst 1000
			// and topNFirst 800 give an Others first value of 200.
			double othersFirstValue = totalFirstVal - topNFirst;
			double othersSecondValue = totalSecondVal - topNSecond;
			double othersTotalValue = totalSum - topNTotal;

			// Others and Total rows use the names from TableDefaultRows, so a term whose display
			// name matches one of them would be overwritten here.
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[0], othersFirstValue);
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[1], othersSecondValue);
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[2], othersTotalValue);

			// The Total row holds the raw totals, so each column satisfies top-N rows plus Others
			// equals Total for the first two columns.
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[0], totalFirstVal);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[1], totalSecondVal);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[2], totalSum);

			return resultTable;
		}
        catch(NoDataGenericException nde) {
            // The no-data exception is rethrown before the generic catch so it is not logged as an
            // error.
            throw nde;
        }
        catch (Exception e) {
            // Any other failure, including a missing aggregation by name, is logged with the stack
            // trace and rethrown unchanged.
            logger.error("Error while retriving Elastic Volume table data:", e);
            throw e;
        }
    }

    /**
     * Returns a six-column table in tableHeaders order: first average, first max, second average,
     * second max, combined average, combined max, plus Others and Total rows. The "avg"
     * aggregations are SUM aggregations converted to a per-second rate with the window length.
     * order 0 to 3 and 5 pick the matching column for ranking; any other value, including 4, ranks
     * by the combined average.
     */
    @Override
    public Table<String, TableHeaders, Double> getThroughput(RestRequest request, String[] fieldNames,
                                                             String[] totalFieldNames, int order, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag,
                                                             ElasticIndicesTag indexTotalTag) throws Exception{
      try{

			List<String> indices = getIndices(request.getFromTime(), request.getToTime());
			if (indices.isEmpty()) {
	            throw new NoDataGenericException();
	        }

	    	// The measurement unit from the request is passed to every conversion so per-term and
	    	// total values share one unit.
	    	MeasurementUnits dataType = request.getDataType();
			// The window length in seconds; every summed value is converted to a rate against it.
			long sample = ElasticTimeUtil.getDurationInSeconds(request.getFromTime(), request.getToTime());
			
			// The smallest sample interval among the chosen indices is given to the builders, so
			// both searches are built with the same interval.
			int minSampleInterval = ElasticIndexUtils.getMinimalSample(indices.toArray(new String[0]));
	
			// Same interval passed to the totals builder below, keeping both searches consistent.
			NetflowAggregationBuilder8x builder = new NetflowAggregationBuilder8x(request, minSampleInterval);
			SearchRequest.Builder searchSourceBuilder = builder.setQuery(indexTag.getTagName());
			
			
			 //@formatter:off
            List<AggregationBuilder8x> termsSubAggList = new ArrayList<>();
            AggregationBuilder8x avgFirstAgg; // ASC OR DESC
            AggregationBuilder8x maxFirstAgg; // ASC OR DESC
            AggregationBuilder8x avgSecondAgg;// ASC OR DESC
            AggregationBuilder8x maxSecondAgg;// ASC OR DESC
            AggregationBuilder8x avgTotalAgg;
            AggregationBuilder8x maxTotalAgg;
            
            // Field layout as in getVolume: 2 names mean one field per side, otherwise 4 names
            // with two per side; each side gets a SUM and a MAX.
            if (fieldNames.length == 2) { // one value in database
                avgFirstAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
                maxFirstAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.MAX);
                avgSecondAgg = builder.getNumericAggregation(fieldNames[1], AggregationType.SUM);
                maxSecondAgg = builder.getNumericAggregation(fieldNames[1], AggregationType.MAX);
                avgTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1],
                        AggregationType.SUM);
                maxTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1],
                        AggregationType.MAX);

            } else { // two values in databse
                avgFirstAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
                maxFirstAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.MAX);
                avgSecondAgg = builder.getNumericAggregation(fieldNames[2], fieldNames[3], AggregationType.SUM);
                maxSecondAgg = builder.getNumericAggregation(fieldNames[2], fieldNames[3], AggregationType.MAX);
                avgTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2],
                        fieldNames[3], AggregationType.SUM);
                maxTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2],
                        fieldNames[3], AggregationType.MAX);
            }
			
			// Six sub-aggregations are attached to the terms aggregation; each bucket result is
			// later fetched by these builders' names.
			termsSubAggList.add(avgFirstAgg);
			termsSubAggList.add(maxFirstAgg);
			termsSubAggList.add(avgSecondAgg);
			termsSubAggList.add(maxSecondAgg);
			termsSubAggList.add(avgTotalAgg);
			termsSubAggList.add(maxTotalAgg);
            
            String orderName;
			// Example: order 3 ranks terms by the second side's max, order 5 by the combined max,
			// and order 4 or 9 by the combined sum.
			switch (order)
			{
				case 0:
					orderName = avgFirstAgg.getName();
					break;
				case 1:
					orderName = maxFirstAgg.getName();
					break;
				case 2:
					orderName = avgSecondAgg.getName();
					break;
				case 3:
					orderName = maxSecondAgg.getName();
					break;
				case 5:
					orderName = maxTotalAgg.getName();
					break;
				default:
					orderName = avgTotalAgg.getName();
					break;

			}

			// The ranking runs on the server over raw sums or maxima, before the per-second
			// conversion and capping done in the loop.
			AggregationBuilder8x termsAgg = builder.setTermsAggregation(searchSourceBuilder, termsSubAggList, orderName);
			
			SearchRequest searchRequest = prepareSearchRequest(indices, searchSourceBuilder);

	        // totalAggs
	        NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request, minSampleInterval);
	        // Totals use indexTotalTag and carry a SUM and a MAX per side at the top level.
	        SearchRequest.Builder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());
	        
	        AggregationBuilder8x totalFirstAvgAgg;
	        AggregationBuilder8x totalSecondAvgAgg;
	        AggregationBuilder8x totalFirstMaxAgg;
	        AggregationBuilder8x totalSecondMaxAgg;
	        

	        // With one total field, the second-side sum and max alias the first, so both sides
	        // read identical totals.
	        if (totalFieldNames.length == 1) { // one value in database
	            totalFirstAvgAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.SUM);
	            totalSearchSourceBuilder.aggregations(totalFirstAvgAgg.getName(), totalFirstAvgAgg.getAggregation());

	            totalSecondAvgAgg = totalFirstAvgAgg;
	            totalFirstMaxAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.MAX);
	            totalSearchSourceBuilder.aggregations(totalFirstMaxAgg.getName(), totalFirstMaxAgg.getAggregation());
		
	            totalSecondMaxAgg = totalFirstMaxAgg;
	        } else { //two values in databse
	        	
	        	// For SRCDST traffic both total fields are merged into one sum and one max and
	        	// aliased to both sides, as in getVolume.
	        	if(request.getTrafficType()==TrafficType.SRCDST)
	        	{
	        		totalFirstAvgAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], totalFieldNames[1],
	                        AggregationType.SUM);
	        		totalSearchSourceBuilder.aggregations(totalFirstAvgAgg.getName(), totalFirstAvgAgg.getAggregation());

	        		
	        		totalSecondAvgAgg = totalFirstAvgAgg;
	        		 
	        		
	        		totalFirstMaxAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], totalFieldNames[1],
	                        AggregationType.MAX);
	        		totalSearchSourceBuilder.aggregations(totalFirstMaxAgg.getName(), totalFirstMaxAgg.getAggregation());
	        		
	        		totalSecondMaxAgg = totalFirstMaxAgg;

	        	}
	        	else
	        	{
	        		// Otherwise each total field gets separate sum and max aggregations, four in
	        		// all.
	        		totalFirstAvgAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.SUM);
	        		totalSearchSourceBuilder.aggregations(totalFirstAvgAgg.getName(), totalFirstAvgAgg.getAggregation());

		        	
	        		totalSecondAvgAgg = totalBuilder.getNumericAggregation(totalFieldNames[1], AggregationType.SUM);
	        		totalSearchSourceBuilder.aggregations(totalSecondAvgAgg.getName(), totalSecondAvgAgg.getAggregation());
		        	
	        		totalFirstMaxAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.MAX);
	        		totalSearchSourceBuilder.aggregations(totalFirstMaxAgg.getName(), totalFirstMaxAgg.getAggregation());

		
	        		totalSecondMaxAgg = totalBuilder.getNumericAggregation(totalFieldNames[1], AggregationType.MAX);
	        		totalSearchSourceBuilder.aggregations(totalSecondMaxAgg.getName(), totalSecondMaxAgg.getAggregation());
		          
	        	}
			}
			
			// Built from the same indices as the main search.
			SearchRequest searchRequestTotal = prepareSearchRequest(indices, totalSearchSourceBuilder);
			
            ElasticsearchClient client = ElasticConnectionProvider.ecpInstance
                    .getClient8x();

			
			// One round trip for both searches; response order matches this request order.
			MsearchRequest.Builder multiRequest = new MsearchRequest.Builder()
					.searches(search -> search
				        .header(h -> h
				            .index(indices))
				        .body(b -> b
				            .query(searchRequest.query())
				            .aggregations(searchRequest.aggregations())))
				    .searches(search -> search
				        .header(h -> h
				            .index(indices))
				        .body(b -> b
				            .query(searchRequestTotal.query())
				            .aggregations(searchRequestTotal.aggregations())));

			// Execute the request
			MsearchResponse<Object> response = client.msearch(multiRequest.build(), Object.class);
			List<MultiSearchResponseItem<Object>> results = response.responses();
	
			// Access each response
			MultiSearchResponseItem<Object> firstResponse = results.get(0);
			MultiSearchResponseItem<Object> secondResponse = results.get(1);
			
			checkForErrors(firstResponse, secondResponse);
			
			Map<String, Aggregate> aggregations = firstResponse.result().aggregations();
	        Map<String, Aggregate> aggregationsTotal = secondResponse.result().aggregations() ;

	        // A totals response with no aggregations ends the call with the no-data exception.
	        if (aggregationsTotal == null) {
	            throw new NoDataGenericException("There is no data in database for this period of time.");
	        }
			HashMap<String, String> keys = new HashMap<>();

			// These accumulate only values that passed the NaN checks, so Others averages subtract
			// only counted terms.
			double topNAvgFirst = 0;
			double topNAvgSecond = 0;
			double topNAvgTotal = 0;
			// Set when a capped average equals its max on the ordering column; the table is then
			// re-sorted after the loop.
			boolean hasChosenLowerAvg = false;
			// Per-bucket flags for the three sides; a bucket with all three set gets no table row.
			boolean[] isNaN = { false, false, false };

			Table<String, TableHeaders, Double> resultTable = HashBasedTable.create();
	        Aggregate agg = aggregations.get(termsAgg.getName());
	        List<? extends TermsBucketBase> buckets;
	        if (agg.isSterms()) {
	            buckets = agg.sterms().buckets().array();

	        } else {
	            buckets = agg.lterms().buckets().array();
	        }
			// Buckets come in server order, based on unconverted and uncapped aggregations.
			for (TermsBucketBase bucket : buckets) {
	            String key;
	            if (agg.isSterms())
	                key = ((StringTermsBucket) bucket).key().stringValue();

				else
	                key = String.valueOf(((LongTermsBucket) bucket).key());
	            String keyAsString = DisplayNamesUtil.getDisplayName(key, request);
				keys.put(keyAsString, key.toUpperCase());

				// Flags are cleared per bucket so one bucket's NaN does not carry into the next.
				isNaN[2] = false;
				isNaN[1] = false;
				isNaN[0] = false;

				// max value
				// first
				// and order 'ASC' or 'DESC'

				// max first value
				double maxFirstValue = bucket.aggregations().get(maxFirstAgg.getName()).max().value();
				// The max is converted with the unit only, without the window length, unlike the
				// summed values.
				Double maxFirstPerSec = ElasticIndexUtils.getThroughputValue(dataType, maxFirstValue);
				// *****

				// sum first value
				double sumFirst = bucket.aggregations().get(avgFirstAgg.getName()).sum().value();
				// The sum over the whole window is turned into a per-second value with sample, the
				// window length in seconds.
				Double avgFirstPerSec = ElasticIndexUtils.getThroughputValuePerSec(dataType, sumFirst, sample);

				// A NaN average is not capped or counted; its flag is set instead.
				if (!avgFirstPerSec.isNaN()) {
					// The average is capped at the max so it never shows higher than the peak.
					// Example: average 120 and max 100 give 100 in the table and in topNAvgFirst.
					avgFirstPerSec = avgFirstPerSec > maxFirstPerSec ? maxFirstPerSec : avgFirstPerSec;
					
					// Only when ranking by this average; capping can change the order the server
					// returned, so a re-sort is requested.
					if(avgFirstPerSec==maxFirstPerSec && order==0)
						hasChosenLowerAvg=true;
					
					topNAvgFirst += avgFirstPerSec;
					
				} else
					isNaN[0] = true;
				// ******

				// second
				// and order 'ASC' or 'DESC'

				// max second value
				double maxSecondValue = bucket.aggregations().get(maxSecondAgg.getName()).max().value();
				Double maxSecondPerSec = ElasticIndexUtils.getThroughputValue(dataType, maxSecondValue);
				// ******

				// sum second value
				double sumSecond = bucket.aggregations().get(avgSecondAgg.getName()).sum().value();
				Double avgSecondPerSec = ElasticIndexUtils.getThroughputValuePerSec(dataType, sumSecond, sample);

				// This branch tests avgFirstPerSec, so whether the second side is capped and
				// counted follows the first side's NaN state.
				if (!avgFirstPerSec.isNaN()) {
					avgSecondPerSec = avgSecondPerSec > maxSecondPerSec ? maxSecondPerSec : avgSecondPerSec;
					
					if(avgSecondPerSec==maxSecondPerSec && order==2)
						hasChosenLowerAvg=true;
					
					topNAvgSecond += avgSecondPerSec;
					
				} else
					isNaN[1] = true;
				// ******

				// max total value
				double maxTotalValue = bucket.aggregations().get(maxTotalAgg.getName()).max().value();
				Double maxTotaPerSec = ElasticIndexUtils.getThroughputValue(dataType, maxTotalValue);
				// *****

				// sum value
				double sumTotalValue = bucket.aggregations().get(avgTotalAgg.getName()).sum().value();
				Double avgTotalPerSec = ElasticIndexUtils.getThroughputValuePerSec(dataType, sumTotalValue, sample);

				// Also keyed on avgFirstPerSec; ranking by the combined average is order 4 or any
				// unmatched value, but the re-sort flag here is raised only for order 4.
				if (!avgFirstPerSec.isNaN()) {
					avgTotalPerSec = avgTotalPerSec > maxTotaPerSec ? maxTotaPerSec : avgTotalPerSec;
					
					if(avgTotalPerSec==maxTotaPerSec && order==4)
						hasChosenLowerAvg=true;
					
					topNAvgTotal += avgTotalPerSec;
					
				} else
					isNaN[2] = true;
				// ******
				
				if (isNaN[0] && isNaN[1] && isNaN[2])
					continue;

				// A row is written once the three flags are not all set; values that were NaN are
				// stored as NaN in their cells.
				resultTable.put(keyAsString, tableHeaders[0], avgFirstPerSec);
				resultTable.put(keyAsString, tableHeaders[1], maxFirstPerSec);
				resultTable.put(keyAsString, tableHeaders[2], avgSecondPerSec);
				resultTable.put(keyAsString, tableHeaders[3], maxSecondPerSec);
				resultTable.put(keyAsString, tableHeaders[4], avgTotalPerSec);
				resultTable.put(keyAsString, tableHeaders[5], maxTotaPerSec);
			}
			
			request.setKeys(keys);
			
			// Re-sorting runs before Others and Total are added, so those two rows are appended
			// after the sorted terms.
			if(hasChosenLowerAvg)
			{
				// Re-sorting is delegated to Loader8x using the same headers and order index.
				resultTable = Loader8x.sortTableResults(resultTable, tableHeaders, order);
			}

			// total aggregations
	        double totalFirstMax = aggregationsTotal.get(totalFirstMaxAgg.getName()).max().value();
	        // Totals are read by the names of the aggregations built above; aliased sides read the
	        // same values.
	        double totalFirstSum = aggregationsTotal.get(totalFirstAvgAgg.getName()).sum().value();
	        double totalSecondMax = aggregationsTotal.get(totalSecondMaxAgg.getName()).max().value();
	        double totalSecondSum = aggregationsTotal.get(totalSecondAvgAgg.getName()).sum().value();
	        // Converted the same way as the per-term max values, so Others and Total share the
	        // rows' units.
	        double totalFirstMaxValue = ElasticIndexUtils.getThroughputValue(dataType, totalFirstMax);
	        double totalFirstAvgValue = ElasticIndexUtils.getThroughputValuePerSec(dataType, totalFirstSum, sample);
			// Total averages are capped at their max just like per-term averages.
			totalFirstAvgValue = totalFirstAvgValue > totalFirstMaxValue ? totalFirstMaxValue : totalFirstAvgValue;

			double totalSecondMaxValue = ElasticIndexUtils.getThroughputValue(dataType, totalSecondMax);
	        double totalSecondAvgValue = ElasticIndexUtils.getThroughputValuePerSec(dataType, totalSecondSum, sample);
			totalSecondAvgValue = totalSecondAvgValue > totalSecondMaxValue ? totalSecondMaxValue : totalSecondAvgValue;

			// The combined columns are the two sides added, both for average and max.
			double totalAvg = totalFirstAvgValue + totalSecondAvgValue;
			double totalMax = totalFirstMaxValue + totalSecondMaxValue;

	        // Others averages are the capped total minus the counted top-N averages. Example:
	        // total 50 and top-N 42 give 8.
	        double othersAvgFirst = totalFirstAvgValue - topNAvgFirst;
	        double othersAvgSecond = totalSecondAvgValue - topNAvgSecond;
	        double othersAvgTotal = totalAvg - topNAvgTotal;
	        
	        resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[0], othersAvgFirst);
	        // Max columns of Others are NaN: a remainder peak cannot be derived by subtraction.
	        resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[1], Double.NaN);
	        resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[2], othersAvgSecond);
	        resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[3], Double.NaN);        
	        resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[4], othersAvgTotal);
	        resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[5], Double.NaN);
	        
	        // The Total row stores capped averages and converted maxima per side, plus their sums.
	        resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[0], totalFirstAvgValue);
	        resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[1], totalFirstMaxValue);
	        resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[2], totalSecondAvgValue);
	        resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[3], totalSecondMaxValue);
	        resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[4], totalAvg);
	        resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[5], totalMax);

			return resultTable;
        }
        catch(NoDataGenericException nde) {
            // The no-data case is passed through without logging.
            throw nde;
        }
        catch (Exception e) {
			// Other failures are logged and rethrown.
			logger.error("Error while retriving Elastic Throughput table data:", e);
			throw e;
		}
    }

    /**
     * Returns one time series per top term, with the first side as positive values and the second
     * as negative, both per-interval maxima converted to throughput units, plus a final Others
     * series. Ranking uses one extra sub-aggregation chosen by order; the totals search returns a
     * histogram whose per-interval maxima, minus the accumulated top-N values, give Others.
     */
    @Override
    public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, String[] fieldNames,
                                                                       String[] totalFieldNames, int order, ElasticIndicesTag indexTag,
                                                                       ElasticIndicesTag indexTotalTag) throws Exception{
       try{
			List<String> indices = getIndices(request.getFromTime(), request.getToTime());

			if (indices.isEmpty()) {
	            throw new NoDataGenericException();
	        }
	        // All values, per term and total, are converted with this unit.
	        MeasurementUnits dataType = request.getDataType();

			// The minimal sample interval from the chosen indices goes to both builders, so both
			// histograms are built with the same interval.
			int minSampleInterval = ElasticIndexUtils.getMinimalSample(indices.toArray(new String[0]));

			NetflowAggregationBuilder8x builder = new NetflowAggregationBuilder8x(request, minSampleInterval);
			SearchRequest.Builder searchSourceBuilder = builder.setQuery(indexTag.getTagName());
			
	        List<AggregationBuilder8x> termsSubAggList = new ArrayList<>();
	        // Sub-aggregations for each histogram interval; the terms aggregation gets these
	        // nested in a date histogram plus the ranking aggregation.
	        List<AggregationBuilder8x> dateHistogramSubAggList = new ArrayList<>();
	        
	        AggregationBuilder8x maxFirstAggName; // ASC OR DESC
	        AggregationBuilder8x maxSecondAggName;
	        String orderName;

	        // The same 2 or 4 field layout as the table methods; each side gets a MAX per
	        // interval.
	        if (fieldNames.length == 2) { // one value in database
	        	maxFirstAggName = builder.getNumericAggregation(fieldNames[0], AggregationType.MAX);
	            dateHistogramSubAggList.add(maxFirstAggName);

	            maxSecondAggName = builder.getNumericAggregation(fieldNames[1], AggregationType.MAX);
	            dateHistogramSubAggList.add(maxSecondAggName);
			
				// Only the aggregation needed for ranking is added. Example: order 2 adds a SUM
				// over the second field, order 5 a MAX over both fields, and any unmatched value a
				// SUM over both.
				switch (order)
				{
				case 0: {
					AggregationBuilder8x avgFirstOrderAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
					termsSubAggList.add(avgFirstOrderAgg);
					orderName = avgFirstOrderAgg.getName();
				}
					break;
					
				case 1:{
					AggregationBuilder8x maxFirstOrderAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.MAX);
					termsSubAggList.add(maxFirstOrderAgg);
					orderName = maxFirstOrderAgg.getName();
				}
					break;
				case 2: {
					AggregationBuilder8x avgSecondOrderAgg = builder.getNumericAggregation(fieldNames[1], AggregationType.SUM);
					termsSubAggList.add(avgSecondOrderAgg);
					orderName = avgSecondOrderAgg.getName();
				}
					break;
				case 3: {
					AggregationBuilder8x maxSecondOrderAgg = builder.getNumericAggregation(fieldNames[1], AggregationType.MAX);
					termsSubAggList.add(maxSecondOrderAgg);
					orderName = maxSecondOrderAgg.getName();
				}
					break;
				case 5:
				{
					AggregationBuilder8x maxTotalOrderAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1],
							AggregationType.MAX);
					termsSubAggList.add(maxTotalOrderAgg);
					orderName = maxTotalOrderAgg.getName();
				}
					break;

				default:
				{
					AggregationBuilder8x avgTotalOrderAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1],
							AggregationType.SUM);
					termsSubAggList.add(avgTotalOrderAgg);
					orderName = avgTotalOrderAgg.getName();
				}
					break;
				}
	        } else { //two values in databse
	        	// Four-name layout: names 0 and 1 form the first side and 2 and 3 the second.
	        	maxFirstAggName = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.MAX);
	            dateHistogramSubAggList.add(maxFirstAggName);

	            maxSecondAggName = builder.getNumericAggregation(fieldNames[2], fieldNames[3], AggregationType.MAX);
	            dateHistogramSubAggList.add(maxSecondAggName);
	            
	            // Same order mapping as in the two-name case, applied to the paired fields.
	            switch(order)
				{
					case 0: {
						AggregationBuilder8x avgFirstOrderAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
						termsSubAggList.add(avgFirstOrderAgg);
						orderName = avgFirstOrderAgg.getName();
					}
						break;
					
					case 1:{
						AggregationBuilder8x maxFirstOrderAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.MAX);
						termsSubAggList.add(maxFirstOrderAgg);
						orderName = maxFirstOrderAgg.getName();
					}
						break;
					case 2:{
						AggregationBuilder8x avgSecondOrderAggName = builder.getNumericAggregation(fieldNames[2], fieldNames[3], AggregationType.SUM);
						termsSubAggList.add(avgSecondOrderAggName);
						orderName = avgSecondOrderAggName.getName();
					}
						break;
					case 3:{
						AggregationBuilder8x maxSecondOrderAgg = builder.getNumericAggregation(fieldNames[2], fieldNames[3], AggregationType.MAX);
						termsSubAggList.add(maxSecondOrderAgg);
						orderName = maxSecondOrderAgg.getName();
					}
						break;
					case 5:
					{
						AggregationBuilder8x maxTotalOrderAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2], fieldNames[3], AggregationType.MAX);
						termsSubAggList.add(maxTotalOrderAgg);
						orderName = maxTotalOrderAgg.getName();
					}
						break;
					default:
					{
						AggregationBuilder8x avgTotalOrderAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2], fieldNames[3], AggregationType.SUM);
						termsSubAggList.add(avgTotalOrderAgg);
						orderName = avgTotalOrderAgg.getName();
					}
						break;
						
				}		
			}
	        
	        // The date histogram carries both sides' MAX per interval.
	        AggregationBuilder8x dateHistogramAgg = builder.getDateHistogramAggregation(dateHistogramSubAggList);
			// Adding the histogram to termsSubAggList nests it under every term bucket, next to
			// the ranking aggregation.
			termsSubAggList.add(dateHistogramAgg);
			// Terms are ranked by orderName, which is the one ranking sub-aggregation added in the
			// switch.
			AggregationBuilder8x termsAgg = builder.setTermsAggregation(searchSourceBuilder, termsSubAggList, orderName);
			
			SearchRequest searchRequest = prepareSearchRequest(indices, searchSourceBuilder);

	        // getTotalThroughtputSumChart
			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request, minSampleInterval);
			// The totals search has no terms level; only a date histogram of maxima over
			// indexTotalTag data.
			SearchRequest.Builder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());
	        
	        List<AggregationBuilder8x> dateSubAggList = new ArrayList<>();
	        
	        AggregationBuilder8x totalFirstMaxAggName;
	        AggregationBuilder8x totalSecondMaxAggName;

	        // With one total field, both sides alias one MAX, so positive and negative totals per
	        // interval are equal.
	        if (totalFieldNames.length == 1) { // one value in database
	            totalFirstMaxAggName = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.MAX);
	            dateSubAggList.add(totalFirstMaxAggName);

	            totalSecondMaxAggName = totalFirstMaxAggName;
	        } else { //two values in databse
	        	
	        	// SRCDST merges both total fields into one MAX and aliases it, as in the table
	        	// methods.
	        	if (request.getTrafficType() == TrafficType.SRCDST)
	        	{
	        		totalFirstMaxAggName = totalBuilder.getNumericAggregation(totalFieldNames[0], totalFieldNames[1],
	                        AggregationType.MAX);
	        		dateSubAggList.add(totalFirstMaxAggName);
	        		
	        		totalSecondMaxAggName = totalFirstMaxAggName;
	        		 
	        	}
	        	else
	        	{
	        		totalFirstMaxAggName = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.MAX);
	        		dateSubAggList.add(totalFirstMaxAggName);
	        		
	        		totalSecondMaxAggName = totalBuilder.getNumericAggregation(totalFieldNames[1], AggregationType.MAX);
	        		dateSubAggList.add(totalSecondMaxAggName);
		        	
	        	}
			}
	    
	        // The totals histogram is built from the same builder type and interval, so its bucket
	        // keys can be matched with the top-N keys.
	        AggregationBuilder8x totalHistogramAgg = totalBuilder.getDateHistogramAggregation(dateSubAggList);
	        // Registered at the top level under its own name, which is used to read it back.
	        totalSearchSourceBuilder.aggregations(totalHistogramAgg.getName(), totalHistogramAgg.getAggregation());
	        
	        SearchRequest searchRequestTotal = prepareSearchRequest(indices, totalSearchSourceBuilder);

            ElasticsearchClient client = ElasticConnectionProvider.ecpInstance
                    .getClient8x();

			// Both searches go in one multi-search call with the same index list.
			MsearchRequest.Builder multiRequest = new MsearchRequest.Builder()
				    .searches(search -> search
				        .header(h -> h
				            .index(indices))
				        .body(b -> b
				            .query(searchRequest.query())
				            .aggregations(searchRequest.aggregations())))
				    .searches(search -> search
				        .header(h -> h
				            .index(indices))
				        .body(b -> b
				            .query(searchRequestTotal.query())
				            .aggregations(searchRequestTotal.aggregations())));

			// Responses come back in request order: top-N first, totals second.
			MsearchResponse<Object> response = client.msearch(multiRequest.build(), Object.class);
			List<MultiSearchResponseItem<Object>> results = response.responses();
	
			// Access each response
			MultiSearchResponseItem<Object> firstResponse = results.get(0);
			MultiSearchResponseItem<Object> secondResponse = results.get(1);
			
			// Check for errors
			checkForErrors(firstResponse, secondResponse);
	        
	        
	        Map<String, Aggregate> aggregations = firstResponse.result().aggregations();
	        Map<String, Aggregate> aggregationsTotal = secondResponse.result().aggregations();

	        if (aggregationsTotal == null) {
	            throw new NoDataGenericException("There is no data in database for this period of time.");
	        }
            // Entries are appended in bucket order, with Others last.
            List<NetflowExporterDateHistogramBucket> list = new ArrayList<>();

			// A shared accumulator that receives every top term's value for each interval key and
			// is later subtracted from the totals.
			NetflowExporterDateHistogramBucket topNCount = new NetflowExporterDateHistogramBucket();
			topNCount.setName("topN");

	        Aggregate agg = aggregations.get(termsAgg.getName());
	        List<? extends TermsBucketBase> buckets;
	        if (agg.isSterms()) {
	            buckets = agg.sterms().buckets().array();

	        } else {
	            buckets = agg.lterms().buckets().array();
	        }
			// One chart entry per top term, in the ranking order chosen above.
			for (TermsBucketBase bucket : buckets) {

	            NetflowExporterDateHistogramBucket result = new NetflowExporterDateHistogramBucket();
	            String bucketName;
	            if (agg.isSterms()) {
	                bucketName = ((StringTermsBucket) bucket).key().stringValue();
	            } else {
	                bucketName = String.valueOf(((LongTermsBucket) bucket).key());
	            }
	            // Name and description come from the raw key through the request; the description
	            // is upper-cased.
	            result.setName(DisplayNamesUtil.getDisplayName(bucketName, request));
	            result.setDescription(DisplayNamesUtil.getDescription(bucketName, request).toUpperCase());
	            // Positive and negative colours use the same lookup with the same arguments.
	            result.setPositiveColor(ColorsUtil.getColor(bucketName, result.getName(), request));
	            result.setNegativeColor(ColorsUtil.getColor(bucketName, result.getName(), request));

	            // The nested histogram is fetched from this term bucket by the histogram
	            // aggregation's name.
	            Aggregate histogram = bucket.aggregations().get(dateHistogramAgg.getName());
	            // Interval keys are the bucket key strings, which both this histogram and the
	            // totals histogram produce.
	            for (DateHistogramBucket histogramBucket : histogram.dateHistogram().buckets().array()) {
	                String key = histogramBucket.keyAsString();
	                double maxFirst = histogramBucket.aggregations().get(maxFirstAggName.getName()).max().value();
					double srcValue = ElasticIndexUtils.getThroughputValue(dataType, maxFirst);
					// The first side goes to the positive map and the second side to the negative
					// map.
					result.addToPositiveMap(key, srcValue);
					// Each interval value is also fed to topNCount so Others can be derived per
					// interval.
					topNCount.addToPositiveMap(key, srcValue);

	                double maxSecond = histogramBucket.aggregations().get(maxSecondAggName.getName()).max().value();
					double dstValue = ElasticIndexUtils.getThroughputValue(dataType, maxSecond);
					// Same handling for the second side, into the negative maps.
					result.addToNegativeMap(key, dstValue);
					topNCount.addToNegativeMap(key, dstValue);
				}
				list.add(result);
			}

	        //total
	        Aggregate bucketsTotal = aggregationsTotal.get(totalHistogramAgg.getName());
	        // The totals result is read as a date histogram; its buckets drive the Others series.
	        DateHistogramAggregate totalHistogramBuckets = bucketsTotal.dateHistogram();

			// and others percentage
			NetflowExporterDateHistogramBucket others = new NetflowExporterDateHistogramBucket();
			// Others takes its name, description and colours through the same lookups, using the
			// default row name.
			String othersName = TableDefaultRows.OTHERS.getName();
			others.setName(DisplayNamesUtil.getDisplayName(othersName, request));
			others.setDescription(DisplayNamesUtil.getDescription(othersName, request).toUpperCase());
			others.setPositiveColor(ColorsUtil.getColor(othersName, othersName, request));
			others.setNegativeColor(ColorsUtil.getColor(othersName, othersName, request));

			// Others has a point for each totals interval, even one with no matching top-N values.
			for (DateHistogramBucket bucket : totalHistogramBuckets.buckets().array()) {
	            String key = bucket.keyAsString();

	            double totalFirstMax = bucket.aggregations().get(totalFirstMaxAggName.getName()).max().value();
                double maxFirstTotalValue = ElasticIndexUtils.getThroughputValue(dataType, totalFirstMax);
                
                double totalSecondMax = bucket.aggregations().get(totalSecondMaxAggName.getName()).max().value();
                double maxSecondTotalValue = ElasticIndexUtils.getThroughputValue(dataType, totalSecondMax);

	            // The top-N value for this interval key is read back from topNCount and subtracted
	            // from the total maximum.
	            double topNPositiveValue = topNCount.getPositiveAbsVal(key);
	            // Example: a total max of 900 and a top-N value of 700 give an Others positive
	            // value of 200.
	            double othersPositiveValue = maxFirstTotalValue - topNPositiveValue;
				others.addToPositiveMap(key, othersPositiveValue);
	            
	            double topNNegativeValue = topNCount.getNegativeAbsVal(key);
	            double othersNegativeValue = maxSecondTotalValue - topNNegativeValue;
				others.addToNegativeMap(key, othersNegativeValue);
			}
			// Others is appended last, after every top term.
			list.add(others);

	        return list;
		}
       catch(NoDataGenericException nde){
            // The no-data case is rethrown without logging.
            throw nde;
        }
        catch (Exception e) {
			logger.error("Error while retriving Elastic Throughput table data:", e);
			throw e;
		}
    }

    /**
     * Returns one volume entry per top term, with the first side's sum as positive value and the
     * second side's as negative, plus an Others entry. Unlike the other methods, the combined sum
     * is requested only when it is needed to rank terms, and only summed totals are fetched.
     */
    @Override
    public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, String[] fieldNames,
                                                            String[] totalFieldNames, int order, ElasticIndicesTag indexTag,
                                                            ElasticIndicesTag indexTotalTag) throws Exception{
       try{
			List<String> indices = getIndices(request.getFromTime(), request.getToTime());
			
			if (indices.isEmpty()) {
	            throw new NoDataGenericException();
	        }
			
			// No sample interval is passed here, unlike the throughput methods.
			NetflowAggregationBuilder8x builder = new NetflowAggregationBuilder8x(request);
			
			SearchRequest.Builder searchSourceBuilder = builder.setQuery(indexTag.getTagName());
			
			//@formatter:off
            List<AggregationBuilder8x> termsSubAggList = new ArrayList<>();
            AggregationBuilder8x sumFirstAggName; // ASC OR DESC
            AggregationBuilder8x sumSecondAggName;// ASC OR DESC
            // Always assigned by the switches below; the initial null only satisfies the compiler.
            String orderName=null;
            
            // Same 2 or 4 field layout as the other methods.
            if (fieldNames.length == 2) { // one value in database
                sumFirstAggName = builder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
                termsSubAggList.add(sumFirstAggName);

                sumSecondAggName = builder.getNumericAggregation(fieldNames[1], AggregationType.SUM);
                termsSubAggList.add(sumSecondAggName);
	
				// Orders 0 and 1 reuse the existing sums; any other value adds a combined SUM used
				// only for ranking and never read back.
				switch (order)
				{
					case 0:
						orderName = sumFirstAggName.getName();
						break;
					case 1:
						orderName = sumSecondAggName.getName();
						break;
					default:
						AggregationBuilder8x sumTotalOrderAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
						termsSubAggList.add(sumTotalOrderAgg);
						orderName = sumTotalOrderAgg.getName();
						break;
				}	
	        } else { //two values in databse
	        	// Four-name layout: names 0 and 1 for the first side, 2 and 3 for the second.
	        	sumFirstAggName = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
	            termsSubAggList.add(sumFirstAggName);
	            
	            sumSecondAggName = builder.getNumericAggregation(fieldNames[2], fieldNames[3], AggregationType.SUM);
	            termsSubAggList.add(sumSecondAggName);
	            
	            // Same mapping as the two-name case, with the combined SUM over all four fields.
	            switch(order)
		        {
		            case 0: 
		            	orderName = sumFirstAggName.getName();
		            	break;
		            case 1: 
		            	orderName = sumSecondAggName.getName();
		            	break;
		            default: {
		            	AggregationBuilder8x sumTotalOrderAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2], fieldNames[3], AggregationType.SUM);
		            	termsSubAggList.add(sumTotalOrderAgg);
		            	orderName = sumTotalOrderAgg.getName();
		            	break;
		            }
		        }		
	        }
	        
	        // Terms are ranked by the chosen sum on the server.
	        AggregationBuilder8x termsAgg = builder.setTermsAggregation(searchSourceBuilder, termsSubAggList, orderName);
	        
	        SearchRequest searchRequest = prepareSearchRequest(indices, searchSourceBuilder);
			
	        // getTotalVolumeSumChart
			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request);
			// Totals use indexTotalTag with plain top-level sums.
			SearchRequest.Builder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());
	        
	        
	        AggregationBuilder8x totalFirstSumAgg;
	        AggregationBuilder8x totalSecondSumAgg;

	        // One total field means both sides alias one sum, so positive and negative totals are
	        // equal.
	        if (totalFieldNames.length == 1) { // one value in database
	            totalFirstSumAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.SUM);
	            totalSearchSourceBuilder.aggregations(totalFirstSumAgg.getName(), totalFirstSumAgg.getAggregation());
	            totalSecondSumAgg = totalFirstSumAgg;
	        } else { // two values in database
	        	
	        	// SRCDST merges both total fields into one sum and aliases it to both sides.
	        	if (request.getTrafficType() == TrafficType.SRCDST)
	        	{
	        		totalFirstSumAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], totalFieldNames[1], AggregationType.SUM);
	        		totalSearchSourceBuilder.aggregations(totalFirstSumAgg.getName(), totalFirstSumAgg.getAggregation());
	        		
	        		totalSecondSumAgg = totalFirstSumAgg;
	        		
	        	}
	        	else
	        	{
	        		totalFirstSumAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.SUM);
	        		totalSearchSourceBuilder.aggregations(totalFirstSumAgg.getName(), totalFirstSumAgg.getAggregation());
	        		
	        		totalSecondSumAgg = totalBuilder.getNumericAggregation(totalFieldNames[1], AggregationType.SUM);
	        		totalSearchSourceBuilder.aggregations(totalSecondSumAgg.getName(), totalSecondSumAgg.getAggregation());
	        	  
	        	}
			}
	        // Built over the same indices as the top-N search.
	        SearchRequest searchRequestTotal = prepareSearchRequest(indices, totalSearchSourceBuilder);
			
            ElasticsearchClient client8x = ElasticConnectionProvider.ecpInstance
                    .getClient8x();

			// Both searches are sent together; responses return in this order.
			MsearchRequest.Builder msearchBuilder = new MsearchRequest.Builder()
				    .searches(search -> search
				        .header(header -> header
				            .index(indices))
				        .body(body -> body
				            .query(searchRequest.query())
				            .aggregations(searchRequest.aggregations())))
				    .searches(search -> search
				        .header(header -> header.index(indices))
				        .body(body -> body.query(searchRequestTotal.query()).aggregations(searchRequestTotal.aggregations())));

			// Execute the request
			MsearchResponse<Object> resp = client8x.msearch(msearchBuilder.build(), Object.class);
			List<MultiSearchResponseItem<Object>> results = resp.responses();

			MultiSearchResponseItem<Object> firstResponse = results.get(0);
			MultiSearchResponseItem<Object> secondResponse = results.get(1);

			// Check for errors
			checkForErrors(firstResponse, secondResponse);
	        
	        Map<String, Aggregate> aggregations = firstResponse.result().aggregations();
	        Map<String, Aggregate> aggregationsTotal = secondResponse.result().aggregations();

	        // A totals response without aggregations ends the call with the no-data exception.
	        if (aggregationsTotal == null) {
	            throw new NoDataGenericException("There is no data in database for this period of time.");
	        }
            List<NetflowExporterVolumeBucket> list = new ArrayList<>();
            
            // Declared outside the loop but set fresh for each bucket.
            String key;
			double totalPositive = 0;
			double totalNegative = 0;
			Aggregate agg = aggregations.get(termsAgg.getName());
			List<? extends TermsBucketBase> buckets;
			if (agg.isSterms()) {
				buckets = agg.sterms().buckets().array();

			} else {
				buckets = agg.lterms().buckets().array();
			}
			// Entries follow the server's ranking order.
			for (TermsBucketBase bucket : buckets) {
	            key = agg.isSterms() ? ((StringTermsBucket) bucket).key().stringValue()
	            		: String.valueOf(((LongTermsBucket) bucket).key());
	            NetflowExporterVolumeBucket result = new NetflowExporterVolumeBucket();
	            String bucketName = key;
	            result.setName(DisplayNamesUtil.getDisplayName(bucketName, request));
	            result.setDescription(DisplayNamesUtil.getDescription(bucketName, request).toUpperCase());
	            result.setPositiveColor(ColorsUtil.getColor(bucketName, result.getName(), request));
	            result.setNegativeColor(ColorsUtil.getColor(bucketName, result.getName(), request));
	            // Running totals use the unrounded double, while the entry stores a truncated
	            // long.
	            double sumFirst = bucket.aggregations().get(sumFirstAggName.getName()).sum().value();
	            // The cast drops the fraction toward zero, for example 1234.9 becomes 1234.
	            result.setPositiveValue((long)sumFirst);
	            totalPositive += sumFirst;

				double sumSecond = bucket.aggregations().get(sumSecondAggName.getName()).sum().value();
				result.setNegativeValue((long) sumSecond);
				totalNegative += sumSecond;

				list.add(result);
			}

			// Read by the names of the totals aggregations; aliased sides read the same sum.
			double totalFirstSum = aggregationsTotal.get(totalFirstSumAgg.getName()).sum().value();
			double totalSecondSum = aggregationsTotal.get(totalSecondSumAgg.getName()).sum().value();

			// others
			NetflowExporterVolumeBucket result = new NetflowExporterVolumeBucket();
			// Others uses the default row name for its name, description and colours.
			String othersName = TableDefaultRows.OTHERS.getName();
			result.setName(DisplayNamesUtil.getDisplayName(othersName, request));
			result.setDescription(DisplayNamesUtil.getDescription(othersName, request).toUpperCase());
			result.setPositiveColor(ColorsUtil.getColor(othersName, othersName, request));
			result.setNegativeColor(ColorsUtil.getColor(othersName, othersName, request));
			// Others is the total minus the unrounded top-N sum, truncated once. Example: total
			// 10000.0 and top-N 8500.6 give 1499.
			result.setPositiveValue((long) (totalFirstSum - totalPositive));
	        result.setNegativeValue((long) (totalSecondSum - totalNegative));
			// Others is appended as the last entry.
			list.add(result);
			return list;
		}
     catch(NoDataGenericException nde){
            // The no-data case passes through without logging.
            throw nde;
        }
        catch (Exception e) {
			// Other failures are logged with their stack trace and rethrown.
			logger.error("Error while retriving Elastic Volume Chart data:", e);
			throw e;
		}
    }

}
