/*
 * Lombok bean with getters and setters over three strings: the leader id, the last lock timestamp
 * and the election timestamp.
 */
package com.lorlanix.license.service.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LeaderMailStore {
  private String leaderLorlanixId;
  private String lastLockTimestamp;
  private String leaderElectedTimestamp;
}
