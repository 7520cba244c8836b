package rs.zendenix.icmynet.manager.multilog;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import co.elastic.clients.elasticsearch._types.SortOrder;
import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import co.elastic.clients.elasticsearch.core.search.Hit;
import co.elastic.clients.json.JsonData;
import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.elastic.ElasticConnectionProvider;
import rs.zendenix.icmynet.model.multilog.SyslogMessage;

/**
 * Stand-in for the host platform's reader of the syslog it keeps in the search server: documents
 * of the indices syslog* with the time received ("time", epoch milliseconds), the sender's address
 * ("source") and the line ("message"), as the stand-in host's search server lays them out.
 */
public class SyslogElasticReader {

	private static final String INDICES = "syslog*";

	public boolean hasReceivedSyslogFromExporter(Date from, Date to, IPAddress exporter) throws IOException {
		return count(from, to, Query.of(q -> q.term(t -> t.field("source").value(exporter.toString())))) > 0;
	}

	public boolean hasReceivedSyslogFromSubnet(Date from, Date to, IPAddress first, IPAddress last) throws IOException {
		return count(from, to, Query.of(q -> q.range(r -> r.field("source").gte(JsonData.of(first.toString())).lte(JsonData.of(last.toString()))))) > 0;
	}

	/** The newest line in the time span, from the address or network, that the whole regular expression matches; or null. */
	@SuppressWarnings("rawtypes")
	public SyslogMessage getSyslogMessageByRegex(Date from, Date to, IPAddress source, String regex) throws IOException {
		List<Hit<Map>> hits = ElasticConnectionProvider.ecpInstance.getClient8x()
				.search(s -> s.index(INDICES).size(1).sort(o -> o.field(f -> f.field("time").order(SortOrder.Desc)))
						.query(q -> q.bool(b -> b.filter(in(from, to)).filter(f -> f.term(t -> t.field("source").value(source.toString())))
								.filter(f -> f.regexp(r -> r.field("message").value(regex))))), Map.class)
				.hits().hits();
		if (hits.isEmpty()) {
			return null;
		}
		Map line = hits.get(0).source();
		return new SyslogMessage(IPAddressFactory.createAddress((String) line.get("source")), new Date(((Number) line.get("time")).longValue()),
				(String) line.get("message"));
	}

	private static Query in(Date from, Date to) {
		return Query.of(q -> q.range(r -> r.field("time").gte(JsonData.of(from.getTime())).lte(JsonData.of(to.getTime()))));
	}

	private static long count(Date from, Date to, Query source) throws IOException {
		return ElasticConnectionProvider.ecpInstance.getClient8x().count(c -> c.index(INDICES).query(q -> q.bool(b -> b.filter(in(from, to)).filter(source))))
				.count();
	}
}
