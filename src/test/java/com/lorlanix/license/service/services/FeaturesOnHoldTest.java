/*
 * Tests the hold-list helpers of NalpeironLicenseService, which keep feature codes in one
 * comma-separated string where a single space stands for an empty list. buildFeaturesOnHold and
 * removeFeature are pure string functions. getFeaturesOnHold and isFeatureOnHold read that string
 * from key FOH in a mocked secure store.
 */
package com.lorlanix.license.service.services;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.lorlanix.license.service.repositories.SecureDataRepository;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/** Merging into and removing from the comma-separated list of features on hold. */
class FeaturesOnHoldTest {

    private final NalpeironLicenseService service = new NalpeironLicenseService();

    @Test
    void mergesWithoutDuplicates() {
        assertThat(Arrays.asList(service.buildFeaturesOnHold("A,B", "A").split(","))).containsExactlyInAnyOrder("A", "B");
        // Merging is case-sensitive: "a" is added beside "A", while removal below ignores case.
        assertThat(Arrays.asList(service.buildFeaturesOnHold("A,B", "a").split(","))).containsExactlyInAnyOrder("A", "B", "a");
        // A blank existing list yields the new code alone, and a blank new code leaves the list
        // unchanged.
        assertThat(service.buildFeaturesOnHold(" ", "C")).isEqualTo("C");
        assertThat(service.buildFeaturesOnHold("A", " ")).isEqualTo("A");
    }

    @Test
    void removesIgnoringCaseAndLeavesASpaceWhenEmpty() {
        assertThat(service.removeFeature("A,b,C", "B")).isEqualTo("A,C");
        // Removing the last entry leaves " " rather than an empty string.
        assertThat(service.removeFeature("a", "A")).isEqualTo(" ");
        assertThat(service.removeFeature(" ", "A")).isEqualTo(" ");
    }

    @Test
    void readsTheStoredListTrimmedAndIgnoringCase() throws Exception {
        SecureDataRepository store = mock(SecureDataRepository.class);
        ReflectionTestUtils.setField(service, "secureDataRepository", store);

        // Entries are trimmed and duplicates dropped; lookup ignores case, and a blank code never
        // matches.
        when(store.readDataFromStore("FOH")).thenReturn("A, B,A");
        assertThat(service.getFeaturesOnHold()).containsExactlyInAnyOrder("A", "B");
        assertThat(service.isFeatureOnHold("b")).isTrue();
        assertThat(service.isFeatureOnHold(" ")).isFalse();

        when(store.readDataFromStore("FOH")).thenReturn(" ");
        assertThat(service.getFeaturesOnHold()).isEmpty();
        assertThat(service.isFeatureOnHold("A")).isFalse();
    }
}
