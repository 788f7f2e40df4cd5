/*
 * Sends a CTe or a CTe event (cancellation, correction letter or number voiding) and reports the
 * outcome. Each entry method stores its caller and model, reads the model's XML into the matching
 * schema object and hands it to a Cte call. It then stores the protocol or the rejection reason
 * back on the model and posts that model through POST. Progress and errors go to the shared
 * lblStatus label, the controller's log and a tray notification. The static fields hold the
 * current CTe or event between the entry method and its private helpers, and limpar resets them in
 * a finally block after every call.
 */
package WebService;

import App.Model.CTeModel;
import App.Model.EventoCTeModel;
import App.Model.Situacao;
import App.Principal.PrincipalController;
import App.Tray.Tray;

import Gov.tortazo.Cte;
import Gov.tortazo.StatusEnum;
import Gov.tortazo.util.CteException;
import Gov.tortazo.util.XmlUtil;

import br.com.swconsultoria.cte.schema_300.enviCTe.TEnviCTe;
import br.com.swconsultoria.cte.schema_300.evCancCTe.TEvento;
import br.com.swconsultoria.cte.schema_300.evCancCTe.TProcEvento;
import br.com.swconsultoria.cte.schema_300.evCancCTe.TRetEvento;
import br.com.swconsultoria.cte.schema_300.inutCTe.TInutCTe;
import br.com.swconsultoria.cte.schema_300.retConsReciCTe.TRetConsReciCTe;
import br.com.swconsultoria.cte.schema_300.retEnviCTe.TRetEnviCTe;
import br.com.swconsultoria.cte.schema_300.retInutCTe.TRetInutCTe;

import java.awt.TrayIcon;

import javafx.application.Platform;
import javafx.scene.control.Label;

import javax.xml.bind.JAXBException;

/**
 * Classe responsável pelo envio de Ctes e eventos
 *
 */
public class CTeEnvio {

    /**
     * Looked up again from the Tray loader's namespace at the start of each entry method, so the
     * private helpers must only run after envio or enviarEvento has set it.
     */
    private Label lblStatus;

    private PrincipalController principalController;

    /**
     * Static, so all instances share one current lot, CTe and event; enviar and the event helpers
     * read these rather than taking parameters.
     */
    private static TEnviCTe enviCTe;
    private static CTeModel objCte;
    private static EventoCTeModel objEvento;

    /**
     * Swaps in fresh empty objects instead of nulls, so a later call starts from blank models and
     * no longer holds the caller's objects.
     */
    private void limpar() {
        enviCTe = new TEnviCTe();
        objCte = new CTeModel();
        objEvento = new EventoCTeModel();
    }

    /**
     * Removes any "lbl_erro" left by an earlier failure and keeps the label's own style classes.
     * runLater is needed because this is called off the JavaFX thread.
     */
    private void attStatus(String msg) {
        Platform.runLater(() -> {
            lblStatus.getStyleClass().remove("lbl_erro");
            lblStatus.setText(msg);
        });
    }

    /**
     * The catch takes every Exception, including the CteException that enviar throws on a rejected
     * lot, so in practice errors are logged rather than reaching the caller despite the throws
     * clause.
     */
    public void envio(PrincipalController pc, CTeModel cte) throws JAXBException, CteException, InterruptedException, Exception {

        try {
            lblStatus = (Label) Tray.getLoader().getNamespace().get("lblStatus");
            principalController = pc;
            objCte = cte;

            attStatus("Iniciando envio do CTe " + cte.getNumeroFiscal());

            // The stored XML is parsed and then passed through montaCte; the lot it returns
            // replaces the parsed one and is what enviar sends.
            enviCTe = XmlUtil.xmlToObject(cte.getXml(), TEnviCTe.class);
            enviCTe = Cte.montaCte(enviCTe, true);

            enviar();

        } catch (Exception e) {
            Platform.runLater(() -> principalController.attLog("Erro inseperado: " + e.getMessage() + "\n"));
        } finally {
            limpar();
        }

    }

    public void enviarEvento(PrincipalController pc, EventoCTeModel evento) {

        try {

            lblStatus = (Label) Tray.getLoader().getNamespace().get("lblStatus");
            principalController = pc;
            objEvento = evento;

            // A null type makes the switch throw NullPointerException, which the catch does not
            // take, so it leaves the method after limpar runs.
            switch (objEvento.getTipo()) {
                case CANCELAMENTO:
                    attStatus("Iniciando envio do \n cancelamento");
                    cancelar();
                    break;
                case CCE:
                    attStatus("Iniciando envio da \n carta de correção");
                    correcao();
                    break;
                case INUTILIZACAO:
                    attStatus("Iniciando envio da \n inutilização");
                    inutilizar();
                    break;
            }

        } catch (JAXBException | CteException e) {
            // Only JAXB and Cte errors are logged here; any other runtime exception propagates
            // once the finally block has cleared the state.
            Platform.runLater(() -> principalController.attLog("Erro inseperado: " + e.getMessage() + "\n"));
        } finally {
            limpar();
        }
    }


