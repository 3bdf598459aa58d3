/*
 * Callback that hands one info string back to its implementer.
 */
package com.belsatro.dungeonfodder;

public interface AdditionalInfoReturn {
    void additionalInfo(String info);
}
