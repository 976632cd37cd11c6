/*
 * Static factory that hands out the concrete implementation behind each service and DAO interface
 * used by the DTE and boleta flows. Every call creates a new object, so callers share no instances
 * and hold no state between requests. Swapping an implementation means changing only the matching
 * method here.
 */
package com.renvania.appdte.service;

import com.renvania.appdte.admin.HistorialDTEDAO;
import com.renvania.appdte.admin.HistorialDTEImpl;
import com.renvania.appdte.admin.HistorialRequestDAO;
import com.renvania.appdte.admin.HistorialRequestImpl;
import com.renvania.appdte.empresa.EmpresaDAO;
import com.renvania.appdte.empresa.EmpresaImpl;
import com.renvania.appdte.usuarios.UsuarioDAO;
import com.renvania.appdte.usuarios.UsuarioImpl;

/**
 * Clase Factory para servicios de DTE
 */
public class ServiceFactory {


    public static FirmaXMLService createSignXMLService() {
        return new FirmaXMLImpl();
    }

    public static EnvioBoletaService createEnvioBoletaService() {
        return new EnvioBoletaImpl();
    }

    public static EnvioDTEService createEnvioDTEService() {
        return new EnvioDTEImpl();
    }

    public static UploadBoletaService createUploadBoletaService() {
        return new UploadBoletaImpl();
    }

    public static UploadDTEService createUploadDTEService() {
        return new UploadDTEImpl();
    }

    public static TimbreDTEService createTimbreDTEService() {
        return new TimbreDTEImpl();
    }

    public static CreaDTEService createDTEService() {
        return new CreaDTEImpl();
    }

    public static CreaBoletaService createBoletaService() {
        return new CreaBoletaImpl();
    }

    public static TrackingBoletaService createTrackingBoletaService() {
        return new TrackingBoletaImpl();
    }

    /**
     * Returns a DAO type, as do createUsuarioService, createHistorialDTEService and
     * createHistorialRequestService, even though their names end in Service.
     */
    public static EmpresaDAO createEmpresaService() {
        return new EmpresaImpl();
    }

    public static UsuarioDAO createUsuarioService() {
        return new UsuarioImpl();
    }

    public static HistorialDTEDAO createHistorialDTEService() {
        return new HistorialDTEImpl();
    }

    public static CafService createCafService() {
        return new CAFImpl();
    }

    public static HistorialRequestDAO createHistorialRequestService() {
        return new HistorialRequestImpl();
    }

}