    private void cancelar() throws JAXBException, CteException {

        TEvento enviEvento = XmlUtil.xmlToObject(objEvento.getXml(), TEvento.class);
        attStatus("Enviando...");
        TRetEvento retorno = Cte.cancelarCte(enviEvento, true, objEvento);

        //Cria Cancelamento Proc
        TProcEvento procEvento = new TProcEvento();
        // The proc wraps the sent event and the service's return in one document, which is what
        // gets written to disk.
        procEvento.setVersao("3.00");
        procEvento.setEventoCTe(enviEvento);
        procEvento.setRetEventoCTe(retorno);
        String xmlFinal = XmlUtil.objectCteToXml(procEvento);

        //Grava XML do evento e retorno na Pasta
        String serieCte = enviEvento.getInfEvento().getChCTe().substring(22, 25);
        // Takes the three characters at index 22 to 24 of the key; parseInt drops leading zeros,
        // so "001" becomes 1 and the name starts "CTE1". A key shorter than 25 characters throws
        // StringIndexOutOfBoundsException.
        Integer serie = Integer.parseInt(serieCte);
        POST.setXml(objEvento.getNumeroFiscal(), xmlFinal, "CTE" + serie + objEvento.getNumeroFiscal() + "-cc-ret");

        // Only the EVENTO_VINCULADO code counts as success; any other cStat is treated as a
        // rejection and its reason is kept on the model.
        if (!retorno.getInfEvento().getCStat().equals(StatusEnum.EVENTO_VINCULADO.getCode())) {
            objEvento.setxMotivo(retorno.getInfEvento().getXMotivo());
            Platform.runLater(() -> {
                principalController.attLog("Erro na Autorização: " + retorno.getInfEvento().getXMotivo() + "\n");
                // The error style stays on the label until the next attStatus call removes it.
                lblStatus.getStyleClass().add("lbl_erro");
                lblStatus.setText("Erro na Autorização,\n consulte o log do sistema.");
            });
            Tray.addNotificacao("Rejeição " + retorno.getInfEvento().getCStat(), "Evento de " + objEvento.getTipo().name().toLowerCase() + " - " + retorno.getInfEvento().getXMotivo(), TrayIcon.MessageType.ERROR);

        } else {
            //Salva a situação e protocolo na Model
            objEvento.setAutorizada(true);
            objEvento.setProtocolo(retorno.getInfEvento().getNProt());
            objEvento.setDhRecibo(retorno.getInfEvento().getDhRegEvento());

            attStatus("Autorizado!");
            Tray.addNotificacao("Autorizado!", "Evento de " + objEvento.getTipo().name().toLowerCase() + " autorizado.", TrayIcon.MessageType.INFO);
            System.out.println("Status:" + retorno.getInfEvento().getCStat());
            System.out.println("Motivo:" + retorno.getInfEvento().getXMotivo());
            System.out.println("Data:" + retorno.getInfEvento().getDhRegEvento());
        }

        // Runs on both branches, so the posted model carries either the protocol and registration
        // time or the rejection reason.
        POST.setRetornoEvento(objEvento);

    }

