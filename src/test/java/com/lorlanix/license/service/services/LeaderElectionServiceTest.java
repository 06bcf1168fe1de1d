/*
 * Runs against the full service context, writing a lock for key usage-counter and then calling
 * acquireLock or checkLeaderLiveliness. Each lock time is a yyyyMMddHHmmss string some minutes in
 * the past, which pins each threshold with a minute either side. Under 175 minutes nobody acquires
 * the lock, over 175 the leader renews or another store takes over, and the liveliness check
 * deletes locks 200 or more minutes old. The store directory is static and outlives each test, so
 * each test writes its own lock first.
 */
package com.lorlanix.license.service.services;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlanix.license.service.ServiceTestSupport;
import com.lorlanix.license.service.model.LeaderMailStore;
import com.lorlanix.license.service.response.LockAcquisitionInfo;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The 175-minute refresh threshold and the 200-minute release of leader election. */
class LeaderElectionServiceTest extends ServiceTestSupport {

    private static final String KEY = "usage-counter";

    @Autowired
    private LeaderElectionService leaderElectionService;
    @Autowired
    private ObjectMapper objectMapper;

    @Test
    void lockYoungerThan175MinutesIsKept() throws Exception {
        String lockTime = lockWrittenMinutesAgo("mail-store-1", 174);
        // Even the current leader cannot reacquire at 174 minutes, and the stored lock time stays
        // as written.
        assertThat(leaderElectionService.acquireLock(KEY, "mail-store-2").isLockAcquired()).isFalse();
        assertThat(leaderElectionService.acquireLock(KEY, "mail-store-1").isLockAcquired()).isFalse();
        assertThat(leaderElectionService.getCurrentLeaderFromStore(KEY).getLastLockTimestamp()).isEqualTo(lockTime);
    }

    @Test
    void leaderRenewsAfter175MinutesKeepingItsElection() throws Exception {
        String lockTime = lockWrittenMinutesAgo("mail-store-1", 176);
        // The leader's id is matched ignoring case, but the stored id keeps its original spelling.
        // Renewal keeps the elected time and moves the last lock time forward.
        LockAcquisitionInfo info = leaderElectionService.acquireLock(KEY, "MAIL-STORE-1");
        assertThat(info.isLockAcquired()).isTrue();
        assertThat(info.getLeader().getLeaderLorlanixId()).isEqualTo("mail-store-1");
        assertThat(info.getLeader().getLeaderElectedTimestamp()).isEqualTo(lockTime);
        // String comparison works because yyyyMMddHHmmss orders lexically the same way it orders
        // in time.
        assertThat(info.getLeader().getLastLockTimestamp()).isGreaterThan(lockTime);
    }

    @Test
    void anotherStoreTakesOverAfter175Minutes() throws Exception {
        lockWrittenMinutesAgo("mail-store-1", 176);
        LockAcquisitionInfo info = leaderElectionService.acquireLock(KEY, "mail-store-2");
        assertThat(info.isLockAcquired()).isTrue();
        assertThat(leaderElectionService.getCurrentLeaderFromStore(KEY).getLeaderLorlanixId()).isEqualTo("mail-store-2");
    }

    @Test
    void watchReleasesOnlyLocksOlderThan200Minutes() throws Exception {
        // At 199 minutes the lock survives the check, at 200 it is removed, so 200 itself counts
        // as expired.
        lockWrittenMinutesAgo("mail-store-1", 199);
        leaderElectionService.checkLeaderLiveliness();
        assertThat(leaderElectionService.getCurrentLeaderFromStore(KEY)).isNotNull();

        lockWrittenMinutesAgo("mail-store-1", 200);
        leaderElectionService.checkLeaderLiveliness();
        assertThat(leaderElectionService.getCurrentLeaderFromStore(KEY)).isNull();
    }

    @Test
    void unreadableLockTimeCountsAsExpired() throws Exception {
        // A lock time that cannot be parsed is treated as expired, so another store can take over
        // at once.
        leaderElectionService.updateUsageCounterLeaderLock("{\"leaderLorlanixId\":\"mail-store-1\",\"lastLockTimestamp\":\"yesterday\"}");
        assertThat(leaderElectionService.acquireLock(KEY, "mail-store-2").isLockAcquired()).isTrue();
    }

    @Test
    void storesAskingAtOnceElectOneLeader() throws Exception {
        ExecutorService stores = Executors.newFixedThreadPool(8);
        // The barrier releases all eight callers together, so their acquireLock calls overlap as
        // much as possible.
        CyclicBarrier start = new CyclicBarrier(8);
        try {
            for (int round = 0; round < 20; round++) {
                // Each of the 20 rounds starts with no leader, so exactly one of the eight must
                // win every time.
                leaderElectionService.deleteUsageCounterLeader();
                List<Future<Boolean>> answers = new ArrayList<>();
                for (int store = 0; store < 8; store++) {
                    String id = "mail-store-" + store;
                    Callable<Boolean> acquire = () -> {
                        start.await();
                        return leaderElectionService.acquireLock(KEY, id).isLockAcquired();
                    };
                    answers.add(stores.submit(acquire));
                }
                int elected = 0;
                for (Future<Boolean> answer : answers) {
                    elected += answer.get() ? 1 : 0;
                }
                assertThat(elected).isEqualTo(1);
            }
        } finally {
            // shutdownNow interrupts callers still waiting at the barrier if an assertion fails
            // early.
            stores.shutdownNow();
        }
    }

    private String lockWrittenMinutesAgo(String leader, int minutes) throws Exception {
        // Written in the pattern the lock time is stored in, so the service reads back the
        // intended age.
        String time = LocalDateTime.now().minusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        LeaderMailStore lock = new LeaderMailStore();
        lock.setLeaderLorlanixId(leader);
        lock.setLastLockTimestamp(time);
        lock.setLeaderElectedTimestamp(time);
        leaderElectionService.updateUsageCounterLeaderLock(objectMapper.writeValueAsString(lock));
        return time;
    }
}
