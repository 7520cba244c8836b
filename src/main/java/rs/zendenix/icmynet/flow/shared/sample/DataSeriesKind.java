package rs.zendenix.icmynet.flow.shared.sample;

/**
 * Enumeration of possible data series sign multipliers.
 * Currently only plus and minus signs.
 */
public enum DataSeriesKind {
    /**
     * The sign is a multiplier applied to series values: 1 keeps them, -1 negates them.
     */
    PLUS(1),
    MINUS(-1);

    private int sign;

    DataSeriesKind(int sign) {
        this.sign = sign;
    }

    public int getSign() {
        return sign;
    }
}
