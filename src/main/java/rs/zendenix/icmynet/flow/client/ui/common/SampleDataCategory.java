/*
 * Pairs each byte, packet and flow category, plain and total, with a sign that sign() returns: 1.0
 * for the POSITIVE constants and -1.0 for the NEGATIVE ones.
 */
package rs.zendenix.icmynet.flow.client.ui.common;

public enum SampleDataCategory {
    BYTE_POSITIVE(1.0),
    BYTE_NEGATIVE(-1.0),
    PACK_POSITIVE(1.0),
    PACK_NEGATIVE(-1.0),
    FLOW_POSITIVE(1.0),
    FLOW_NEGATIVE(-1.0),

    TOTAL_BYTE_POSITIVE(1.0),
    TOTAL_BYTE_NEGATIVE(-1.0),
    TOTAL_PACK_POSITIVE(1.0),
    TOTAL_PACK_NEGATIVE(-1.0),
    TOTAL_FLOW_POSITIVE(1.0),
    TOTAL_FLOW_NEGATIVE(-1.0);

    private SampleDataCategory(double sign) {
        this.sign = sign;
    }

    public double sign() {
        return sign;
    }

    private double sign;
}
