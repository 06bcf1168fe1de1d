package com.lorlanix.license.service.response;

import com.lorlanix.license.service.model.LeaderMailStore;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
//Leader Object to hold a key and its leader mail store
public class Leader {
    /**
     * Built empty and filled through setters; both fields stay null until set.
     */
    private String key;
    private LeaderMailStore leader;
}
