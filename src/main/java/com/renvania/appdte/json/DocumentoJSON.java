/*
 * Body of a DTE document as Gson reads it: the Encabezado object, the Detalle and DscRcgGlobal
 * lists, and single Referencia and ImptoReten objects.
 */
package com.renvania.appdte.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DocumentoJSON {

    @SerializedName("Encabezado")
    private EncabezadoJson encabezado;
    /**
     * Absent lists stay null, not empty, so callers must check before looping.
     */
    @SerializedName("Detalle")
    private List<DetalleDteJson> detalleDteJson;
    @SerializedName("DscRcgGlobal")
    private List<DescGlobalJson> descuentoglobal;
    @SerializedName("Referencia")
    private ReferenciaJson referencia;
    /**
     * The only field with a setter, so it alone can be replaced after parsing.
     */
    @SerializedName("ImptoReten")
    private ImptoRetenJson imptoreten;

    public EncabezadoJson getEncabezado() {
        return encabezado;
    }

    public List<DetalleDteJson> getDetalleDteJson() {
        return detalleDteJson;
    }

    public List<DescGlobalJson> getDescuentoglobal() {
        return descuentoglobal;
    }

    public ReferenciaJson getReferencia() {
        return referencia;
    }

    public ImptoRetenJson getImptoreten() {
        return imptoreten;
    }

    public void setImptoreten(ImptoRetenJson imptoreten) {
        this.imptoreten = imptoreten;
    }
}
