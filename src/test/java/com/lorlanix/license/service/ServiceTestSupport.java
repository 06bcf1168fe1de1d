package com.lorlanix.license.service;

import com.lorlanix.license.service.tls.SignedData;
import com.lorlanix.license.service.tls.TLSValidation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The service as the start class joins it, with the stand-ins that .ci/run starts and the secure
 * store in a temporary folder. Subclasses with the same settings share one context.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ServiceTestSupport {

    protected static final Path STORE = temporaryStore();

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected TLSValidation tlsValidation;

    @DynamicPropertySource
    static void secureStore(DynamicPropertyRegistry registry) {
        registry.add("encryptor.file.location", () -> STORE + "/");
    }

    /** Adds the authKey, alias and signature headers that the request filter checks. */
    protected MockHttpServletRequestBuilder signed(MockHttpServletRequestBuilder request) {
        SignedData signedData = tlsValidation.getSignedData();
        return request.header("authKey", new String(signedData.getData(), StandardCharsets.UTF_8))
                .header("alias", signedData.getAlias())
                .header("signature", signedData.getSignValue());
    }

    private static Path temporaryStore() {
        try {
            return Files.createTempDirectory("secure-store");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
