/*
 * Carries the result of a lock request: the requester's id, whether the lock was acquired, the
 * lock key and a leader mail store record.
 */
package com.lorlanix.license.service.response;

import com.lorlanix.license.service.model.LeaderMailStore;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
//LockAcquisitionInfo Object to hold lock acquisition info
public class LockAcquisitionInfo {
    private String requesterLorlanixId;
    private boolean lockAcquired;
    private String key;
    private LeaderMailStore leader;
}
