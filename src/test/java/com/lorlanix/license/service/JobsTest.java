/*
 * Drives the started service through MockMvc, one test per online endpoint, asserting HTTP status,
 * JSON status codes and messages. Most requests go through signed so they carry valid key headers.
 * Some tests reach into beans: the proxy URL is swapped by reflection, the secure store is read
 * directly, and scheduled methods are called by hand. State kept in the store between calls, such
 * as holds and leader locks, is undone at the end of the tests that make it, and leader entries
 * are cleared before each test.
 */
package com.lorlanix.license.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlanix.license.service.activation.LicenseCodeRegisterHandler;
import com.lorlanix.license.service.cache.NalpeironFeatureStatusCacheManager;
import com.lorlanix.license.service.config.AutoLicenseRefresher;
import com.lorlanix.license.service.config.LeaderLockWatchScheduler;
import com.lorlanix.license.service.encryption.DataEncryptorService;
import com.lorlanix.license.service.encryption.LocalSecureDataRepository;
import com.lorlanix.license.service.encryption.NativeEncryptor;
import com.lorlanix.license.service.encryption.SecureStoreUtility;
import com.lorlanix.license.service.exceptions.LicenseNotYetActivated;
import com.lorlanix.license.service.repositories.SecureDataRepository;
import com.lorlanix.license.service.services.LeaderElectionService;
import com.lorlanix.license.service.services.LicenseProxyServiceImpl;
import com.lorlanix.license.service.tls.SignedData;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.scheduling.support.ScheduledMethodRunnable;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.ResultActions;

/** One test for each online job of JOBS.md, through the started service. */
class JobsTest extends ServiceTestSupport {

    /**
     * Used to clear leader entries before each test and to read the stored usage history.
     */
    @Autowired
    private SecureDataRepository secureDataRepository;
    /**
     * Passed to a second store instance to prove stored data survives a restart.
     */
    @Autowired
    private SecureStoreUtility secureStoreUtility;
    /**
     * Its licenseValidationURL field is swapped to reach a port with no listener.
     */
    @Autowired
    private LicenseProxyServiceImpl licenseProxyService;
    /**
     * Used to write an old leader lock and read the leader back after the watch runs.
     */
    @Autowired
    private LeaderElectionService leaderElectionService;
    /**
     * Checked after failed activations to show no licence code was stored.
     */
    @Autowired
    private LicenseCodeRegisterHandler licenseCodeRegisterHandler;
    /**
     * Parses the usage history, which is kept as a JSON array.
     */
    @Autowired
    private ObjectMapper objectMapper;
    /**
     * The same key the service uses, so a new NativeEncryptor built from it derives the same AES
     * key.
     */
    @Value("${encryptor.key}")
    private String encryptorKey;

    /**
     * Removing the UCL and EFL entries means each test starts with no leader left by another;
     * leaderElection and usageReportingStats depend on mail-store-1 getting the lock at once.
     */
    @BeforeEach
    void noLeader() throws Exception {
        secureDataRepository.deleteDataFromStore("UCL");
        secureDataRepository.deleteDataFromStore("EFL");
    }

    @Test
    void requestAuthentication() throws Exception {
        // With no key headers the request is refused with 400 before any signature check.
        mockMvc.perform(get("/license/connection/check"))
                .andExpect(status().isBadRequest()).andExpect(content().string("invalid request access key"));
        // The signature here is made over a different random UUID than the authKey sent, so it
        // does not verify and the answer is 401.
        mockMvc.perform(get("/license/connection/check").header("authKey", UUID.randomUUID().toString())
                        .header("alias", "tls").header("signature", tlsValidation.getSignedData().getSignValue()))
                .andExpect(status().isUnauthorized());

        MockHttpServletResponse response = mockMvc.perform(signed(get("/license/connection/check")))
                .andExpect(status().isOk()).andReturn().getResponse();
        // The service signs its own response key; checking it with the same keystore proves the
        // response headers carry a valid signature.
        assertThat(tlsValidation.validateTLS(new SignedData(response.getHeader("authKey").getBytes(StandardCharsets.UTF_8),
                response.getHeader("signature"), response.getHeader("alias")))).isTrue();
    }

