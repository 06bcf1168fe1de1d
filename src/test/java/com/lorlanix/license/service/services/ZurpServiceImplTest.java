/*
 * Unit tests for ZurpServiceImpl using a HashMap-backed secure store, a mocked ZurpRepository and
 * a retention window of 3 days. Before each test, key DD holds the stored deployment's licence,
 * activation, organization and deployment ids. UD holds the usage history as a JSON array of
 * records with data, organizationId, recordedAt and isSuccessfullyPosted. The tests cover how
 * updateUsageDataHistory trims and extends that history, which failed posts saveUsage keeps for a
 * later resend, and which stored records resendFailedUsageData posts again.
 */
package com.lorlanix.license.service.services;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlanix.license.service.exceptions.UsageReportingException;
import com.lorlanix.license.service.repositories.SecureDataRepository;
import com.lorlanix.license.service.repositories.ZurpRepository;
import com.lorlanix.license.service.request.UsageDataRecord;
import com.lorlanix.license.service.request.UsageDataRequest;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/** The usage history behind POST /usage, from a stored deployment on, behind the licence check. */
class ZurpServiceImplTest {

    private final ZurpServiceImpl service = new ZurpServiceImpl();
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final Map<String, String> store = new HashMap<>();
    private final ZurpRepository zurpRepository = mock(ZurpRepository.class);

    @BeforeEach
    void wire() {
        SecureDataRepository secureDataRepository = new SecureDataRepository() {
            public void writeDataToStore(String key, String data) {
                store.put(key, data);
            }

            public String readDataFromStore(String key) {
                // A missing key reads as an empty string, as the service's own store is expected
                // to answer.
                return store.getOrDefault(key, "");
            }

            public void deleteDataFromStore(String key) {
                store.remove(key);
            }
        };
        ReflectionTestUtils.setField(service, "secureDataRepository", secureDataRepository);
        ReflectionTestUtils.setField(service, "objectMapper", objectMapper);
        ReflectionTestUtils.setField(service, "zurpRepository", zurpRepository);
        // A 3-day window: records recorded 3 or more days ago fall out of the history.
        ReflectionTestUtils.setField(service, "usageDataRetentionDays", 3);
        store.put("DD", "{\"licenseId\":\"L-1\",\"activationId\":\"A-1\",\"organizationId\":\"O-1\",\"deploymentUuid\":\"D-1\"}");
    }

    @Test
    void keepsOneRecordADayWithinTheRetentionWindow() throws Exception {
        // Records from 3, 2 and 1 days ago plus today's request: the 3-day-old record drops,
        // leaving 2 and 1 days ago and today, with today's data last.
        store.put("UD", history(record(3, true, "O-1"), record(2, true, "O-1"), record(1, true, "O-1")));
        assertThat(service.updateUsageDataHistory(request(), true)).hasValueSatisfying(json -> {
            JsonNode records = read(json);
            assertThat(records).hasSize(3);
            assertThat(records.get(0).get("recordedAt").asText()).isEqualTo(daysAgo(2));
            assertThat(records.get(2).get("data").asText()).isEqualTo("mailboxes=12");
        });

        // When today already has a record, even one not yet posted, no new history is returned, so
        // there is at most one record a day.
        store.put("UD", history(record(0, false, "O-1")));
        assertThat(service.updateUsageDataHistory(request(), true)).isEmpty();
    }

    @Test
    void failedPostIsKeptForResend() throws Exception {
        // A server failure after retries is rethrown, but the request is first stored as an
        // unposted record carrying the organization from DD.
        when(zurpRepository.saveUsageData(any())).thenThrow(new UsageReportingException("Server error after retries: 503"));
        assertThatThrownBy(() -> service.saveUsage(request())).isInstanceOf(UsageReportingException.class);

        JsonNode records = read(store.get("UD"));
        assertThat(records).hasSize(1);
        assertThat(records.get(0).get("isSuccessfullyPosted").asBoolean()).isFalse();
        assertThat(records.get(0).get("organizationId").asText()).isEqualTo("O-1");
    }

    @Test
    void unknownLicenseIsNotKept() throws Exception {
        // A LICENSE_NOT_FOUND failure is rethrown and nothing is stored, so an unknown licence is
        // never queued for resend.
        when(zurpRepository.saveUsageData(any()))
                .thenThrow(new UsageReportingException("Error occurred while posting data to Usage portal - LICENSE_NOT_FOUND"));
        assertThatThrownBy(() -> service.saveUsage(request())).isInstanceOf(UsageReportingException.class);
        assertThat(store).doesNotContainKey("UD");
    }

    @Test
    void resendsFailedRecordsThatHaveAnOrganization() throws Exception {
        // The O-1 record is resent and marked posted; the record with no organization is never
        // sent and stays unposted. The O-2 post throws, yet the record stays unposted and
        // resendFailedUsageData does not pass the exception on.
        store.put("UD", history(record(3, false, "O-1"), record(2, false, null), record(1, false, "O-2")));
        doThrow(new UsageReportingException("down")).when(zurpRepository).postFailedUsageData(argThat(r -> "O-2".equals(r.getOrganizationId())));

        service.resendFailedUsageData();

        JsonNode records = read(store.get("UD"));
        assertThat(records.get(0).get("isSuccessfullyPosted").asBoolean()).isTrue();
        assertThat(records.get(1).get("isSuccessfullyPosted").asBoolean()).isFalse();
        assertThat(records.get(2).get("isSuccessfullyPosted").asBoolean()).isFalse();
        verify(zurpRepository, never()).postFailedUsageData(argThat(r -> r.getOrganizationId() == null));
    }

    private static UsageDataRequest request() {
        UsageDataRequest request = new UsageDataRequest();
        request.setData("mailboxes=12");
        request.setLicenseId("L-1");
        return request;
    }

    private static String daysAgo(int days) {
        // Uses the record class's own formatter so the service can parse the recordedAt values
        // these tests write.
        return LocalDateTime.now().minusDays(days).format(UsageDataRecord.FORMATTER);
    }

    private static String record(int daysAgo, boolean posted, String organization) {
        // The organization is written as JSON null or as a quoted string, so both stored shapes
        // can be tested.
        return String.format("{\"data\":\"day-%d\",\"organizationId\":%s,\"recordedAt\":\"%s\",\"isSuccessfullyPosted\":%s}",
                daysAgo, organization == null ? "null" : "\"" + organization + "\"", daysAgo(daysAgo), posted);
    }

    private static String history(String... records) {
        return "[" + String.join(",", records) + "]";
    }

    private JsonNode read(String json) {
        try {
            return objectMapper.readTree(json);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
