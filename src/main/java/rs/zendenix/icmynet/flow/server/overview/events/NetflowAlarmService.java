/*
 * Fetches netflow alarms through NetflowAlarmManagerImpl, using a fresh EntityManager for each
 * call. Each public method creates an EntityManager from the factory held by
 * EntityManagerProvider.empInstance and hands it to a new manager. It then runs one query and
 * closes the EntityManager before returning, so nothing is kept between calls. The returned DTOs
 * are therefore used only after their EntityManager has been closed.
 */
package rs.zendenix.icmynet.flow.server.overview.events;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.netflow.NetflowAlarmManagerImpl;
import rs.zendenix.icmynet.model.netflow.alarm.AlarmsDTO;
import rs.zendenix.icmynet.model.netflow.alarm.AlarmsTableWrapperDTO;

public class NetflowAlarmService {

    /**
     * All filter arguments are strings passed unchanged to getAllAlarmsNativeSql, so any parsing,
     * range checking or null handling happens there.
     */
    public List<AlarmsDTO> getAllAlarms(String nodeFirstID, String nodeSecondId, String nodeType, String timeframeStart, String timeframeEnd, String interfaceSNMP) {

        // The manager is created without an EntityManager and is given this one through setEm
        // before its query runs.
        EntityManager entityManager = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        NetflowAlarmManagerImpl alarmManager = new NetflowAlarmManagerImpl();
        alarmManager.setEm(entityManager);

        // The close below runs in a finally block, so the EntityManager is closed even if this
        // query throws; the same holds for the other two methods.
        List<AlarmsDTO> alarms;
        try {
            alarms = alarmManager.getAllAlarmsNativeSql(nodeFirstID, nodeSecondId, nodeType, timeframeStart, timeframeEnd, interfaceSNMP);
        } finally {
            entityManager.close();
        }

        return alarms;

    }

    /**
     * Follows the same pattern as getAllAlarms, but returns a table wrapper and also passes view
     * and patternsTab through unchanged.
     */
    public AlarmsTableWrapperDTO getTableAlarms(String nodeFirstID, String nodeSecondId, String nodeType, String view,
                                                String timeframeStart, String timeframeEnd, String interfaceSNMP, String patternsTab) {

        EntityManager entityManager = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        NetflowAlarmManagerImpl alarmManager = new NetflowAlarmManagerImpl();
        alarmManager.setEm(entityManager);

        AlarmsTableWrapperDTO alarms;
        try {
            alarms = alarmManager.getTableAlarmsNativeSql(nodeFirstID, nodeSecondId, nodeType, view, timeframeStart, timeframeEnd, interfaceSNMP, patternsTab);
        } finally {
            entityManager.close();
        }

        return alarms;

    }

    /**
     * Takes no filter: the set of alarms returned is decided entirely by the manager's
     * getAllDashboardAlarms.
     */
    public List<AlarmsDTO> getAllDashboardAlarms() {

        EntityManager entityManager = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        NetflowAlarmManagerImpl alarmManager = new NetflowAlarmManagerImpl();
        alarmManager.setEm(entityManager);

        List<AlarmsDTO> alarms;
        try {
            alarms = alarmManager.getAllDashboardAlarms();
        } finally {
            entityManager.close();
        }

        return alarms;

    }

}
