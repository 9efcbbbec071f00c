package com.dorvarix.model;

import java.io.Serializable;
import java.util.Stack;

/**
 * The cached requests, oldest first; S4MCacheProcess sends them from index 0.
 */
public class S4MStackData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Stack<S4MRequest> listOfRequest = new Stack<S4MRequest>();

    public Stack<S4MRequest> getListOfRequest() { return listOfRequest; }

    public boolean addRequest(S4MRequest request) {
        return listOfRequest.add(request);
    }
}
