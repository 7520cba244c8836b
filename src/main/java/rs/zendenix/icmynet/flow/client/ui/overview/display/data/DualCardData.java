/*
 * Holds the text for a dual card, one in and one out value for each of max, min, average and sum.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.display.data;

public class DualCardData
{
    /**
     * All eight values are kept as strings, so any number formatting must happen before they are
     * set; each stays null until its setter runs.
     */
    private String maxIn;
    private String maxOut;
    private String minIn;
    private String minOut;
    private String avgIn;
    private String avgOut;
    private String sumIn;
    private String sumOut;

    public String getMaxIn()
    {
	return maxIn;
    }

    public void setMaxIn(String maxIn)
    {
	this.maxIn = maxIn;
    }

    public String getMaxOut()
    {
	return maxOut;
    }

    public void setMaxOut(String maxOut)
    {
	this.maxOut = maxOut;
    }

    public String getMinIn()
    {
	return minIn;
    }

    public void setMinIn(String minIn)
    {
	this.minIn = minIn;
    }

    public String getMinOut()
    {
	return minOut;
    }

    public void setMinOut(String minOut)
    {
	this.minOut = minOut;
    }

    public String getAvgIn()
    {
	return avgIn;
    }

    public void setAvgIn(String avgIn)
    {
	this.avgIn = avgIn;
    }

    public String getAvgOut()
    {
	return avgOut;
    }

    public void setAvgOut(String avgOut)
    {
	this.avgOut = avgOut;
    }

    public String getSumIn()
    {
	return sumIn;
    }

    public void setSumIn(String sumIn)
    {
	this.sumIn = sumIn;
    }

    public String getSumOut()
    {
	return sumOut;
    }

    public void setSumOut(String sumOut)
    {
	this.sumOut = sumOut;
    }
}
