package rs.zendenix.icmynet.model.netflow.usermapping;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stand-in for the host platform's table of UserMappingTotal records in grain g2.
 */
@Entity
@Table(name = "user_mapping_total_g2", schema = "netflow")
public class UserMappingTotalG2 extends UserMappingTotal {

	private static final long serialVersionUID = 1L;
}
