package com.renvania.appdte.service;

import com.renvania.appdte.empresa.EmpresaService;
import com.renvania.appdte.usuarios.UsuarioDAO;

import java.sql.SQLException;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

/**
 * Implementación del servicio para el registro de Documentos Tributarios Electrónicos (DTE)
 * en el sistema.
 * <p>
 * Esta clase se encarga de:
 * <ul>
 *   <li>Registrar nuevos DTE en la base de datos</li>
 *   <li>Actualizar la cantidad de DTE de la empresa</li>
 *   <li>Gestionar períodos de facturación</li>
 * </ul>
 * </p>
 *
 * @see RegistroDTEDAO
 * @see UsuarioDAO
 */

public class RegistroDTE {

    private final UsuarioDAO usuarioDAO;
    private final RegistroDTEDAO registroDTEDAO;

    public RegistroDTE() {
        this.usuarioDAO = ServiceFactory.createUsuarioService();  // inicializado solo una vez
        this.registroDTEDAO = new RegistroDTEImpl();             // idem
    }
    
    /**
     * Registra un nuevo Documento Tributario Electrónico (DTE) y actualiza toda la información relacionada.
     * <p>
     * Este método realiza las siguientes operaciones:
     * <ol>
     *   <li>Obtiene información del usuario y empresa asociados al token</li>
     *   <li>Maneja el período de facturación actual</li>
     *   <li>Registra el DTE en la base de datos con todos sus datos</li>
     *   <li>Actualiza el contador de documentos del período correspondiente</li>
     * </ol>
     * </p>
     * 
     * @param token Token de autenticación del usuario que está registrando el DTE
     * @param trackid Identificador de seguimiento asignado al DTE
     * @param string_envDTE Cadena XML del DTE en formato base64
     * @param tiempo_envio Tiempo que tardó el envío del DTE
     * @param nro_folio Número de folio del documento
     * @param tipo_documentoid ID del tipo de documento según clasificación interna
     * 
     * @throws SQLException Si ocurre algún error durante las operaciones en la base de datos
     */
    public void registroDTE(String token, int trackid, String string_envDTE, double tiempo_envio, int nro_folio, int tipo_documentoid ) throws SQLException{
        //OBTIENE ID USUARIO
        int usuario_id = usuarioDAO.getIdByToken(token);
        //OBTIENE LOGIN DEL USUARIO DE BD Y LUEGO OBTIENE VALOR EMPRESA
        String login = usuarioDAO.getLoginByToken(token);
        //OBTIENE ID EMPRESA
        int empresa_id =  usuarioDAO.getEmpresaIdByLogin(login);
        //SERVICIO EMPRESA
        EmpresaService empresaService = new EmpresaService();
        //OBTIENE PERIODO
        YearMonth periodo = YearMonth.now();
        String periodoTexto = periodo.format(DateTimeFormatter.ofPattern("yyyy-MM"));
        //ALMACENA ID DEL PERIODO
        int periodo_id;
        //OBTIENE PERIODO ACTUAL, CREANDOLO SI NO EXISTE
        if (!empresaService.existePeriodo(empresa_id, periodoTexto)) {
            empresaService.creaPeriodo(empresa_id);
            periodo_id = empresaService.obtienePeriodo(empresa_id, periodoTexto);
        } else {
            periodo_id = empresaService.obtienePeriodo(empresa_id, periodoTexto);
        }
        //REGISTRO DTE ENVIADO A HISTORIAL
        registroDTEDAO.addDTE(empresa_id, periodo_id, usuario_id, trackid, string_envDTE, tiempo_envio, nro_folio, tipo_documentoid);
        //ACTUALIZA DTE DE LA EMPRESA EN EL PERIODO
        empresaService.actualiza_cantidad_DTE(empresa_id,periodo_id);
        
    }
}
