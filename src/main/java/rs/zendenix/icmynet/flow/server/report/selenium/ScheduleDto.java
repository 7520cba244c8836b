/*
 * Carries the outcome of saving a schedule: whether it was saved, whether it already existed, and
 * an error message.
 */
package rs.zendenix.icmynet.flow.server.report.selenium;

/**
 * Simple model that contains info about schedule
 */
public class ScheduleDto
{

    /**
     * isSaved and alreadyExists are independent flags; nothing in this class keeps them
     * consistent.
     */
    private boolean isSaved;
    private boolean alreadyExists;
    private String errorMessage;

    public boolean isSaved()
    {
        return isSaved;
    }
    public void setSaved(boolean isSaved)
    {
        this.isSaved = isSaved;
    }
    
    public boolean isAlreadyExists() {
		return alreadyExists;
	}
    public void setAlreadyExists(boolean alreadyExists) {
		this.alreadyExists = alreadyExists;
	}
    public String getErrorMessage()
    {
        return errorMessage;
    }
    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }
}
