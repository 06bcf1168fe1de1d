/*
 * Runs the offline licence routes with offline mode on and the library pointed at a LAN daemon on
 * localhost port 18092. The tests cover asking for activation request certificates, importing a
 * certificate, clearing certificates and exporting daemon data. Results come from the nalpControl
 * command the service runs, and the export test checks the file it writes. Random product and
 * network ids keep one run's pending requests from affecting the next.
 */
package com.lorlanix.license.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;

/** Jobs 16 to 19 of JOBS.md in offline mode, with the nalpControl stand-in that .ci/run installs. */
@TestPropertySource(properties = {"nalpeiron.lib.offline=true", "nalpeiron.daemon.host=localhost",
        "nalpeiron.daemon.port=18092", "nalpeiron.daemon.user=admin", "nalpeiron.daemon.password=admin"})
class OfflineJobsTest extends ServiceTestSupport {

    // Folder where the export is expected, named daemondata_ followed by start and end date and
    // .txt.
    private static final Path EXPORTS = Path.of("/var/lib/nalpcontrol-stand-in/exports");

    @Autowired
    private ObjectMapper objectMapper;

    @Test
    void activationRequestCertificates() throws Exception {
        // Fresh ids mean no request for this pair exists before the first call.
        String product = "P-" + UUID.randomUUID();
        String network = "N-" + UUID.randomUUID();
        JsonNode first = certificates(product, network);
        // Items come back in a fixed order: the network daemon fingerprints first, then the
        // product ones.
        assertThat(first.get(0).get("name").asText()).isEqualTo("networkDaemonLicenseFingerprints");
        assertThat(first.get(1).get("name").asText()).isEqualTo("productLicenseFingerprints");

        // the pending requests are cleared and asked again
        JsonNode second = certificates(product, network);
        // The second product request differs from the first and is not reported as already made,
        // so repeating the call does not fail.
        assertThat(second.get(1).get("value").asText()).isNotEqualTo(first.get(1).get("value").asText())
                .doesNotContain("already made");
    }

    @Test
    void importActivatedCertificate() throws Exception {
        // Text that is not a certificate is rejected with -5019.
        mockMvc.perform(signed(post("/license/activation/offline/P1")
                        .param("activationRequestCertificate", "not-a-certificate").param("licenseType", "product")))
                .andExpect(jsonPath("$.status").value(-5019))
                .andExpect(jsonPath("$.statusMessage").value("Daemon invalid certificate"));
    }

    @Test
    void deactivationCertificates() throws Exception {
        // With the product type the call succeeds, and the network item reports the product
        // licence as not returned.
        mockMvc.perform(signed(post("/license/activation/offline/product/N1/clear-certificates")))
                .andExpect(jsonPath("$.status").value(1))
                .andExpect(jsonPath("$.items[0].name").value("networkDaemonLicenseFingerprints"))
                .andExpect(jsonPath("$.items[0].value").value("productLicenseNotReturned"));
        // A type segment of P1 is refused with 400, while product is accepted.
        mockMvc.perform(signed(post("/license/activation/offline/P1/N1/clear-certificates")))
                .andExpect(status().isBadRequest());
    }

    @Test
    void exportOfflineLicenseData() throws Exception {
        String today = LocalDate.now().toString();
        // Deleting the file first makes the exists check prove this call wrote it.
        Files.deleteIfExists(EXPORTS.resolve("daemondata_" + today + "_" + today + ".txt"));
        mockMvc.perform(signed(post("/license/offline/export")
                        .param("offlineLicenseDataExportStartInterval", today).param("offlineLicenseDataExportEndInterval", today)))
                .andExpect(jsonPath("$.status").value(56))
                .andExpect(jsonPath("$.statusMessage").value("OFFLINE LICENSE DATA EXPORT SUCCESSFUL"));
        assertThat(EXPORTS.resolve("daemondata_" + today + "_" + today + ".txt")).exists();

        // A start date that is not a real calendar day gives -56 with an invalid date message.
        mockMvc.perform(signed(post("/license/offline/export")
                        .param("offlineLicenseDataExportStartInterval", "2026-02-30").param("offlineLicenseDataExportEndInterval", today)))
                .andExpect(jsonPath("$.status").value(-56))
                .andExpect(jsonPath("$.statusMessage").value("Daemon invalid date parameter"));
    }

    // Asks for certificates and returns the items array, checking status 1 first.
    private JsonNode certificates(String product, String network) throws Exception {
        String body = mockMvc.perform(signed(post("/license/activation/offline/{product}/{network}/certificate", product, network)))
                .andExpect(jsonPath("$.status").value(1))
                .andReturn().getResponse().getContentAsString();
        return objectMapper.readTree(body).get("items");
    }
}
