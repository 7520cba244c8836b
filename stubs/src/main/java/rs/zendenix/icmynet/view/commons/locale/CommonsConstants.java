package rs.zendenix.icmynet.view.commons.locale;

/**
 * Stand-in for the host platform's texts of shared enum constants.
 */
public class CommonsConstants {

	public static final CommonsConstants instance = new CommonsConstants();

	public String ReportDay_REPORT_DAY() {
		return "Report day";
	}

	public String ConfigurationType_ALL_EXPORTERS() {
		return "All exporters";
	}

	public String ConfigurationType_ALL_INTERFACES() {
		return "All interfaces";
	}
}
