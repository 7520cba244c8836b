package rs.zendenix.icmynet.model.common;

import java.io.Serializable;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Stand-in for the host platform's report sent by e-mail on a schedule: its name, period,
 * recipients, mail subject and text, and language.
 */
@MappedSuperclass
public abstract class ScheduledReport implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String name;
	@Enumerated(EnumType.STRING)
	private ReportPeriod period;
	private String recipients;
	private String emailSubject;
	private String emailBody;
	private String language;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPeriod(ReportPeriod period) {
		this.period = period;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public void setEmailBody(String emailBody) {
		this.emailBody = emailBody;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
