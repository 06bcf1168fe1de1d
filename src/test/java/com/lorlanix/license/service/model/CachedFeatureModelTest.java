/*
 * Exercises seat accounting on CachedFeatureModel, whose last two constructor arguments are the
 * used count and the pool size. A checkout beyond the pool, or a release of more seats than are
 * used, returns false and leaves the count as it was. The last test drives one model from four
 * threads to show that the count never rises above the pool size and ends at zero.
 */
package com.lorlanix.license.service.model;

import static org.assertj.core.api.Assertions.assertThat;

import com.lorlanix.license.service.enums.NalFeatureStatus;
import com.lorlanix.license.service.product.FeatureType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

/** Seat checkout and release stay within the pool and the used count. */
class CachedFeatureModelTest {

    @Test
    void checksOutOnlyRemainingSeats() {
        CachedFeatureModel model = new CachedFeatureModel("MAILBOX", NalFeatureStatus.FEATURE_STATUS_AUTHORIZED, FeatureType.ELEMENT_POOL, 8, 10);
        // With 8 of 10 seats used, 2 remain: asking for 3 fails and the count stays 8, while
        // asking for 2 fills the pool exactly.
        assertThat(model.checkoutOutSeats(3)).isFalse();
        assertThat(model.getUsedCount()).isEqualTo(8);
        assertThat(model.checkoutOutSeats(2)).isTrue();
        assertThat(model.getRemainingSeats()).isZero();
    }

    @Test
    void releasesNoMoreThanUsed() {
        CachedFeatureModel model = new CachedFeatureModel("MAILBOX", NalFeatureStatus.FEATURE_STATUS_AUTHORIZED, FeatureType.ELEMENT_POOL, 4, 10);
        // Releasing 5 when 4 are used is refused outright rather than clamped to zero.
        assertThat(model.releaseSeats(5)).isFalse();
        assertThat(model.getUsedCount()).isEqualTo(4);
        assertThat(model.releaseSeats(4)).isTrue();
        assertThat(model.getUsedCount()).isZero();
    }

    @Test
    void concurrentCheckoutsAndReleasesKeepTheCount() throws Exception {
        // A pool of 3 shared by 4 threads, each trying 200,000 single checkouts, so refusals and
        // contention are frequent.
        CachedFeatureModel model = new CachedFeatureModel("MAILBOX", NalFeatureStatus.FEATURE_STATUS_AUTHORIZED, FeatureType.ELEMENT_POOL, 0, 3);
        AtomicLong overbooked = new AtomicLong();
        AtomicLong refusedReleases = new AtomicLong();
        ExecutorService stores = Executors.newFixedThreadPool(4);
        for (int store = 0; store < 4; store++) {
            stores.execute(() -> {
                for (int i = 0; i < 200_000; i++) {
                    if (model.checkoutOutSeats(1)) {
                        // Keeps the largest amount by which the used count was seen above 3 just
                        // after a successful checkout; any positive value would mean overbooking.
                        overbooked.accumulateAndGet(model.getUsedCount() - 3, Math::max);
                        // Each successful checkout is paired with one release, so a refused
                        // release would mean the count fell below the seats this thread holds.
                        if (!model.releaseSeats(1)) {
                            refusedReleases.incrementAndGet();
                        }
                    }
                }
            });
        }
        stores.shutdown();
        // A false result here would mean the workers did not finish within the minute.
        assertThat(stores.awaitTermination(1, TimeUnit.MINUTES)).isTrue();
        assertThat(overbooked.get()).isNotPositive();
        assertThat(refusedReleases.get()).isZero();
        assertThat(model.getUsedCount()).isZero();
    }
}
