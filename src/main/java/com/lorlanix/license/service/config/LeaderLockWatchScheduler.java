/*
 * Asks the leader election service to check the leader's liveliness five seconds after startup,
 * then every 40 minutes (2,400,000 ms) at a fixed rate.
 */
package com.lorlanix.license.service.config;

import com.lorlanix.license.service.services.LeaderElectionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration
public class LeaderLockWatchScheduler {

  @Autowired
  private LeaderElectionService leaderElectionService;

  private static final long LEADER_LOCK_WATCH_TIME_IN_MILLISECONDS =  2400000;
  private static final long INITIAL_DELAY = 5000;

  /**
   * The interval is a compile-time constant rather than a property, so changing it needs a
   * rebuild.
   */
  @Scheduled(initialDelay = INITIAL_DELAY, fixedRate = LEADER_LOCK_WATCH_TIME_IN_MILLISECONDS)
  public void monitorLeaderLock() {
    leaderElectionService.checkLeaderLiveliness();
  }
}
