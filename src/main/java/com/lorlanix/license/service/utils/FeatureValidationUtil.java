package com.lorlanix.license.service.utils;

import com.nalpeiron.nalplibrary.nalpError;
import com.lorlanix.license.service.constants.Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureValidationUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(FeatureValidationUtil.class);
    
   /**
     * Checks if the specified feature is available in the Nalpeiron system.
     *
     * @param e An instance of nalpError containing details about the error.
     * @param featureCode The code of the feature being checked.
     * @return true if the feature is available in the Nalpeiron system, false otherwise.
     */
    public static boolean isFeatureAvailableInNalpeiron(nalpError e, String featureCode) {
        // This checks whether the fixed text contains the message, so the full text or any
        // fragment of it, such as "entitlement not found", means unavailable.
        if(Constants.NSL_ENTITLEMENT_NOT_FOUND.contains(e.getErrorMessage())) {
            LOGGER.debug("No entitlement code added for feature '{}' in nalp system", featureCode);
            return false;
        }
        // Any other error message is treated as meaning the feature exists.
        LOGGER.debug("Entitlement code found for feature '{}' in nalp system", featureCode);
        return true;
    }

}
