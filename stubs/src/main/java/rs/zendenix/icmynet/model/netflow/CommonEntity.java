package rs.zendenix.icmynet.model.netflow;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Stand-in for the host platform's traffic record: the counters of one object (exporter,
 * interface, pattern node, user, or one conversation of them) over one sample, stamped with the
 * sample's end; the sample lasts as long as its grain's period (the entity name ends with the
 * grain, e.g. ExporterDeviceTotalG2).
 */
@MappedSuperclass
public abstract class CommonEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	@Temporal(TemporalType.TIMESTAMP)
	private Date time;

	public void setId(Long id) {
		this.id = id;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	/** The key of the chart series and table row this record belongs to. */
	public abstract Object getSeriesId();

	/** The sample's length in minutes. */
	public int getDuration() {
		String name = getClass().getSimpleName();
		return TrafficGrain.valueOfName(name.substring(name.length() - 2).toLowerCase()).periodInMinutes();
	}

	public Date getStartTime() {
		return new Date(time.getTime() - getDuration() * 60000L);
	}

	/** The sum of the named counters, e.g. {"bytesSrcOut", "bytesDstOut"}. */
	public long getVolume(String[] fields) {
		long volume = 0;
		try {
			for (String field : fields) {
				Method getter = getClass().getMethod("get" + Character.toUpperCase(field.charAt(0)) + field.substring(1));
				volume += ((Number) getter.invoke(this)).longValue();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("No such counter in " + getClass().getSimpleName(), e);
		}
		return volume;
	}

	/** Per second over the sample, times the factor (8 turns bytes into bits). */
	public double getThroughput(int factor, String[] fields) {
		return getVolume(fields) * (double) factor / (getDuration() * 60);
	}
}
