// Stand-in for the Facebook Android SDK 3.x interface com.facebook.model.GraphUser (not served
// here): the user a "me" request of the Request stand-in answers with.
package com.facebook.model;

/**
 * Only getId is declared here; the SDK's GraphUser extends GraphObject and has getters for the
 * name and other fields.
 */
public interface GraphUser {
    String getId();
}
