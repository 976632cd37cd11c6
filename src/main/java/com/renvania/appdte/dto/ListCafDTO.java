/*
 * Wraps a list of CafDTO entries, storing and returning the same list reference.
 */
package com.renvania.appdte.dto;

import java.util.List;

public class ListCafDTO {
    private List<CafDTO> cafList;

    public List<CafDTO> getCafList() {
        return cafList;
    }

    public void setCafList(List<CafDTO> cafList) {
        this.cafList = cafList;
    }
}
