package com.lorlanix.license.service.model;

import static org.assertj.core.api.Assertions.assertThat;

import com.lorlanix.license.service.enums.NalFeatureStatus;
import com.lorlanix.license.service.product.FeatureType;

import org.junit.jupiter.api.Test;

/** Seat checkout and release stay within the pool and the used count. */
class CachedFeatureModelTest {

    @Test
    void checksOutOnlyRemainingSeats() {
        CachedFeatureModel model = new CachedFeatureModel("MAILBOX", NalFeatureStatus.FEATURE_STATUS_AUTHORIZED, FeatureType.ELEMENT_POOL, 8, 10);
        assertThat(model.checkoutOutSeats(3)).isFalse();
        assertThat(model.getUsedCount()).isEqualTo(8);
        assertThat(model.checkoutOutSeats(2)).isTrue();
        assertThat(model.getRemainingSeats()).isZero();
    }

    @Test
    void releasesNoMoreThanUsed() {
        CachedFeatureModel model = new CachedFeatureModel("MAILBOX", NalFeatureStatus.FEATURE_STATUS_AUTHORIZED, FeatureType.ELEMENT_POOL, 4, 10);
        assertThat(model.releaseSeats(5)).isFalse();
        assertThat(model.getUsedCount()).isEqualTo(4);
        assertThat(model.releaseSeats(4)).isTrue();
        assertThat(model.getUsedCount()).isZero();
    }
}
