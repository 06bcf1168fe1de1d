package com.lorlanix.license.service.services;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlanix.license.service.constants.Constants;
import com.lorlanix.license.service.enums.SecureStoreEnum;
import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.exceptions.LicenseSecureDataException;
import com.lorlanix.license.service.model.LeaderMailStore;
import com.lorlanix.license.service.repositories.SecureDataRepository;
import com.lorlanix.license.service.response.Leader;
import com.lorlanix.license.service.response.LicenseServiceResponse;
import com.lorlanix.license.service.response.LockAcquisitionInfo;
import com.lorlanix.license.service.response.ReleaseLockResponse;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LeaderElectionService implements LeaderElection {

	private static final Logger log = LoggerFactory.getLogger(LeaderElectionService.class);

	@Autowired
	private ObjectMapper objectMapper;

	@Autowired
	private SecureDataRepository secureDataRepository;

	/**
	 * Kept below LOCK_RELEASE_TIMEOUT_MINUTES, so a leader that renews after 175 minutes does so
	 * before the liveness check drops it at 200.
	 */
	private static final int REFRESH_LOCK_THRESHOLD_TIME_IN_MINUTES = 175;

	/**
	 * This key is only echoed in responses. Every method reads and writes the single
	 * USAGE_COUNTER_LEADER_LOCK entry, whatever key is passed.
	 */
	private static final String key = "usage-counter";

	// this will be used to release the lock (for the leader) if the lock time
	// stamp is not updated in this time range
	private static final int LOCK_RELEASE_TIMEOUT_MINUTES = 200;

	// guards local access to the leader lock entry in the secure store
	private final Lock storeAccessLock = new ReentrantLock();

	/**
	 * If leader is not present, requesting node becomes leader and leader details
	 * are returned. If leader is already elected. leader details are returned.
	 * 
	 * @param key lock key
	 * @param mailStoreLorlanixID id of the requesting mail store
	 * @return lock acquisition info
	 * @throws LicenseException if the leader data cannot be read or written
	 */
	@Override
	public synchronized LockAcquisitionInfo acquireLock(final String key, final String mailStoreLorlanixID) throws LicenseException {
		log.debug("LDS leader election - calling acquireLock for  : {}", mailStoreLorlanixID);
		final LeaderMailStore leader = this.getCurrentLeaderFromStore(key);

		// A stored leader with an empty id counts as no leader, so the requester takes over.
		if (null != leader && !StringUtils.isEmpty(leader.getLeaderLorlanixId())) {

			// While the lock is younger than 175 minutes, every requester, including the current
			// leader, gets lockAcquired false and the stored leader is left unchanged. Example:
			// with a lock written 170 minutes ago the answer is false; at 180 minutes the leader
			// renews or another store takes over.
			if (isWithinTimeRange(leader.getLastLockTimestamp(), REFRESH_LOCK_THRESHOLD_TIME_IN_MINUTES)) {
				log.debug(
						"LDS leader election - last lock was acquired within 10 minutes, ignoring mail store Id for election : {}",
						mailStoreLorlanixID);
				return this.prepareLockAcquisitionInfo(mailStoreLorlanixID, leader, false, key);
			}

			// A renewing leader keeps its elected timestamp; only the lock timestamp moves.
			if (mailStoreLorlanixID.equalsIgnoreCase(leader.getLeaderLorlanixId())) {
				leader.setLastLockTimestamp(this.getTimeStamp());
				updateUsageCounterLock(leader);

				log.debug("LDS leader election - same leader is elected again : {}", mailStoreLorlanixID);
				return this.prepareLockAcquisitionInfo(mailStoreLorlanixID, leader, true, key);
			}
		}

		// Reached when there is no leader, or when a different store asks after the threshold. The
		// requester replaces the leader, and both timestamps are set to now.
		final LeaderMailStore leaderMailStore = this.buildLeaderMailStore(mailStoreLorlanixID, this.getTimeStamp(),
				this.getTimeStamp());

		this.updateUsageCounterLock(leaderMailStore);

		log.debug("LDS leader election - new mailStoreLorlanixID is elected as a leader : {}", mailStoreLorlanixID);

		return this.prepareLockAcquisitionInfo(mailStoreLorlanixID, leaderMailStore, true, key);
	}

	/**
	 * Returns leader details. No validation required
	 * 
	 * @param key lock key
	 * @throws LicenseException if the leader data cannot be read
	 */
	@Override
	public Leader getLeader(final String key) throws LicenseException {
		log.debug("LDS leader election - calling getLeader");
		final LeaderMailStore leaderMailStore = this.getCurrentLeaderFromStore(key);
		return this.prepareLeaderResponse(key, leaderMailStore);
	}
	
	/**
	 * Sets the forced leader in the secure store, or deletes it when "reset" is given.
	 *
	 * @param leaderInfo forced leader data, or "reset"
	 */
	@Override
	public LicenseServiceResponse setForcedLeader(String leaderInfo) throws LicenseException {
		LicenseServiceResponse response = new LicenseServiceResponse();
		try {
			// Only the exact, case-sensitive string "reset" deletes. Any other value, including an
			// empty one, is written as the forced leader.
			if (Constants.RESET_FORCED_LEADER.equals(leaderInfo)) {
				log.info("LDS leader election - resetting forced leader");
				secureDataRepository.deleteDataFromStore(SecureStoreEnum.ELECTION_FORCED_LEADER.getStoreName());
				response.setStatus(1);
				response.setStatusMessage("Forced leader data deleted successfully");
				
				return response;
			} else {
				log.info("LDS leader election - setting forced leader");
				secureDataRepository.writeDataToStore(SecureStoreEnum.ELECTION_FORCED_LEADER.getStoreName(),
						leaderInfo);
				response.setStatus(1);
				response.setStatusMessage("Forced leader data updated successfully");
				return response;
			}
		} catch (Exception ex) {
			response.setStatus(-1);
			response.setStatusMessage("Failed to update forced leader data");
			throw new LicenseException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Fetches the forced leader from the store and returns it as a response.
	 *
	 * @return LicenseServiceResponse containing the forced leader and status message
	 */
	@Override
	public LicenseServiceResponse getForcedLeader() {
		LicenseServiceResponse response = new LicenseServiceResponse();
		try {
			String forcedLeaderFromStore = getForcedLeaderFromStore();
			// Null and empty are treated alike as status 0. A stored value gives 1 and an error
			// gives -1; no exception leaves this method.
			if (forcedLeaderFromStore == null || forcedLeaderFromStore.isEmpty()) {
				response.setStatus(0);
				response.addItem(new LicenseServiceResponse.Item(Constants.FORCED_LEADER_IN_STORE, Constants.NO_FORCED_LEADER));
				response.setStatusMessage("No forced leader found in store.");
			} else {
				response.setStatus(1);
				response.addItem(new LicenseServiceResponse.Item(Constants.FORCED_LEADER_IN_STORE, forcedLeaderFromStore));
				response.setStatusMessage("Forced leader data retrieved successfully.");
			}
		} catch (Exception e) {
			log.error("Error fetching forced leader from store: {}", e.getMessage(), e);
			response.setStatus(-1);
			response.addItem(new LicenseServiceResponse.Item(Constants.FORCED_LEADER_IN_STORE, "Error fetching forced leader."));
			response.setStatusMessage("Error occurred while fetching forced leader from store: " + e.getMessage());
		}
		return response;
	}
	
	protected String getForcedLeaderFromStore() throws LicenseSecureDataException {
		return secureDataRepository
				.readDataFromStore(SecureStoreEnum.ELECTION_FORCED_LEADER.getStoreName());
	}

	/**
	 * The key is not used. Returns null when nothing is stored. Read and JSON parse failures both
	 * surface as LicenseException.
	 */
	public LeaderMailStore getCurrentLeaderFromStore(final String key)
			throws LicenseException {
		LeaderMailStore leaderMailStore = null;
		try {
			final String leaderMailStoreString = this.getUsageCounterLeader();

			if (!StringUtils.isEmpty(leaderMailStoreString)) {
				leaderMailStore = objectMapper.readValue(leaderMailStoreString, LeaderMailStore.class);

			}

			return leaderMailStore;

		} catch (final Exception e) {
			log.debug("Error occurred while fetching mailStore leader");
			throw new LicenseException("Error occurred while fetching mailStore leader", e);
		}
	}

	/**
	 * Releases the lock by deleting the stored leader, if the requester is the
	 * current leader.
	 * 
	 * @throws LicenseException if the leader data cannot be read or deleted
	 */
	@Override
	public synchronized ReleaseLockResponse releaseLock(final String key, final String mailStoreLorlanixID) throws LicenseException {
		log.debug("LDS leader election - calling releaseLock for  : {}", mailStoreLorlanixID);

		final LeaderMailStore leader = getCurrentLeaderFromStore(key);

		if (null == leader) {
			return this.prepareReleaseLockResponse(mailStoreLorlanixID, false, key);
		}

		// Only the current leader, compared ignoring case, can delete the entry. Anyone else gets
		// lockReleased false without an error.
		if (leader.getLeaderLorlanixId().equalsIgnoreCase(mailStoreLorlanixID)) {
			try {
				deleteUsageCounterLeader();
				return this.prepareReleaseLockResponse(mailStoreLorlanixID, true, key);
			} catch (LicenseException e) {
				log.debug("Error occurred while while releasing lock");
				throw new LicenseException("Error occurred while while releasing lock", e);
			}

		}

		return this.prepareReleaseLockResponse(mailStoreLorlanixID, false, key);
	}

	private void updateUsageCounterLock(final LeaderMailStore leaderMailStore) throws LicenseException {
		try {
			this.updateUsageCounterLeaderLock(objectMapper.writeValueAsString(leaderMailStore));
		} catch (final Exception e) {
			throw new LicenseException("Error occurred while updating usage counter lock", e);
		}
	}

	/**
	 * Local wall-clock time as 14 digits with second precision. This layout sorts in time order
	 * and must match the pattern parsed in isWithinTimeRange.
	 */
	private String getTimeStamp() {
		final LocalDateTime now = LocalDateTime.now();
		final DateTimeFormatter formatter = DateTimeFormatter.ofPattern(Constants.DATE_TIME_FORMAT_PATTERN);
		return now.format(formatter);
	}

	private LeaderMailStore buildLeaderMailStore(final String mailStoreLorlanixID, final String electedTimeStamp,
			final String lockTimeStamp) {
		final LeaderMailStore leaderMailStore = new LeaderMailStore();
		leaderMailStore.setLeaderLorlanixId(mailStoreLorlanixID);
		leaderMailStore.setLeaderElectedTimestamp(electedTimeStamp);
		leaderMailStore.setLastLockTimestamp(lockTimeStamp);
		return leaderMailStore;
	}

	private LockAcquisitionInfo prepareLockAcquisitionInfo(final String requesterLorlanixId, final LeaderMailStore leader,
			final boolean lockAcquired, final String key) {
		final LockAcquisitionInfo mailStoreElectionLockResponse = new LockAcquisitionInfo();
		mailStoreElectionLockResponse.setRequesterLorlanixId(requesterLorlanixId);
		mailStoreElectionLockResponse.setLeader(leader);
		mailStoreElectionLockResponse.setKey(key);
		mailStoreElectionLockResponse.setLockAcquired(lockAcquired);

		return mailStoreElectionLockResponse;
	}

	private ReleaseLockResponse prepareReleaseLockResponse(final String requesterLorlanixId, final boolean lockReleased,
			final String key) {
		final ReleaseLockResponse mailStoreReleaseLockResponse = new ReleaseLockResponse();
		mailStoreReleaseLockResponse.setLockReleased(lockReleased);
		mailStoreReleaseLockResponse.setKey(key);
		mailStoreReleaseLockResponse.setRequesterLorlanixId(requesterLorlanixId);

		return mailStoreReleaseLockResponse;
	}

	private Leader prepareLeaderResponse(final String key, final LeaderMailStore leaderMailStore) {
		final Leader response = new Leader();
		response.setLeader(leaderMailStore);
		response.setKey(key);

		return response;
	}

	/**
	 * Any parse failure returns false, so an unreadable timestamp counts as expired: acquireLock
	 * lets the requester take over, and the liveness check releases the lock. Minutes are
	 * truncated, so 174 min 59 s counts as 174. A future timestamp gives a negative value and
	 * counts as within range.
	 */
	private static boolean isWithinTimeRange(final String timestamp, final long timeThreshold) {
		try {
			// Parse the timestamp string into a LocalDateTime object
			final DateTimeFormatter formatter = DateTimeFormatter.ofPattern(Constants.DATE_TIME_FORMAT_PATTERN);

			final LocalDateTime timestampDateTime = LocalDateTime.parse(timestamp, formatter);

			// Get the current time
			final LocalDateTime now = LocalDateTime.now();

			// Calculate the duration between the timestamp and the current time
			final long minutesBetween = ChronoUnit.MINUTES.between(timestampDateTime, now);

			// Check if the duration is less than the threshold in minutes
			return minutesBetween < timeThreshold;

		} catch (final Exception e) {
			log.error("Invalid timestamp format. Please provide a timestamp in yyyy-MM-dd HH:mm:ss format.");
			return false;
		}
	}

	public void updateUsageCounterLeaderLock(final String leaderMailStore) throws LicenseException {
		// Acquire the lock before writing to the store
		storeAccessLock.lock();
		try {
			secureDataRepository.writeDataToStore(SecureStoreEnum.USAGE_COUNTER_LEADER_LOCK.getStoreName(),
					leaderMailStore);
		} catch (Exception ex) {
			throw new LicenseException(ex.getMessage(), ex);
		} finally {
			// Release the lock after writing
			storeAccessLock.unlock();
		}
	}

	public String getUsageCounterLeader() throws LicenseException {

		// Acquire the lock before reading from the store, this lock is must as updates
		// are happening in the local operation by any server
		// so if we ever try to read this in the middle of a locally updated operations,
		// we may get null or partial updated value of leader
		storeAccessLock.lock();
		try {
			return secureDataRepository.readDataFromStore(SecureStoreEnum.USAGE_COUNTER_LEADER_LOCK.getStoreName());
		} catch (LicenseException e) {
			log.error(e.getMessage(), e);
			throw new LicenseException(e.getMessage(), e);
		} finally {
			// Release the lock before sending the response
			storeAccessLock.unlock();
		}
	}

	public void deleteUsageCounterLeader() throws LicenseException {
		// Acquire the lock before writing to the store
		storeAccessLock.lock();
		try {
			secureDataRepository.deleteDataFromStore(SecureStoreEnum.USAGE_COUNTER_LEADER_LOCK.getStoreName());
		} catch (LicenseSecureDataException e) {
			throw new LicenseException(e.getMessage(), e);
		} finally {
			// Release the lock after writing
			storeAccessLock.unlock();
		}
	}

	/* we will release the lock if the timestamp was not updated in given time */
	public void checkLeaderLiveliness() {
		LeaderMailStore leaderMailStore = null;

		log.debug("leaderLockWatch - fetching leader details");

		// A read failure is logged and handled like an absent leader, so nothing is released on
		// that pass.
		try {
			leaderMailStore = this.getCurrentLeaderFromStore(key);
		} catch (final LicenseException e) {
			log.error("Error occurred while fetching leader details", e);
		}

		if (null == leaderMailStore) {
			log.debug("leaderLockWatch - Leader is not elected");
		} else {
			log.debug("leaderLockWatch - Lock timestamp of leader {} : {}", leaderMailStore.getLeaderLorlanixId(),
					leaderMailStore.getLastLockTimestamp());

			// if lock time stamp was not refreshed within the release timeout, we will
			// release the lock.
			if (!isWithinTimeRange(leaderMailStore.getLastLockTimestamp(), LOCK_RELEASE_TIMEOUT_MINUTES)) {
				log.debug("leaderLockWatch - Releasing the leader {} since the lock timestamp was not updated in {} min",
						leaderMailStore.getLeaderLorlanixId(), LOCK_RELEASE_TIMEOUT_MINUTES);
				try {
					// Passing the stored leader's own id makes the ownership check in releaseLock
					// match.
					this.releaseLock(key, leaderMailStore.getLeaderLorlanixId());
					log.info("leaderLockWatch - leader lock released after the set time");
				} catch (final LicenseException e) {
					log.error("Error occurred while releasing the lock", e);
				}
			}
		}
	}

}