    private void correcao() throws JAXBException, CteException {

        br.com.swconsultoria.cte.schema_300.evCCeCTe.TEvento enviEvento = XmlUtil.xmlToObject(objEvento.getXml(), br.com.swconsultoria.cte.schema_300.evCCeCTe.TEvento.class);
        attStatus("Enviando...");
        // Same flow as cancelar, but with the correction-letter schema types.
        br.com.swconsultoria.cte.schema_300.evCCeCTe.TRetEvento retorno = Cte.cceCte(enviEvento, true, objEvento);

        //Cria Carta de correção Proc
        br.com.swconsultoria.cte.schema_300.evCCeCTe.TProcEvento procEvento = new
                br.com.swconsultoria.cte.schema_300.evCCeCTe.TProcEvento();
        procEvento.setVersao("3.00");
        procEvento.setEventoCTe(enviEvento);
        procEvento.setRetEventoCTe(retorno);
        String xmlFinal = XmlUtil.objectCteToXml(procEvento);

        //Grava XML do evento e retorno na Pasta
        String serieCte = enviEvento.getInfEvento().getChCTe().substring(22, 25);
        Integer serie = Integer.parseInt(serieCte);
        // The file name adds the event's sequence, so several correction letters for one CTe get
        // distinct names.
        POST.setXml(objEvento.getNumeroFiscal(), xmlFinal, "CTE" + serie + objEvento.getNumeroFiscal() + "-" + objEvento.getSequencia() + "-cce-ped");

        System.out.println("Xml Final Carta de Correção Proc: " + xmlFinal);

        if (!retorno.getInfEvento().getCStat().equals(StatusEnum.EVENTO_VINCULADO.getCode())) {
            objEvento.setxMotivo(retorno.getInfEvento().getXMotivo());

            Platform.runLater(() -> {
                principalController.attLog("Erro na Autorização: " + retorno.getInfEvento().getXMotivo() + "\n");
                lblStatus.getStyleClass().add("lbl_erro");
                lblStatus.setText("Erro na Autorização,\n consulte o log do sistema.");
            });
            Tray.addNotificacao("Rejeição " + retorno.getInfEvento().getCStat(), "Evento de " + objEvento.getTipo().name().toLowerCase() + " - " + retorno.getInfEvento().getXMotivo(), TrayIcon.MessageType.ERROR);

        } else {
            String dhRecibo = retorno.getInfEvento().getDhRegEvento();
            objEvento.setDhRecibo(dhRecibo);
            objEvento.setProtocolo(retorno.getInfEvento().getNProt());
            objEvento.setAutorizada(true);
            attStatus("Autorizado!");
            Tray.addNotificacao("Autorizado!", "Evento de " + objEvento.getTipo().name().toLowerCase() + " autorizado.", TrayIcon.MessageType.INFO);
            System.out.println("Status:" + retorno.getInfEvento().getCStat());
            System.out.println("Motivo:" + retorno.getInfEvento().getXMotivo());
            System.out.println("Data:" + dhRecibo);
        }

        POST.setRetornoEvento(objEvento);

    }

    private void inutilizar() throws JAXBException, CteException {

        //Inutilização
        TInutCTe inutCTe = XmlUtil.xmlToObject(objEvento.getXml(), TInutCTe.class);
        attStatus("Enviando...");
        // Voiding uses its own request and return types, whose status sits in InfInut instead of
        // InfEvento.
        TRetInutCTe retorno = Cte.inutilizacao(inutCTe, true, objEvento);

        TRetInutCTe.InfInut infRetorno = retorno.getInfInut();

        // "102" is the only code accepted here, compared as a literal; every other status goes to
        // the rejection branch.
        if (infRetorno.getCStat().equals("102")) {

            //Salva a situação e protocolo na Model
            objEvento.setAutorizada(true);
            objEvento.setProtocolo(infRetorno.getNProt());
            objEvento.setDhRecibo(infRetorno.getDhRecbto());

            attStatus("Autorizado!");
            Tray.addNotificacao("Autorizado!", "Evento de " + objEvento.getTipo().name().toLowerCase() + " autorizado.", TrayIcon.MessageType.INFO);
            System.out.println("Status:" + infRetorno.getCStat());
            System.out.println("Motivo:" + infRetorno.getXMotivo());
            System.out.println("Data:" + infRetorno.getDhRecbto());

        } else {
            objEvento.setxMotivo(infRetorno.getXMotivo());
            Platform.runLater(() -> {
                principalController.attLog("Erro na Autorização: " + infRetorno.getXMotivo() + "\n");
                lblStatus.getStyleClass().add("lbl_erro");
                lblStatus.setText("Erro na Autorização,\n consulte o log do sistema.");
            });
            Tray.addNotificacao("Rejeição " + infRetorno.getCStat(), "Evento de " + objEvento.getTipo().name().toLowerCase() + " - " + infRetorno.getXMotivo(), TrayIcon.MessageType.ERROR);
        }

        POST.setRetornoEvento(objEvento);

    }

