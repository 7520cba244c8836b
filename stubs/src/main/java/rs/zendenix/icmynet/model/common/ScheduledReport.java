package rs.zendenix.icmynet.model.common;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Stand-in for the host platform's report sent by e-mail on a schedule: its name, period and day
 * (a ReportDay's name, DEF unless chosen), recipients (separated by commas or semicolons), mail
 * subject, text and attachment name, language, and whether its first (test) run is done.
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
	private String reportDay = ReportDay.DEF.getReportDay();
	@Column(length = 4000)
	private String recipients;
	private String emailSubject;
	@Column(length = 4000)
	private String emailBody;
	private String attachmentName;
	private String language;
	private boolean finishedTestExport;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ReportPeriod getPeriod() {
		return period;
	}

	public void setPeriod(ReportPeriod period) {
		this.period = period;
	}

	public String getReportDay() {
		return reportDay;
	}

	public void setReportDay(String reportDay) {
		this.reportDay = reportDay;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public String getEmailBody() {
		return emailBody;
	}

	public void setEmailBody(String emailBody) {
		this.emailBody = emailBody;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean isFinishedTestExport() {
		return finishedTestExport;
	}

	public void setFinishedTestExport(boolean finishedTestExport) {
		this.finishedTestExport = finishedTestExport;
	}

	/** Copies these fields into a copy of the report (GWT has no Object.clone). */
	protected void copyInto(ScheduledReport copy) {
		copy.id = id;
		copy.name = name;
		copy.period = period;
		copy.reportDay = reportDay;
		copy.recipients = recipients;
		copy.emailSubject = emailSubject;
		copy.emailBody = emailBody;
		copy.attachmentName = attachmentName;
		copy.language = language;
		copy.finishedTestExport = finishedTestExport;
	}
}
