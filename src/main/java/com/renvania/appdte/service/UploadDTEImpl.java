/*
 * Adapts UploadJson to SendDTE: the signed XML, issuer RUT and user RUT are unpacked and sent with
 * the SII token, and SendDTE's TrackID is returned unchanged.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.json.TrackID;
import com.renvania.appdte.json.UploadJson;
import com.renvania.appdte.sii.cl.SendDTE;

public class UploadDTEImpl implements UploadDTEService {
    
    

    @Override
    public TrackID uploadDTE(String valorTokenDTE, UploadJson objUploadJson) throws Exception {

        SendDTE objSendDTE = new SendDTE();
        return objSendDTE.sendDTE(valorTokenDTE, objUploadJson.getXmlBase64() ,objUploadJson.getRut_emisor(),objUploadJson.getRut_usuario() );

    }
    
}
