/*
 * Polls a job queue on one background thread and sends each queued document through one of two
 * sending services. start schedules the polling loop and stop shuts it down. For each job,
 * procesaDocumento looks up the code for the document type and marks the job state 1. It sends
 * codes 39 and 41 through the boleta service and all other codes through the DTE service, then
 * records state 2 and the returned track id. An exception marks the job state 3 and is logged.
 */
package com.renvania.appdte.cronjob;

import com.renvania.appdte.dto.JobDTE;
import com.renvania.appdte.exceptions.DTEInvalidoException;
import com.renvania.appdte.exceptions.EmpresaAutorizadaException;
import com.renvania.appdte.exceptions.TokenInvalidoException;
import com.renvania.appdte.json.TrackID;
import com.renvania.appdte.service.SendBOLETAService;
import com.renvania.appdte.service.SendDTEService;
import com.renvania.appdte.sii.documentos.DocumentoService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DTEWorker {

    private final SendBOLETAService boletaService = new SendBOLETAService();
    private final SendDTEService dteService = new SendDTEService();
    private final DocumentoService documentoService = new DocumentoService();
    /**
     * A single thread with a fixed delay means jobs run one at a time and a new pass starts ten
     * seconds after the previous one ends.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private volatile boolean running = false;

    public void start() {
        // A second call after start returns early, so only one polling loop is scheduled.
        if (running) return;
        running = true;
        scheduler.scheduleWithFixedDelay(() -> {
            try {
                ArrayList<JobDTE> cola_dte = documentoService.listarCola();
                for(JobDTE i: cola_dte){
                    procesaDocumento(i.getJob_id(),i.getDte_json(),i.getTipo_documentoid());
                }
            } catch (SQLException ex) {
                System.getLogger(DTEWorker.class.getName()).log(System.Logger.Level.ERROR, "Error en scheduler", ex);
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

    public void stop() {
        running = false;
        scheduler.shutdown();
        // Waits up to five seconds for a pass in progress to finish before interrupting it.
        try {
            if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            scheduler.shutdownNow();
        }
    }
    
    private void procesaDocumento(int job_id, String dte_json, int tipo_documentoid) throws SQLException{
        System.out.print("procesando trabajo: " + job_id);
        try {
            int codigoSii = documentoService.getCodSii(tipo_documentoid);
            // State 1 is written before the send, so a job whose send is in flight already reads
            // as started.
            documentoService.marcarProceso(job_id, 1);
            if(codigoSii == 41 || codigoSii == 39){
                TrackID trackDocumento = boletaService.sendBOLETA(dte_json, "/sendBOLETA", "127.0.0.1");
                documentoService.marcarProceso(job_id, 2);
                documentoService.trackidProceso(job_id, trackDocumento.getTrackid());
            }else{
                TrackID trackDocumento = dteService.sendDTE(dte_json, "/sendDTE", "127.0.0.1");
                documentoService.marcarProceso(job_id, 2);
                documentoService.trackidProceso(job_id, trackDocumento.getTrackid());
            }
        } catch (DTEInvalidoException ex) {
            documentoService.marcarProceso(job_id, 3);
            System.getLogger(DTEWorker.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        } catch (TokenInvalidoException | EmpresaAutorizadaException ex) {
            documentoService.marcarProceso(job_id, 3);
            System.getLogger(DTEWorker.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        } catch (Exception ex) {
            documentoService.marcarProceso(job_id, 3);
            System.getLogger(DTEWorker.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
    }
}
