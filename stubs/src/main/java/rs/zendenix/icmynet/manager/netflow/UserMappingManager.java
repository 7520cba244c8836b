package rs.zendenix.icmynet.manager.netflow;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;

/**
 * Stand-in for the host platform's store of end users (entity EndUser): their domains, the users
 * of a domain, and the addresses a user held in a time span.
 */
public class UserMappingManager {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	public long getAllUsersCount() {
		return em.createQuery("SELECT COUNT(u) FROM EndUser u", Long.class).getSingleResult();
	}

	public EndUser findUserById(Long userId) {
		return em.find(EndUser.class, userId);
	}

	public List<String> getAllDomains() {
		return em.createQuery("SELECT DISTINCT u.domain FROM EndUser u ORDER BY u.domain", String.class).getResultList();
	}

	public List<EndUser> findAllEndUsersForDomain(String domain) {
		return em.createQuery("SELECT u FROM EndUser u WHERE u.domain = :domain ORDER BY u.username", EndUser.class)
				.setParameter("domain", domain).getResultList();
	}

	public List<Long> getAllUserIdsForDomain(String domain) {
		return em.createQuery("SELECT u.userId FROM EndUser u WHERE u.domain = :domain ORDER BY u.userId", Long.class)
				.setParameter("domain", domain).getResultList();
	}

	/** The addresses the user held at any time within from..to. */
	public List<IPAddress> getAllIpAddressesInTimewindow(Long userId, Date from, Date to) {
		return em.createQuery("SELECT DISTINCT a.address FROM EndUser u JOIN u.addresses a WHERE u.userId = :id"
				+ " AND a.start <= :to AND (a.end IS NULL OR a.end >= :from)", String.class)
				.setParameter("id", userId).setParameter("from", from).setParameter("to", to).getResultList()
				.stream().map(IPAddressFactory::createAddress).collect(Collectors.toList());
	}

	/** The addresses the user of the domain held at any time within from..to. */
	public List<IPAddress> getActiveIpAddresses(String username, String domain, Date from, Date to) {
		return em.createQuery("SELECT DISTINCT a.address FROM EndUser u JOIN u.addresses a WHERE u.username = :username"
				+ " AND u.domain = :domain AND a.start <= :to AND (a.end IS NULL OR a.end >= :from)", String.class)
				.setParameter("username", username).setParameter("domain", domain).setParameter("from", from).setParameter("to", to)
				.getResultList().stream().map(IPAddressFactory::createAddress).collect(Collectors.toList());
	}
}
