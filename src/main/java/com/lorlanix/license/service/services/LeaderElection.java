package com.lorlanix.license.service.services;

import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.response.Leader;
import com.lorlanix.license.service.response.LicenseServiceResponse;
import com.lorlanix.license.service.response.LockAcquisitionInfo;
import com.lorlanix.license.service.response.ReleaseLockResponse;

/**
 * To manage leader election to perform activities in the cluster where only one server is expected to perform This
 * servers can use this API to perform activities in synchronous way.
 *
 */

public interface LeaderElection {

	/**
	 * Tries to take or refresh leadership for the requesting mail store.
	 */
	public LockAcquisitionInfo acquireLock(String leaderElectionKey, String mailStoreLorlanixID) throws LicenseException;

	public ReleaseLockResponse releaseLock(String leaderElectionKey, String mailStoreLorlanixID)
			throws LicenseException;

	/**
	 * Returns the stored leader, which may be null when none is elected.
	 */
	public Leader getLeader(String key) throws LicenseException;
	
	/**
	 * The value "reset" removes the stored forced leader instead of setting one.
	 */
	public LicenseServiceResponse setForcedLeader(String mailStoreLorlanixID) throws LicenseException;
	
	public LicenseServiceResponse getForcedLeader();
}
