package rs.zendenix.icmynet.model.netflow.usermapping;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stand-in for the host platform's table of UserMappingTotal records in grain g1.
 */
@Entity
@Table(name = "user_mapping_total_g1", schema = "netflow")
public class UserMappingTotalG1 extends UserMappingTotal {

	private static final long serialVersionUID = 1L;
}
