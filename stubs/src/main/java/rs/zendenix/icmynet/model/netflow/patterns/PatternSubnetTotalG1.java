package rs.zendenix.icmynet.model.netflow.patterns;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stand-in for the host platform's table of PatternSubnetTotal records in grain g1.
 */
@Entity
@Table(name = "pattern_subnet_total_g1", schema = "netflow")
public class PatternSubnetTotalG1 extends PatternSubnetTotal {

	private static final long serialVersionUID = 1L;
}
