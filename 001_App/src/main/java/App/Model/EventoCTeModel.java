/*
 * A bean for one event on a CTe. It holds a TipoEvento kind, the sequence number, justification
 * text, protocol, receipt time, an authorisation flag with its reason, the raw XML, and the
 * iniLote and fimLote values. Every field has a getter and setter. ListaController's event table
 * reads numeroFiscal, justificativa, sequencia and tipo through them by property name.
 */
package App.Model;

import javax.ws.rs.Produces;

@Produces("application/json")
public class EventoCTeModel {
    
    private long id;
    private String protocolo;
    private String dhRecibo;
    private String cnpj;
    private String justificativa;
    private long numeroFiscal;
    private long cteId;
    private long eventoId;
    private boolean autorizada;
    /**
     * sequencia is an int, yet the table column is declared with String. The default cell calls
     * toString on the value, so 2 appears as "2".
     */
    private int sequencia;
    /**
     * tipo is displayed as the enum constant name, such as CANCELAMENTO, because TipoEvento does
     * not override toString.
     */
    private TipoEvento tipo;
    private String xml;
    private String xMotivo;
    private long iniLote;
    private long fimLote;

    /**
     * The public no-argument constructor lets bean-based tools create an empty instance before
     * calling the setters.
     */
    public EventoCTeModel() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public String getDhRecibo() {
        return dhRecibo;
    }

    public void setDhRecibo(String dhRecibo) {
        this.dhRecibo = dhRecibo;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getJustificativa() {
        return justificativa;
    }

    public long getNumeroFiscal() {
        return numeroFiscal;
    }

    public void setNumeroFiscal(long numeroFiscal) {
        this.numeroFiscal = numeroFiscal;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }

    public long getCteId() {
        return cteId;
    }

    public void setCteId(long cteId) {
        this.cteId = cteId;
    }

    public long getEventoId() {
        return eventoId;
    }

    public void setEventoId(long eventoId) {
        this.eventoId = eventoId;
    }

    public boolean isAutorizada() {
        return autorizada;
    }

    public void setAutorizada(boolean autorizada) {
        this.autorizada = autorizada;
    }

    public int getSequencia() {
        return sequencia;
    }

    public void setSequencia(int sequencia) {
        this.sequencia = sequencia;
    }

    public TipoEvento getTipo() {
        return tipo;
    }

    public void setTipo(TipoEvento tipo) {
        this.tipo = tipo;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public String getxMotivo() {
        return xMotivo;
    }

    public void setxMotivo(String xMotivo) {
        this.xMotivo = xMotivo;
    }

    public long getIniLote() {
        return iniLote;
    }

    public void setIniLote(long iniLote) {
        this.iniLote = iniLote;
    }

    public long getFimLote() {
        return fimLote;
    }

    public void setFimLote(long fimLote) {
        this.fimLote = fimLote;
    }
}
