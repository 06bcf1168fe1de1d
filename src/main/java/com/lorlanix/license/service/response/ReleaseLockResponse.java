package com.lorlanix.license.service.response;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
//ReleaseLockResponse Object to populate the Response body while releasing lock
public class ReleaseLockResponse {
    private String requesterLorlanixId;
    /**
     * Defaults to false, so an unset instance reports the lock as not released.
     */
    private boolean lockReleased;
    private String key;
}
