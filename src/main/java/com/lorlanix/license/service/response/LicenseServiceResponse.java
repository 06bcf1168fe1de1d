package com.lorlanix.license.service.response;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
//LicenseServiceResponse Object to send as the returned response
public class LicenseServiceResponse {
    private int status;
    private String statusMessage;
    private List<Item> items;

    /**
     * Starts with an empty list so addItem works without calling setItems first.
     */
    public LicenseServiceResponse() {
        items = new ArrayList<Item>();
    }

    /**
     * Appends to whatever list setItems last installed; a null or unmodifiable list there makes
     * this throw.
     */
    public void addItem(Item item){
        items.add(item);
    }

    @Getter
    @AllArgsConstructor
    //Item Object to populate LicenseServiceResponse object's Items
    public static class Item {
        /**
         * Getters only, so name and value are fixed once constructed.
         */
        private String name;
        private Object value;

    }


}
