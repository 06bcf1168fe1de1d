/*
 * Declares keyed write, read and delete operations on string data in a secure store, with every
 * failure raised as LicenseSecureDataException.
 */
package com.lorlanix.license.service.repositories;

import com.lorlanix.license.service.exceptions.LicenseSecureDataException;

/**
 *
 * interface to handle all secure data store CRUD
 *
 */
public interface SecureDataRepository {

    void writeDataToStore(String key, String data) throws LicenseSecureDataException;

    String readDataFromStore(String key) throws LicenseSecureDataException;

    void deleteDataFromStore(final String dataKey) throws LicenseSecureDataException;
}
