/*
 * Contract for uploading a DTE with a token, returning its assigned track id.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.json.TrackID;
import com.renvania.appdte.json.UploadJson;

public interface UploadDTEService {

    public TrackID uploadDTE(String valorTokenDTE, UploadJson objUploadJson) throws Exception;

}
