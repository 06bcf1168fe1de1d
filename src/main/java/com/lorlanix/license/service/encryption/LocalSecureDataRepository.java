/*
 * Keeps named blocks of data as encrypted files. Writes encrypt through DataEncryptorService
 * before SecureStoreUtility writes the file, and reads reverse that path by decrypting the file
 * content. SecureStoreUtility turns each store name into a file path, so callers pass only the
 * store name. Every failure is rethrown as LicenseSecureDataException with the original exception
 * as its cause.
 */
package com.lorlanix.license.service.encryption;

import com.lorlanix.license.service.exceptions.LicenseSecureDataException;
import com.lorlanix.license.service.repositories.SecureDataRepository;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class LocalSecureDataRepository implements SecureDataRepository {

    private static final Logger log = LoggerFactory.getLogger(LocalSecureDataRepository.class);
    private final SecureStoreUtility secureStoreUtility;
    private final DataEncryptorService dataEncryptorService;

    public LocalSecureDataRepository(DataEncryptorService dataEncryptorService, SecureStoreUtility secureStoreUtility) {
        this.dataEncryptorService = dataEncryptorService;
        this.secureStoreUtility = secureStoreUtility;
    }

    /**
     * writes data to the file store after encrypting it
     *
     * @param data
     * @param storeName
     * @throws LicenseSecureDataException
     */
    @Override
    public void writeDataToStore(String storeName, String data) throws LicenseSecureDataException {
        try {
            // The path is resolved first, so any exception raised while resolving it stops the
            // write before encryption starts.
            String fileName = secureStoreUtility.getSecuredStorePath(storeName);
            String encryptedData = dataEncryptorService.encryptData(data);
            secureStoreUtility.writeToSecuredStore(fileName, encryptedData);
            log.debug("write data to store : {} - successful", storeName);
        } catch (Exception ex) {
            // This one catch covers path lookup, encryption and file writing. An encryption error
            // is already a LicenseSecureDataException, so it arrives nested one level deeper.
            throw new LicenseSecureDataException("Error writing data to secure store", ex);
        }
    }

    /**
     * reads data from the file store and then decrypting it
     *
     * @param storeName
     * @return decrypted data
     * @throws LicenseSecureDataException
     */
    @Override
    public String readDataFromStore(String storeName) throws LicenseSecureDataException {
        try {
            String filename = secureStoreUtility.getSecuredStorePath(storeName);
            // A missing file returns an empty string rather than an error, so callers cannot tell
            // an absent store from an empty one.
            if (!secureStoreUtility.isSecuredStorePresent(filename)) {
                return StringUtils.EMPTY;
            }
            String dataInStore = secureStoreUtility.readFromSecuredStore(filename);
            // Blank content (empty or whitespace only) never reaches the decryptor and also
            // returns an empty string.
            if (StringUtils.isNotBlank(dataInStore)) {
                String decryptedData = dataEncryptorService.decryptData(dataInStore);
                log.debug("read data from store : {} - successful", storeName);
                return decryptedData;
            }
            log.debug("no data found in store : {}", storeName);
            return StringUtils.EMPTY;
        } catch (Exception ex) {
            log.error("Error reading data from secure store", ex);
            // Unlike the write and delete paths, read failures are logged here as well as
            // rethrown.
            throw new LicenseSecureDataException("Error reading data from secure store", ex);
        }
    }

    /**
     * delete the file with given filename
     *
     * @param storeName
     * @throws LicenseSecureDataException
     */
    @Override
    public void deleteDataFromStore(String storeName) throws LicenseSecureDataException {
        try {
            // This passes the raw store name, not a resolved path, because deleteSecuredStoreFile
            // resolves the path itself. Deleting a file that does not exist completes without
            // error.
            secureStoreUtility.deleteSecuredStoreFile(storeName);
        } catch (Exception e) {
            throw new LicenseSecureDataException("error occurred while deleting the file", e);
        }
    }

}