    @Test
    void nalpeironConnectionCheck() throws Exception {
        mockMvc.perform(signed(get("/license/connection/check")))
                .andExpect(jsonPath("$.status").value(0))
                .andExpect(jsonPath("$.statusMessage").value("Success - connected to the Nalpeiron server."));
        // This route is not wrapped in signed and still answers 200, so it needs no key headers.
        mockMvc.perform(get("/v1/rest/connection/check"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.status").value(0));
    }

    @Test
    void activateLicense() throws Exception {
        // ABC is not a valid code for the proxy, so activation ends with -5.
        activate("ABC").andExpect(jsonPath("$.status").value(-5)).andExpect(jsonPath("$.statusMessage").value("INVALID LICENSE"));

        // The real URL is saved so the finally block can put it back for later tests.
        Object proxyUrl = ReflectionTestUtils.getField(licenseProxyService, "licenseValidationURL");
        int closedPort;
        // Binding port 0 takes a free port and closing the socket frees it, so nothing listens
        // there and the proxy call is refused, which the service reports as -451.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ReflectionTestUtils.setField(licenseProxyService, "licenseValidationURL", "http://localhost:" + closedPort + "/{licenseCode}");
        try {
            activate("ABC").andExpect(jsonPath("$.status").value(-451))
                    .andExpect(jsonPath("$.statusMessage").value("LICENSE SERVER IS UNREACHABLE"));
            // a blank code is refused without asking the proxy
            activate(" ").andExpect(jsonPath("$.status").value(-5));
        } finally {
            // Restored even if an assertion fails, so other tests reach the real proxy.
            ReflectionTestUtils.setField(licenseProxyService, "licenseValidationURL", proxyUrl);
        }
        // Neither failed activation stored a code, so reading the activated code still throws.
        assertThatThrownBy(() -> licenseCodeRegisterHandler.getActivatedLicenseCode()).isInstanceOf(LicenseNotYetActivated.class);
    }

    @Test
    void licenseStatus() throws Exception {
        // No licence has been activated, so the status is 0 with NO LICENSE EXIST; a blank code
        // gets -5 instead.
        mockMvc.perform(signed(get("/license/status/{code}", "ABC")))
                .andExpect(jsonPath("$.status").value(0)).andExpect(jsonPath("$.statusMessage").value("NO LICENSE EXIST"));
        mockMvc.perform(signed(get("/license/status/{code}", " "))).andExpect(jsonPath("$.status").value(-5));
    }

    @Test
    void licenseDetails() throws Exception {
        mockMvc.perform(signed(post("/license/info"))).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.statusMessage").value("License has not been registered. Please activate your license code"));
    }

    @Test
    void featureStatus() throws Exception {
        // ARCHIVE exists but is not authorized, giving -4.
        mockMvc.perform(signed(post("/feature/ARCHIVE")))
                .andExpect(jsonPath("$.status").value(-4)).andExpect(jsonPath("$.statusMessage").value("Feature not authorized for use"));
        // Putting CONNECTOR on hold first is what makes its status 11 in grace period; the hold is
        // removed again so other tests see the normal status.
        mockMvc.perform(signed(post("/feature/CONNECTOR/onhold")));
        mockMvc.perform(signed(post("/feature/CONNECTOR")))
                .andExpect(jsonPath("$.status").value(11)).andExpect(jsonPath("$.statusMessage").value("Feature is in grace period"));
        mockMvc.perform(signed(delete("/feature/CONNECTOR/onhold")));
        // A code absent from the local cache is a 400, not a status code.
        mockMvc.perform(signed(post("/feature/UNKNOWN"))).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.statusMessage").value("Feature not found in local cache"));
    }

    @Test
    void checkoutAndReleaseSeatsOfOneFeature() throws Exception {
        // With no free seats a checkout of one fails, and with none used a release of one fails
        // too, each naming the feature.
        mockMvc.perform(signed(post("/feature/MAILBOX/checkout").param("count", "1"))).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.statusMessage").value("No remaining seats available to checkout feature:MAILBOX"));
        mockMvc.perform(signed(post("/feature/MAILBOX/release").param("count", "1"))).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.statusMessage").value("release count is more than the used count of the feature:MAILBOX"));
        // Checkout only works on element pool features, and ARCHIVE is not one, which gives 500.
        mockMvc.perform(signed(post("/feature/ARCHIVE/checkout"))).andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.statusMessage").value("ARCHIVE is not of type Element pool"));
    }

    @Test
    void checkoutAndReleaseSeatsOfSeveralFeatures() throws Exception {
        // The error names JOURNAL, the first code in the list, so the failure is reported for it
        // before MAILBOX.
        mockMvc.perform(signed(post("/feature/checkout").param("featureCodes", "JOURNAL,MAILBOX").param("count", "2")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.statusMessage").value("No remaining seats available to checkout feature:JOURNAL"));
        // Release without a count still fails on JOURNAL because it has no seats in use.
        mockMvc.perform(signed(post("/feature/release").param("featureCodes", "JOURNAL,MAILBOX")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.statusMessage").value("release count is more than the used count of the feature:JOURNAL"));
    }

    @Test
    void checkCheckoutAttempt() throws Exception {
        // The JSON status is 200 while each item's value is false: a checkout of one would fail
        // for both features.
        mockMvc.perform(signed(post("/feature/check-pool-checkout-attempt").param("featureCodes", "MAILBOX,JOURNAL").param("count", "1")))
                .andExpect(jsonPath("$.status").value(200))
                .andExpect(jsonPath("$.items[*].name").value(containsInAnyOrder("MAILBOX", "JOURNAL")))
                .andExpect(jsonPath("$.items[*].value").value(containsInAnyOrder(false, false)));
    }

    @Test
    void poolSizeAndUsedCount() throws Exception {
        // MAILBOX is unknown to the licensing server, so pool size returns a message and used
        // count returns -500.
        mockMvc.perform(signed(post("/feature/MAILBOX/pool-size")))
                .andExpect(jsonPath("$.items[0].value").value("Feature doesn't exist in nalpeiron"));
        mockMvc.perform(signed(post("/feature/MAILBOX/pool-used-count")))
                .andExpect(jsonPath("$.items[0].value").value(-500));
    }

    @Test
    void featuresOnHold() throws Exception {
        // Codes are stored as given; the lowercase lookup still finds HOLD-FEATURE-ONE, so lookup
        // ignores case.
        mockMvc.perform(signed(post("/feature/{code}/onhold", "HOLD-FEATURE-ONE"))).andExpect(jsonPath("$.status").value(true));
        mockMvc.perform(signed(post("/feature/{code}/onhold", "HOLD-FEATURE-TWO"))).andExpect(jsonPath("$.status").value(true));
        mockMvc.perform(signed(get("/feature/{code}/onhold", "hold-feature-one"))).andExpect(jsonPath("$.status").value(true));
        mockMvc.perform(signed(get("/feature/onhold/all")))
                .andExpect(jsonPath("$").value(containsInAnyOrder("HOLD-FEATURE-ONE", "HOLD-FEATURE-TWO")));

        // Removing one hold leaves the other in the list.
        mockMvc.perform(signed(delete("/feature/{code}/onhold", "HOLD-FEATURE-ONE"))).andExpect(jsonPath("$.status").value(true));
        mockMvc.perform(signed(get("/feature/{code}/onhold", "HOLD-FEATURE-ONE"))).andExpect(jsonPath("$.status").value(false));
        mockMvc.perform(signed(get("/feature/onhold/all"))).andExpect(jsonPath("$").value(containsInAnyOrder("HOLD-FEATURE-TWO")));

        // kept encrypted, and read back by a new store with the same key, as after a restart
        assertThat(Files.readString(STORE.resolve("FOH_secured.txt"))).doesNotContain("HOLD-FEATURE");
        // A new repository with its own encryptor from the same key stands for the service after a
        // restart.
        LocalSecureDataRepository restarted = new LocalSecureDataRepository(
                new DataEncryptorService(new NativeEncryptor(encryptorKey)), secureStoreUtility);
        // Only HOLD-FEATURE-TWO remains, so the stored value is that one code.
        assertThat(restarted.readDataFromStore("FOH")).isEqualTo("HOLD-FEATURE-TWO");
        // Cleared so later tests start with no holds.
        mockMvc.perform(signed(delete("/feature/{code}/onhold", "HOLD-FEATURE-TWO")));
    }

    @Test
    void leaderElection() throws Exception {
        // The first caller gets the lock; a second caller is refused and is told the current
        // leader.
        mockMvc.perform(signed(post("/leader/usage-counter/lock/mail-store-1")))
                .andExpect(jsonPath("$.lockAcquired").value(true)).andExpect(jsonPath("$.leader.leaderLorlanixId").value("mail-store-1"));
        mockMvc.perform(signed(post("/leader/usage-counter/lock/mail-store-2")))
                .andExpect(jsonPath("$.lockAcquired").value(false)).andExpect(jsonPath("$.leader.leaderLorlanixId").value("mail-store-1"));
        mockMvc.perform(signed(get("/leader/usage-counter"))).andExpect(jsonPath("$.leader.leaderLorlanixId").value("mail-store-1"));
        // The stored lock file does not show the leader id in plain text.
        assertThat(Files.readString(STORE.resolve("UCL_secured.txt"))).doesNotContain("mail-store");

        // Only the holder may release; the other caller gets false and the lock stays.
        mockMvc.perform(signed(put("/leader/usage-counter/release/mail-store-2"))).andExpect(jsonPath("$.lockReleased").value(false));
        mockMvc.perform(signed(put("/leader/usage-counter/release/mail-store-1"))).andExpect(jsonPath("$.lockReleased").value(true));
        // After release no leader is returned at all.
        mockMvc.perform(signed(get("/leader/usage-counter"))).andExpect(jsonPath("$.leader").doesNotExist());
    }

    @Test
    void forcedLeader() throws Exception {
        // Setting and reading the forced leader give status 1; after reset the read gives status 0
        // and NO_FORCED_LEADER.
        mockMvc.perform(signed(post("/leader/forcedLeader/mail-store-3"))).andExpect(jsonPath("$.status").value(1));
        mockMvc.perform(signed(get("/leader/forcedLeader")))
                .andExpect(jsonPath("$.status").value(1)).andExpect(jsonPath("$.items[0].value").value("mail-store-3"));
        mockMvc.perform(signed(post("/leader/forcedLeader/reset"))).andExpect(jsonPath("$.status").value(1));
        mockMvc.perform(signed(get("/leader/forcedLeader")))
                .andExpect(jsonPath("$.status").value(0)).andExpect(jsonPath("$.items[0].value").value("NO_FORCED_LEADER"));
    }

    @Test
    void usageReportingStats() throws Exception {
        // The lock and forced leader set here appear in the stats as currentLicenseLeader and
        // forcedLeaderLorlanixId.
        mockMvc.perform(signed(post("/leader/usage-counter/lock/mail-store-1")));
        mockMvc.perform(signed(post("/leader/forcedLeader/mail-store-2")));
        mockMvc.perform(signed(post("/license/usage-reporting/stats")).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"lastReportingCycleLorlanixId\":\"mail-store-1\",\"lastReportingCycleSuccessful\":true}"))
                .andExpect(jsonPath("$.status").value(1))
                .andExpect(jsonPath("$.statusMessage").value("Usage reporting stats updated successfully"));
        mockMvc.perform(signed(get("/license/usage-reporting/stats")))
                .andExpect(jsonPath("$.lastReportingCycleLorlanixId").value("mail-store-1"))
                .andExpect(jsonPath("$.usageReportingStatsSavedInLDS").value(true))
                .andExpect(jsonPath("$.currentLicenseLeader").value("mail-store-1"))
                .andExpect(jsonPath("$.forcedLeaderLorlanixId").value("mail-store-2"));
    }

    @Test
    void postUsage() throws Exception {
        // Posting to the usage portal fails, which gives 400 with the ZURM message.
        mockMvc.perform(signed(post("/usage")).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"data\":\"mailboxes=12\",\"licenseId\":\"L-1\",\"deploymentName\":\"dep-1\"}"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.statusMessage").value("[ZURM] Error occurred while posting the data to Usage Portal."));

        // The attempt is still kept under UD with isSuccessfullyPosted false.
        JsonNode history = objectMapper.readTree(secureDataRepository.readDataFromStore("UD"));
        assertThat(history).hasSize(1);
        assertThat(history.get(0).get("data").asText()).isEqualTo("mailboxes=12");
        assertThat(history.get(0).get("isSuccessfullyPosted").asBoolean()).isFalse();
    }

    @Test
    void offlineRoutesInOnlineMode() throws Exception {
        // Without offline mode each offline route, as well as the export, is refused with 400.
        mockMvc.perform(signed(post("/license/activation/offline/P1/N1/certificate"))).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.statusMessage").value("Error - get activation request certificate endpoint is available only in offline mode"));
        mockMvc.perform(signed(post("/license/activation/offline/P1").param("activationRequestCertificate", "C").param("licenseType", "product")))
                .andExpect(status().isBadRequest());
        mockMvc.perform(signed(post("/license/activation/offline/product/N1/clear-certificates"))).andExpect(status().isBadRequest());
        mockMvc.perform(signed(post("/license/offline/export").param("offlineLicenseDataExportStartInterval", "2026-01-01")
                .param("offlineLicenseDataExportEndInterval", "2026-01-02"))).andExpect(status().isBadRequest());
    }

    @Test
    void scheduledWork(@Autowired ScheduledTaskHolder scheduledTasks, @Autowired AutoLicenseRefresher refresher,
            @Autowired NalpeironFeatureStatusCacheManager cacheManager, @Autowired LeaderLockWatchScheduler watch) throws Exception {
        // Collects the method names of every scheduled method the context registered, to check all
        // three jobs are scheduled.
        Set<String> scheduled = scheduledTasks.getScheduledTasks().stream()
                .map(task -> task.getTask().getRunnable())
                .filter(ScheduledMethodRunnable.class::isInstance)
                .map(runnable -> ((ScheduledMethodRunnable) runnable).getMethod().getName())
                .collect(Collectors.toSet());
        assertThat(scheduled).contains("execute", "monitorLeaderLock", "syncCache");

        // Running the jobs by hand with no licence active must leave the service not activated.
        refresher.execute();
        cacheManager.syncCache();
        assertThatThrownBy(() -> licenseCodeRegisterHandler.getActivatedLicenseCode()).isInstanceOf(LicenseNotYetActivated.class);

        // The lock time is written as 14 digits, yyyyMMddHHmmss, 201 minutes before now; one watch
        // run treats it as expired and clears the leader.
        String lockTime = LocalDateTime.now().minusMinutes(201).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        leaderElectionService.updateUsageCounterLeaderLock("{\"leaderLorlanixId\":\"mail-store-1\",\"lastLockTimestamp\":\"" + lockTime + "\"}");
        watch.monitorLeaderLock();
        assertThat(leaderElectionService.getCurrentLeaderFromStore("usage-counter")).isNull();
    }

    @Test
    void health() throws Exception {
        // Actuator routes answer without signed headers.
        mockMvc.perform(get("/actuator/health")).andExpect(status().isOk()).andExpect(jsonPath("$.status").value("UP"));
        mockMvc.perform(get("/actuator/info")).andExpect(status().isOk());
    }

    /**
     * Posts an activation for the code with fixed product version, LDS host and deployment host
     * parameters.
     */
    private ResultActions activate(String code) throws Exception {
        return mockMvc.perform(signed(post("/license/activation/status/{code}", code).param("productVersion", "1.0")
                .param("ldsHost", "lds-1").param("deploymentHost", "deploy-1")));
    }
}
