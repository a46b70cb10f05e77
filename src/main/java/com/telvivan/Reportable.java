package com.telvivan;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * An impression or an event to report.
 */

interface Reportable {
    /**
     * Checks if this impression is a duplicate of another one
     * @param other Another impression
     * @return true if this is a duplicate of 'other'
     */
    public boolean isDuplicateOf(Reportable other);

    /**
     * Reportable should be able to be serialized
     * into a JSONObject to perform instantiation later
     * @return JSONObject that represents the instance
     */
    public JSONObject toJson();

    /**
     * Helps to get a list of serialized objects.
     * @return the list of unpacked Reportable (for example all events).
     */
    public List<NameValuePair> toNameValuePairs();

    /**
     * Returns the creation time of this impression
     * @return the creation time of this impression in milliseconds since epoch
     */
    public long getCreationTime();


    /**
     * Returns the type of her Reportable - it has to be well defined
     * @return the type of her Reportable
     */
    public String getType();

    /**
     * Check if it has to be sent
     * @return the current status
     */
    public boolean isPending();

    /**
     * Mark reportable as notified
     */
    public void markNotified();

    /**
     * Check if it has to be sent
     * @return the current status
     */
    public boolean isNotNotified();

    /**
     * Describe the instance with enough information
     * @return a description
     */
    public String describe();

    /**
     * Check whether this reportable is too old
     * to be worth reporting
     * @return true if old, false otherwise
     */
    public boolean isExpired();

}
