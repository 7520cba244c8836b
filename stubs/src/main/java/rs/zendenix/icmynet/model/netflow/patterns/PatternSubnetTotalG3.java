package rs.zendenix.icmynet.model.netflow.patterns;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stand-in for the host platform's table of PatternSubnetTotal records in grain g3.
 */
@Entity
@Table(name = "pattern_subnet_total_g3", schema = "netflow")
public class PatternSubnetTotalG3 extends PatternSubnetTotal {

	private static final long serialVersionUID = 1L;
}
