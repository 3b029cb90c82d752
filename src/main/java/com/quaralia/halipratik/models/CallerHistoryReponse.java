/*
 * Holds a list of CallerHistory entries in its arm field.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public  class CallerHistoryReponse{
    public List<CallerHistory> arm;
}
