package rs.zendenix.icmynet.flow.client.ui.overview.display.data;

/**
 * Text-only holder for the single card figures: max, min, avg and sum of the total traffic.
 */
public class SingleCardData
{
    /**
     * Values are held as display strings, so any formatting has to be done before they are set;
     * every field stays null until it is set.
     */
    private String max;
    /**
     * Like max, these are kept exactly as given; nothing here parses or checks that they are
     * numbers.
     */
    private String min;
    private String avg;
    private String sum;

    public String getMax()
    {
	return max;
    }

    public void setMax(String max)
    {
	this.max = max;
    }

    public String getMin()
    {
	return min;
    }

    public void setMin(String min)
    {
	this.min = min;
    }

    public String getAvg()
    {
	return avg;
    }

    public void setAvg(String avg)
    {
	this.avg = avg;
    }

    public String getSum()
    {
	return sum;
    }

    public void setSum(String sum)
    {
	this.sum = sum;
    }
}
