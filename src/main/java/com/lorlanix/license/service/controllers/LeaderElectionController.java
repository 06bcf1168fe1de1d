/*
 * Exposes lock handling under /leader and passes each call to LeaderElection. Locks are taken and
 * released per key, leaders are looked up by key, and a forced leader can be read or set on its
 * own routes. A release names the same key and store id pair that was used to take the lock.
 * Results come back unchanged, and failures are shaped by LicenseExceptionController.
 */
package com.lorlanix.license.service.controllers;

import com.lorlanix.license.service.exceptions.LicenseException;
import com.lorlanix.license.service.response.Leader;
import com.lorlanix.license.service.response.LicenseServiceResponse;
import com.lorlanix.license.service.response.LockAcquisitionInfo;
import com.lorlanix.license.service.response.ReleaseLockResponse;
import com.lorlanix.license.service.services.LeaderElection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Locks are held per key. A mail store names itself by mailStoreLorlanixId when taking or releasing
 * one.
 */
@RestController
@RequestMapping("/leader")
public class LeaderElectionController {

    @Autowired
    private LeaderElection leaderElection;

    /**
     * Taking a lock is POST and releasing is PUT, each with the key first and the store id second
     * in the path.
     */
    @PostMapping("/{key}/lock/{mailStoreLorlanixId}")
    public LockAcquisitionInfo acquireLock(@PathVariable String key, @PathVariable String mailStoreLorlanixId) throws LicenseException {
        return leaderElection.acquireLock(key,mailStoreLorlanixId);
    }

    @PutMapping("/{key}/release/{mailStoreLorlanixId}")
    public ReleaseLockResponse releaseLock(@PathVariable String key,@PathVariable String mailStoreLorlanixId) throws  LicenseException {
       return leaderElection.releaseLock(key,mailStoreLorlanixId);
    }

    @GetMapping("/{key}")
    public Leader getLeader(@PathVariable String key) throws LicenseException {
        return leaderElection.getLeader(key);
    }
    /**
     * GET /leader/forcedLeader matches this literal route ahead of /{key}, so a lock key named
     * forcedLeader can't be looked up through getLeader.
     */
    @GetMapping("/forcedLeader")
    public LicenseServiceResponse getForcedLeader() throws LicenseException {
        return leaderElection.getForcedLeader();
    }

    /**
     * The path segment goes to setForcedLeader unchanged; the GET route above reads the stored
     * value back.
     */
    @PostMapping("/forcedLeader/{key}")
    public LicenseServiceResponse setForcedLeader(@PathVariable String key) throws LicenseException {
        return leaderElection.setForcedLeader(key);
    }
}
