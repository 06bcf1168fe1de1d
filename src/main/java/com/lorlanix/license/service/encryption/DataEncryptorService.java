package com.lorlanix.license.service.encryption;

import com.lorlanix.license.service.exceptions.LicenseSecureDataException;

import org.springframework.stereotype.Component;

@Component
public class DataEncryptorService {

	private final NativeEncryptor nativeEncryptor;

	public DataEncryptorService(NativeEncryptor nativeEncryptor) {
		super();
		this.nativeEncryptor = nativeEncryptor;
	}

	/**
	 * encrypts data using native library
	 * 
	 * @param data
	 * @return encrypted data
	 * @throws LicenseSecureDataException
	 */
	public String encryptData(final String data) throws LicenseSecureDataException {
		// Any exception from the native encryptor is wrapped, runtime ones included. Callers then
		// only need to handle LicenseSecureDataException.
		try {
			return nativeEncryptor.encrypt(data);
		} catch (Exception ex) {
			throw new LicenseSecureDataException("Error encrypting data : ", ex);
		}
	}

	/**
	 * decrypts data using native library
	 * 
	 * @param data
	 * @return decrypted data
	 * @throws LicenseSecureDataException
	 */
	public String decryptData(final String data) throws LicenseSecureDataException {
		// Decrypt failures are wrapped the same way as encrypt failures. The message says which
		// way the data was going.
		try {
			return nativeEncryptor.decrypt(data);
		} catch (Exception ex) {
			throw new LicenseSecureDataException("Error decrypting data : ", ex);
		}
	}

}
