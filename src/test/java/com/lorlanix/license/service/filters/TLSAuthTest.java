/*
 * Runs inside the full application context with MockMvc, so every request passes through the real
 * request filter before any controller. Malformed authKey, alias or signature headers get 400 with
 * fixed texts, while a well-formed but wrong alias or signature gets 401. A correctly signed
 * request that later fails still gets its answer signed. The local headers helper sets all three
 * values verbatim so each one can be broken on its own, unlike signed, which always sets a valid
 * set.
 */
package com.lorlanix.license.service.filters;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.lorlanix.license.service.ServiceTestSupport;
import com.lorlanix.license.service.tls.SignedData;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** The request filter's refusals and the signing of answers. */
class TLSAuthTest extends ServiceTestSupport {

    private static final String ROUTE = "/license/connection/check";

    @Test
    void refusesMalformedHeaders() throws Exception {
        SignedData signedData = tlsValidation.getSignedData();
        // The key is decoded as UTF-8, the same way signed builds the authKey header, so only the
        // deliberately broken value differs.
        String key = new String(signedData.getData(), StandardCharsets.UTF_8);

        // The alias and signature here are valid, so the malformed key alone is enough for the
        // refusal.
        mockMvc.perform(headers(get(ROUTE), "not-a-uuid", "tls", signedData.getSignValue()))
                .andExpect(status().isBadRequest()).andExpect(content().string("invalid request access key"));
        // An empty alias and an empty signature are both treated as malformed (400), not as failed
        // authentication.
        mockMvc.perform(headers(get(ROUTE), key, "", signedData.getSignValue()))
                .andExpect(status().isBadRequest())
                .andExpect(content().string("alias and signature values shouldn't be empty in request headers"));
        mockMvc.perform(headers(get(ROUTE), key, "tls", ""))
                .andExpect(status().isBadRequest())
                .andExpect(content().string("alias and signature values shouldn't be empty in request headers"));
        // An alias the service does not know, with otherwise valid values, counts as failed
        // authentication (401).
        mockMvc.perform(headers(get(ROUTE), key, "unknown-alias", signedData.getSignValue()))
                .andExpect(status().isUnauthorized())
                .andExpect(content().string("Authentication failed - invalid TLS request"));
        // A well-formed Base64 value that is not the signature of the key is also refused with
        // 401.
        mockMvc.perform(headers(get(ROUTE), key, "tls", "bm90IGEgc2lnbmF0dXJl"))
                .andExpect(status().isUnauthorized());
        // A path that starts with the actuator health prefix but climbs out with ../ segments,
        // sent without headers, still gets the access-key refusal.
        mockMvc.perform(get("/actuator/health/../../leader/usage-counter"))
                .andExpect(status().isBadRequest()).andExpect(content().string("invalid request access key"));
    }

    @Test
    void signsErrorAnswersToo() throws Exception {
        // A POST to /license/info without a body is expected to fail with 400, yet the answer
        // still carries signature, authKey and alias "tls".
        mockMvc.perform(signed(post("/license/info")))
                .andExpect(status().isBadRequest())
                .andExpect(header().exists("signature")).andExpect(header().exists("authKey"))
                .andExpect(header().string("alias", "tls"));
    }

    private static MockHttpServletRequestBuilder headers(MockHttpServletRequestBuilder request, String key, String alias, String signature) {
        return request.header("authKey", key).header("alias", alias).header("signature", signature);
    }
}
