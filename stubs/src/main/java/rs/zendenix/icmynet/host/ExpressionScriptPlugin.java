package rs.zendenix.icmynet.host;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.expressions.Expression;
import org.apache.lucene.expressions.js.JavascriptCompiler;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.DoubleValues;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.index.fielddata.ScriptDocValues;
import org.elasticsearch.plugins.Plugin;
import org.elasticsearch.plugins.ScriptPlugin;
import org.elasticsearch.script.AggregationScript;
import org.elasticsearch.script.ScriptContext;
import org.elasticsearch.script.ScriptEngine;

/**
 * Stand-in for the search server's Painless scripting, which is not published: runs the
 * single-expression inline scripts of the aggregations (language "painless", the default) through
 * Lucene expressions. A numeric script is compiled as it stands, less its "(double)" casts
 * (expressions always compute in double); a script that joins texts ('...' literals and field
 * values with +), optionally chosen by a leading "condition ?", is joined here, its condition
 * compiled by Lucene expressions. A field without a value counts 0, as in Lucene expressions.
 */
public class ExpressionScriptPlugin extends Plugin implements ScriptPlugin {

	@Override
	public ScriptEngine getScriptEngine(Settings settings, Collection<ScriptContext<?>> contexts) {
		return new ScriptEngine() {
			@Override
			public String getType() {
				return "painless";
			}

			@Override
			public <T> T compile(String name, String code, ScriptContext<T> context, Map<String, String> options) {
				// Only aggregation scripts compile in this stub. Painless also compiles scripts of
				// its other contexts, such as search and update scripts.
				if (context != AggregationScript.CONTEXT) {
					throw new IllegalArgumentException("scripts of context [" + context.name + "] are not supported");
				}
				Part script = parse(code);
				AggregationScript.Factory factory = (params, lookup) -> new AggregationScript.LeafFactory() {
					@Override
					public AggregationScript newInstance(LeafReaderContext leaf) {
						return new AggregationScript(params, lookup, leaf) {
							@Override
							public Object execute() {
								return script.value(getDoc());
							}
						};
					}

					@Override
					public boolean needs_score() {
						return false;
					}
				};
				return context.factoryClazz.cast(factory);
			}

			@Override
			public Set<ScriptContext<?>> getSupportedContexts() {
				return Set.of(AggregationScript.CONTEXT);
			}
		};
	}

	/** A compiled script or part of one: gives its value for the current document. */
	private interface Part {
		Object value(Map<String, ScriptDocValues<?>> doc);
	}

	private static Part parse(String code) {
		String text = code.trim();
		if (!hasLiteral(text)) {
			return numeric(text);
		}
		int question = topLevel(text, '?', 0);
		if (question < 0) {
			return join(text);
		}
		int colon = topLevel(text, ':', question + 1);
		Part condition = numeric(text.substring(0, question));
		Part then = join(text.substring(question + 1, colon));
		Part otherwise = join(text.substring(colon + 1));
		return doc -> ((Double) condition.value(doc)) != 0 ? then.value(doc) : otherwise.value(doc);
	}

	/** A Lucene expression over doc['field'].value variables. */
	private static Part numeric(String text) {
		Expression expression;
		try {
			expression = JavascriptCompiler.compile(text.replace("(double)", "").trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("cannot compile script [" + text + "]: " + e.getMessage(), e);
		}
		String[] fields = new String[expression.variables.length];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = field(expression.variables[i]);
		}
		return doc -> {
			DoubleValues[] values = new DoubleValues[fields.length];
			for (int i = 0; i < fields.length; i++) {
				double v = number(doc.get(fields[i]));
				values[i] = new DoubleValues() {
					@Override
					public double doubleValue() {
						return v;
					}

					@Override
					public boolean advanceExact(int docId) {
						return true;
					}
				};
			}
			return expression.evaluate(values);
		};
	}

	/** Texts and field values joined with +. */
	private static Part join(String text) {
		List<Part> parts = new ArrayList<>();
		int start = 0;
		int plus;
		do {
			plus = topLevel(text, '+', start);
			String item = (plus < 0 ? text.substring(start) : text.substring(start, plus)).trim();
			if (item.startsWith("'")) {
				String literal = item.substring(1, item.length() - 1);
				parts.add(doc -> literal);
			} else {
				String field = field(item);
				// A text field without a value joins as an empty text here. Painless throws on its
				// .value instead.
				parts.add(doc -> doc.get(field).isEmpty() ? "" : doc.get(field).get(0));
			}
			start = plus + 1;
		} while (plus >= 0);
		return doc -> {
			StringBuilder value = new StringBuilder();
			for (Part part : parts) {
				value.append(part.value(doc));
			}
			return value.toString();
		};
	}

	private static double number(ScriptDocValues<?> values) {
		if (values.isEmpty()) {
			// A field without a value gives 0 here. In Painless, reading .value of a field without
			// a value throws.
			return 0;
		}
		Object value = values.get(0);
		if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		}
		return ((Number) value).doubleValue();
	}

	/** The field of a doc['field'].value variable. */
	private static String field(String variable) {
		String v = variable.trim();
		if (!v.startsWith("doc['") || !v.endsWith("'].value")) {
			throw new IllegalArgumentException("unsupported variable [" + v + "]");
		}
		return v.substring(5, v.length() - 8);
	}

	private static boolean hasLiteral(String text) {
		return topLevel(text, '\'', 0) >= 0;
	}

	/** The first c at or after from that is outside '...' literals and doc['...'] accessors. */
	private static int topLevel(String text, char c, int from) {
		int i = from;
		while (i < text.length()) {
			if (text.startsWith("doc['", i)) {
				i = text.indexOf("']", i) + 2;
			} else if (text.charAt(i) == c) {
				return i;
			} else if (text.charAt(i) == '\'') {
				i = text.indexOf('\'', i + 1) + 1;
			} else {
				i++;
			}
		}
		return -1;
	}
}
