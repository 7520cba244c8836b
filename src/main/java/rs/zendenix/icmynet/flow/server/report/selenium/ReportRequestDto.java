/*
 * Carries the outcome of generating one report: whether it was generated, an error message, and an
 * optional exception.
 */
package rs.zendenix.icmynet.flow.server.report.selenium;

/**
 * Simple model that contains info about generated report
 */
public class ReportRequestDto {

    private boolean isGenerated;
    private String errorMessage;
    private Exception exception;

    public boolean isGenerated() {
        return isGenerated;
    }
    public void setGenerated(boolean isGenerated) {
        this.isGenerated = isGenerated;
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
	
    /**
     * True only while the stored exception is non-null; passing null to setException makes it
     * false again.
     */
    public boolean hasException() {
    	return exception != null;
    }
    
	public Exception getException() {
		return exception;
	}
	
	public void setException(Exception error) {
		this.exception = error;
	}
}
