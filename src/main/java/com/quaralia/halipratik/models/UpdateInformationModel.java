/*
 * Holds a list of UpdateInformation entries in its informations field.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class UpdateInformationModel {

    public List<UpdateInformation> informations;

}
