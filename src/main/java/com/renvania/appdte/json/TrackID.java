/*
 * Holds the integer track id that SendDTE.sendDTE parses from the upload reply.
 */
package com.renvania.appdte.json;

public class TrackID {

    private int trackid;

    public int getTrackid() {
        return trackid;
    }

    public void setTrackid(int trackid) {
        this.trackid = trackid;
    }
}