    /**
     * Sends the lot, then polls the receipt and finally checks the first CTe's protocol. Lot-level
     * failures post the model and throw; a rejection of the CTe itself only posts the model and
     * returns normally.
     */
    private void enviar() throws JAXBException, CteException, InterruptedException, Exception  {

        attStatus("Enviando...");

        TRetEnviCTe retorno = Cte.enviarCte(enviCTe, objCte);

        // Marked ENVIADA before the status check, so a rejected lot is still posted with this
        // situation and its reason.
        objCte.setSituacao(Situacao.ENVIADA);

        if (!retorno.getCStat().equals(StatusEnum.LOTE_RECEBIDO.getCode())){
            String cStat = retorno.getCStat();
            String xMotivo = retorno.getXMotivo();
            Platform.runLater(() -> {
                principalController.attLog("Erro no envio: "+cStat+" - Motivo: "+xMotivo+"\n");
                lblStatus.getStyleClass().add("lbl_erro");
                lblStatus.setText("Erro no envio,\n consulte o log do sistema.");
            });

            objCte.setxMotivo(cStat + " - " + xMotivo);
            Tray.addNotificacao(cStat, "CTe " + objCte.getNumeroFiscal() + " - " + xMotivo, TrayIcon.MessageType.ERROR);

            // The XML is cleared before posting, so only status fields travel with a rejected lot.
            objCte.setXml(null);

            POST.setRetornoCTe(objCte);

            // envio catches this, so the failure is logged a second time there as an unexpected
            // error.
            throw new CteException(cStat+" - Motivo: "+xMotivo);
        }

        // InfRec is read only after the lot was accepted, when the receipt number is expected.
        String recibo = retorno.getInfRec().getNRec();

        TRetConsReciCTe retornoCte = new TRetConsReciCTe();

        attStatus("Consultando recibo...");

        // Consulta o recibo até 15 vezes enquanto o lote estiver em processamento
        for (int i = 0; i < 15; i++) {

            // The series comes from the first CTe in the lot; any other CTe in it is not
            // consulted.
            retornoCte = Cte.consultaRecibo(recibo, objCte, enviCTe.getCTe().get(0).getInfCte().getIde().getSerie());

            // Any code other than "105" ends polling and marks the CTe CONSULTADA. After 15
            // replies of "105" the loop ends with the last one still "105", so the check below
            // fails; the sleep also runs on the 15th try, giving up to 30 s of waiting.
            if (!retornoCte.getCStat().equals("105")) {
                objCte.setSituacao(Situacao.CONSULTADA);
                break;
            } else {
                Platform.runLater(() -> principalController.attLog("Lote Em Processamento, tentando novamente em 2 Segundo."));
                Thread.sleep(2000);
            }

        }

        // A receipt answer other than LOTE_PROCESSADO, including a lot still in processing, is
        // handled like a rejected lot: the model is posted and an exception is thrown.
        if (!retornoCte.getCStat().equals(StatusEnum.LOTE_PROCESSADO.getCode())) {
            String cStat = retornoCte.getCStat();
            String xMotivo = retornoCte.getXMotivo();
            Platform.runLater(() -> {
                principalController.attLog("Erro no retorno: " + cStat + " - Motivo: " + xMotivo + "\n");
                lblStatus.getStyleClass().add("lbl_erro");
                lblStatus.setText("Erro no retorno,\n consulte o log do sistema.");
            });

            // As with a rejected lot, the model is posted with the reason and without its XML.
            objCte.setxMotivo(cStat + " - " + xMotivo);
            objCte.setXml(null);
            POST.setRetornoCTe(objCte);

            throw new CteException(cStat + " - " + xMotivo);
        }

        // Only the first protocol in the answer decides whether the CTe is authorized.
        if (retornoCte.getProtCTe().get(0).getInfProt().getCStat().equals(StatusEnum.AUTORIZADO.getCode())) {

            objCte.setAutorizada(true);
            attStatus("Autorizado!");
            //Gera o Xml Final.
            String xmlFinal = XmlUtil.criaCteProc(enviCTe, retornoCte.getProtCTe().get(0));

            // Protocol and receipt time are copied to the model so the post below carries them.
            String protocolo = retornoCte.getProtCTe().get(0).getInfProt().getNProt();
            String dhRecibo = retornoCte.getProtCTe().get(0).getInfProt().getDhRecbto();

            objCte.setDhRecibo(dhRecibo);
            objCte.setProtocolo(protocolo);
            objCte.setSituacao(Situacao.AUTORIZADA);

            // The name uses the series exactly as it appears in the lot, unlike the event files,
            // which use the parsed series.
            POST.setXml(objCte.getNumeroFiscal(), xmlFinal, "CTE" + enviCTe.getCTe().get(0).getInfCte().getIde().getSerie() + objCte.getNumeroFiscal() + "-Proc");

            Tray.addNotificacao("Autorizado!", "CTe " + objCte.getNumeroFiscal() + " Autorizado.", TrayIcon.MessageType.INFO);

        } else {
            // Status and reason are joined as "cStat - xMotivo" for both the model and the log.
            String ret = retornoCte.getProtCTe().get(0).getInfProt().getCStat() + " - " + retornoCte.getProtCTe().get(0).getInfProt().getXMotivo();
            objCte.setxMotivo(ret);
            Platform.runLater(() -> {
                principalController.attLog("Erro na Autorização: " + ret + "\n");
                lblStatus.getStyleClass().add("lbl_erro");
                lblStatus.setText("Erro na Autorização,\n consulte o log do sistema.");
            });
            Tray.addNotificacao("Rejeição " + retornoCte.getProtCTe().get(0).getInfProt().getCStat(), "CTe " + objCte.getNumeroFiscal() + " - " + retornoCte.getProtCTe().get(0).getInfProt().getXMotivo(), TrayIcon.MessageType.ERROR);
        }

        // Done on both branches; the authorized XML was already written by POST.setXml, so the
        // posted model carries only status data.
        objCte.setXml(null);

        POST.setRetornoCTe(objCte);
    }

}
