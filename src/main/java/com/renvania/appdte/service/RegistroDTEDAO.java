package com.renvania.appdte.service;

import java.sql.SQLException;

/**
 * Interfaz de acceso a datos (DAO) para la gestión del registro histórico de
 * Documentos Tributarios Electrónicos (DTE).
 */
public interface RegistroDTEDAO {
    
    /**
     * Registra un nuevo DTE en el sistema con sus metadatos principales.
     * <p>
     * Este método almacena la información esencial del DTE en la base de datos,
     * incluyendo su contenido XML codificado, identificadores de seguimiento,
     * y metadatos de procesamiento.
     * </p> 
     * @param empresa_id Identificador de la empresa emisora del DTE
     * @param periodo_id Identificador del período de facturación
     * @param usuario_id Identificador del usuario que realiza el proceso
     * @param track_id Identificador de seguimiento del envío
     * @param string_envDTE Contenido XML del DTE codificado en base64
     * @param tiempo_envio Tiempo transcurrido durante el envío del DTE
     * @param FolioDTE Número de folio del documento
     * @param tipo_documentoid Identificador del tipo de documento
     * @throws SQLException si el DTE no se pudo registrar
     */
    void addDTE(int empresa_id, int periodo_id, int usuario_id, int track_id, String string_envDTE, double tiempo_envio, int FolioDTE, int tipo_documentoid) throws SQLException;

  
    
}
