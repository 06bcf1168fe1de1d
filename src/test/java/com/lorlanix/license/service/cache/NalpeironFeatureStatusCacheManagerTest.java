/*
 * Unit tests that call evaluateFeatureStatus directly on a manager built with new, replacing only
 * its secure data repository with a mock. Each case wraps a feature code, type and Nalpeiron
 * status in a CachedFeatureModel and passes the same status again as the second argument. The
 * results show which combinations of hold list, type and status the manager rewrites and which it
 * returns unchanged. The hold list read from key FOH is the only shared state, and it is set
 * before every test.
 */
package com.lorlanix.license.service.cache;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.lorlanix.license.service.enums.NalFeatureStatus;
import com.lorlanix.license.service.model.CachedFeatureModel;
import com.lorlanix.license.service.product.FeatureType;
import com.lorlanix.license.service.repositories.SecureDataRepository;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/** How evaluateFeatureStatus turns Nalpeiron's status, the hold list and the feature type into the cached status. */
class NalpeironFeatureStatusCacheManagerTest {

    private final NalpeironFeatureStatusCacheManager manager = new NalpeironFeatureStatusCacheManager();

    @BeforeEach
    void holdList() throws Exception {
        SecureDataRepository store = mock(SecureDataRepository.class);
        when(store.readDataFromStore("FOH")).thenReturn("HELD,held-pool");
        // The manager is built outside Spring, so the private field has to be set by reflection or
        // the evaluation would have no store to read.
        ReflectionTestUtils.setField(manager, "secureDataRepository", store);
    }

    @Test
    void featureOnHoldIsInGracePeriod() throws Exception {
        // A held feature turns unauthorized into grace period, and a code not on the list stays
        // unauthorized. A held feature reporting ENTITLEMENT_NOT_FOUND is left alone, so the hold
        // only rewrites the unauthorized status.
        assertThat(evaluate("held", FeatureType.NORMAL, NalFeatureStatus.FEATURE_STATUS_UNAUTHORIZED))
                .isEqualTo(NalFeatureStatus.FEATURE_IN_GRACE_PERIOD);
        assertThat(evaluate("FREE", FeatureType.NORMAL, NalFeatureStatus.FEATURE_STATUS_UNAUTHORIZED))
                .isEqualTo(NalFeatureStatus.FEATURE_STATUS_UNAUTHORIZED);
        assertThat(evaluate("HELD", FeatureType.NORMAL, NalFeatureStatus.ENTITLEMENT_NOT_FOUND))
                .isEqualTo(NalFeatureStatus.ENTITLEMENT_NOT_FOUND);
    }

    @Test
    void secureStoreFeatureKeepsItsStatus() throws Exception {
        // A SECURE_STORE feature keeps its status even when its code is on hold.
        assertThat(evaluate("HELD", FeatureType.SECURE_STORE, NalFeatureStatus.UNKOWN_FEATURE))
                .isEqualTo(NalFeatureStatus.UNKOWN_FEATURE);
    }

    @Test
    void emptyPoolIsAuthorized() throws Exception {
        // An empty status becomes authorized for ELEMENT_POOL and FLOATING features, whether or
        // not they are held, but stays empty for a NORMAL feature.
        assertThat(evaluate("POOL", FeatureType.ELEMENT_POOL, NalFeatureStatus.FEATURE_STATUS_EMPTY))
                .isEqualTo(NalFeatureStatus.FEATURE_STATUS_AUTHORIZED);
        assertThat(evaluate("HELD-POOL", FeatureType.FLOATING, NalFeatureStatus.FEATURE_STATUS_EMPTY))
                .isEqualTo(NalFeatureStatus.FEATURE_STATUS_AUTHORIZED);
        assertThat(evaluate("ARCHIVE", FeatureType.NORMAL, NalFeatureStatus.FEATURE_STATUS_EMPTY))
                .isEqualTo(NalFeatureStatus.FEATURE_STATUS_EMPTY);
    }

    private NalFeatureStatus evaluate(String code, FeatureType type, NalFeatureStatus status) throws Exception {
        // The two zeros are the used count and pool size, which play no part in the status
        // decision.
        return manager.evaluateFeatureStatus(new CachedFeatureModel(code, status, type, 0, 0), status);
    }
}
