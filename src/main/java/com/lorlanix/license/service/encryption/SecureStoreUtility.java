/*
 * Maps store names to files in the directory set by the encryptor.file.location property. It
 * performs the raw UTF-8 reads and writes, the deletes and the existence checks on those files,
 * and wraps each IOException in a plain Exception.
 */
package com.lorlanix.license.service.encryption;

import com.lorlanix.license.service.enums.SecureStoreEnum;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SecureStoreUtility {

	private static final String FILE_EXT = "_secured.txt";

	@Value("${encryptor.file.location}")
	private String securedDataFilePath;

	protected String getSecuredStorePath(String storeName) {
		SecureStoreEnum.isValidStoreName(storeName);
		// The path is built by plain concatenation. A location of /data/ and the name lic give
		// /data/lic_secured.txt, while a location without a trailing separator is joined directly
		// to the name.
		return securedDataFilePath + storeName + FILE_EXT;
	}

	protected void writeToSecuredStore(String fileName, String data) throws Exception {
		try {
			// CREATE together with TRUNCATE_EXISTING replaces old content entirely, so a shorter
			// payload leaves no leftover bytes from the previous write.
			Files.write(Paths.get(fileName), data.getBytes(StandardCharsets.UTF_8), StandardOpenOption.WRITE,
					StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
		} catch (IOException ex) {
			throw new Exception(ex);
		}
	}

	protected String readFromSecuredStore(String fileName) throws Exception {
		try {
			byte[] bytes = Files.readAllBytes(Paths.get(fileName));
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (IOException ex) {
			throw new Exception(ex);
		}
	}

	/**
	 * This takes a store name rather than a file name, and resolves the path before deleting. It
	 * is the only synchronized method here.
	 */
	protected synchronized void deleteSecuredStoreFile(String fileName) throws Exception {
		try {
			Files.deleteIfExists(Paths.get(getSecuredStorePath(fileName)));
		} catch (IOException ex) {
			throw new Exception(ex);
		}
	}

	protected boolean isSecuredStorePresent(String fileName) {
		return Files.exists(Paths.get(fileName));
	}

}
